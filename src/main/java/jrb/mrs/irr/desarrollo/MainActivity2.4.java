package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Map screen for recording and following routes. It hosts the location service in mi_servicio and
 * handles every sub-screen result in onActivityResult.
 */
public class MainActivity2 extends FragmentActivity  implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    ImageButton imbgrabar;
    ImageButton imbparar;
    public ServicioLocalizacion mi_servicio;
    String NomFichero;
    String NombreficheroGrabarRuta;
    Integer EstadoGrabarRuta; //1=Grabando ruta. 0=No grabando
    /**
     * Debug level returned by the options menu (code 50); 6 or more shows errors as toasts.
     */
    long contador;
    Db_route bd;
    String error;
    String currentPhotoPath;
    Utilidades util;

    Integer tipoopcionesGps; // Indica el tipo y forma para ver las indicaciones a partir de una ruta.
    String rutafoto; //Indica la ruta donde se almacenaran las fotografias.

    /**
     * Read when returning from GPS settings (code 80) to decide what to resume.
     */
    Integer vtipoverificargps; //1=Recargar ruta, 2=Grabar ruta
    Boolean ActivarPararPosicionamiento;
    Boolean vertutorial;
    private ArrayList<Coordenada> mListaRecorrrido;  // lista de puntos.
    Boolean ExisteFicheroCargado;
    Boolean ExisteRutaaMedias;
    Boolean vchkinvertir;
    SharedPreferences prefs;
    private int vista;
    boolean preguntarselec;
    String vname_ra;
    String vcmt_ra;
    String vdesc_ra;

    /**
     * Single entry point for sub-screen results, dispatched by request code. Each code must stay
     * unique among the startActivityForResult calls. Errors are logged with crearincidencia and
     * shown as toasts only when contador is 6 or more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imagen) {

        try {

            if (requestCode == 120  && resultCode == RESULT_OK) {
                try {
                    boolean resultado=true;

                    // The media scanner is told about the captured file before copying, so the
                    // gallery sees it even when the copy is skipped or fails.
                    Intent myMediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File f=new File(currentPhotoPath);
                    Uri contenuri = Uri.fromFile(f);
                    myMediaScanIntent.setData(contenuri);
                    sendBroadcast(myMediaScanIntent);

                    try {
                        Path filePath = Paths.get(currentPhotoPath);

                        String vfecha=util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss");

                        String fileName = "foto_"+vfecha+".jpeg";
                        // The file name is appended to rutafoto as it stands, with no separator
                        // added. The name follows the pattern "foto_yyyy_MM_dd_HH_mm_ss.jpeg", so
                        // two photos within the same second share a name, and REPLACE_EXISTING
                        // lets the second overwrite the first.
                        File newFile = new File(rutafoto+fileName);
                        Uri nuri;
                        if (Build.VERSION.SDK_INT < 24) { // from Build.VERSION_CODES.N
                            nuri = Uri.fromFile(newFile);
                        } else { //Build.VERSION_CODES.N (24)
                            // From API 24 the Uri is built from the plain path, so getPath() below
                            // returns that same path.
                            nuri = Uri.parse(newFile.getPath());
                        }

                        Path newFilePath = null;
                        // java.nio.file exists only from API 26. Below it newFilePath stays null,
                        // the copy is skipped, and the photo remains only at currentPhotoPath.
                        if (Build.VERSION.SDK_INT >= 26) {
                            newFilePath = Paths.get(nuri.getPath());
                        }
                        if (Build.VERSION.SDK_INT >= 26) {
                            Files.copy(filePath, newFilePath, StandardCopyOption.REPLACE_EXISTING); //Copiar la foto al directorio indicado.
                        }
                    } catch (IOException e) {
                        resultado = false;
                    }

                } catch (Exception e) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", e.toString());
                    // Error toasts appear only at debug level 6 or more; the log entry is always
                    // written.
                    if (contador>=6) {
                        Toast.makeText(this, "onActivityResult" + e.toString(), Toast.LENGTH_SHORT).show();
                    };
                    error = e.toString();
                }

            }
            else {
                if (requestCode == 155) { //  Para colocar el circulo de radio en la posición abordo
                    // A screen closed without data leaves the circle unchanged.
                    if (imagen==null) {
                        return;
                    }

                    try {
                        Utilidades.avisocirculo = prefs.getBoolean("AVISOCIRCULO", false); //Colocar y borrar el Circulo.
                        Bundle extras = imagen.getExtras();

                        String distancia = extras.getString("distancia");
                        // An empty distance returns before the radius is touched, so the current
                        // circle stays as it is.
                        if (distancia.compareTo("") == 0) {
                            return;
                        }

                        int cont_distaccia = 0; // 0 = borrarlo y >0 = cargarlo con ese radio de circle.

                        // The radius is cleared before parsing. A distance that is not a number
                        // therefore leaves radius and cont_distaccia at 0, and the circle is
                        // erased. Example: "250" keeps a 250 radius circle; "abc" removes it.
                        try {
                            mi_servicio.radius_circle=0; //Destruimos el circle

                            cont_distaccia = Integer.parseInt(distancia);
                            mi_servicio.radius_circle=cont_distaccia;
                        } catch (Exception epos1) {
                        }

                        if (cont_distaccia==0){
                            mi_servicio.point_circle=null;
                        }

                        // The flag read from "AVISOCIRCULO" can only be turned off here, never on.
                        // It stays true only when a circle exists and the new radius is above 0.
                        if (Utilidades.avisocirculo==true) { //Hay Circle cargado y borramos
                            if (cont_distaccia > 0) //actualización del mismo
                            {
                                Utilidades.avisocirculo = true;
                            } else {
                                Utilidades.avisocirculo = false; //Borrar Circle
                            }
                        }

                        Cargar_Circle(true);

                    } catch (Exception epos) {
                        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", epos.toString());
                        if (contador>=6) {
                            Toast.makeText(this, "onActivityResult" + epos.toString(), Toast.LENGTH_SHORT).show();
                        };
                        error = epos.toString();
                    }
                } else {
                    if (requestCode == 230) {
                        // Leaving the indicators screen for routes switches the off-route sound
                        // back on.
                        mi_servicio.AvisoFueraRuta_Sonido_parar = false;
                    } else {

                        if (requestCode == 111) { //Recoger el nombre de la Ruta

                            // Without returned data, the previous name, comment and description
                            // are kept.
                            if (imagen!=null){
                                Bundle extras = imagen.getExtras();

                                vname_ra=extras.getString("NAME");
                                vcmt_ra=extras.getString("CMT");
                                vdesc_ra=extras.getString("DES");
                            }
                        } else {

                            if (requestCode == 65) { //Vemos si cancelamos o no el tutorial de inicio.
                                // The tutorial screen may have changed "VERTUTORIAL", so it is
                                // read again, defaulting to true.
                                prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                vertutorial = prefs.getBoolean("VERTUTORIAL",true);
                            } else {
                                if (requestCode == 550) {
                                    Bundle extras = imagen.getExtras();
                                    tipoopcionesGps = extras.getInt("ACCION");
                                    mi_servicio.InvertirIndicaciones = extras.getBoolean("invertir", false);

                                    prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                    datostecnicos(tipoopcionesGps);

                                    boolean observ = false;
                                    // With location not yet active, the file name is handed to the
                                    // service (TipoAccion 1), which loads it once positioning
                                    // starts. If location is already running, the file is loaded
                                    // directly below, so it is loaded exactly once either way.
                                    if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                                            (mi_servicio != null)) {
                                        if (mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                                            observ = true;
                                            mi_servicio.valor_TipoAccion = NomFichero;
                                            mi_servicio.TipoAccion = 1; // Cargar fichero a partir del fichero seleccionado
                                            mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                                        }
                                    }

                                    if (observ == false) { //Se estaba grabando ruta o ya se está posicionado.
                                        Cargarfichero(NomFichero);
                                    }

                                } else {
                                    if (requestCode == 500) {
                                        // Without returned data, recording does not start and the
                                        // record button is enabled again.
                                        if (imagen == null) {
                                            imbgrabar.setEnabled(true);
                                            return;
                                        }
                                        Bundle extras = imagen.getExtras();
                                        tipoopcionesGps = extras.getInt("ACCION");
                                        // A negative ACCION means the options screen was left
                                        // without choosing, so recording does not start and the
                                        // record button is re-enabled.
                                        if (tipoopcionesGps >= 0) {


                                            prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                            datostecnicos(tipoopcionesGps);

                                            // The value 2 makes a return from the GPS settings
                                            // screen (code 80) continue with grabarruta(true)
                                            // instead of loading a file.
                                            vtipoverificargps = 2; //Nos indica que vamos a iniciar una grabación.

                                            verificargps2();

                                            // The chosen option is stored so it is used again on
                                            // the next start.
                                            SharedPreferences.Editor guardar = prefs.edit();
                                            guardar.putInt("tipoopcionesGps", tipoopcionesGps);
                                            guardar.commit();


                                        } else {
                                            imbgrabar.setEnabled(true);
                                        }
                                    } else {
                                        if (requestCode == 12) {
                                        } else {
                                            if (requestCode == 20) { // Marcas incorporadas a la ruta
                                                if (resultCode == RESULT_OK) {
                                                    Bundle extras = imagen.getExtras();
                                                    int valor = extras.getInt("ACCION");
                                                    //añadir una marca en el mapa.
                                                    switch (valor) {
                                                        case 0:
                                                            llamarsonido();
                                                            break;
                                                        case 1:
                                                            mi_servicio.anadir("I", "-1", "", "", "0", this);
                                                            break;
                                                        case 2:
                                                            mi_servicio.anadir("D", "-1", "", "", "0", this);
                                                            break;
                                                        case 3:
                                                            llamartexto();
                                                            break;
                                                        case 4:
                                                            mi_servicio.anadir("I2", "-1", "", "", "0", this);
                                                            break;
                                                        case 5:
                                                            mi_servicio.anadir("D2", "-1", "", "", "0", this);

                                                            break;
                                                    }
                                                }
                                            } else {
                                                if (requestCode == 30) { // Añadir en las coorenadas actuales una marca de interes, dando un nombre.

                                                    if (resultCode == RESULT_OK) {
                                                        Bundle extras = imagen.getExtras();
                                                        String NombreMarca = extras.getString("NOMBRE");
                                                        // An empty name places no mark.
                                                        if (NombreMarca.compareTo("") != 0) // Si el nombre esta vacio  entonces no ponemos la marca.
                                                            mi_servicio.anadir("NGR", NombreMarca, "", "", "0", this);
                                                    }

                                                } else {
                                                    if (requestCode == 35) { // Añadir en las coorenadas actuales una marca de interes, dando un nombre.

                                                        if (resultCode == RESULT_OK) {
                                                            Bundle extras = imagen.getExtras();
                                                            String vn=extras.getString("NAME");
                                                            // The description is packed as
                                                            // "<^PDI^>NAME}CMT}DES}". Example: PDI "P1", NAME
                                                            // "Fuente", CMT "c", DES "d" give
                                                            // "<^P1^>Fuente}c}d}". A missing extra is
                                                            // concatenated as the text "null".
                                                            String vdes="<^"+extras.getString("PDI")+"^>";
                                                            vdes=vdes+extras.getString("NAME")+"}";
                                                            vdes=vdes+extras.getString("CMT")+"}";
                                                            vdes=vdes+extras.getString("DES")+"}";
                                                            mi_servicio.anadir("T",vn, vdes, "", extras.getString("PDI"), this);
                                                        }

                                                    } else {
                                                        if (requestCode == 40) { //Pantalla activity del Tutorial que habilita si deseamos ver como estado por defecto la pantalla del Tutorial
                                                            if (resultCode == RESULT_OK) {
                                                                Bundle extras = imagen.getExtras();
                                                                // This local variable hides the field vertutorial.
                                                                // Only the stored preference changes here; the field
                                                                // keeps its value until code 65 reloads it.
                                                                Boolean vertutorial = extras.getBoolean("VERTUTORIAL", false);
                                                                SharedPreferences.Editor guardar = prefs.edit();
                                                                guardar.putBoolean("VERTUTORIAL", vertutorial);
                                                                guardar.commit();

                                                            }

                                                            // This check runs whatever the tutorial's result
                                                            // code. Verificar_Inf() is called when either the
                                                            // points table or the routes list has no rows.
                                                            Cursor rtcpuntos = bd.Select(bd.GetSql(14)+" id >= 0 ");
                                                            rtcpuntos.moveToFirst();
                                                            if (rtcpuntos.isAfterLast()== true){ //Si no hay registros
                                                                // lanzar información
                                                                Verificar_Inf();
                                                            }else{
                                                                Cursor rutas = bd.Select(bd.GetSql(16)+" where id >= 0 ");
                                                                rutas.moveToFirst();
                                                                if (rutas.isAfterLast() == true){ //Si no existe Listado de Rutas
                                                                    Verificar_Inf();
                                                                }
                                                            }

                                                        } else {
                                                            if (requestCode == 50) { //Menú de opciones.
                                                                if (resultCode == RESULT_OK) {
                                                                    Bundle extras = imagen.getExtras();
                                                                    // contador works as a debug level set from the
                                                                    // options menu. At 6 or more, errors are also shown
                                                                    // as toasts; at 10 and at 20, a banner is shown.
                                                                    contador= extras.getInt("contador");
                                                                    if (contador >= 20) {
                                                                        Toast.makeText(this, "*** VERY LOCATION ***", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        if (contador >= 10) {
                                                                            Toast.makeText(this, "*** DEBUGER ***", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                    int valor = extras.getInt("ACCION");
                                                                    switch (valor) {
                                                                        case 0:
                                                                            vista = util.alternarVista(vista,mi_servicio.googleMap);
                                                                            break;
                                                                        case 1:

                                                                            Intent lanzaractivityconfiguracion = new Intent(this, Configuracion.class);
                                                                            Bundle parametros = new Bundle();
                                                                            // Solo lectura si hay una ruta en grabación o datos de ruta.
                                                                            parametros.putBoolean("LECTURA", !(EstadoGrabarRuta == 0
                                                                                    && NombreficheroGrabarRuta.compareTo("") == 0
                                                                                    && mListaRecorrrido.size() == 0));

                                                                            lanzaractivityconfiguracion.putExtras(parametros);

                                                                            startActivityForResult(lanzaractivityconfiguracion, 300);

                                                                            break;
                                                                        case 2:
                                                                            LimpiarRuta();
                                                                            break;
                                                                        case 3: {
                                                                            // Toggles whether positioning is paused; the flag is
                                                                            // only flipped here.
                                                                            if (ActivarPararPosicionamiento) {
                                                                                ActivarPararPosicionamiento = false;
                                                                            } else {
                                                                                ActivarPararPosicionamiento = true;
                                                                            }
                                                                        }

                                                                        break;
                                                                        case 4:
                                                                            VerInfoRutas(true);
                                                                            break;
                                                                        case 5: { //Añadir indicadores en una ruta
                                                                            // The off-route sound is silenced while indicators
                                                                            // are edited. Code 230 switches it back on when this
                                                                            // screen returns.
                                                                            mi_servicio.AvisoFueraRuta_Sonido_parar = true;
                                                                            Intent galeria = new Intent(this, AnadirIndicadores.class);
                                                                            Bundle enviardatos = new Bundle();
                                                                            enviardatos.putInt("posicionactualtipo", tipoopcionesGps);
                                                                            enviardatos.putString("fichero", NomFichero);
                                                                            enviardatos.putString("RUTA",Utilidades.DameDirectorioPrincipal(this) + "/PDI/");
                                                                            enviardatos.putBoolean("PUNTOS", false); //Enviamos que queremos trabajar con las rutas

                                                                            galeria.putExtras(enviardatos);

                                                                            startActivityForResult(galeria, 230);
                                                                            break;
                                                                        }
                                                                        case 6:
                                                                            ayuda();
                                                                            break;
                                                                        case 7: {
                                                                            // Photo (105) and video (109) use different
                                                                            // permission request codes so the permission answer
                                                                            // can tell which capture to start. Both branches
                                                                            // request the same permission; only the code
                                                                            // matters.
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CAMERA)) {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 105);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 105);
                                                                                }
                                                                            } else {
                                                                                CapturarFoto();
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 8: {
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CAMERA)) {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 109);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 109);

                                                                                }
                                                                            } else {
                                                                                CapturarVideo();
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 9:
                                                                            Linterna();
                                                                            break;
                                                                        case 10:
                                                                            vergrafica();
                                                                            break;
                                                                        case 11: { //Añadir indicadores en unos determinados puntos.
                                                                            mi_servicio.AvisoFueraRuta_Sonido_parar = true;
                                                                            Intent galeria = new Intent(this, AnadirIndicadores.class);
                                                                            Bundle enviardatos = new Bundle();
                                                                            enviardatos.putInt("posicionactualtipo", tipoopcionesGps);
                                                                            enviardatos.putString("fichero", NomFichero);
                                                                            enviardatos.putString("RUTA",Utilidades.DameDirectorioPrincipal(this) + "/PDI/");
                                                                            enviardatos.putBoolean("PUNTOS", true); //Enviamos que queremos trabajar con los puntos

                                                                            galeria.putExtras(enviardatos);

                                                                            startActivityForResult(galeria, 231);
                                                                            break;
                                                                        }
                                                                        case 12: {
                                                                            Boolean vrdob = false;
                                                                            if (mi_servicio != null ) {
                                                                                // 100 is the search distance passed to buscarruta
                                                                                // around the map's current location. Nothing runs
                                                                                // when mi_servicio is null.
                                                                                buscarruta(false, 100, mi_servicio.googleMap.getMyLocation().getLatitude(), mi_servicio.googleMap.getMyLocation().getLongitude()); //100 = Distancia de busqueda.
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 13: { //Enviar SMS con la ubicación actual.
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CALL_PHONE)) {
                                                                                    // Request code 90 here is a permission request,
                                                                                    // whose answer arrives in
                                                                                    // onRequestPermissionsResult. It does not reach the
                                                                                    // code 90 branch of this method.
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 90);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 90);

                                                                                }
                                                                            } else {
                                                                                EnviarSms();
                                                                            }

                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (requestCode == 700) {


                                                                } else { // Enviar sms a la persona prefijada
                                                                    if (requestCode == 45) {
                                                                        Double vlat, vlng;
                                                                        vlat = mi_servicio.googleMap.getMyLocation().getLatitude();
                                                                        vlng = mi_servicio.googleMap.getMyLocation().getLongitude();
                                                                        // A latitude or longitude of exactly 0 is taken as
                                                                        // "no fix from the map" and replaced, axis by axis,
                                                                        // with the service's last known position.
                                                                        if (vlat == 0) {
                                                                            vlat = mi_servicio.posicionactual.latitude;
                                                                        }

                                                                        if (vlng==0){
                                                                            vlng=mi_servicio.posicionactual.longitude;
                                                                        }

                                                                        prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                                                        // Nothing is sent unless a phone number is stored.
                                                                        // The "enviarsms" switch defaults to true, so an
                                                                        // unset preference still allows sending.
                                                                        if ((prefs.getString("telefonosms", "").compareTo("") != 0) //Tenemos añadido el número de teléfono de persona que deseamos enviar el sms.
                                                                                &&  (prefs.getBoolean("enviarsms", true)== true) //Tenemos seleccionado si deseamos enviar SMS.
                                                                        ) {
                                                                            String vmensaje =prefs.getString("textosms", "") + " ... "+vlat.toString() +","+vlng.toString();
                                                                            String dir="https://www.google.es/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q="+vlat.toString() +"%2C"+vlng.toString();
                                                                            Boolean addmarcador=true;
                                                                            Integer auxlon=vmensaje.length();
                                                                            // An SMS holds 160 characters, so the search link is
                                                                            // appended only if text, two spaces and link
                                                                            // together stay under 160. Otherwise the body is the
                                                                            // link alone. Example: a 20-character text with lat
                                                                            // 40.4 and lng -3.7 gives a 34-character message.
                                                                            // The link is 76 fixed characters plus
                                                                            // "40.4%2C-3.7", so 87. That makes 34 + 2 + 87 =
                                                                            // 123, and both are sent.
                                                                            auxlon=auxlon+2+dir.length();
                                                                            if (auxlon< 160) { //Solo lo agregaremos si es posible, si no, se enviará solo la url.
                                                                                vmensaje= vmensaje +"  "+dir;
                                                                                addmarcador=false;
                                                                            }
                                                                            try {
                                                                                //Vamos a enviar un mensaje
                                                                                String Stcadena="smsto:" + prefs.getString("telefonosms", "");
                                                                                Uri uri = Uri.parse(Stcadena);
                                                                                Intent itsms = new Intent(Intent.ACTION_SENDTO, uri);
                                                                                if (addmarcador==true){
                                                                                    itsms.putExtra("sms_body", dir);

                                                                                } else {
                                                                                    itsms.putExtra("sms_body", vmensaje);
                                                                                }

                                                                                startActivity(itsms);
                                                                            } catch (Exception e) {
                                                                                Toast.makeText(this, "onCreate"  + e.toString(), Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }

                                                                    } else {
                                                                        if (requestCode == 90) { //Fichero de Puntos

                                                                            if (resultCode == RESULT_OK) {
                                                                                Bundle extras = imagen.getExtras();
                                                                                Integer pos = extras.getInt("ACCION");
                                                                                String vname=extras.getString("nombre");
                                                                                // The points file is saved in the background with
                                                                                // the chosen ACCION, sent as text, and the name.
                                                                                AsyncTask<String, Float, Integer> guardarPI=new Connection_GuardarFicheroPuntos();
                                                                                guardarPI.execute(String.valueOf(pos),vname);

                                                                            } else {
                                                                                // Result code 1 from the points screen means to
                                                                                // continue with verificar(), but only while a route
                                                                                // is being recorded. Any other non-OK result
                                                                                // re-enables the stop button.
                                                                                if (resultCode == 1) {
                                                                                    if (EstadoGrabarRuta != 0) {
                                                                                        verificar();
                                                                                    }
                                                                                } else {
                                                                                    imbparar.setEnabled(true);
                                                                                }
                                                                            }

                                                                        } else {
                                                                            // The configuration screen may have changed
                                                                            // preferences, so they are reloaded.
                                                                            if (requestCode == 300) { //recuperamos la configuración.
                                                                                RecuperarConfiguracion();
                                                                            } else {

                                                                                if (requestCode == 100 ){
                                                                                    if (mi_servicio == null) { //No se ha activado posicionamiento

                                                                                    } else {
                                                                                        if (mi_servicio.apiClient==null){ //No activado
                                                                                            mi_servicio.activarlocation();
                                                                                        } else { //Reiniciar la ubicación.
                                                                                            // Updates are stopped before activating again, so a
                                                                                            // running client is restarted rather than activated
                                                                                            // a second time.
                                                                                            mi_servicio.disableLocationUpdates();
                                                                                            mi_servicio.activarlocation();
                                                                                        }
                                                                                    }
                                                                                    // Runs after returning from location settings
                                                                                    // whether or not the service exists.
                                                                                    verificargps(false,ExisteRutaaMedias, ExisteFicheroCargado);
                                                                                } else {
                                                                                    if (requestCode == 80) { // Volvemos de activar el GPS.
                                                                                        Boolean vposactivada=displayGpsStatus();
                                                                                        if (vposactivada==true) {

                                                                                            if (mi_servicio != null) {

                                                                                                if (mi_servicio.apiClient==null){ //no está activo el posicionamiento.
                                                                                                    mi_servicio.activarlocation();
                                                                                                }
                                                                                            }

                                                                                            // Only reached when GPS is on after returning from
                                                                                            // settings. If it is still off, nothing is resumed
                                                                                            // and the pending load or recording is dropped.
                                                                                            if (vtipoverificargps==1) {
                                                                                                cargarfichero();
                                                                                            } else {
                                                                                                if (vtipoverificargps==2) {
                                                                                                    grabarruta(true);
                                                                                                }
                                                                                            }
                                                                                        } //else, no se ha activado el GPS después de la llamada.
                                                                                    } else {
                                                                                        if (requestCode == 600) { // Selección de fichero o KMZ etc.

                                                                                            if (resultCode == RESULT_OK) {

                                                                                                Bundle extras = imagen.getExtras();
                                                                                                NomFichero = extras.getString("NOMBRE");
                                                                                                vchkinvertir = extras.getBoolean("INVERTIR");

                                                                                                // The current route is closed only when a file was
                                                                                                // actually chosen. An empty name keeps the loaded
                                                                                                // route and skips the RutaCargada flag.
                                                                                                if (NomFichero.compareTo("")!=0) {
                                                                                                    //primero es necesario cerrar todo
                                                                                                    Cerrar();

                                                                                                }

                                                                                                // NomFichero is read again from the extras after
                                                                                                // Cerrar(). Whatever Cerrar() does to the field, the
                                                                                                // chosen name is what the following steps use.
                                                                                                NomFichero = extras.getString("NOMBRE");
                                                                                                tipoopcionesGps = extras.getInt("posicionactualtipo");

                                                                                                if (NomFichero.compareTo("")!=0) {
                                                                                                    mi_servicio.RutaCargada=true;
                                                                                                }

                                                                                                // The value 1 makes a return from the GPS settings
                                                                                                // screen (code 80) continue with cargarfichero().
                                                                                                vtipoverificargps = 1; //Recargar fichero.

                                                                                                verificargps2();
                                                                                                SharedPreferences.Editor guardar = prefs.edit();
                                                                                                guardar.putInt("tipoopcionesGps", tipoopcionesGps);
                                                                                                guardar.commit();

                                                                                                //rutafoto = directorio + "/FOTOS/" + nombre del fichero sin extensión.

                                                                                                File fichero=new File(NomFichero);
                                                                                                // Photos for a loaded route go to a folder named
                                                                                                // after the file without its extension. Example:
                                                                                                // ".../ruta1.gpx" gives main directory +
                                                                                                // "/FOTOS/ruta1". util.prepareDirectory is called on
                                                                                                // that path right after.
                                                                                                rutafoto = Utilidades.DameDirectorioPrincipal(this)  + "/FOTOS/" + util.quitarext(fichero.getName());
                                                                                                util.prepareDirectory(rutafoto );

                                                                                                try {
                                                                                                    //Verificamos que no este grabado.
                                                                                                    String vnuevofich=util.damesolonombre(NomFichero);
                                                                                                    Cursor fichconogpx=null;
                                                                                                    // Single quotes in the name are doubled so the name
                                                                                                    // stays one SQL string literal, e.g. O'Brien becomes
                                                                                                    // 'O''Brien'. The file is imported only when no row
                                                                                                    // has the same TIPO and NOMBRE, so choosing the same
                                                                                                    // file again does not import it twice.
                                                                                                    fichconogpx = bd.Select(bd.GetSql(14)+" TIPO = " + tipoopcionesGps  + " and NOMBRE = '" + String.valueOf(vnuevofich).replace("'", "''") + "'");
                                                                                                    fichconogpx.moveToFirst();
                                                                                                    if (fichconogpx.isAfterLast() == true) {
                                                                                                        //Importar el fichero.
                                                                                                        importarfichero(fichero);
                                                                                                    }
                                                                                                } catch (Exception e) {
                                                                                                    Toast.makeText(this, e.toString(),  Toast.LENGTH_SHORT).show();
                                                                                                }

                                                                                            } else {
                                                                                                // When selection is cancelled, photos fall back to
                                                                                                // the common FOTOS folder, which ends in a
                                                                                                // separator.
                                                                                                rutafoto = Utilidades.DameDirectorioPrincipal(this) +  "/FOTOS/" ;
                                                                                            }

                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    }


                }
            }
        } catch (Exception e) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", e.toString());
            if (contador>=6) {
                Toast.makeText(this, "onActivityResult" + e.toString(), Toast.LENGTH_SHORT).show();
            };
            error = e.toString();
        }
    }

    /**
     * Loads the file in NomFichero, asking first about inverted directions when preguntarselec is
     * set. Errors are only logged.
     */
    private void cargarfichero(){
        try {
            asignanombre();

            // A file can be opened while not recording, or while recording when a file name is
            // set.
            if (EstadoGrabarRuta == 0 || NomFichero.compareTo("") != 0) { //Podemos abrir cualquier fichero
                if (preguntarselec) {
                    alertboxInvertir();
                } else {
                    boolean observ = false;
                    // The same split as for code 550: the service loads the file after activating
                    // location, or it is loaded here when location is already on.
                    if (mi_servicio != null && mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                        observ = true;
                        mi_servicio.TipoAccion = 1;
                        mi_servicio.valor_TipoAccion = NomFichero;
                        mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                    }

                    if (observ == false) {
                        Cargarfichero(NomFichero);
                    }
                }
            }
        } catch (Exception e) {

            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera20", e.toString());
        }
    }

    /**
     * Sets and stores InvertirIndicaciones from vchkinvertir, then loads NomFichero. Errors are
     * only logged.
     */
    private void alertboxInvertir() {
        try {
            if (vchkinvertir) { //Marcado cuando lo elegimos en carga ruta.
                // With inverted directions and no recording, RUTA and PDI are emptied so every
                // element is read again from the file.
                if (EstadoGrabarRuta==0){ //No se está grabando ruta
                    //Borramos tabla ruta y PI para recuperar todos los elementos del fichero.
                    bd.vaciartabla("RUTA");
                    bd.vaciartabla("PDI");
                }
                mi_servicio.InvertirIndicaciones = true;
                SharedPreferences.Editor guardar = prefs.edit();
                guardar.putBoolean("InvertirIndicaciones",mi_servicio.InvertirIndicaciones);
                guardar.commit();
                datostecnicos(tipoopcionesGps);
                boolean observ = false;
                // Here location is activated whether or not apiClient is already set. The service
                // always loads the file, and the direct load below runs only when mi_servicio is
                // null or recording is in another state.
                if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                        (mi_servicio != null)) {
                    observ = true;

                    mi_servicio.TipoAccion = 1;
                    mi_servicio.valor_TipoAccion = NomFichero;
                    mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                }

                if (observ == false) {
                    Cargarfichero(NomFichero);
                }

            } else {
                mi_servicio.InvertirIndicaciones = false;
                SharedPreferences.Editor guardar2 = prefs.edit();
                guardar2.putBoolean("InvertirIndicaciones",mi_servicio.InvertirIndicaciones);
                guardar2.commit();
                boolean observ = false;
                datostecnicos(tipoopcionesGps);
                // Without inversion, the service loads the file only when location is not yet
                // active; otherwise it is loaded directly below.
                if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                        (mi_servicio != null)) {
                    if (mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                        observ = true;

                        mi_servicio.TipoAccion = 1;
                        mi_servicio.valor_TipoAccion = NomFichero;
                        mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                    }

                }

                if (observ == false) { //Se estaba grabando ruta o ya se está posicionado.
                    Cargarfichero(NomFichero);
                }

            }
        } catch (Exception e) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera22", e.toString());
        }
    }

    /**
     * Dialog shown when GPS is off. setCancelable(false) forces a choice: open location settings,
     * or close the screen.
     */
    protected void alertbox(final Integer tipo, String latitudsalir, String longitudsalir){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gpsparado))
                .setCancelable(false)
                .setTitle(getString(R.string.estadogps))
                .setPositiveButton(getString(R.string.activargps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Code 100 restarts positioning on return. Any other tipo uses 80,
                                // which resumes the pending load or recording chosen by
                                // vtipoverificargps.
                                if (tipo == 100) { //Obtener posicionamiento.
                                    startActivityForResult(intent, 100);
                                } else { // recargar fichero
                                    startActivityForResult(intent, 80);
                                }

                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.cerraraplicacion),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The app notification is removed before the activity finishes, so
                                // it does not stay behind.
                                BorrarNotificacionApp();
                                dialog.cancel();
                                finish(); // Cerrar la actividad
                            }
                        });



        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Same dialog as alertbox, but settings always return as code 80, and the negative button
     * keeps the screen open without GPS.
     */
    protected void alertbox2(final Integer tipo, String latitudsalir, String longitudsalir){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gpsparado))
                .setCancelable(false)
                .setTitle(getString(R.string.estadogps))
                .setPositiveButton(getString(R.string.activargps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                startActivityForResult(intent, 80);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.seguir),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });



        AlertDialog alert=builder.create();
        alert.show();
    }

}
