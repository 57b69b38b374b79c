package jrb.mrs.irr.desarrollo;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity holding the map, the altitude chart and the torch toggle. It also recovers a route
 * whose recording was interrupted. The location service instance is shared through mi_servicio.
 */
public class MainActivity2 extends FragmentActivity
        implements MediaPlayer.OnCompletionListener, View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {

    Utilidades util;

    public ServicioLocalizacion mi_servicio;

    SharedPreferences prefs;


    /**
     * Set to false while repintarruta redraws the route and points of interest. It is set back to
     * true only if the redraw finishes without an exception.
     */
    Boolean InfoRutaCargada;
    Boolean ExisteRutaaMedias;
    Boolean ExisteFicheroCargado;

    private ArrayList<Coordenada> mListaRecorrrido;

    private ArrayList<Coordenada> mListaRecorrridoPdi;

    /**
     * Route summary fields. CargarGrafica splits them out of infoRuta and then replaces them with
     * the values returned by insertCargarGrafica.
     */
    String KM_infoRuta;
    String DP_infoRuta;
    String DN_infoRuta;
    String AI_infoRuta;
    String AF_infoRuta;
    String AM_infoRuta;
    String AX_infoRuta;
    String HI_infoRuta;
    String HF_infoRuta;
    String TU_infoRuta;
    String TP_infoRuta;
    String VM_infoRuta;
    String VA_infoRuta;

    String infoRuta;

    String NombreficheroGrabarRuta;
    Integer EstadoGrabarRuta;
    Boolean  esperar0_cancel;
    Integer tipoopcionesGps;
    ProgressDialog esperar0;
    XYPlot mySimpleXYPlot;
    List<Double> altitud_x;
    List<Double> altitud_ra;
    List<Double> altitud_rc;
    List<Double> metros_ra;
    List<Double> metros_rc;
    String NomFichero;
    String NomFichero_ant;
    Double MinimoGraf;
    Db_route bd;
    Boolean TipoDesnivel;


    /**
     * Redraws the loaded route, then reloads and redraws the points of interest filtered by tipo.
     */
    private void repintarruta(String tipo){
        try {
            InfoRutaCargada = false;

            if (mListaRecorrrido.size() > 0) {

                util.CargarRutaTMP(true, bd, false, getString(R.string.inicio),
                        getString(R.string.fin),  mi_servicio.ini, mi_servicio.fin, mi_servicio.lista,
                        mListaRecorrrido, mListaRecorrridoPdi,
                        mi_servicio.googleMap, false, null);

                Cargar_Circle(false );
            }
            // All seven pdi lists are emptied together before RecuperarPdi refills them, so they
            // stay aligned entry by entry.
            mi_servicio.pdi.clear();
            mi_servicio.pdi_estado.clear();
            mi_servicio.pdi_sonido.clear();
            mi_servicio.pdi_texto.clear();
            mi_servicio.pdi_valorinterno.clear();
            mi_servicio.pdi_aviso.clear();
            mi_servicio.pdi_visible.clear();

            util.RecuperarPdi(tipoopcionesGps, tipo, mi_servicio.pdi,mi_servicio.pdi_estado,mi_servicio.pdi_sonido,mi_servicio.pdi_texto
                    ,mi_servicio.pdi_valorinterno,mi_servicio.pdi_aviso,mi_servicio.pdi_visible);

            util.AnadirPdi(this, false, mi_servicio.googleMap,mi_servicio.pdi,mi_servicio.pdi_estado,mi_servicio.InvertirIndicaciones,
                    mi_servicio.pdi_valorinterno,mi_servicio.pdi_texto,mi_servicio.pdi_aviso,mi_servicio.pdi_visible);

            InfoRutaCargada=true;

        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera30", ex.toString());
        }
    }

    /**
     * Sends the route summary to the database and reads the recalculated summary back.
     * NomFichero_ant records which file the chart was built for.
     */
    private void CargarGrafica( Boolean recargar, long contador_km){

        KM_infoRuta=util.DameValorCampo("KM",infoRuta);
        DP_infoRuta=util.DameValorCampo("DP",infoRuta);
        DN_infoRuta=util.DameValorCampo("DN",infoRuta);
        AI_infoRuta=util.DameValorCampo("AI",infoRuta);
        AF_infoRuta=util.DameValorCampo("AF",infoRuta);
        AM_infoRuta=util.DameValorCampo("AM",infoRuta);
        AX_infoRuta=util.DameValorCampo("AX",infoRuta);
        HI_infoRuta=util.DameValorCampo("HI",infoRuta);
        HF_infoRuta=util.DameValorCampo("HF",infoRuta);
        TU_infoRuta=util.DameValorCampo("TU",infoRuta);
        TP_infoRuta=util.DameValorCampo("TP",infoRuta);
        // With a TP value present, TU becomes "TU - TP", so the two share one field.
        if (TP_infoRuta.compareTo("")!=0){
            TU_infoRuta=TU_infoRuta + " - "+ TP_infoRuta;
        }
        VM_infoRuta="";
        VA_infoRuta="";

        // Ten fields, each followed by "|", in the order KM DP DN AI AF AM AX HI HF TU.
        String inforuta2= KM_infoRuta + "|" +DP_infoRuta+ "|" +DN_infoRuta+ "|" +AI_infoRuta+ "|" +AF_infoRuta
                + "|" +AM_infoRuta+ "|" +AX_infoRuta+ "|" + HI_infoRuta+ "|" +HF_infoRuta+ "|" +TU_infoRuta+ "|";

        String inforuta3=bd.insertCargarGrafica("RUTACARGADA",inforuta2,mListaRecorrrido,contador_km);

        // The reply is read in the same order, plus an eleventh field VM. Every field must end
        // with "|". A missing separator makes indexOf return -1 and substring throw, and nothing
        // in this method catches it. VA is never filled and stays "".
        KM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        DP_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        DN_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AI_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AF_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AX_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        HI_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        HF_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        TU_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        VM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));


        // preparar compares NomFichero with this value to skip reloading the same file.
        NomFichero_ant=NomFichero;
        try {
            // The wait dialog is only shown above API level 10, so it is only cancelled there.
            if (esperar0_cancel && Build.VERSION.SDK_INT  > 10){
                esperar0.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (recargar) {
            VerInformacionRutas();
        }
    }


    /**
     * Only used below API level 23. From 23 on, the torch goes through CameraManager.
     */
    Linterna linterna;

    /**
     * The last requested torch state, not a reading from the hardware.
     */
    boolean encender;

    private void Linterna(){

        if (Build.VERSION.SDK_INT >= 23) {
            if (Siquetieneflash()) {
                try {
                    // From API 23 the state only flips if the device reports a camera flash.
                    encender = (!encender) ;
                    toggleFlashLight(encender);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (linterna == null) {
                // Created lazily. encender is reset with it, because a new object starts with the
                // torch off.
                linterna = new Linterna(this);
                encender=false;
            }
            // Método que cambia el flash al contrario de como se encuentra
            encender = !encender;

            if (linterna.Tieneflash()) {
                linterna.activarSiNo(encender);
            }else{
                // On a device without flash the Linterna object is released, so the next call
                // creates it again.
                apagarLinterna();
            }
        }
    }

    private boolean Siquetieneflash() {
        try {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            final boolean hasCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            return hasCameraFlash;
        }catch(Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera31", ex.toString());
            return false;
        }
    }
    private void toggleFlashLight(boolean encender) throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                // Uses the first camera id. An empty id list throws, and the catch below logs it.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, encender);
            }catch(Exception ex) {
                bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera33", ex.toString());
                ex.printStackTrace();
            }
        }
    }
    private void apagarLinterna(){
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    toggleFlashLight(false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (linterna != null) {
                    try {
                        // Released and nulled so that Linterna() builds a fresh instance next
                        // time.
                        linterna.finalize();
                        linterna = null;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }catch(Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera35", ex.toString());
        }
    }


    /**
     * Rows from GetSql(0) mean a recording was interrupted. Its points are replayed to rebuild
     * distance, altitude, the drawn track and the timers. With no rows, only the last loaded file
     * is reopened.
     */
    public void verificarrutaanterior(){


        NomFichero = prefs.getString("NomFicheroAnt",NomFichero);

        try {
            Cursor cursor = bd.Select(bd.GetSql(0));

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                ExisteRutaaMedias=true;

                prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

                tipoopcionesGps= prefs.getInt("tipoopcionesGps",tipoopcionesGps);

                if (!NomFichero.equals("")) {
                    Cargarfichero(NomFichero);
                }

                if (mi_servicio != null){
                    NombreficheroGrabarRuta=GetNombreficheroGrabarRuta();
                    if (NombreficheroGrabarRuta.compareTo("")==0){
                        NombreficheroGrabarRuta = util.DameDirectorioPrincipal(this) + "/GPX/" + tipoopcionesGps + "/Ruta_" + util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss") + ".gpx";
                    }
                    mi_servicio.NombreficheroGrabarRuta=NombreficheroGrabarRuta;
                    EstadoGrabarRuta = GetEstadoGrabarRuta();
                    mi_servicio.EstadoGrabarRuta=EstadoGrabarRuta;
                }

                // Location updates are started only if the service has no API client yet.
                if (mi_servicio != null && mi_servicio.apiClient == null) {
                    mi_servicio.activarlocation();
                }


                grabarruta(false);


                cursor.moveToFirst();

                // -1 marks "no previous point", so the first row adds no distance.
                Double lat=-1.0;
                Double lon=-1.0;
                String fechacorta="";

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Double lat2=cursor.getDouble(2);
                    Double lon2=cursor.getDouble(3);

                    // The start time is taken from the first row only.
                    if (fechacorta.compareTo("")==0){
                        fechacorta= cursor.getString(5);
                    }

                    Double alt2=cursor.getDouble(4);

                    if (lat !=-1 || lon!=-1) {
                        mi_servicio.CalculoMetros( lat2,  lon2,  lat, lon);
                    }

                    // Altitudant of -1 means no altitude has been seen yet. The first one seeds
                    // both the plain and the accumulated references.
                    if (mi_servicio.Altitudant == -1.0){
                        mi_servicio.Altitudant =alt2;
                        mi_servicio.AltitudantAcum =alt2;
                    }else {
                        mi_servicio.calculaAltitudes(alt2, mi_servicio.Altitudant, mi_servicio.AltitudantAcum);
                    }

                    pintar_ruta_grabacion(lat2, lon2);



                    cursor.moveToNext();

                    lat=lat2;
                    lon=lon2;

                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

                SimpleDateFormat sdfhora = new SimpleDateFormat("HH:mm:ss");
                try {
                    // Pads with zeros and cuts to the 15 characters of yyyyMMdd_HHmmss. A value
                    // holding only date and hour (11 characters) gets 0000 for minutes and
                    // seconds. An empty value is only 6 characters long, so substring throws and
                    // the timers are left untouched.
                    Date mDate= sdf.parse((fechacorta + "000000").substring(0,15));

                    mi_servicio.cronometro.SetFechaInicio(sdfhora.format(mDate));

                    mi_servicio.cronometro.ReasignaCrono(mDate);
                    if (mi_servicio.cronobici == null) {
                        mi_servicio.cronobici=new Crono2(MainActivity2.this);
                    }
                    if (mi_servicio.cronoparcial == null) {
                        mi_servicio.cronoparcial=new Crono2(MainActivity2.this);
                    }
                    // Both partial timers are started, moved back to the recovered start and then
                    // paused. Time is not counted until recording resumes.
                    mi_servicio.cronoparcial.IniciarCrono();
                    mi_servicio.cronoparcial.SetFechaInicio(sdfhora.format(mDate));
                    mi_servicio.cronoparcial.ReasignaCrono(mDate);
                    mi_servicio.cronoparcial.PausarCrono();

                    mi_servicio.cronobici.IniciarCrono();
                    mi_servicio.cronobici.SetFechaInicio(sdfhora.format(mDate));
                    mi_servicio.cronobici.ReasignaCrono(mDate);
                        mi_servicio.cronobici.PausarCrono();
                }catch (Exception ex) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior3", ex.toString());
                    ex.printStackTrace();
                }

                mi_servicio.CargarPdi();
            } else {
                ExisteRutaaMedias=false;

                if (!NomFichero.equals("")) {

                    mi_servicio.InvertirIndicaciones = prefs.getBoolean("InvertirIndicaciones", false);

                    tipoopcionesGps = prefs.getInt("tipoopcionesGps", tipoopcionesGps);

                    ExisteFicheroCargado=true;

                    Cargarfichero(NomFichero);
                    if (mi_servicio != null && mi_servicio.apiClient == null) {
                        mi_servicio.activarlocation();
                    }
                }
            }
        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior", ex.toString());
        }


        // Runs even if the recovery above failed.
        try {
            verificargps(true,ExisteRutaaMedias,ExisteFicheroCargado);
        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior2", ex.toString());
        }

    }

    public String desnivelpositivo(){
        if (TipoDesnivel) {
            return mi_servicio.DameDesnivelp();
        }else{
            return mi_servicio.DameDesnivelpAcum();
        }
    }

    /**
     * In accumulated mode the descent is recomputed from the stored points. The walk starts at the
     * maximum altitude and only counts drops below the lowest altitude seen so far.
     */
    public String desnivelnegativo(){
        Double altitud1;
        Double altitudant;
        Double diferencia;
        // -1 means no drop was found, and that is returned as 0. Other totals are truncated to an
        // integer before formatting.
        Double diferencia_total = -1.0;
        if (TipoDesnivel) {
            return mi_servicio.DameDesniveln();
        }else{
            try {
                altitudant=mi_servicio.DameAlturaMaximaD();
                Cursor cursor = bd.Select(bd.GetSql(0));

                cursor.moveToFirst();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    altitud1 = cursor.getDouble(4);

                    if (altitud1<altitudant){
                        diferencia=altitudant-altitud1;
                        altitudant=altitud1;
                        diferencia_total=diferencia_total+diferencia;
                    }

                    cursor.moveToNext();
                }

            }catch(Exception ex) {
                bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "desnivelnegativo", ex.toString());
            }

            DecimalFormat decimales = new DecimalFormat("###.###");
            if (diferencia_total==-1){
                return decimales.format(0);
            }else{
                return decimales.format((int) diferencia_total.doubleValue());
            }
        }
    }


    private void esperar(String texto) {

        try {
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            // Only one wait dialog is kept: any earlier one is cancelled first.
            if (esperar0 != null){
                esperar0.cancel();
            }
            // Indeterminate and not cancelable by the user. It is closed through
            // esperar0.cancel().
            esperar0 = ProgressDialog.show(this, getString(R.string.esperardatos), texto, true, false, cancelListener);

        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "esperar", ex.toString());
            ex.printStackTrace();
            esperar0.cancel();
        }
    }


    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is asked for. An empty list is treated as "not in background".
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void CerrarServicio(){
        try {
            Intent intentbd = new Intent(MainActivity2.this, ServicioLocalizacion.class);
            // From Android 8.0 the service is sent action "1" through startService instead of
            // being stopped here directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentbd.setAction("1");
                startService(intentbd);
            } else {
                stopService(intentbd);
            }
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera39", ex.toString());
        }
    }

    private void SetEstadoGrabarRuta(){

        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("EstadoGrabarRuta", EstadoGrabarRuta);

        // commit writes synchronously, so a following Get in the same process reads the new value.
        editor.commit();

    }

    private void SetNombreficheroGrabarRuta(){

        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("NombreficheroGrabarRuta", NombreficheroGrabarRuta);

        editor.commit();

    }
    /**
     * When the key is missing, the current field value is returned. The field then keeps its
     * value.
     */
    private Integer GetEstadoGrabarRuta(){
        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        return prefs.getInt("EstadoGrabarRuta", EstadoGrabarRuta);
    }
    private String GetNombreficheroGrabarRuta(){
        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        return prefs.getString("NombreficheroGrabarRuta", NombreficheroGrabarRuta);
    }

    /**
     * Rebuilds the altitude chart from GetSql(7). The route data is reloaded only when NomFichero
     * differs from the file last charted.
     */
    private void preparar() {
        // -1 means "no minimum yet". The first altitude read replaces it.
        MinimoGraf=-1.0;
        if (NomFichero.compareTo(NomFichero_ant) != 0){
            try {
                if (Build.VERSION.SDK_INT  > 10){
                    esperar(getString(R.string.esperardatos1));
                }
                CargarGrafica(false, 0);
            }catch (Exception ex) {
                ex.printStackTrace();
                if (Build.VERSION.SDK_INT  > 10){
                    esperar0.cancel();
                }
            }
        }
        try {

            Double altura;
            // Starts at 0, so if no altitude is above 0 the top-padding series below is skipped.
            Double altura_maxima = 0.;

            mySimpleXYPlot.clear();
            this.altitud_rc=new ArrayList<Double>();
            this.metros_rc=new ArrayList<Double>();

            this.altitud_ra=new ArrayList<Double>();
            this.metros_ra=new ArrayList<Double>();

            this.altitud_x=new ArrayList<Double>();


            if (mListaRecorrrido.size() > 0) {

                try {
                    // A failure to open is only printed. The query runs anyway.
                    bd.abrir();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Cursor cursor = bd.Select(bd.GetSql(7));

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        altura = cursor.getDouble(4);
                        Double metros_len = cursor.getDouble(6);
                        if (MinimoGraf == -1){
                            MinimoGraf =altura;
                        }else{
                            if (altura < MinimoGraf){
                                MinimoGraf =altura;
                            }
                        }
                        if (altura > altura_maxima) {
                            altura_maxima=altura;
                        }
                        // Redondeo a dos decimales
                        altura = (double) (int) ((altura * 100) + .5);

                        this.altitud_rc.add((double) altura / 100);
                        metros_len = (double) (int) ((metros_len * 100) + .5);
                        this.metros_rc.add((double) metros_len / 100);
                        cursor.moveToNext();

                    }
                    SimpleXYSeries series1 = new SimpleXYSeries(
                            this.metros_rc, this.altitud_rc, "");

                    // aplicar formatoy añadir serie a la grafica:
                    LineAndPointFormatter laf =  new LineAndPointFormatter(Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), null,null);
                    mySimpleXYPlot.addSeries(series1,  laf);
                }



                // A single black point one eighth of the altitude range above the maximum leaves
                // headroom over the profile. With a maximum of 800 and a minimum of 400 it sits at
                // 850.
                if (altura_maxima > 0){
                    Double ancho= altura_maxima-MinimoGraf ;
                    ancho = ancho / 8;
                    altura = altura_maxima + ancho;
                    altitud_x.add(altura);
                    SimpleXYSeries seriex = new SimpleXYSeries(altitud_x, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"");
                    LineAndPointFormatter lafx =  new LineAndPointFormatter(Color.rgb(0, 0, 0), Color.rgb(0, 0, 0), Color.rgb(0, 0, 0),null);
                    mySimpleXYPlot.addSeries(seriex,  lafx);

                }
            } else {
                // With no route loaded the chart is left cleared and is not refreshed.
                return;
            }
            mySimpleXYPlot.refreshDrawableState();
            mySimpleXYPlot.setLegendWidget(null);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
