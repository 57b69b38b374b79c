package jrb.mrs.irr.desarrollo;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends FragmentActivity implements MediaPlayer.OnCompletionListener
        , View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener

{

    ImageView imvconec;

    private ArrayList<Coordenada> mListaCoordenada;

    ImageView imvsonido; // para indicar que está el salir ruta pintado y que van a sonar los avisos


    SharedPreferences prefs;

    /**
     * 1-based sport type index, used as the suffix of per-sport preference keys.
     */
    Integer tipoopcionesGps;

    TextView titulo1;
    Boolean VerRuta;
    Boolean vertutorial;
    boolean preguntarselec;

    Integer TipoPrioridad;

    /**
     * 0 means nothing is being recorded. Any other value is treated as a recording in progress.
     */
    Integer EstadoGrabarRuta; // para saber si estoy grabando la ruta, y para entrar en el mensaje de cerrar ruta

    String  NombreficheroGrabarRuta;

    Db_route bd; // objeto BD

    Integer vtipoverificargps;

    String error;

    Utilidades util ;

    private ArrayList<Coordenada> mListaRecorrrido;

    public ServicioLocalizacion mi_servicio;
    String NomFichero;
    String infoRuta;

    String NomFicheroAnt;

    Boolean compartirruta;

    private int vista;
    /**
     * Kept within 0..3 through VerificaVista before being saved.
     */
    Integer vistamapa;          // almacena el  mapType de google map

    Boolean salir;
    Integer Velocidad;

    PowerManager.WakeLock wl; // para mantener la pantalla encendida

    Boolean vprimeravez; //para saber si se está iniciando la app

    Boolean TipoDesnivel;
    /**
     * Error toasts are shown only when this is 6 or more.
     */
    long contador;     // para el toast de error

    Boolean verlinterna;

    Boolean sinservicio; // para los casos en los que el servicio no se instancio, y entonces salir no debe pedir que se cancelen notificaciones y cerrar el servicio ya que son nulos

    public Boolean iniciaralabrir;



    /**
     * Any error reading the setting is logged and treated as GPS off.
     */
    private Boolean displayGpsStatus() {
        try {
            ContentResolver contentResolver = getBaseContext()
                    .getContentResolver();
            boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                    contentResolver, LocationManager.GPS_PROVIDER);
            if (gpsStatus) {
                return true;

            } else {
                return false;
            }
        }
        catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Egenera23", e.toString() );

            return false;
        }
    }

    private void verificargps( Boolean ver, Boolean noinfo,  Boolean esabrirruta)
    {

        try {
            Boolean gpsok=displayGpsStatus();

            if (gpsok == false )
            {

                alertbox(100,getString(R.string.gpsoff),"");
            }


            // hay que volver a ubicar a la persona
            if (EstadoGrabarRuta != 0 || mi_servicio.RutaCargada || mi_servicio.point_circle!=null)
            {
                if (mi_servicio!=null) mi_servicio.activarlocation();

            }



            // On the first run the saved map type is applied and the map is centred before any
            // other step.
            if (ver || vprimeravez) {
                if (vprimeravez)
                {

                    vista=vistamapa;
                    VerificaVista(vista);

                    posicionarse();
                }
                if (!noinfo && !esabrirruta && !Utilidades.Vermunicipio && mi_servicio.point_circle==null) {

                    pararconexion();
                }
            }

        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Egenera24", e.toString() );

            error=e.toString();
        }



    }



    /**
     * Wraps the map type index into 0..3: below 0 becomes 3 and above 3 becomes 0, so -1 gives 3,
     * 4 gives 0 and 2 stays 2. The result is only useful if the caller keeps the returned value.
     */
    private Integer VerificaVista( Integer vmapa) {

        Integer nvmapa=vmapa;
        if (vmapa < 0) {
            nvmapa = 3;
        } else {
            if (vmapa > 3) {
                nvmapa = 0;
            }
        }

        return nvmapa;
    }


    /**
     * vtipoverificargps 1 loads a file and 2 starts recording. Any other value does nothing when
     * GPS is on.
     */
    private void verificargps2()
    {
        try {
            Boolean gpsok=displayGpsStatus();

            if (gpsok == true)
            {
                if (vtipoverificargps==1) {
                    cargarfichero();
                }else
                {
                    if (vtipoverificargps==2)
                    {
                        if (!mi_servicio.RutaCargada) {
                            if (mi_servicio != null)
                                mi_servicio.activarlocation();
                        }
                        grabarruta(true);
                    }
                }
            }else
            {

                alertbox2(80,getString(R.string.gpsoff),"");
            }



        } catch (Exception e)
        {
            // Error toasts appear only once contador reaches 6. Below that the error is only kept
            // in error.
            if (contador>=6) Toast.makeText(this, "verificargps2" + e.toString(), Toast.LENGTH_SHORT).show();



            error=e.toString();
        }



    }






    @Override
    public void onBackPressed()
    {

        // Pending point-of-interest images block a direct exit only while some remain and there is
        // an internet connection. Without a connection the normal exit path is taken.
        Boolean ok=true;

        if (Utilidades.totalimgpdi!=0)
        {
            if (Utilidades.totalimgpdiOK1<Utilidades.totalimgpdi && util.ExisteConexionInternet(this))
            {
                ok=false;
                Toast.makeText(this,getString(R.string.instalando)+"  ( "+String.valueOf(Utilidades.totalimgpdiOK1)+".."+String.valueOf(Utilidades.totalimgpdi)+" )" ,    Toast.LENGTH_LONG).show();
                PreguntarSalirsinterminar();

            }
        }


        if (ok) {

            // Without a service, exit happens at once with no confirmation.
            if (sinservicio)
            {
                contenido_PreguntarSalir();
            }else {

                PreguntarSalir();
            }
        }
    }


    public   void PreguntarSalirsinterminar()
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titulosalir));
        builder.setMessage(getString(R.string.salirm));
        // Without this, the back button would dismiss the dialog and leave the exit undecided.
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              contenido_PreguntarSalir();

            }
        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // si se pulsa no, no se sale de la app

            }
        });

        builder.show();

    }



    /**
     * Order matters here. salir is set first, and Cerrar clears markers, lists and the title
     * before the map type is saved. The database is closed only after every step that may log to
     * it, and finish() runs last.
     */
    private void contenido_PreguntarSalir() {
        salir = true;
        Cerrar();          //salir
        // vistamapa is stored already wrapped into 0..3, and RecuperarConfiguracion reads it back
        // with 3 as the default.
        vistamapa = VerificaVista(vista);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VISTAMAPA", vistamapa);
        // commit() writes synchronously, so the value is stored before finish().
        editor.commit();

        // Saves only when a service exists and a recording is active.
        if (!sinservicio && EstadoGrabarRuta != 0) { // para que si hubiera marcas en curso de estar grabando o cargada ruta se guarden
            guardarruta(NombreficheroGrabarRuta);

        }

        if (mi_servicio!=null) {
            if (mi_servicio.apiClient!=null) mi_servicio._disableLocationUpdates();
        }

        apagarLinterna();
        bd.cerrar();

        BorrarNotificacionApp();
        CerrarServicio();

        finish();
    }


    public void PreguntarSalir() { // para que me salga pregunta si desea realmente salir de la app


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titulosalir));
        builder.setMessage(getString(R.string.salir));
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                contenido_PreguntarSalir();


            }


        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // si se pulsa no, no se sale de la app

            }
        });

        builder.show();

    }








    private void RecuperarConfiguracion() {

        try {

            Boolean Inicio=false;

            // Inicio is true only when nothing is being recorded, no recording file is named and
            // no points are travelled. Sport defaults and LED colours are then reloaded without
            // overriding a recording in progress.
            if  (EstadoGrabarRuta == 0 && NombreficheroGrabarRuta.compareTo("")==0 && mListaRecorrrido.size()==0 )
            {
                Inicio=true;
            }


            prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);

            // preguntar siempre
            preguntarselec = prefs.getBoolean("Preguntarsiempre", true);


            if (Inicio)
            {
                // Checks the flags cbpordefecto1..cbpordefecto19 in order, and the first true one
                // sets the sport type. If none is true, tipoopcionesGps keeps its previous value.
                for (int i = 1; i < 20; i++) {
                    Boolean datoboolean = prefs.getBoolean("cbpordefecto" + String.valueOf(i), false);
                    if (datoboolean) {
                        tipoopcionesGps = i;


                        break;
                    }
                }
            }



            if (mi_servicio!=null) {

                Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);



                Cargar_Circle( false);



                // Keys are suffixed with the sport type, so type 2 reads "MetrosSalirRuta2", with
                // 100 metres when unset.
                mi_servicio.MetrosSalirRuta = prefs.getInt("MetrosSalirRuta" + tipoopcionesGps, 100);
                mi_servicio.PdiParadavisible  = prefs.getBoolean("PdiParadaVisible2" + tipoopcionesGps, false);



            }







            compartirruta = prefs.getBoolean("COMPARTIR", false);


            vistamapa = prefs.getInt("VISTAMAPA", 3);


            verlinterna = prefs.getBoolean("LINTERNA", false);


            if (Inicio) {

                datostecnicos(tipoopcionesGps );

                if (mi_servicio != null)
                {
                    mi_servicio.LEDDER = prefs.getInt("eledder", Color.BLUE);
                    mi_servicio.LEDIZQ = prefs.getInt("eledizq", Color.RED);
                }
                TipoDesnivel = prefs.getBoolean("DESNIVEL", false);




            }

            vertutorial = prefs.getBoolean("VERTUTORIAL", true);
            VerRuta = prefs.getBoolean("VERGRABACION", true);




            if (mi_servicio!=null)
            {
                mi_servicio.AvisoFueraRuta=prefs.getString("FUERARUTA", "F");

            }



            String vexplorador=prefs.getString("EXPLORADOR", "");

            // EXPLORADOR is written only while it is empty: "T" if the tutorial is to be shown,
            // otherwise "F". An existing value is never overwritten.
            if (vertutorial && vexplorador.compareTo("") ==0)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("EXPLORADOR", "T");
                editor.commit();

            } else
            {
                if (vexplorador.compareTo("")==0)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("EXPLORADOR", "F");
                    editor.commit();

                }

            }







        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "RecuperarConfiguracion", e.toString() );

            if (contador>=6) Toast.makeText(this, "RecuperarConfiguracion" + e.toString(), Toast.LENGTH_SHORT).show();

            error=e.toString();

        }

       // This is a separate try so the sound icon and iniciaralabrir are still set when the block
       // above failed partway.
       try
       {

           if (mi_servicio!=null)
           {

               // The sound icon is shown only when out-of-route warnings are "T" and a route is
               // loaded. It is hidden whenever the warnings are not "T". With "T" and no route its
               // visibility is left unchanged.
               if (mi_servicio.AvisoFueraRuta.compareTo("T") == 0 && mi_servicio.RutaCargada) {

                   try {
                       VerInfoRutas(false);
                       mi_servicio.tablallena=true;
                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "RecuperarConfiguracion-12", e.toString() );
                   }

                   try {
                       imvsonido.setVisibility(View.VISIBLE);

                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "RecuperarConfiguracion-11", e.toString() );
                   }

               }else
               {
                   try {

                       if (mi_servicio.AvisoFueraRuta.compareTo("T") != 0) {
                           if (imvsonido != null)
                               imvsonido.setVisibility(View.INVISIBLE);
                       }

                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "RecuperarConfiguracion-13", e.toString() );
                   }
               }
           }


           // Read per sport type, for example "cbiniciaralabrir1".
           iniciaralabrir=prefs.getBoolean("cbiniciaralabrir"+tipoopcionesGps, false); // depende del tipo de deporte





       } catch (Exception e)
       {
           bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "Egenera53", e.toString() );

       }


    }


    private void datostecnicos(Integer tipodeporte)
    {
        try {

            List<TipoDeporte> listadeporte;
            listadeporte=util.Damelistadeporte(this);

            if (mi_servicio != null) {
                // tipodeporte is 1-based. Type 3 reads listadeporte element 2 and the key
                // "MetrosGPS3". An out-of-range or null type throws into the catch, so only the
                // fields assigned before the failure change.
                mi_servicio.MetrosGPS = prefs.getInt("MetrosGPS" + tipodeporte, listadeporte.get(tipodeporte - 1).getMetrosGPS());
                mi_servicio.VelocidadGPS = prefs.getInt("VelocidadGPS" + tipodeporte, listadeporte.get(tipodeporte - 1).getVelocidadGPS());
                mi_servicio.metrosaviso = prefs.getInt("MetrosAviso" + tipodeporte, listadeporte.get(tipodeporte - 1).getMetrosAviso());
                mi_servicio.MetrosSalirRuta = prefs.getInt("MetrosSalirRuta" + tipodeporte, listadeporte.get(tipodeporte - 1).getVelocidad());
                mi_servicio.PdiParadavisible = prefs.getBoolean("PdiParadaVisible2" + tipodeporte, listadeporte.get(tipodeporte - 1).getPdiParadaVisible());
            }

            TipoPrioridad = prefs.getInt("TipoPrioridad" + tipodeporte, listadeporte.get(tipodeporte - 1).getTipoPrioridad());
            Velocidad = prefs.getInt("Velocidad" + tipodeporte, listadeporte.get(tipodeporte - 1).getVelocidad());

            verlinterna = prefs.getBoolean("LINTERNA", false);

            // Zero or anything above 4 is replaced before the switch. Negative values are not
            // caught here.
            if (TipoPrioridad == 0 || TipoPrioridad > 4)
            {
                TipoPrioridad = LocationRequest.PRIORITY_HIGH_ACCURACY; // en los casos en que el tipo de prioridad no es válido doy el valor de la de mayor precisión
            }

            // Only 1 to 4 map to high accuracy, balanced, low power and no power. Any other value
            // leaves mi_servicio.ValorPrioridad as it was.
            switch (TipoPrioridad)
            {



                case 1:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;

                case 2:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;

                case 3:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_LOW_POWER;
                    break;

                case 4:
                    if (mi_servicio != null)mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_NO_POWER;
                    break;

            }





        } catch (Exception e) {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "datostecnicos", e.toString() );

        }

    }


    /**
     * NomFicheroAnt holds the loaded file name, or an empty string when no file is loaded.
     */
    private void GuardarFicheroCargado(Boolean cargado) {
        SharedPreferences.Editor editor = prefs.edit();
        if (cargado) {
            editor.putString("NomFicheroAnt", NomFichero);
        } else {
            editor.putString("NomFicheroAnt", "");
        }

        editor.commit();

    }


    /**
     * -1 is used as "no marker". The counters are reset only when nothing is being recorded, so a
     * live recording keeps its marker numbering.
     */
    private void eliminarpdi_gr() {

        if   (EstadoGrabarRuta == 0) {
            mi_servicio.vpcontador_gr=-1;
            mi_servicio.markerPosi_ini=-1;
        }

    }


    /**
     * clear() removes every map object, so the marks of a recording in progress are drawn again
     * afterwards.
     */
    private  void eliminarmarker()
    {
        try {

            mi_servicio.eliminarpdi();
            eliminarpdi_gr();
            mi_servicio.googleMap.clear();
            if (EstadoGrabarRuta != 0)
            {
                mi_servicio.CargarMarcasRutaencurso();
            }

        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "eliminarmarker", e.toString() );

            if (contador>=6) Toast.makeText(this, "eliminarmarker" + e.toString(), Toast.LENGTH_SHORT).show();


            error=e.toString();
        }


    }




    /**
     * Each cleanup step has its own try, so a failure in one is logged and the later steps still
     * run.
     */
    private void Cerrar() // quitar track
    {
        try
        {

            if (mi_servicio != null) {
                // Geofences are removed only when both the pending intent and the API client
                // exist.
                if (mi_servicio.pendingIntent != null) {
                    if (mi_servicio.apiClient != null) {
                        mi_servicio.removeGeofences(); // antes de parar el servicio borro las geocercas
                    }
                }
            }

            // From API 26 the service notification with id 1 is cancelled here.
            if (Build.VERSION.SDK_INT >= 26) {
                 if (mi_servicio!=null) mi_servicio.nManager.cancel(1);
            }



        }catch(Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar", e.toString() );
            if (contador>=6) Toast.makeText(this, "Cerrar-1 " + e.toString(), Toast.LENGTH_SHORT).show();


            error=e.toString();
        }


        if (mi_servicio!=null) {
            try {
                // Reset before eliminarmarker, so the start marker index is already -1 when
                // markers are rebuilt.
                mi_servicio.markerPosi_ini = -1;

                eliminarmarker();

                mi_servicio.RutaCargada = false;
                NomFichero = "";
                titulo1.setText("");


            } catch (Exception e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar2", e.toString() );

                if (contador>=6) Toast.makeText(this, "Cerrar-2 " + e.toString(), Toast.LENGTH_SHORT).show();



                error=e.toString();
            }


        }


        if (mi_servicio != null) {

            try {

                NomFicheroAnt = "";
                GuardarFicheroCargado(false);
                infoRuta = "";
                asignanombre(); // para que desaparezca su titulo

                mi_servicio.lista.clear(); // vacio la lista del servicio
                mListaRecorrrido.clear(); // vacio el array
                mListaCoordenada.clear();

            } catch (Exception e) {

                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar3", e.toString() );

                if (contador>=6) Toast.makeText(this, "Cerrar-4 " + e.toString(), Toast.LENGTH_SHORT).show();



                error=e.toString();
            }


        }


        try {


            desconectar_locationManager(false);

            // The connection icon stays visible while recording or while a circle is drawn.
            if (EstadoGrabarRuta ==0 &&  mi_servicio.point_circle==null)
            {

                imvconec.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar4", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-5 " + e.toString(), Toast.LENGTH_SHORT).show();
            error=e.toString();
        }




        try {
            if (mi_servicio!=null)
            {

                if (mi_servicio.apiClient!=null)
                {
                    mi_servicio._disableLocationUpdates();
                }

                if (mi_servicio.poly_rutacargada!=null)
                {
                    mi_servicio.poly_rutacargada.remove();
                }



            }
        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar5", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-6 " + e.toString(), Toast.LENGTH_SHORT).show();
            error=e.toString();
        }

        try {

            // Setting the lock to null makes a second Cerrar skip the release.
            if (wl!=null) {
                wl.release(); // para liberar la pantalla

                wl = null;
            }
        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar6", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-7" + e.toString(), Toast.LENGTH_SHORT).show();



            error=e.toString();
        }


    }


    /**
     * A new MediaPlayer is created for each call, with this activity as its completion listener. A
     * failed setDataSource or prepare is logged and start() is still attempted, so its error ends
     * in the outer catch.
     */
    public void reproducir( String fichero)
    {

        try {
            MediaPlayer m = new MediaPlayer();
            m.setOnCompletionListener(this);


            try {
                m.setDataSource(fichero);
            } catch (IOException e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion", e.toString() );
                e.printStackTrace();
            }

            try {
                m.prepare();
            } catch (IOException e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion1", e.toString() );
                e.printStackTrace();
            }

            m.start();

        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion2", e.toString() );
            error=e.toString();

        }


    }



    /**
     * The only button does nothing beyond dismissing the dialog. Because the dialog is not
     * cancelable, that button is the only way to close it.
     */
    public void Preguntarentrar() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("create");
        builder.setMessage("create");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }

    public void avisolimpiar() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("limpiar");
        builder.setMessage("limpiar");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }



    public void PreguntarStop() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("stop");
        builder.setMessage("stop");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }


}
