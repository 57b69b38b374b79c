package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * Map screen that also loads queued GPX files into the database and handles runtime permission
 * answers.
 */
public class MainActivity2  extends FragmentActivity  implements  MediaPlayer.OnCompletionListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    public ServicioLocalizacion mi_servicio;
    SharedPreferences prefs;
    Boolean ExisteFicheroCargado;
    String TU_infoRuta;
    String TP_infoRuta;
    LatLng point_circle_map;
    Boolean esperar0_cancel;
    Integer cont_listafit_inf;
    Integer Totalcont_listafit_inf;
    Boolean CargarGraficaInicio;
    Boolean VerCargarGraficaInicio;
    String KM_infoRuta;
    ProgressDialog esperar0;
    String NomFichero_ant;
    String infoRuta;
    Utilidades util;
    double ValorGeneral_totalAltdp;
    double ValorGeneral_totalAltdn;
    Db_route bd;
    private ArrayList<Coordenada> mListaRecorrrido;
    private ArrayList<Coordenada> mListaRecorrridoPdi;
    private ArrayList<Coordenada> mListaCoordenada;
    ArrayList<String> listafit_inf;
    ArrayList<String> listaparadas;


    private void  Cargarlistaparadas() {


        // vacía la tabla PARADAS_V
        bd.vaciartabla("PARADAS_V");


        if (listaparadas.size()>=1) {



            for (int n=0; n < listaparadas.size(); n++) {
                try {
                    // cuatro campos separados por "|" y el resto de la línea
                    String listaparcial = listaparadas.get(n).toString();
                    // Each entry holds four fields separated by "|" and then the remainder, which
                    // is kept whole. For example, "A|B|C|D|x|y" gives zona A, haba B, sentido C,
                    // la D and resto "x|y". An entry with fewer than four "|" makes substring
                    // throw. That entry is logged as an incident and skipped, and the loop
                    // continues with the next one.
                    String zona = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String haba = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String sentido = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String la = listaparcial.substring(0, listaparcial.indexOf("|"));
                    String resto = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());

                    bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_V", zona, haba, sentido, la, resto);


                } catch (Exception al) {

                    al.printStackTrace();
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Cargarlistaparadas", al.toString());
                }
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {



        try {


            mi_servicio.googleMap=googleMap;
            mi_servicio.googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
            mi_servicio.googleMap.getUiSettings().setZoomControlsEnabled(true);
            mi_servicio.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            mi_servicio.googleMap.getUiSettings().setCompassEnabled(true);


            // Before API 23 location permission is granted at install. From 23 on, my-location is
            // enabled only if fine location is already granted, and nothing is requested here.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
                {
                    buildGoogleApiClient();
                    mi_servicio.googleMap.setMyLocationEnabled(true);

                }
            }
            else {
                buildGoogleApiClient();
                mi_servicio.googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera42", ex.toString());
        }

    }



    /**
     * Returns false whenever a request is issued. The answer arrives in onRequestPermissionsResult
     * under code 101, and a denial there closes the activity. Both branches send the same request.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Request code 120 has no case in onRequestPermissionsResult, so the result is seen only when
     * this check runs again.
     */
    public boolean checkLocationPermissionQ() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        120);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        120);
            }
            return false;
        } else {
            return true;
        }
    }

///////////////////////////////////////////////////////////////
    private boolean  accesolectura(){

        try {
            // Asks only when the permission is missing and no rationale is pending. The method
            // returns true whether or not either permission is granted.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106); //ESCRIBIR
            }


            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 107); //LEER
            }


        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera44", ex.toString());
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }

                return;
            }

            case 90:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grants for codes 90, 105 and 109 rerun the action that needed the
                    // permission. A denial only shows a toast.
                    EnviarSms();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

            case 105:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CapturarFoto();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

            case 109:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CapturarVideo();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

        }
    }


///////////////////////////////////////////////////////////////
    private Boolean  Accesolectura(){

        // Returns true only when both storage permissions are granted. Otherwise it requests both
        // under code 107 and returns false. Only the array order differs between the two branches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
            }
        }

        return false;
    }

///////////////////////////////////////////////////////////////

    private void noti()  {
        // primero recibimos el manejador de notificaciones
        try
        {
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationChannel canalsusuarios = new NotificationChannel("some_channel_id",  "Some Channel", NotificationManager.IMPORTANCE_LOW);
            // parametros de configuracion del canal, puedes ver mas opciones en la api
            canalsusuarios.enableLights(true);
            canalsusuarios.setLightColor(Color.RED);
            canalsusuarios.enableVibration(true);
            canalsusuarios.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // The channel must exist before the notification that names its id is posted.
            // Notification id 1 replaces any earlier notification with that id.
            manager.createNotificationChannel(canalsusuarios);
            // Ahora creamos con el constructor super sencillo y usando el ya existente canal
            Notification noti = new Notification.Builder(this)
                    .setContentTitle("Some Message")
                    .setContentText("You've received new messages!")
                    .setSmallIcon(R.drawable.dere2)
                    .setChannelId("some_channel_id")
                    .build();
            manager.notify(1, noti);
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera49", ex.toString());
        }

    }


    // redibuja el círculo del servicio si existe o si se fuerza
    private void Cargar_Circle(boolean forzar) {

        // Redraws only when a circle exists or a redraw is forced. The old circle is removed first
        // so two are never shown.
        if (mi_servicio.circle != null || forzar) {

            if (mi_servicio.circle != null) {
                mi_servicio.circle.remove();
            }

            // A radius of 0 means no circle. When forced, the old circle is removed and nothing
            // replaces it.
            if (mi_servicio.radius_circle > 0) {
                mi_servicio.circle = mi_servicio.googleMap.addCircle(new CircleOptions()
                        .center(mi_servicio.point_circle)
                        .radius(mi_servicio.radius_circle)
                        .strokeWidth(2)
                        .strokeColor(Color.RED)
                        .fillColor(Color.parseColor("#2271cce7")));

                try {
                    verificargps(true, false, false);
                } catch (Exception ex) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior2", ex.toString());
                }
            }
        }
    }


    // abre la pantalla del círculo con el centro y la distancia actuales
    private void llamarcirculo() {

        // Center priority is the point chosen on the map first, then the existing center, then the
        // current location.
        if (point_circle_map != null) {
            mi_servicio.point_circle = point_circle_map;
        } else if (mi_servicio.point_circle == null) {
            mi_servicio.point_circle = new LatLng(mi_servicio.googleMap.getMyLocation().getLatitude(),
                    mi_servicio.googleMap.getMyLocation().getLongitude());
        }

        Intent intent = new Intent(this, Circulo.class);
        Bundle parametros = new Bundle();

        // A radius of 0 means none is set yet, so 1000 is offered as the starting distance.
        if (mi_servicio.radius_circle == 0) {
            parametros.putInt("distancia", 1000);
        } else {
            parametros.putInt("distancia", mi_servicio.radius_circle);
        }

        intent.putExtras(parametros);
        startActivityForResult(intent, 155);
        // Cleared so the next call does not reuse a point chosen earlier.
        point_circle_map = null;
    }


    private void buildGoogleApiClient() {
    }


    @Override
    public void onCompletion(MediaPlayer player) {
    }




    private class Connection_Inicioautomatico extends AsyncTask<String, Float, Integer> {


        /**
         * Waits 9.5 seconds off the main thread. An interrupt only ends the wait sooner.
         * inicioautomatico then runs on the UI thread in onPostExecute.
         */
        protected Integer doInBackground(String... songs) {
            try {
                Thread.sleep(9500);
            } catch (InterruptedException e) {

            }

            return null;
        }

        protected void onPostExecute(Integer unused) {
            inicioautomatico();
        }
    }


    private class Connection_CargarFicheroInf extends
            AsyncTask<String, Float, Integer> {

        long idrealizada = 0;
        Boolean creardetalle = false;
        Boolean saltar = false;
        Boolean cargarfit = false;
        String vnombre = "";
        String relativePath = "";

        protected Integer doInBackground(String... f_url) {

            if (!isCancelled()) {

                try {
                    vnombre = listafit_inf.get(0).toString();

                    String bus = "/GPX/";
                    if (vnombre.indexOf("/GPX/") == -1)  bus = "/gpx/";



                    // The offset 5 is the length of "/GPX/" or "/gpx/". For example,
                    // ".../GPX/3/ruta" gives relativePath "3/ruta". That becomes TIPO 3 and NOMBRE
                    // 'ruta.gpx'.
                    relativePath = vnombre.substring(vnombre.indexOf(bus) + 5, vnombre.length());

                    // Single quotes in the name are doubled so the literal stays valid SQL. A TIPO
                    // segment that is not numeric throws, and the outer catch drops this entry.
                    Cursor ultimodato = bd.Select(bd.GetSql(14) + " TIPO = " + Integer.valueOf(relativePath.substring(0, relativePath.indexOf("/"))) + " and NOMBRE = '" + relativePath.substring(relativePath.indexOf("/") + 1, relativePath.length()).replace("'", "''") + ".gpx'");
                    ultimodato.moveToFirst();
                    // A matching row means the route already exists. It is then skipped, and only
                    // its detail rows are rebuilt, and only when there are none.
                    if (!( ultimodato.isAfterLast())  ) {
                        saltar = true;

                        try {
                            idrealizada = ultimodato.getLong(0);

                            Cursor cArea1 = bd.Select(bd.GetSql(16)  + " where ID_DETREALIZADAS = " + idrealizada);
                            cArea1.moveToFirst();

                            if  ( cArea1.isAfterLast())  creardetalle = true;
                        } catch (Exception ex) {
                            creardetalle = false; }

                    }
                    else cargarfit = true;

                    // The file is read only for a new route or for a route with no detail rows.
                    if ((cargarfit) || (creardetalle)) {
                        try {
                             util.recalcularinfo = true;

                            infoRuta  = util.leerfichero(listaparadas, 0,
                                    MainActivity2.this, vnombre  + ".gpx",mListaRecorrrido,mListaRecorrridoPdi,mListaCoordenada);



                        }


                        catch (Exception ex) {
                            saltar=true;
                            util.recalcularinfo = false;
                            // The head is dropped here so a file that cannot be read does not stop
                            // the chain.
                            listafit_inf.remove(0);
                        }

                    }
                } catch (Exception ex) {
                    saltar=true;
                    creardetalle=false;
                    listafit_inf.remove(0);
                }
            }

            return null;
        }


        protected void onPostExecute(Integer unused) {


            util.recalcularinfo = false;

            // This is the fallback date, used when util.fechacrea is empty or cannot be read.
            String vfecha = "2013-01-01";
            try {


                if (!saltar) {


                    String ValorKm = KM_infoRuta;
                    String ValorDuracion = TU_infoRuta;
                    String ValortipoVia = TP_infoRuta;

                    String vnombregpx = vnombre + ".gpx";


                    try {

                        String vfechacrea = util.fechacrea;

                        if (vfechacrea.compareTo("") != 0)
                            vfecha = vfechacrea;
                    } catch (Exception ex) {

                    }



                    // The row is inserted with zero distance and altitude. The update further down
                    // fills them in once CargarGrafica and util_desnivelFitcheroCargado have run,
                    // so those calls must stay between the insert and the update.
                    idrealizada = bd.crearEntrada_REALIZADAS(
                            Integer.valueOf(relativePath.substring(0, relativePath.indexOf("/"))),
                            vnombregpx,
                            relativePath.substring(relativePath.indexOf("/") + 1, relativePath.length()) + ".gpx",
                            0.0, 0.0, 0.0,
                            ValorDuracion, Integer.valueOf("1"), vfecha, "", "", "", ValortipoVia);

                    CargarGrafica(false, idrealizada);



                    util_desnivelFitcheroCargado();

                    String valctotaltdp = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp);
                    String valctotaltdn = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn);

                    // The speed column is given the same text as the duration, TU_infoRuta.
                    String ValorVelocidad =  TU_infoRuta ;

                    ValorKm = KM_infoRuta;

                    // Non-numeric values are replaced with zero so that Double.valueOf in the
                    // update below cannot throw.
                    try {
                        Double.valueOf(ValorKm);
                    } catch (Exception ex) {
                        ValorKm = "0.0";
                    }

                    try {
                        Double.valueOf(valctotaltdp);
                    } catch (Exception ex) {
                        valctotaltdp = "0";
                    }

                    try {
                        Double.valueOf(valctotaltdn);
                    } catch (Exception ex) {
                        valctotaltdn = "0";
                    }

                    bd.Update_REALIZADAS(Double.valueOf(ValorKm), Double.valueOf(valctotaltdp), Double.valueOf(valctotaltdn), ValorVelocidad, Integer.valueOf("1"), vfecha, idrealizada,"","","", ValortipoVia);



                    // On success the head is removed only after the row is written and updated.
                    listafit_inf.remove(0);

                    Cerrar();
                    bd.vaciartabla("RUTACARGADA");

                    NomFichero_ant = "";
                    ExisteFicheroCargado = false;
                    VerCargarGraficaInicio = false;
                    CargarGraficaInicio = true;

                } else {

                    if (creardetalle) {
                        listafit_inf.remove(0);

                        bd.crear_detrealizadasbd(idrealizada, mListaRecorrrido);


                    }

                }

                if (Build.VERSION.SDK_INT > 10) {

                    esperar0.cancel();

                }


                if (listafit_inf.size() > 0) {

                    // This is the one-based position shown in the progress text, for example "3
                    // ... 10".
                    cont_listafit_inf = cont_listafit_inf + 1;
                    if (Build.VERSION.SDK_INT > 10)
                        esperar(getString(R.string.configruta) + "\n" +
                                cont_listafit_inf + " ... " + Totalcont_listafit_inf + "\n" + vnombre);


                    // The files are processed one at a time. Each task handles only the head of
                    // listafit_inf, and the next task starts only after this one finishes, so two
                    // tasks never work on the list at once.
                    Connection_CargarFicheroInf ok = new Connection_CargarFicheroInf();
                    ok.execute();


                } else {

                    // Once the list is empty, the counter is reset and CONFIGURARINF is cleared
                    // with a synchronous commit.
                    cont_listafit_inf=  0;

                    SharedPreferences.Editor pref_log = prefs.edit();   // Abrimos la sesión de escritura
                    pref_log.putBoolean("CONFIGURARINF",false);
                    pref_log.commit();


                    if (Build.VERSION.SDK_INT > 10) {

                        esperar0.cancel();
                        esperar0_cancel =true;
                    }

                }


            } catch (Exception ex) {
                esperar0_cancel =true;

                if (listafit_inf.size()>0)   listafit_inf.remove(0);

                Cerrar();
                bd.vaciartabla("RUTACARGADA");

                NomFichero_ant = "";
                ExisteFicheroCargado = false;
                VerCargarGraficaInicio = false;
                CargarGraficaInicio = true;

                if (Build.VERSION.SDK_INT > 10) {

                    esperar0.cancel();

                }
                    ex.printStackTrace();
            }
        }

    }




}
