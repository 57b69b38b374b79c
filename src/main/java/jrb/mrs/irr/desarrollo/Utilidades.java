/*
 * Collects the app's route helpers in one class. leerfichero hands GPX, TCX or KML files to a
 * line-based reader that clears the lists it is given, fills them with Coordenada points, and
 * returns a tagged route summary (<HI> to <TP>). GuardarFichero writes that same tag form into the
 * GPX files it creates. Other methods draw those lists on a GoogleMap and write track or
 * point-of-interest files from lists or Db_route cursors. FTP downloads run in AsyncTask
 * subclasses that share the static server settings, the lazily opened ftpClient2 and counters such
 * as indiceicono and totalfit. Parsing problems are appended to the error field instead of being
 * thrown.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import android.util.Log;
import java.text.DecimalFormat;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.RoundingMode;
import java.text.NumberFormat;
import android.content.SharedPreferences;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import android.os.AsyncTask;
import java.io.BufferedOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import java.io.FileNotFoundException;


public class Utilidades {
    public static MediaPlayer.OnCompletionListener listener1;

    /**
     * Host name that each FTP connection made in this class resolves with InetAddress.getByName,
     * both in Verificar_ftpClient2 and in the tasks that open their own client.
     */
    public static String dirftp="ftpserver.example";
    public static String rutaftp_WorkingDirectory="/";
    /**
     * When true, connections use the port in puerto instead of the default FTP port, DameRutaFtp
     * returns the per-user base folder, and the muni and voice downloads prefix remote file names
     * with the full remote folder.
     */
    public static boolean piso;//en piso
    public static String rutaftp_WorkingDirectoryPiso="/home/usuario/";//en piso
    public static String usuario="usuario";
    /**
     * A task that opens its own client logs in again with password2 in passive mode when the reply
     * after the first login is not a positive completion; Verificar_ftpClient2 only tries
     * password.
     */
    public static String password="PASSWORD_PLACEHOLDER";
    public static String password2="PASSWORD2_PLACEHOLDER";
    /**
     * Read only while piso is true; otherwise connect uses the FTP default port.
     */
    public static int puerto=8521;

    public static Boolean terminadacargaftp=true;

    /**
     * Number of entries in the remote icon listing, set by conectar_ftp_pdi. Together with
     * totalimgpdiOK1 it forms the "done..total" count in the install toast, and tasks set it back
     * to 0 when a step fails or is cancelled.
     */
    public static int totalimgpdi=0;
    /**
     * Count of finished icon tasks; Connection_ftp_pdi raises it by one per task but not beyond
     * totalimgpdi.
     */
    public static int totalimgpdiOK1=0;

    /**
     * Cargar_Municipio draws the municipality lines only while this is true.
     */
    public static Boolean Vermunicipio=false;
    public static Boolean Vermunicipioavisar=false;

    public static Boolean avisocirculo=false;

    /**
     * Context for the install progress toast in Connection_ftp_pdi; while it is null that toast is
     * not shown.
     */
    public static Context Conte=null;
    /**
     * DameDirectorioPrincipal uses this Context when given null, and several task fields call it
     * that way at construction time, so it has to be set before those tasks are created.
     */
    public static Context contextogene=null;
    public static Context ConteDespertar=null;

    /**
     * Remote icon listing filled by conectar_ftp_pdi; Connection_ftp_pdi walks it one entry per
     * task, using indiceicono as the position.
     */
    FTPFile[] fiche;
    /**
     * Connection_ftp registers a downloaded route through this handle in its onPostExecute, so it
     * has to be set before a download whose seguir value is "1" finishes.
     */
    Db_route vbd_temp;

    /**
     * Markers created by CargarRutaTMP when it draws every point. Clearing this list does not take
     * the markers off the map.
     */
    List<Marker> mListaMarker = new ArrayList<Marker>();

    /**
     * Formats the current moment with the given SimpleDateFormat pattern in the default locale and
     * time zone. For "yyyyMMdd_HHmmss" the result is eight date digits, an underscore and six time
     * digits, the form GuardarFichero later reparses.
     */
    public String DameFechaHoraActual(String formato) {
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return sdf.format(calendar.getTime());
    }

    /**
     * Drops everything up to each slash in turn, so "a/b/c.gpx" goes to "b/c.gpx" and then
     * "c.gpx". A name with no slash comes back whole, and one ending in a slash gives an empty
     * string.
     */
    public String damesolonombre(String nombretmp){
        String nombre="";
        while(nombretmp.indexOf("/")!=-1){
            nombretmp=nombretmp.substring(nombretmp.indexOf("/")+1,nombretmp.length());
        }
        if (nombretmp.indexOf("/")==-1){
            nombre=nombretmp;
        }
        return nombre;
    }

    String ultimafechaFichero = "";
    /**
     * Height change in metres that leergpx must exceed before it adds ascent or descent. At 0, any
     * difference between two rounded heights counts, and equal heights add nothing.
     */
    int margen = 0;
    /**
     * Position in fiche of the icon being fetched. Each Connection_ftp_pdi moves it on by one in
     * onPostExecute, conectar_ftp_pdi resets it to 0, and Connection_ftp sets it to 1 after its
     * second step.
     */
    Integer indiceicono = 0;
    /**
     * Polyline of the last track CargarRutaTMP drew with its boolean rutacargada argument true.
     * That argument shadows this field inside the method, hence this.rutacargada there.
     */
    public Polyline rutacargada = null;

    /**
     * Moves or renames with File.renameTo and returns its result, so false covers a missing
     * source, an existing target the platform will not replace, or a move the filesystem cannot do
     * as a rename.
     */
    public Boolean cambiarnombre(String ruta,String nuevonombre){
        File tempFile =new File(ruta);
        File tempFile2 =new File(nuevonombre);
        return tempFile.renameTo(tempFile2);
    }

    /**
     * Reads the file as UTF-8 and returns all lines joined, each followed by "\n". An IOException
     * is swallowed, so a missing file gives "" and a read error part-way gives the lines read so
     * far.
     */
    public String DameRutaddFichero(String Ruta) {
        String conbinfo="";
        List<String> lineas = new ArrayList<String>();
        File fichero =new File(Ruta);
        try{
            FileInputStream Entrada=new FileInputStream(fichero);
            InputStreamReader direccion=new InputStreamReader(Entrada,"UTF-8");
            BufferedReader fichlee=new BufferedReader(direccion);
            String linea=fichlee.readLine();
            while (linea!=null) {
                conbinfo=conbinfo+linea+"\n";
                lineas.add(linea);
                linea=fichlee.readLine();
            }
            direccion.close();
        }catch (IOException e){ }
        return conbinfo;
    }

    /**
     * Cuts at the last dot: "track.v2.gpx" gives "track.v2" and a name with no dot is returned
     * whole. Only the last dot counts, even when it sits in a folder name, so "dir.x/file" gives
     * "dir".
     */
    public static String getNombreSinExt(String f) {
        String ext = "";
        int i = f.lastIndexOf('.');
        if (i == -1) {
            ext = f;
        } else {
            ext = f.substring(0, i);
        }
        return ext;
    }

    /**
     * Text after the last dot, or "" when there is none. Unlike getFileExtension, a leading dot
     * counts, so ".gpx" yields "gpx".
     */
    public static String getExtension(String f) {
        String ext = "";
        int i = f.lastIndexOf('.');
        if (i == -1) {
        } else {
            ext = f.substring(i + 1);
        }
        return ext;
    }

    /**
     * Draws a parsed track on the map and stores its points of interest in PDICARGADA. With
     * soloruta true, every point gets its own marker and a copy in mListaCoordenada, under a thin
     * green line. Otherwise the line is thick and red, with start and end markers titled inicio
     * and fin. It then draws municipality lines and one marker per entry of mArrayPdi.
     */
    public void CargarRutaTMP(Boolean descarga,Db_route vbd,boolean rutacargada, String inicio,String fin,Marker marker_ini,Marker marker_fin,List<LatLng> listafichero,ArrayList<Coordenada> ArrayCoordenada,ArrayList<Coordenada> mArrayPdi,GoogleMap mapa,Boolean soloruta,ArrayList<Coordenada> mListaCoordenada){
        // The caller's list is reused, so it is emptied first and ends up holding only this
        // track's points, the same points the polyline is built from.
        listafichero.clear();

        // Counts points handled in marker mode only; it stays 0 otherwise. The POI titles on the
        // map are numbered after it, so with 120 track points the first POI shows "(120) name".
        int lati = 0;//puntos marcados
        int latcero = 0;
        String latfront = "";
        String lonfront = "";
        double latposiini = 0.0d;
        double latposifin = 0.0d;
        double lonposifin = 0.0d;
        double lonposiini = 0.0d;
        // Last non-empty, non-zero elevation, distance and speed seen. A point whose value is ""
        // or "0.0" takes the previous one, so a point with elevation "0.0" after one with "812" is
        // copied with "812".
        String ptmp="0.0";//elevacion
        String ptmp2="0.0";//distancia
        String ptmp3="0.0";//velocidad

        // In marker mode the previous per-point list and the old start and end markers go before
        // any new marker is added.
        if (soloruta==true){
            mListaMarker.clear();
            if (marker_ini!=null){
                marker_ini.remove();
            }
            if (marker_fin!=null){
                marker_fin.remove();
            }
        }

        vbd.vaciartabla("RUTACARGADAMODI");
        for(int i = 0; i < ArrayCoordenada.size(); i++){
            try {
                // The first point is found by latposiini still being 0.0; both branches add the
                // point to listafichero, so the chosen branch does not change the line that is
                // drawn.
                latfront = ArrayCoordenada.get(i).getlat().toString();
                lonfront = ArrayCoordenada.get(i).getlon().toString();

                //cada vuelta añade su punto
                if (latposiini == 0.0) {
                    latposiini = Double.parseDouble(latfront);
                    lonposiini = Double.parseDouble(lonfront);
                    listafichero.add(new LatLng(latposiini, lonposiini));
                } else {
                    latposifin = Double.parseDouble(latfront);
                    lonposifin = Double.parseDouble(lonfront);
                    listafichero.add(new LatLng(latposifin, lonposifin));
                }
                Double valor=Double.parseDouble(latfront);
                Double valor2=valor*1000000;
                if (latcero == 0) {
                    latcero = valor2.intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A point whose coordinates fail to parse ends the whole loop, so the line and
                // markers stop at the last point that parsed.
                break;
            }
            if (soloruta==true){
                try {
                    Marker marker_temp=null;
                    if (ArrayCoordenada.get(i).getele().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getele().toString().compareTo("0.0")!=0){
                        ptmp=ArrayCoordenada.get(i).getele().toString();
                    }
                    if (ArrayCoordenada.get(i).getdis().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getdis().toString().compareTo("0.0")!=0){
                        ptmp2=ArrayCoordenada.get(i).getdis().toString();
                    }
                    if (ArrayCoordenada.get(i).getvel().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getvel().toString().compareTo("0.0")!=0){
                        ptmp3=ArrayCoordenada.get(i).getvel().toString();
                    }

                    // The copy's name "^i>" is the same text as its marker's title, so the two can
                    // be paired by index i; the last argument is 0.
                    mListaCoordenada.add(new Coordenada(latfront,lonfront,ptmp,ArrayCoordenada.get(i).gettime().toString(),"^"+String.valueOf(i)+">",
                            "","",ptmp3,ptmp2,"",0));

                    // The first point gets the start icon and the last the end icon; the point in
                    // between get the plain one. A track of one point shows only the start icon.
                    if (i==0){
                        marker_temp=mapa.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(latfront), Double.parseDouble(lonfront)))
                                .title("^" + String.valueOf(i)+">")
                                .snippet("")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.iniciar)));
                    }else{
                        if (i==ArrayCoordenada.size()-1){
                            marker_temp=mapa.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(latfront), Double.parseDouble(lonfront)))
                                    .title("^" + String.valueOf(i)+">")
                                    .snippet("")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.finalizar)));
                        }else{
                            marker_temp=mapa.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(latfront), Double.parseDouble(lonfront)))
                                    .title("^" + String.valueOf(i)+">")
                                    .snippet("")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));
                        }

                    }
                    // The marker is added even when it is null, which happens only if none of the
                    // addMarker calls above ran.
                    mListaMarker.add(marker_temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lati++;
            }
        }

        // In whole-route mode the old start and end markers are removed after the loop and
        // replaced below by fresh ones at the first and last parsed points.
        if (soloruta==false){
            if (marker_ini!=null){
                marker_ini.remove();
            }
            if (marker_fin!=null){
                marker_fin.remove();
            }
        }

        // With no parsed point nothing is drawn and the PDICARGADA table keeps its previous rows,
        // since emptying it happens inside this block.
        if(listafichero.size()>0){
            if (soloruta==false){
                //marcador iniciar
                try {
                    mapa.addMarker(new MarkerOptions()
                            .position(listafichero.get(0))
                            .title(inicio)
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.iniciar)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //marcador final
                try {
                    mapa.addMarker(new MarkerOptions()
                            .position(listafichero.get(listafichero.size()-1))
                            .title(fin)
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.finalizar)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // la línea de la ruta se añade al mapa a partir de un PolylineOptions
                PolylineOptions RutaTemp = new PolylineOptions().addAll(listafichero);
                // The width and colour tell the two modes apart on the map: 15 pixels red for a
                // whole route, 8 pixels green when every point has a marker.
                if (soloruta==false){
                    RutaTemp.width(15);
                    RutaTemp.color(Color.RED);
                }else{
                    RutaTemp.width(8);
                    RutaTemp.color(Color.GREEN);
                }
                // With the flag false the polyline is added and its reference dropped, so it
                // cannot be removed later through this object; with true it is kept in the field
                // rutacargada.
                if (rutacargada==false){
                    mapa.addPolyline(RutaTemp);//soloimagen
                }else{
                    this.rutacargada = mapa.addPolyline(RutaTemp);//lo cargamos
                }
                //cargo los municipios
                Cargar_Municipio(mapa,vbd);

                // Cargar_Municipio runs just before this and draws only when Vermunicipio is set.
                // The POI table is then emptied so that it holds exactly the points of interest of
                // this track.
                vbd.vaciartabla("PDICARGADA");
                //añadiendo los pdis
                String lat = "";
                String lon  = "";
                String name = "";

                double lati2;
                double lon2;
                // A POI whose coordinates fail to parse throws to the outer catch, so it and all
                // later POIs are neither drawn nor stored.
                for(int i = 0; i < mArrayPdi.size(); i++){
                    lat = mArrayPdi.get(i).getlat().toString();
                    lon  =mArrayPdi.get(i).getlon().toString();
                    name = mArrayPdi.get(i).getname().toString();

                    // The map title numbers this POI as i+lati, while the stored row below is
                    // named with i alone; both titles carry the name after the number in brackets.
                    lati2=Double.parseDouble(lat);
                    lon2=Double.parseDouble(lon);

                    //marcador
                    mapa.addMarker(new MarkerOptions()
                            .position(new LatLng(lati2,lon2))
                            .title("("+String.valueOf(i+lati)+") "+name)
                            .snippet(mArrayPdi.get(i).getdesc().toString())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pdi)));

                    //como se cargan en el fichero lo hago para mostrarlo luego desde aqi
                    try {
                        // Each row is stored in its own try, so a failing insert skips only that
                        // POI's row and not its marker.
                        vbd.crearEntrada_PDICARGADA("", Double.valueOf(mArrayPdi.get(i).getlat().toString()), Double.valueOf(mArrayPdi.get(i).getlon().toString()), "", "("+String.valueOf(i)+") "+name, mArrayPdi.get(i).getCmt().toString(),mArrayPdi.get(i).getdesc().toString(),mArrayPdi.get(i).getele().toString(),mArrayPdi.get(i).getwww().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the time as one number hhmmss without padding the hour: 09:05:07 gives 9*10000 + 5*100
     * + 7 = 90507, returned as "90507".
     */
    public String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int hour_int = (hour * 10000) + (minute * 100) + second;
        return String.valueOf(hour_int);
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. Day 7 of month 3 gives year*10000 + 300 + 7,
     * eight digits in all.
     */
    public String getTodaysDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        month = month + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int date_int = (year * 10000) + (month * 100) + day;
        return String.valueOf(date_int);
    }

    /**
     * Day, month and year joined by slashes with no zero padding, so day 7 of month 3 starts
     * "7/3/".
     */
    public String getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        month = month + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day + "/" + month + "/" + year;
    }

    /**
     * True when the folder exists after the call, whether it was just created or was already
     * there; false when the path is a plain file or creation failed.
     */
    public boolean prepareDirectory(String dir_path) {
        boolean anadido=false;
        try {
            boolean dir_created=false;
            dir_created = makedirs(dir_path);
            if (dir_created) {
                anadido=true;
            } else {
                anadido=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anadido;
    }

    /***********************************************************
     * Función para Crear un directorio
     ************************************************************/
    private boolean makedirs(String file_path) {
        // The result of mkdirs is not used; isDirectory decides, so a folder created meanwhile by
        // someone else still counts as success.
        File folder = new File(file_path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.isDirectory();
    }

    /**
     * Deletes the entries directly inside the folder, creating the folder first when it is
     * missing. A subfolder that is not empty fails to delete and is only reported on standard
     * output.
     */
    protected void Eliminar(String file_path){
        File folder = new File(file_path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (folder.isDirectory())
        {
            for (File child:folder.listFiles())
            {
                // File.delete removes an entry only when it is a file or an empty folder.
                if(!child.delete())
                {
                    System.out.println("Failed to delete " + child);
                }
            }
        }

    }

    /**
     * A missing file is ignored; a failed delete is only printed, not returned.
     */
    protected void EliminarFichero(String file_path){
        File file = new File(file_path);
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("Failed to delete " + file);
            }
        }
    }

    /**
     * guardar_wpt_lat, guardar_infofichero and guardar_mListaCoordenada each append one Coordenada
     * with the given fields and a final 0; only guardar_trkpt_lat filters.
     */
    private void guardar_wpt_lat(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String dis,String www){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time,name,cmt,desc,vel,dis,www,0));
    }

    private void guardar_infofichero(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String dis,String www){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,dis,www,0));
    }

    private void guardar_mListaCoordenada(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String dis,String www){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,dis,www,0));
    }

    /**
     * Skips a point whose lat and lon text equal those of the last stored point. The check needs
     * two stored points, so a second point equal to the first is kept. Comparison is on text, so
     * "41.5" and "41.50" differ.
     */
    private void guardar_trkpt_lat(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String dis,String www){
        //aqui compruebo que no sea repetido para no borrarlo luego (en el sort lo borra)
        Boolean repetido=false;
        if (ArrayMensaje.size()>1 && ArrayMensaje.get(ArrayMensaje.size()-1).getlat().compareTo(lat)==0 && ArrayMensaje.get(ArrayMensaje.size()-1).getlon().toString().compareTo(lon)==0){
            repetido=true;
        }
        if (repetido==false){
            ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,dis,www,0));
        }
    }

    /**
     * Shared FTP connection opened on first use by Verificar_ftpClient2 and reused by the icon and
     * route tasks. Once created it is kept, including after a failed connect or login, because
     * Verificar_ftpClient2 acts only while it is null.
     */
    FTPClient ftpClient2 = null;
    /**
     * When true, leergpx builds its own summary even for a file that carries summary tags.
     */
    Boolean recalcularinfo=false;
    /**
     * Exception texts gathered by the readers, each preceded by a comma. leerfichero empties it
     * before each read; the download tasks write into it too.
     */
    String error="";
    /**
     * Date of the first track point as dd-MM-yyyy, set by leergpx; the other readers reset it to
     * "".
     */
    String fechacrea="";
    /**
     * Cached lists that Damelistadeporte and DamelistaPdi clear and refill on each call, so a list
     * returned earlier changes with the next call.
     */
    List<TipoDeporte> listadeporte=null;
    List<TipoPdi> listaPdi=null;
    /**
     * Ascent and descent in whole metres, results of desnivelFicheroCargado.
     */
    int vpValorGeneral_totalAltdp=0;
    int vpValorGeneral_totalAltdn=0;
    /**
     * Step counter of the Connection_ftp chain; fitp1 resets it and each finished task adds one.
     */
    int totalfit=0;
    /**
     * Number of bundled icons DamelistaPdi looks up, and the bound below which AnadirPdi uses a
     * bundled drawable for an icon number.
     */
    Integer maxpdi=83;

    /**
     * Picks the reader by the first match among ".gpx", ".tcx" and ".kml" anywhere in the name, in
     * that priority, so "a.gpx.kml" is read as GPX; the check is case-sensitive. Other names
     * return "" and leave the lists as they were. For GPX, ArrayCoordenada gets track points,
     * mArrayPdi waypoints and mListaCoordenada route entries; for TCX and KML the same lists get
     * track, waypoints and one header entry.
     */
    public String leerfichero(ArrayList<String> pArrayMensaje2,Integer pLastNavigatedPosition,Context ConteActivity,String nombrefichero,ArrayList<Coordenada> ArrayCoordenada,ArrayList<Coordenada> mArrayPdi,ArrayList<Coordenada> mListaCoordenada) {
        error="";
        Boolean fgpx=false;
        Boolean ftcx=false;
        Boolean fkml=false;
        if (nombrefichero.indexOf(".gpx")!=-1){
            fgpx=true;
        }else{
            if (nombrefichero.indexOf(".tcx")!=-1){
                ftcx=true;
            }else{
                if (nombrefichero.indexOf(".kml")!=-1){
                    fkml=true;
                }
            }
        }

        if (fkml==true){
            return leerKml(ConteActivity,nombrefichero,ArrayCoordenada,mArrayPdi,mListaCoordenada);
        }else{
            if (fgpx==true){
                return leergpx(pArrayMensaje2,pLastNavigatedPosition,ConteActivity,nombrefichero,ArrayCoordenada,mArrayPdi,mListaCoordenada);
            }else{
                if (ftcx==true){
                    return leertcx(ConteActivity,nombrefichero,ArrayCoordenada,mArrayPdi,mListaCoordenada);
                }else{
                    return "";
                }
            }
        }
    }


    // Lee un fichero TCX línea a línea, rellena las listas de puntos y devuelve el resumen de la ruta
    private String leertcx(Context context, String nombre_ruta, ArrayList<Coordenada> mListaCoordenada, ArrayList<Coordenada> listWpt, ArrayList<Coordenada> listwptCab) {
        // fechacrea is reset because TCX times are not read, so callers see no start date for
        // these files.
        fechacrea = "";
        double desnivel_positivo = 0;
        double desnivel_negativo = 0;

        // -1 means "not set yet". A track without AltitudeMeters reports -1 for all four heights,
        // and a real rounded height of -1 m is treated as unset.
        double elevacion_inicio = -1;
        double elevacion_fin = -1;
        double elevacion_min = -1;
        double elevacion_max = -1;
        double altitud_anterior = -1;

        String km_s = "";
        Integer contPunto = 0;
        Boolean enTrack = false;
        // Distances between consecutive points are added to it, and the sum is reported as KM.
        Double distanciaTotal = 0.0;

        // The three lists are cleared before reading, so an error part-way leaves only what this
        // file produced.
        listwptCab.clear();
        mListaCoordenada.clear();
        listWpt.clear();
        String lat = "";
        String lon = "";
        String dist = "";
        String mElevacion = "";
        String alert = "";
        String warning = "";
        String name = "";
        String lat_ant = "";
        String lon_ant = "";

        String link = "";
        try {

            FileInputStream fIn = new FileInputStream(nombre_ruta);
            InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
            BufferedReader bufreader = new BufferedReader(isr);
            String linea = bufreader.readLine();
            fechacrea = "";

            // Lines are read one by one, so each tag handled below must open and close on the same
            // line; a value split over lines is missed or ends in the error text.
            while (linea != null && contPunto < 500000) {
                // elimina_cdata also trims the line, so the tag checks below see no leading
                // spaces.
                linea = this.elimina_cdata(linea);

                try {
                    if (linea.indexOf("<TotalTimeSeconds>") != -1 && linea.indexOf("<TotalTimeSeconds></TotalTimeSeconds>") == -1) {
                        String segmento = linea.substring(linea.indexOf(">") + 1, linea.length());
                        if (segmento.indexOf("</TotalTimeSeconds>") != -1 && segmento.compareTo("</TotalTimeSeconds>") != 0) {
                            segmento = segmento.substring(0, segmento.indexOf("<"));
                        }
                        Double.valueOf(segmento);
                    }
                } catch (Exception the_exception) {
                    error = error + "," + the_exception.toString();
                    Log.e("incidencia", "name");
                }

                try {
                    // Each <Name> overwrites name, so the last one in the file ends up in the
                    // header entry.
                    if (linea.indexOf("<Name>") != -1 && linea.indexOf("<Name></Name>") == -1) {
                        name = linea.substring(linea.indexOf(">") + 1, linea.length());
                        if (linea.indexOf("</Name>") != -1 && linea.compareTo("</Name>") != 0) {
                            name = name.substring(0, name.indexOf("<"));
                        }
                    }
                } catch (Exception the_exception) {
                    error = error + "," + the_exception.toString();
                    Log.e("incidencia", "name");
                }

                // Set at the first <Track> and not cleared, so positions before it are ignored and
                // all later ones are read.
                if (linea.indexOf("<Track>") != -1) {
                    enTrack = true;
                }
                if (enTrack) {
                    //Latitud
                    if (linea.indexOf("<LatitudeDegrees>") != -1) {
                        // Only the latitude is kept here. The point itself is created when the
                        // longitude arrives, so the latitude of a point must come before its
                        // longitude.
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        lat = linea.substring(0, linea.indexOf("<"));
                    }
                    //Longitud
                    if (linea.indexOf("<LongitudeDegrees>") != -1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        lon = linea.substring(0, linea.indexOf("<"));

                        //Distancia desde el punto anterior
                        try {
                            // lat_ant is empty only before the first point, so the first point
                            // adds no distance; each later one adds the kilometres from the
                            // previous point.
                            if (lat_ant.compareTo("") != 0) {
                                distanciaTotal = distanciaTotal + this.distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_ant), Double.valueOf(lon_ant));
                            }
                            lat_ant = lat;
                            lon_ant = lon;
                        } catch (Exception the_exception) {
                            error = error + "," + the_exception.toString();
                            Log.e("incidencia", "name");
                        }

                        // The point is added here without elevation; its AltitudeMeters, if any, sets it below.
                        mListaCoordenada.add(new Coordenada(lat, lon, "", "01/01/2014 00:00:00", dist, alert, warning, String.valueOf(distanciaTotal), "0.0", link, contPunto));
                    }

                    //Elevación
                    if (linea.indexOf("<AltitudeMeters>") != -1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        mElevacion = linea.substring(0, linea.indexOf("<"));

                        // The height goes to the last point created; a height seen before any
                        // point is attached to none but still counts in the statistics below.
                        if (mListaCoordenada.size() > 0) mListaCoordenada.get(mListaCoordenada.size() - 1).setele(mElevacion);

                        //Desniveles positivo y negativo y altura
                        if (enTrack) {
                            try {
                                // Heights are rounded to whole metres first. The first one only
                                // seeds altitud_anterior; after that heights 800, 812, 805 add 12
                                // to ascent and 7 to descent, and an equal height adds 0 to
                                // descent.
                                double mElevacion2 = Math.round(Double.valueOf(mElevacion));

                                //Sumatorio de las etapas de desnivel, tanto positivo como negativo
                                if (altitud_anterior == -1) {
                                    altitud_anterior = mElevacion2;
                                } else {
                                    if (mElevacion2 > altitud_anterior) {
                                        double dif_alt = (int) (mElevacion2 - altitud_anterior);
                                        desnivel_positivo += dif_alt;
                                    } else {
                                        double dif_alt = (int) (altitud_anterior - mElevacion2);
                                        desnivel_negativo += dif_alt;
                                    }
                                    altitud_anterior = mElevacion2;
                                }

                                /*Valoramos la altura inicial y final */
                                if (elevacion_inicio == -1) {
                                    // The start height is the first rounded height in the track
                                    // and the end height the last one.
                                    elevacion_inicio = mElevacion2;
                                }
                                elevacion_fin = mElevacion2;

                                /*Calculo minimo y máximo*/
                                if (elevacion_min == -1) {
                                    elevacion_min = mElevacion2;
                                } else if (elevacion_min > mElevacion2) {
                                    elevacion_min = mElevacion2;
                                }
                                if (elevacion_max == -1) {
                                    elevacion_max = mElevacion2;
                                } else if (elevacion_max < mElevacion2) {
                                    elevacion_max = mElevacion2;
                                }
                            } catch (Exception e) {
                                error = error + "," + e.toString();
                            }
                        }
                    }
                }
                linea = bufreader.readLine();
            }

            // One header entry with the last position and height seen and the last Name; it is
            // added only when reading reaches the end of the file.
            guardar_mListaCoordenada(listwptCab, lat, lon, mElevacion, "", name, "", "", "0.0", "0.0", "");
            bufreader.close();

        } catch (Exception the_exception) {
            error = error + "," + the_exception.toString();
            // The lists keep what was read before the error, and a summary is still built below.
            Log.e("Error", "Error al leer fichero desde memoria interna");
        }

        // km_s is not assigned anywhere, so this summary is built after every read, including one
        // that failed.
        if (km_s.compareTo("") == 0) {
            try {
                DecimalFormat df = new DecimalFormat("###.###");
                double km_dou = distanciaTotal;
                // Rounds to two decimals by adding 0.5 and truncating: 14.237 km gives (int)1424.2
                // = 1424, so 14.24.
                km_dou = (int) (km_dou * 100 + 0.5);
                km_dou = km_dou / 100;

                // HI, HF, TU and TP stay empty for TCX. "###.###" prints up to three decimals with
                // no grouping, using the default locale's decimal sign.
                String contenido =
                        "<HI>" + "" + "</HI>\n" +
                                "<HF>" + "" + "</HF>\n" +
                                "<TU>" + "" + "</TU>\n" +
                                "<KM>" + String.valueOf(km_dou) + "</KM>\n" +
                                "<DP>" + df.format(desnivel_positivo) + "</DP>\n" +
                                "<DN>" + df.format(desnivel_negativo) + "</DN>\n" +
                                "<AI>" + df.format(elevacion_inicio) + "</AI>\n" +
                                "<AF>" + df.format(elevacion_fin) + "</AF>\n" +
                                "<AM>" + df.format(elevacion_min) + "</AM>\n" +
                                "<AX>" + df.format(elevacion_max) + "</AX>\n" +
                                "<TP>" + "" + "</TP>";

                return contenido;
            } catch (Exception ee) {
                error = error + "," + ee.toString();
            }
        }
        return "";
    }

    // Lee un fichero GPX, reparte waypoints y puntos en las listas y devuelve el resumen
    // (<HI>, <HF>, <TU>, <KM>, <DP>, <DN>, <AI>, <AF>, <AM>, <AX>, <TP>) del fichero o el calculado al leerlo.
    private String leergpx(ArrayList<String> file_proceso,Integer intervalo_waypoints,Context c,String Nombrearchivo,ArrayList<Coordenada> mListaCoordenadas,ArrayList<Coordenada> mListaCoordenadaswpt,ArrayList<Coordenada> mListaCoordenadasrte){
        // Collects summary tag lines already present in the file, such as those GuardarFichero
        // writes; when none are found a summary is computed below.
        String infogpx="";
        // Returned unchanged in the computed summary unless a <TP> line is found inside the track.
        String TP="<TP></TP>";
        String HI="",HF="";
        // Sum of the distances between consecutive track points, in kilometres rounded to metres
        // step by step.
        double dis=0;
        // -1 marks heights not seen yet, as in the TCX reader.
        double DesnivelP=0.0,DesnivelN=0.0,AltMaxima=-1,AltMinima=-1,AltInicial=-1,AltFinal=-1;
        try{
            Integer contadorlineas=0;
            ArrayList<String> puntos = new ArrayList<String>();
            mListaCoordenadasrte.clear();mListaCoordenadas.clear();mListaCoordenadaswpt.clear();
            FileInputStream is = new FileInputStream(Nombrearchivo);
            InputStreamReader isr = new InputStreamReader(is,"UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String linea = reader.readLine();
            fechacrea="";
            // Si el GPX viene entero en una linea se trocea por etiquetas y se recorren los trozos
            boolean otroformato=true;
            // When the first line already holds </gpx>, the whole file is on that line. It is cut
            // into pieces ending at each '>', except that <time> and <ele> pieces run to their
            // closing tags. The rest of the line is always cut at the next '>', so <trkpt lat="1"
            // lon="2"><ele>5</ele></trkpt> gives <trkpt lat="1" lon="2">, <ele>5</ele>, 5</ele>
            // and </trkpt>.
            if(linea.indexOf("</gpx>")!=-1){
                while(linea!=null && linea.compareTo("")!=0){
                    if(linea.substring(0,6).compareTo("<time>")==0){
                        puntos.add(linea.substring(0,linea.indexOf("</time>")+7));
                    }else if(linea.substring(0,5).compareTo("<ele>")==0){
                        puntos.add(linea.substring(0,linea.indexOf("</ele>")+6));
                    }else{
                        puntos.add(linea.substring(0,linea.indexOf(">")+1));
                    }
                    if(linea.indexOf(">")!=-1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                    }else{
                        linea=null;
                    }
                }
                // From here on the loop reads from puntos instead of the reader, and the
                // 500000-line cap no longer applies.
                if(puntos.size()>0){
                    linea=puntos.get(0);
                    otroformato=false;
                }
            }

            // Receives every stop line that starts with <TPS>, exactly as GuardarFichero wrote it.
            file_proceso.clear();
            Integer tipo=0;
            Integer contadorlineas_aux=0;
            // Fields of the element being read. dentrodeunwpt means one has been opened and not
            // yet stored, so each opening tag below first stores the pending element.
            String lat="",lon="",ele="",time="",name="",cmt="",desc="",url="",vel="0.0",vel_antes="0.0";
            String tmpo="",etiqueta="";
            String lat_anterior="",lon_anterior="";
            String ultima_hora="",altura_antes="";
            Boolean dentrodeunwpt=false;
            Boolean dentrodeunrte=false;
            double altAnterior=-1.0;

            // At end of input a pending element is stored in the track list mListaCoordenadas,
            // whatever kind it was.
            while(true){
                // The cap applies only to files read line by line.
                if(linea==null || (contadorlineas>=500000 && otroformato)){
                    if(dentrodeunwpt){
                        guardar_wpt_lat(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, "0.0", "0.0", url);
                    }
                    reader.close();
                    break;
                }
                contadorlineas++;
                linea = elimina_cdata(linea);

                //TIPO=1 WAYPOINT
                //TIPO=2 INICIO DE SEGUIMIENTO
                //TIPO=3 PUNTO CON LA LATITUD PRIMERO
                //TIPO=4 PUNTO CON LA LONGITUD PRIMERO
                if (linea.indexOf("<TPS>") != -1) {
                    // Stop lines are kept for the caller; the checks further down still look at
                    // them.
                    file_proceso.add(linea);
                } else if (linea.indexOf("</wpt>") != -1) {//fin de waypoint
                    // A closing </wpt> stores the waypoint in the waypoint list and clears the
                    // fields for the next element.
                    if (dentrodeunwpt) {
                        guardar_wpt_lat(mListaCoordenadaswpt, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        name = "";
                        cmt = "";
                        ele = "";
                        time = "";
                        desc = "";
                        url = "";
                    }
                } else if (linea.indexOf("<wpt lat=") != -1) {
                    // The attributes are cut by position later, so this form expects lat written
                    // before lon.
                    tipo = 1;
                    tmpo = "<wpt lat=";
                } else if (linea.indexOf("<trk>") != -1) {
                    tmpo = "<trk>";
                    // A waypoint still open when the track starts is stored in the waypoint list.
                    tipo = 2;
                    if (dentrodeunwpt) {
                        guardar_wpt_lat(mListaCoordenadaswpt, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        name = "";
                        cmt = "";
                        ele = "";
                        time = "";
                        desc = "";
                        url = "";
                    }
                } else if ((linea.indexOf("<trkpt lat") != -1 && tmpo.compareTo("<trkpt lat") != 0)
                        || (linea.indexOf("<rtept lat") != -1 && tmpo.compareTo("<rtept lat") != 0)) {
                    // tmpo remembers the last opening pattern, so this branch runs only when the
                    // point kind changes, for instance on the first <trkpt lat. A <name>, <cmt> or
                    // <desc> read since <trk> left an element pending, so the route list receives
                    // the track's own name, cmt and desc as an entry with empty coordinates.
                    if (dentrodeunwpt) {
                        guardar_mListaCoordenada(mListaCoordenadasrte, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        ele = "";
                        time = "";
                        name = "";
                        cmt = "";
                        desc = "";
                        url = "";
                    }
                    // Later points with the same pattern skip the branch above and are handled by
                    // the tipo 3 block below.
                    tmpo = linea.indexOf("<trkpt lat") != -1 ? "<trkpt lat" : "<rtept lat";
                    tipo = 3;
                    if (dentrodeunwpt) {
                        guardar_mListaCoordenada(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        name = "";
                        cmt = "";
                        ele = "";
                        time = "";
                        desc = "";
                        url = "";
                    }
                } else if ((linea.indexOf("<trkpt lon") != -1 && tmpo.compareTo("<trkpt lon") != 0)
                        || (linea.indexOf("<rtept lon") != -1 && tmpo.compareTo("<rtept lon") != 0)) {
                    // Same as the lat-first case for points written with lon before lat.
                    if (dentrodeunwpt) {
                        guardar_mListaCoordenada(mListaCoordenadasrte, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        ele = "";
                        time = "";
                        name = "";
                        cmt = "";
                        desc = "";
                        url = "";
                    }
                    tmpo = linea.indexOf("<trkpt lon") != -1 ? "<trkpt lon" : "<rtept lon";
                    tipo = 4;
                    if (dentrodeunwpt) {
                        guardar_mListaCoordenada(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        dentrodeunwpt = false;
                        vel = "0.0";
                        lat = "";
                        lon = "";
                        name = "";
                        cmt = "";
                        ele = "";
                        time = "";
                        desc = "";
                        url = "";
                    }
                }

                // Attribute values are cut by position: after the first '=' up to one character
                // before the first space, then after the next '=' up to one before '>'. <wpt
                // lat="41.5" lon="1.8"> gives 41.5 and 1.8; a self-closing tag keeps a quote on
                // lon.
                if (linea.indexOf(tmpo) != -1 && tipo == 1) {//puntos de waypoints
                    dentrodeunwpt = true;
                    String trozo_anterior = linea.substring(linea.indexOf("=") + 1, linea.length());
                    lat = trozo_anterior.substring(1, trozo_anterior.indexOf(" ") - 1);
                    linea = trozo_anterior.substring(trozo_anterior.indexOf("=") + 1, trozo_anterior.length());
                    lon = linea.substring(1, linea.indexOf(">") - 1);
                } else if (linea.indexOf(tmpo) != -1 && tipo == 2) {//inicio de seguimiento
                    if (dentrodeunwpt) {
                        guardar_wpt_lat(mListaCoordenadaswpt, lat, lon, ele, time, name, cmt, desc, vel, "0.0", url);
                        vel = "0.0";
                        time = "";
                        desc = "";
                        lat = "";
                        name = "";
                        cmt = "";
                        ele = "";
                        lon = "";
                    }
                } else if (linea.indexOf(tmpo) != -1 && tipo == 3) {//puntos con la latitud primero
                    String aux_time, aux_ele, aux_vel;
                    // A pending point is stored now through guardar_trkpt_lat, so each track point
                    // is saved when the next one opens, with the ele, time and vel read inside it.
                    // Otherwise values read since the last store are kept in aux to carry over.
                    if (dentrodeunwpt) {
                        guardar_trkpt_lat(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", "");
                        aux_vel = "0.0";
                        aux_time = "";
                        aux_ele = "";
                        cmt = "";
                        name = "";
                    } else {
                        aux_ele = ele;
                        aux_time = time;
                        aux_vel = vel;
                        time = "";
                        ele = "";
                        vel = "";
                    }
                    dentrodeunwpt = true;
                    // Same positional cut as for waypoints, so lat must be the first attribute
                    // here.
                    String trozo_anterior = linea.substring(linea.indexOf("=") + 1, linea.length());
                    lat = trozo_anterior.substring(1, trozo_anterior.indexOf(" ") - 1);
                    linea = trozo_anterior.substring(trozo_anterior.indexOf("=") + 1, trozo_anterior.length());
                    lon = linea.substring(1, linea.indexOf(">") - 1);
                    // The first point only seeds the previous coordinates and adds no distance.
                    if (lat_anterior.compareTo("") == 0) {
                        lat_anterior = lat;
                        lon_anterior = lon;
                    } else {
                        try {
                            // The step is rounded to thousandths of a kilometre before it is
                            // compared with the interval and added to dis.
                            double dist_her = Redondear(distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_anterior), Double.valueOf(lon_anterior)));
                            boolean sumar = true;
                            if (intervalo_waypoints > 0) {
                                // dist_her is multiplied by 1000 before it is compared with
                                // intervalo_waypoints. With an interval of 50, a step of 0.06 gives
                                // 60 > 50, so intermediate points are added. With an interval set,
                                // points are not saved here one by one.
                                if ((dist_her * 1000) > intervalo_waypoints) {
                                    AnadirPuntosIntermedios(intervalo_waypoints, Double.valueOf(lat_anterior), Double.valueOf(lon_anterior), mListaCoordenadas, Double.valueOf(lat), Double.valueOf(lon), ele, time, name, cmt, desc, vel, "0.0", "");
                                }
                            } else if (dentrodeunwpt) {
                                //SIN INTERVALO EL PUNTO SE GUARDA AL LLEGAR EL SIGUIENTE O EL FINAL, CON SU ELE Y TIME
                                if (aux_ele.compareTo("") != 0) {
                                    ele = aux_ele;
                                }
                                if (aux_vel.compareTo("0.0") != 0) {
                                    vel = aux_vel;
                                }
                                if (aux_time.compareTo("") != 0) {
                                    time = aux_time;
                                }
                                try {
                                    aux_vel = "0.0";
                                    aux_ele = "";
                                    aux_time = "";
                                } catch (Exception e) {
                                    aux_time = time;
                                    aux_ele = ele;
                                    aux_vel = vel;
                                    sumar = false;
                                    error = error + "," + e.toString();
                                }
                            }
                            // Distance is added and the previous point moves on only when the
                            // fields step above did not fail.
                            if (sumar) {
                                dis = dis + dist_her;
                                lat_anterior = lat;
                                lon_anterior = lon;
                            }
                        } catch (Exception e) {
                            error = error + "," + e.toString();
                        }
                    }
                    // After a stored point the aux values are "", "" and "0.0", so the new point
                    // starts with no ele, time or speed until its own child tags are read.
                    time = aux_time;
                    ele = aux_ele;
                    vel = aux_vel;
                } else if (linea.indexOf(tmpo) != -1 && tipo == 4) {//puntos con la longitud primero
                    String aux_time, aux_ele, aux_vel, time_punto;
                    // Same flow as the lat-first case. time_punto keeps the time of the point just
                    // stored and is given to AnadirPuntosIntermedios as the time of the inserted
                    // points.
                    if (dentrodeunwpt) {
                        guardar_trkpt_lat(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", "");
                        aux_time = "";
                        aux_ele = "";
                        cmt = "";
                        time_punto = time;
                        aux_vel = "0.0";
                        name = "";
                    } else {
                        time_punto = "";
                        aux_ele = ele;
                        aux_time = time;
                        aux_vel = vel;
                        ele = "";
                        vel = "";
                    }
                    dentrodeunwpt = true;
                    String trozo_anterior = linea.substring(linea.indexOf("=") + 1, linea.length());
                    lon = trozo_anterior.substring(1, trozo_anterior.indexOf(" ") - 1);
                    linea = trozo_anterior.substring(trozo_anterior.indexOf("=") + 1, trozo_anterior.length());
                    lat = linea.substring(1, linea.indexOf(">") - 1);
                    // For the first point the carried time and height go straight into the fields,
                    // and no distance is added.
                    if (lat_anterior.compareTo("") == 0) {
                        time = aux_time;
                        ele = aux_ele;
                        lon_anterior = lon;
                        lat_anterior = lat;
                    } else {
                        try {
                            double dist_her = Redondear(distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_anterior), Double.valueOf(lon_anterior)));
                            boolean sumar = true;
                            if (intervalo_waypoints > 0) {
                                if ((dist_her * 1000) > intervalo_waypoints) {
                                    AnadirPuntosIntermedios(intervalo_waypoints, Double.valueOf(lat_anterior), Double.valueOf(lon_anterior), mListaCoordenadas, Double.valueOf(lat), Double.valueOf(lon), ele, time_punto, name, cmt, desc, vel, "0.0", "");
                                }
                                time = aux_time;
                                ele = aux_ele;
                            } else if (dentrodeunwpt) {
                                //SIN INTERVALO EL PUNTO SE GUARDA AL LLEGAR EL SIGUIENTE O EL FINAL, CON SU ELE Y TIME
                                if (aux_ele.compareTo("") == 0) {
                                    aux_ele = ele;
                                }
                                if (aux_vel.compareTo("0.0") != 0) {
                                    vel = aux_vel;
                                }
                                time = aux_time;
                                if (time.compareTo("") != 0) {
                                    time_punto = time;
                                }
                                try {
                                    aux_vel = "0.0";
                                    time = "";
                                    ele = "";
                                } catch (Exception e) {
                                    ele = aux_ele;
                                    time = time_punto;
                                    aux_vel = vel;
                                    sumar = false;
                                    error = error + "," + e.toString();
                                }
                            } else {
                                time = aux_time;
                                ele = aux_ele;
                            }
                            if (sumar) {
                                dis = dis + dist_her;
                                lon_anterior = lon;
                                lat_anterior = lat;
                            }
                        } catch (Exception e) {
                            time = aux_time;
                            ele = aux_ele;
                            error = error + "," + e.toString();
                        }
                    }
                    // The speed field restarts from the aux value, "0.0" after a stored point.
                    vel = aux_vel;
                }

                // The <ele> value is kept only when the closing tag is on the same line.
                if (linea.indexOf("<ele>") != -1) {
                    etiqueta = "<ele>";
                    reemplazar(ele, " ", "");
                    ele = linea.substring(linea.indexOf(">") + 1, linea.length());
                    if (linea.indexOf("</ele>") != -1) {
                        ele = ele.substring(0, ele.indexOf("<"));
                        // An empty or "0.0" height takes the last good one, so gaps inherit the
                        // previous height.
                        if (ele.compareTo("") != 0 && ele.compareTo("0.0") != 0) {
                            altura_antes = ele;
                        } else {
                            ele = altura_antes;
                        }
                    }
                    // Heights count toward the summary only after the first <trkseg> or <rte>, so
                    // waypoint heights before the track are left out.
                    if (dentrodeunrte && ele.compareTo("") != 0) {
                        try {
                            double altura = Math.round(Double.valueOf(ele));
                            if (altAnterior != -1.0) {
                                // With margen 0, heights 800, 812, 805 add 12 to DesnivelP and 7
                                // to DesnivelN; a repeated 805 changes nothing, and altAnterior
                                // moves only when a change is counted.
                                if (altura > altAnterior + margen || altura < altAnterior - margen) {
                                    if (altura > altAnterior) {
                                        DesnivelP = DesnivelP + (int) (altura - altAnterior);
                                    } else {
                                        DesnivelN = DesnivelN + (int) (altAnterior - altura);
                                    }
                                    altAnterior = altura;
                                }
                            } else {
                                altAnterior = altura;
                            }

                            // Start, end, lowest and highest are taken from every counted height,
                            // whether or not it passed the margen test.
                            if (AltInicial == -1.0) {
                                AltInicial = altura;
                            }
                            AltFinal = altura;
                            if (AltMinima == -1.0) {
                                AltMinima = altura;
                            } else if (AltMinima > altura) {
                                AltMinima = altura;
                            }
                            if (AltMaxima == -1.0) {
                                AltMaxima = altura;
                            } else if (AltMaxima < altura) {
                                AltMaxima = altura;
                            }
                        } catch (Exception e) {
                            error = error + "," + e.toString();
                        }
                    }
                }

                // The value is kept only when </time> is on the same line.
                if (linea.indexOf("<time>") != -1) {
                    etiqueta = "<time>";
                    time = linea.substring(linea.indexOf(">") + 1, linea.length());
                    if (linea.indexOf("</time>") != -1) {
                        boolean hora_ok = true;
                        try {
                            // An empty <time></time> reuses the last non-empty time.
                            if (time.compareTo("</time>") == 0) {
                                time = ultima_hora;
                            } else {
                                time = time.substring(0, time.indexOf("<"));
                                if (time.compareTo("") != 0) {
                                    ultima_hora = time;
                                }
                            }
                        } catch (Exception ex) {
                            hora_ok = false;
                            time = ultima_hora;
                        }
                        if (hora_ok) {
                            try {
                                // The first time inside the track sets fechacrea and HI; every
                                // later one sets HF, so HF ends as the last point's time.
                                if (fechacrea.compareTo("") == 0 && dentrodeunrte) {
                                    // fecha del primer punto, pasada a dia-mes-año
                                    boolean esguion;
                                    // yyyy-MM-ddTHH:mm:ss… gives fechacrea dd-MM-yyyy and HI
                                    // HH:mm:ss. yyyyMMdd_HHmmss gives the same fechacrea and HI
                                    // HHmmss, which damediferencia later splits into pairs.
                                    if (time.indexOf("-") != -1) {
                                        fechacrea = time.substring(0, 10);
                                        HI = time.substring(11, time.length());
                                        HI = HI.substring(0, 8);
                                        esguion = true;
                                    } else {
                                        fechacrea = time.substring(0, 8);
                                        HI = time.substring(9, time.length());
                                        esguion = false;
                                    }

                                    String hh = fechacrea.substring(0, 4);
                                    if (esguion) {
                                        fechacrea = fechacrea.substring(5, fechacrea.length());
                                    } else {
                                        fechacrea = fechacrea.substring(4, fechacrea.length());
                                    }
                                    String mm = fechacrea.substring(0, 2);
                                    if (esguion) {
                                        fechacrea = fechacrea.substring(3, fechacrea.length());
                                    } else {
                                        fechacrea = fechacrea.substring(2, fechacrea.length());
                                    }
                                    fechacrea = fechacrea + "-" + mm + "-" + hh;
                                } else {
                                    if (time.indexOf("-") != -1) {
                                        HF = time.substring(11, time.length());
                                        HF = HF.substring(0, 8);
                                    } else {
                                        HF = time.substring(9, time.length());
                                    }
                                }
                            } catch (Exception ex) {
                                // A time too short for these cuts leaves fechacrea empty, so the
                                // next time inside the track tries again.
                                fechacrea = "";
                            }
                        }
                    }
                }

                // An empty speed takes the last non-zero one; a speed that is not a number also
                // takes it through the catch.
                if (linea.indexOf("<vel>") != -1) {
                    try {
                        String vel_aux = linea.substring(linea.indexOf(">") + 1, linea.length());
                        vel = vel_aux.substring(0, vel_aux.indexOf("<"));
                        if (vel.compareTo("") == 0) {
                            vel = vel_antes;
                        } else {
                            // comprueba que la velocidad es un numero
                            Double.valueOf(vel);
                            if (vel.compareTo("0.0") != 0) {
                                vel_antes = vel;
                            }
                        }
                    } catch (Exception ex) {
                        vel = vel_antes;
                    }
                    etiqueta = "<vel>";
                }

                if (linea.indexOf("<name>") != -1) {
                    //NOMBRE
                    if (linea.indexOf("<name></name>") == -1) {
                        // Any name opens an element, so the name of a track or file also becomes a
                        // pending entry that the next opening tag stores.
                        dentrodeunwpt = true;
                        etiqueta = "<name>";
                        name = linea.substring(linea.indexOf(">") + 1, linea.length());
                        if (linea.indexOf("</name>") != -1) {
                            if (linea.compareTo("</name>") != 0) {
                                name = name.substring(0, name.indexOf("<"));
                            }
                            etiqueta = "";
                        }
                    }
                } else if ((linea.indexOf("</name>") != -1) || (etiqueta.compareTo("<name>") == 0)) {
                    // A name spread over lines is joined line by line with "\n" while etiqueta
                    // stays "<name>".
                    if (linea.indexOf("</name>") == -1) {
                        if (name.compareTo("") != 0) {
                            name = name + "\n";
                        }
                        name = name + linea;
                    } else {
                        if (linea.compareTo("</name>") != 0) {
                            name = name + linea.substring(0, linea.indexOf("<"));
                        }
                        etiqueta = "";
                    }
                }

                try {
                    if (linea.indexOf("<cmt>") != -1) {
                        //COMENTARIO
                        if (linea.indexOf("<cmt></cmt>") == -1) {
                            etiqueta = "<cmt>";
                            cmt = linea.substring(linea.indexOf(">") + 1, linea.length());
                            if (linea.indexOf("</cmt>") != -1) {
                                // A comment holding a link keeps the link target in url and the
                                // text after the tag's closing "\">" in cmt.
                                if (linea.indexOf("<a href=") != -1) {
                                    // The 9 skips the text <a href=" so url runs from the link
                                    // target to its closing quote.
                                    url = linea.substring(linea.indexOf("<a href=") + 9, linea.length());
                                    url = url.substring(0, url.indexOf("\""));
                                    linea = linea.substring(linea.indexOf("\">") + 2, linea.length());
                                    cmt = linea;
                                }
                                if (linea.compareTo("</cmt>") != 0) {
                                    cmt = cmt.substring(0, cmt.indexOf("<"));
                                }
                                etiqueta = "";
                            }
                        }
                    } else if ((linea.indexOf("</cmt>") != -1) || (etiqueta.compareTo("<cmt>") == 0)) {
                        if (linea.indexOf("</cmt>") != -1) {
                            if (linea.compareTo("</cmt>") != 0) {
                                cmt = cmt + linea.substring(0, linea.indexOf("<"));
                            }
                            // Only these entity pieces are removed; other markup stays in the
                            // text. The specific b, i and p pieces are replaced before the general
                            // "&gt;".
                            cmt = reemplazar(cmt, "&amp;", "");
                            cmt = reemplazar(cmt, "nbsp;", "");
                            cmt = reemplazar(cmt, "&lt;", "");
                            cmt = reemplazar(cmt, "b&gt;", "");
                            cmt = reemplazar(cmt, "/b&gt;", "");
                            cmt = reemplazar(cmt, "br/&gt;", "");
                            cmt = reemplazar(cmt, "p&gt;", "");
                            cmt = reemplazar(cmt, "i&gt;", "");//italicas
                            cmt = reemplazar(cmt, "/i&gt;", "");
                            cmt = reemplazar(cmt, "&gt;", "");
                            cmt = reemplazar(cmt, "/a&gt;", "");

                            // se queda solo con el texto del idioma de la aplicacion
                            if (cmt.indexOf("[" + c.getString(R.string.idioma) + "]") != -1) {
                                // For language ES, "[EN] Hi [ES] Hola [FR] Salut" keeps " Hola":
                                // the text starts after "[ES]" and stops one character before the
                                // next "[".
                                String cmt_aux = cmt.substring(cmt.indexOf("[" + c.getString(R.string.idioma) + "]") + c.getString(R.string.idioma).length() + 2, cmt.length());
                                if (cmt_aux.indexOf("[") != -1) {
                                    cmt_aux = cmt_aux.substring(0, cmt_aux.indexOf("[") - 1);
                                }
                                cmt = cmt_aux;
                            }
                            etiqueta = "";
                        } else if (linea.indexOf("<a href=") == -1) {
                            // Lines inside an open <cmt> are joined with "\n"; a line with a link
                            // only updates url.
                            if (cmt.compareTo("") != 0) {
                                cmt = cmt + "\n";
                            }
                            cmt = cmt + linea;
                        } else {
                            url = linea.substring(linea.indexOf("<a href=") + 9, linea.length());
                            url = url.substring(0, url.indexOf("\""));
                        }
                    }
                } catch (Exception e) {
                    error = error + "," + e.toString();
                    Log.e("incidencia", "cmt");
                    etiqueta = "";
                }

                try {
                    if (linea.indexOf("<desc>") != -1) {
                        //DESCRIPCION
                        if (linea.indexOf("<desc></desc>") == -1) {
                            etiqueta = "<desc>";
                            desc = linea.substring(linea.indexOf(">") + 1, linea.length());
                            if (linea.indexOf("</desc>") != -1) {
                                if (linea.compareTo("</desc>") != 0) {
                                    desc = desc.substring(0, desc.indexOf("<"));
                                }
                                // damehref gathers every href in the description, joined by "|".
                                url = damehref(desc);
                                etiqueta = "";
                            }
                        }
                    } else if ((linea.indexOf("</desc>") != -1) || (etiqueta.compareTo("<desc>") == 0)) {
                        if (linea.indexOf("</desc>") == -1) {
                            if (desc.compareTo("") != 0) {
                                desc = desc + "\n";
                            }
                            desc = desc + linea;
                        } else {
                            if (linea.compareTo("</desc>") != 0) {
                                desc = desc + linea.substring(0, linea.indexOf("<"));
                            }
                            // A multi-line description replaces url only when it holds a link, so
                            // a link from the comment is kept otherwise.
                            String url_aux = damehref(desc);
                            if (url_aux.compareTo("") != 0) {
                                url = url_aux;
                            }
                            desc = reemplazar(desc, "&amp;", "");
                            desc = reemplazar(desc, "nbsp;", "");
                            desc = reemplazar(desc, "&lt;", "");
                            desc = reemplazar(desc, "b&gt;", "");
                            desc = reemplazar(desc, "/b&gt;", "");
                            desc = reemplazar(desc, "br/&gt;", "");
                            desc = reemplazar(desc, "p&gt;", "");
                            desc = reemplazar(desc, "i&gt;", "");//italicas
                            desc = reemplazar(desc, "/i&gt;", "");
                            desc = reemplazar(desc, "&gt;", "");
                            desc = reemplazar(desc, "/a&gt;", "");

                            // se queda solo con el texto del idioma de la aplicacion
                            if (desc.indexOf("[" + c.getString(R.string.idioma) + "]") != -1) {
                                String desc_aux = desc.substring(desc.indexOf("[" + c.getString(R.string.idioma) + "]") + c.getString(R.string.idioma).length() + 2, desc.length());
                                if (desc_aux.indexOf("[") != -1) {
                                    desc_aux = desc_aux.substring(0, desc_aux.indexOf("[") - 1);
                                }
                                desc = desc_aux;
                            }
                            etiqueta = "";
                        }
                    }
                } catch (Exception e) {
                    error = error + "," + e.toString();
                    Log.e("incidencia", "desc");
                    etiqueta = "";
                }

                // dentrodeunrte is set at the first <trkseg> or <rte> and is never cleared, so
                // every later line counts as part of the route.
                if (linea.indexOf("<trkseg>") != -1 || linea.indexOf("<rte>") != -1) {
                    // From here on heights count toward the summary and the first time sets
                    // fechacrea.
                    dentrodeunrte = true;
                }
                // Summary lines are appended with no separator between them; the <TP> line is also
                // kept alone to end the computed summary.
                if (dentrodeunrte && (linea.indexOf("<HI>") != -1 || linea.indexOf("<HF>") != -1 || linea.indexOf("<TU>") != -1
                        || linea.indexOf("<KM>") != -1 || linea.indexOf("<DP>") != -1 || linea.indexOf("<DN>") != -1
                        || linea.indexOf("<AI>") != -1 || linea.indexOf("<AF>") != -1 || linea.indexOf("<AM>") != -1
                        || linea.indexOf("<AX>") != -1 || linea.indexOf("<TP>") != -1)) {
                    infogpx = infogpx + linea;
                    if (linea.indexOf("<TP>") != -1) {
                        TP = linea;
                    }
                }

                if (!otroformato) {
                    contadorlineas_aux = contadorlineas_aux + 1;
                    // The final piece of a one-line file is not visited, since the index must stay
                    // below size-1.
                    if (contadorlineas_aux < puntos.size() - 1) {
                        linea = puntos.get(contadorlineas_aux);
                    } else {
                        linea = null;
                    }
                } else {
                    linea = reader.readLine();
                }
            }
        }catch(Exception e){
            error = error + "," + e.toString();
            Log.e("Error","Error al leer fichero desde memoria interna");
        }

        // A file without summary tags, or any file while recalcularinfo is set, gets a summary
        // from this read. TU is HF minus HI via damediferencia, and HI and HF are left empty.
        if(infogpx.compareTo("")==0 || recalcularinfo) {
            try{
                DecimalFormat df = new DecimalFormat("###.###");
                String temp=damediferencia(HI,HF);
                // Two-decimal rounding as in the TCX reader: 3.456 km gives (int)346.1 = 346, so
                // 3.46.
                double km = (int) (dis * 100.0 + 0.5);
                km = km / 100.0;
                return "<HI></HI>\n<HF></HF>\n<TU>"+temp+"</TU>\n<KM>"+ String.valueOf(km)+"</KM>\n<DP>"+df.format(DesnivelP)+"</DP>\n<DN>"+df.format(DesnivelN)+"</DN>\n<AI>"+df.format(AltInicial)+"</AI>\n<AF>"+df.format(AltFinal)+"</AF>\n<AM>"+df.format(AltMinima)+"</AM>\n<AX>"+df.format(AltMaxima)+"</AX>\n"+TP;
            }catch(Exception e){
                error = error + "," + e.toString();
            }
        }
        return infogpx;
    }

	/**
	 * Reads a KML file into one string and takes the track from the first <coordinates>, inside
	 * the first <MultiGeometry> when there is one. Waypoints come from the Placemarks after a
	 * folder named Waypoints. It returns a summary in the GPX reader's tag form, with empty times.
	 */
	private String leerKml(Context context,String fichero,ArrayList<Coordenada> mListaCoordenada,ArrayList<Coordenada> listWpt,ArrayList<Coordenada> listwptCab) {
		fechacrea = "";
		Integer id = 0;
		double kmactual = 0;
		double kmtotal = 0;

		double alturaini = -1;
		double alturafin = -1;
		double alturaminima = -1;
		double alturamaxima = -1;

		double alturapasada = -1;
		double desnivelpos = 0;
		double desnivelneg = 0;

		try {

			// Clearing happens inside the try, so a missing file leaves the lists empty and the
			// summary shows -1 heights.
			listwptCab.clear();
			mListaCoordenada.clear();
			listWpt.clear();

			String sCadenaXml = "";
			FileInputStream inputStream = new FileInputStream(fichero);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String sCadena = bufferedReader.readLine();

			// Lines are joined with a space, so coordinate tuples written one per line stay apart.
			while ((sCadena != null) && (id < 500000)) {
				// The whole file becomes one string, so a tag split across lines is still found.
				sCadenaXml = sCadenaXml + sCadena + " ";
				sCadena = bufferedReader.readLine();

			}

			// The header entry takes the first <name> in the file, which in KML is usually the
			// document's.
			guardar_mListaCoordenada(listwptCab,"","","","",damevalorcadena(sCadenaXml, "<name>", "</name>"),"","","0.0","0.0","");
			// With a <MultiGeometry> only its first <coordinates> is used; otherwise the first
			// <coordinates> in the file. Further line strings are not read.
			String sCadena1 = damevalorcadena(sCadenaXml, "<MultiGeometry>","</MultiGeometry>");

			String coordenadas = "";
			if (sCadena1.compareTo("") == 0) {
				coordenadas = damevalorcadena(sCadenaXml, "<coordinates>",
						"</coordinates>");
			}

			if ((sCadena1.compareTo("") != 0)
					|| (coordenadas.compareTo("") != 0)) {
				if ((sCadena1.compareTo("") != 0) && (coordenadas.compareTo("") == 0)) {
					coordenadas = damevalorcadena(sCadena1, "<coordinates>",
							"</coordinates>");

				}

				// KML tuples are "lon,lat[,alt]" separated by spaces; a block with no comma yields
				// no point.
				if (coordenadas.indexOf(",") != -1) {
					String altitud = ""; //guarda el valor altitud
					String longtemp = ""; //guarda el valor longitud del punto anterior
					String lattemp = ""; //guarda el valor latitud del punto anterior
					String longitud = ""; //guarda el valor longitud
					String latitud = ""; //guarda el valor latitud

					while (!(coordenadas.indexOf(",") == -1)) {
						String latlong = "";
						// The loop stops once no comma is left, so a last tuple with no comma is
						// not read.
						if (coordenadas.indexOf(" ") != -1) {
							latlong = coordenadas.substring(0,
									coordenadas.indexOf(" ")).trim();
							coordenadas = coordenadas.substring(
									coordenadas.indexOf(" ") + 1, coordenadas
											.length());
						} else {
							latlong = coordenadas.trim();
							coordenadas = "";
						}
						// Several spaces in a row leave empty pieces, which hold no point.
						if (latlong.compareTo("") == 0) {
							// Several spaces in a row give empty pieces, which are skipped without
							// storing a point.
							continue;
						}

						try {
							// "1.8,41.5,230" gives longitud 1.8, latitud 41.5 and altitud 230;
							// "1.8,41.5" gives an empty altitud.
							longitud = latlong.substring(0,
									latlong.indexOf(","));
							latlong = latlong.substring(
									latlong.indexOf(",") + 1, latlong.length());
							if (latlong.indexOf(",") != -1) {
								latitud = latlong.substring(0,
										latlong.indexOf(","));
								latlong = latlong.substring(latlong
										.indexOf(",") + 1, latlong.length());

							} else {
								latitud = latlong;
								latlong = ""; // "lon,lat" sin altitud
							}
							if (latlong.indexOf(",") != -1) {
								altitud = latlong.substring(0,
										latlong.indexOf(" "));
								latlong = latlong.substring(latlong
										.indexOf(" ") + 1, latlong.length());
							} else {
								altitud = latlong;
							}

							//Averiguamos los KM
							if (lattemp.compareTo("") != 0) {
								// Each tuple after the first adds the kilometres from the previous
								// one.
								kmtotal = kmtotal
										+ distance(
										Double.valueOf(latitud)
												.doubleValue(),
										Double.valueOf(longitud)
												.doubleValue(),
										Double.valueOf(lattemp)
												.doubleValue(),
										Double.valueOf(longtemp)
												.doubleValue());
							}

							try {
								// An empty or unreadable altitude throws here. The finally still
								// makes this point the previous one, and the outer catch records
								// the error, so distance goes on but the height is not counted.
								double alt = Math.round(Double.valueOf(altitud));
								if ((alturapasada == -1)) {
									alturapasada = alt;
								} else {
									if (alt > alturapasada) {
										double dif = (alt - alturapasada);
										desnivelpos = desnivelpos + ((int) dif);
									} else {
										double dif = (alturapasada - alt);
										desnivelneg = desnivelneg + ((int) dif);
									}
									alturapasada = alt;
								}
								if (alturaini == -1) {
									alturaini = alt;
								}
								alturafin = alt;

								//Alturas máxima y mínima
								if ((alturaminima == -1)) {
									alturaminima = alt;
								} else {
									if ((alturaminima > alt)) {
										alturaminima = alt;
									}
								}

								if ((alturamaxima == -1)) {
									alturamaxima = alt;
								} else {
									if ((alturamaxima < alt)) {
										alturamaxima = alt;
									}
								}
							} finally {
								//El punto actual pasa a ser el anterior aunque falle la altitud
								lattemp = latitud;
								longtemp = longitud;
							}
						} catch (Exception e) {
							// The loop goes on after a bad tuple. Fields it did not reach keep the
							// previous tuple's values, and the point stored next receives them
							// with the running kilometres.
							error = error + "," + e.toString();
						}

						//El punto se guarda aunque haya fallado su lectura
						mListaCoordenada.add(new Coordenada(latitud // latitud
								, longitud //longitud
								, altitud //altura
								, "01/01/2014 00:00:00" //Fecha
								, "" //ReportID
								, "" //Category
								, ""
								, String.valueOf(kmtotal)
								, "0.0"
								, ""
								, id));

					}
				}
			}

			String sCadenawaypoint = "";
			// Waypoints are read only when a Folder named exactly Waypoints appears with no space
			// between its two tags; only Placemarks after that point are considered.
			if (sCadenaXml.indexOf("<Folder><name>Waypoints</name>") != -1) {
				sCadenawaypoint = sCadenaXml.substring(sCadenaXml.indexOf("<Folder><name>Waypoints</name>") + 31, sCadenaXml.length());
			}

			//Guardamos los WPT
			while (!(sCadenawaypoint.compareTo("") == 0)) {
				// The loop ends at the first remainder that holds no Placemark.
				if (sCadenawaypoint.indexOf("<Placemark>") == -1) {
					break;
				}
				// A Placemark without </Placemark> makes substring throw outside the inner try,
				// which ends the whole read through the outer catch.
				String sCadenawaypointaux = sCadenawaypoint.substring(0, sCadenawaypoint.indexOf("</Placemark>"));
				sCadenawaypoint = sCadenawaypoint.substring(sCadenawaypoint.indexOf("</Placemark>") + 12, sCadenawaypoint.length());
				try {

					if (sCadenawaypointaux.compareTo("") != 0) {
						String nombreWPT = damevalorcadena(sCadenawaypointaux, "<name>", "</name>");
						// The value is trimmed so that a coordinate with surrounding spaces still
						// splits on its commas.
						coordenadas = damevalorcadena(sCadenawaypointaux, "<coordinates>", "</coordinates>").trim();

						String latitud;
						String longitud;
						String altitud;
						if (coordenadas.compareTo("") != 0) {
							// latitud receives the first value, which in KML is the longitude; the
							// call below passes the two in reverse order, so the stored waypoint
							// has lat and lon right.
							latitud = coordenadas.substring(0, coordenadas.indexOf(","));
							coordenadas = coordenadas.substring(coordenadas.indexOf(",") + 1, coordenadas.length());
							if (coordenadas.indexOf(",") != -1) {
								longitud = coordenadas.substring(0, coordenadas.indexOf(","));
								altitud = coordenadas.substring(coordenadas.indexOf(",") + 1, coordenadas.length());
							} else {
								longitud = coordenadas;
								altitud = ""; // "lon,lat" sin altitud
							}
						} else {
							latitud = "";
							longitud = "";
							altitud = "";
						}
						String descripcion = damevalorcadena(sCadenawaypointaux, "<description>", "</description>");
						if (descripcion.compareTo("") == 0) {
							descripcion = "";
						}
						if (latitud.compareTo("") != 0) {

							// Only waypoints with coordinates are kept.
							guardar_wpt_lat(listWpt, longitud, latitud, altitud, "", nombreWPT, "", descripcion,"0.0","0.0","");
						}
					}//fin sCadenawaypointaux=""

				} catch (Exception e) {
					error = error + "," + e.toString();
					Log.e("Error", "Error al leer fichero desde memoria interna");
				}
			}

			bufferedReader.close();

		} catch (Exception e) {
			error = error + "," + e.toString();
			Log.e("Error", "Error al leer fichero desde memoria interna");

		}

		//Resumen de la ruta, también tras un error de lectura
		try {
			// Built even after a read error from whatever was counted; the km rounding is the same
			// two-decimal one as in the other readers.
			DecimalFormat df = new DecimalFormat("###.###");
			double redondeo = (kmtotal * 100) + 0.5;
			kmactual = ((int) redondeo) / 100.0;
			return "<HI></HI>\n" +
					"<HF></HF>\n" +
					"<TU></TU>\n" +
					"<KM>" + String.valueOf(kmactual) + "</KM>\n" +
					"<DP>" + df.format(desnivelpos) + "</DP>\n" +
					"<DN>" + df.format(desnivelneg) + "</DN>\n" +
					"<AI>" + df.format(alturaini) + "</AI>\n" +
					"<AF>" + df.format(alturafin) + "</AF>\n" +
					"<AM>" + df.format(alturaminima) + "</AM>\n" +
					"<AX>" + df.format(alturamaxima) + "</AX>\n" +
					"<TP></TP>";
		} catch (Exception e) {
			error = error + "," + e.toString();
		}
		return "";
	}

	//-------- VISTAS MAPA --------
	public int alternarVista(int tipoMapa, GoogleMap mMap) {
		tipoMapa = tipoMapa + 1;
		if (tipoMapa > 3)
			tipoMapa = 0;
		cargarvistamapa(tipoMapa,mMap);
		return tipoMapa;
	}

	public void cargarvistamapa(int tipoMapa,GoogleMap mMap)
	{
		// Values outside 0 to 3 leave the map type as it was.
		switch (tipoMapa) {
			case 0:
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case 1:
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case 2:
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case 3:
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
		}
	}

	public void menu_mover(GoogleMap mMap)
	{
		// Without a location fix yet the camera stays where it is.
		if (mMap.getMyLocation() == null) {
			return;
		}
		mMap.moveCamera(CameraUpdateFactory
				.newLatLng(new LatLng(mMap.getMyLocation()
						.getLatitude(), mMap.getMyLocation()
						.getLongitude())));
	}

	/**
	 * Applies the stored map type, then animates to a close, tilted view of the user's position.
	 * It returns false when the map or the position is missing or a call throws.
	 */
	public Boolean menu_animar(GoogleMap mMap,Integer TipoVista)
	{
		try {
			if ((mMap != null)
					&& (mMap.getMyLocation() != null)) {
				cargarvistamapa(TipoVista,mMap);
				LatLng posicion = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
						.target(posicion)
						.zoom(19)
						.bearing(45)
						.tilt(67)
						.build()));
				// The position is read again after the animation starts, so the result is false if
				// it became unavailable in between.
				return mMap.getMyLocation() != null;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	/**
	 * Starts the three-step Connection_ftp chain: totalfit goes back to 0 and the first task
	 * fetches a .pdi file. Each finished task adds one to totalfit and starts the next step, and
	 * zip travels down the chain as the sincronizar value.
	 */
	public void fitp1(Context context,String zip)
	{
		totalfit =0;
		String directorio= DameDirectorioPrincipal(context);
		new Connection_ftp().execute(directorio +"/pdi/2/2016_Transequia_14km_b/","2016_Transequia_14km_b.pdi","0","","","",zip);
	}

	public void menu_3d(GoogleMap mMap)
	{
		// Without a location fix yet there is nothing to centre the 3D view on.
		if (mMap.getMyLocation() == null) {
			return;
		}
		LatLng posicion = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
		// Like menu_animar but keeps the map type and uses a slightly steeper tilt.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(posicion)
				.zoom(19)
				.bearing(45)
				.tilt(70)
				.build()));
	}

	/**
	 * Writes the points from index inicial onward as lat|lon|title|text|time|url|reportId| lines
	 * into PDI/<znumingreso>/<name>/<name>.pdi under the main folder, replacing any existing file.
	 * Every list must be at least as long as mListaposicion. An IOException is swallowed.
	 */
	public void grabar(Boolean mostrarmensaje,Integer znumingreso,Boolean descargadatos,Integer inicial,Context context,
					   String mRutaPlacemark,List<LatLng> mListaposicion, List<String> mListaTituloLugar, List<String> mListatextoAlbum,
					   List<String> mListafechaHora,List<String> mListaUrlRuta,List<String> mListaReportID)
	{
		try {
			//Cambiamos la extensión del fichero a pdi
			File s = new File(mRutaPlacemark);
			// Only the file name of mRutaPlacemark is used, with its extension swapped for pdi.
			String rlatlongfile = renameFileExtension(s.getName(), "pdi");

			File pdifile = null;
			// The folder is named after the file without its extension and is created before the
			// file is opened.
			prepareDirectory(DameDirectorioPrincipal(context) +  "/PDI/" + znumingreso + "/" + quitarext(rlatlongfile));
			pdifile = new File(DameDirectorioPrincipal(context) +  "/PDI/" + znumingreso + "/" + quitarext(rlatlongfile), rlatlongfile);
			OutputStreamWriter pdiwriter = new OutputStreamWriter(new FileOutputStream(pdifile));
			for (int i = inicial; i < mListaposicion.size(); i++) {
				pdiwriter.write(Double.valueOf(mListaposicion.get(i).latitude) + "|" + Double.valueOf(mListaposicion.get(i).longitude) + "|" + mListaTituloLugar.get(i) + "|" + mListatextoAlbum.get(i) + "|" + mListafechaHora.get(i) + "|" + mListaUrlRuta.get(i) + "|" + mListaReportID.get(i) + "|" + "\n");
			}

			pdiwriter.flush();
			pdiwriter.close();
			// The toast appears only after a complete write, since an IOException jumps past it.
			if (mostrarmensaje == true)
			{
				Toast.makeText(context,context.getString(R.string.datoscorrec), Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {

		}
	}

	// FUNCIONES AVITUALLAMIENTO
	public void grabarAvituallamiento(Boolean inicial, Integer edicion,
			Boolean asignar, Integer posicion, Context context,
			String fichero, List<LatLng> coordenadas, List<String> hora,
			List<String> ultimaLat, List<String> ultimaLon,
			List<String> ultimaPrecision, List<String> ultimaAltura) {
		try {
			File archivo;
			File tf = new File(fichero);

			fichero = tf.getName();

			// Only the name of fichero is used; the file goes into PDI/<edicion>/<name>/ under the
			// main folder.
			String nombre = renameFileExtension(fichero, "rok");

			prepareDirectory(DameDirectorioPrincipal(context) + "/PDI/"+ edicion
					+ "/" + quitarext(nombre));

			archivo = new File(DameDirectorioPrincipal(context) + "/PDI/"+ edicion
					+ "/" + quitarext(nombre), nombre);

			OutputStreamWriter fout = new OutputStreamWriter(
					new FileOutputStream(archivo));

			// La línea del evento
			fout.write("1|1|Titulo del evento|01/01/2016|08:00|\n");

			// Ahora escribimos los puntos
			for (int l = posicion; l < coordenadas.size(); l++) {
				// Numbering follows the list index, so starting at posicion 3 the first line is
				// numbered 4.
				fout.write("2|" + String.valueOf(l + 1) + "|"
						+ Double.valueOf(coordenadas.get(l).latitude) + "|"
						+ Double.valueOf(coordenadas.get(l).longitude) + "|"
						+ String.valueOf(l + 1) + "-Avituallamiento|\n");
			}

			fout.flush();
			fout.close();

			if (inicial) {
				Toast.makeText(context, context.getString(R.string.datoscorrec), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException ex) {

		}
	}

	/**
	 * Writes nombre.pdi in the folder fichero, one line per row of query GetSql(1):
	 * lat|lon|type|note path|column 6|. Each row's note file (column 4) is moved into the NOTAS
	 * subfolder.
	 */
	public void grabarPdi(Db_route dbase, String fichero, Context _this, String nombre) {
		Cursor cs = null;
		try {
			File archivo;

			archivo = new File(fichero + "/" + nombre + ".pdi");

			prepareDirectory(fichero + "/NOTAS/");

			OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(archivo));

			// Ahora escribimos los pdi
			String ruta_base_notas = fichero + "/NOTAS/";
			// The cursor is walked from its first row; an empty result writes an empty file.
			cs = dbase.Select(dbase.GetSql(1));
			cs.moveToFirst();
			cs.moveToFirst();
			while (cs.isAfterLast() == false) {
				// The move uses renameTo and its result is not checked, so a note that cannot be
				// moved stays where it was.
				File fichero_nota = new File(cs.getString(4));
				File fichero_destino = new File(ruta_base_notas + fichero_nota.getName());
				prepareDirectory(ruta_base_notas);
				fichero_nota.renameTo(fichero_destino);
				String nombre_nota = cs.getString(4);
				// Only rows of type "N" record the new path; other rows keep the path as stored in
				// the table.
				if(cs.getString(1).compareTo("N")==0) nombre_nota = fichero_destino.getAbsolutePath();
				fout.write(cs.getDouble(2) +"|"+ cs.getDouble(3) +"|"+ cs.getString(1) +"|"+ nombre_nota +"|"+ cs.getString(6) +"|\n");
				cs.moveToNext();
			}
			fout.flush();
			fout.close();

			Toast.makeText(_this,_this.getString(R.string.datoscorrec), Toast.LENGTH_SHORT).show();
		} catch (IOException ex) {
		}
	}

	/**
	 * Replaces the file with one line f1|hora|dist|lat|lon|altura| and no newline; errors are
	 * swallowed.
	 */
	public void grabarINF1(String f1, String hora, String dist,
			String latitud, String longitud, String altura, String fichero) {

		try {
			File archivo;

			archivo = new File(fichero);

			OutputStreamWriter fout = new OutputStreamWriter(
					new FileOutputStream(archivo));

			// Escribimos
			fout.write(f1 + "|" + hora + "|" + dist + "|" + latitud + "|"
					+ longitud + "|" + altura + "|");

			fout.flush();
			fout.close();
		} catch (IOException ex) {

		}
	}

	/**
	 * Copies with FileChannel.transferFrom in a loop, because one call may move fewer bytes than
	 * asked; count is the destination position reached so far. An empty source ends after the
	 * first call.
	 */
	public static void copyFile(File sourceFile, File destFile)
	throws IOException {
		// The target is created beforehand; FileOutputStream below would also create it, and
		// truncates it either way.
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			long count = 0;
			// The loop stops when the bytes moved reach the source's size at this moment.
			long size = source.size();
			while ((count += destination.transferFrom(source, count, size
					- count)) < size)
				;
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Reads PDI/<profile>/<name>/<name>.pdi into the parallel lists, or creates an empty file when
	 * it is missing. Fields are lat|lon|key|text|content|id|origin|. The id goes to ultimaAltura,
	 * and an origin of "F" sets tipo "F", otherwise "T". A content field without its closing pipe
	 * continues over following lines.
	 */
	public void RecuperarPdi(Integer profile, String fichero,
			List<LatLng> coordenadas, List<String> clave, List<String> texto,
			List<String> hora, List<String> ultimaPrecision, List<String> ultimaAltura,
			List<String> tipo) {
		String ruta;
		Integer c = 0;
		Integer campototal = 0;

		// Creamos un procedimiento para leer y recuperar los datos del fichero
		// de tipo pdi

		File tf = new File(fichero);

		fichero = tf.getName();

		String nombre = renameFileExtension(fichero, "pdi");

		// Hay que comprobar si el directorio del pdi existe
		prepareDirectory(DameDirectorioPrincipal(null) + "/PDI/"+ profile
				+ "/" + quitarext(nombre));

		// Null context means contextogene must be set, since DameDirectorioPrincipal falls back to
		// it.
		ruta = DameDirectorioPrincipal(null) + "/PDI/"+ profile
				+ "/" + quitarext(nombre);

		File f = new File(ruta, nombre);

		// Comprobamos si existe el fichero
		if (!f.exists()) {
			// No existe, por lo tanto hay que crearlo
			try {
				// A new empty file means the lists stay unchanged on this call.
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Si existe leemos el fichero,
			try {
				FileInputStream fin = new FileInputStream(f);

				InputStreamReader archivo = new InputStreamReader(fin, "UTF-8");
				BufferedReader br = new BufferedReader(archivo);

				String linea = br.readLine();

				Boolean Datos = true;
				c = 0;
				String l = "";
				String h = "";
				String sclave = "";
				String contenido = "";
				String ht = "";
				String stipo = "T";
				String idpdi = "0";

				// Reading stops at the first empty line or at end of file.
				while (linea != null && linea.compareTo("") != 0) {
					try {
						// Datos true means a new record starts on this line; false means the lines
						// continue the content of the previous one.
						if (Datos) {
							ht = linea.substring(0, linea.indexOf("|"));
							String pivot = linea.substring(
									linea.indexOf("|") + 1, linea.length());
							c = c + 1;
							l = pivot.substring(0, pivot.indexOf("|"));
							String pivot2 = pivot.substring(
									pivot.indexOf("|") + 1, pivot.length());
							c = c + 1;
							sclave = pivot2.substring(0, pivot2.indexOf("|"));
							String pivot3 = pivot2.substring(pivot2
									.indexOf("|") + 1, pivot2.length());
							c = c + 1;
							// With no pipe left after the key, the text field continues on the
							// next lines.
							if (pivot3.indexOf("|") != -1) {
								h = pivot3.substring(0, pivot3.indexOf("|"));
								pivot3 = pivot3.substring(
										pivot3.indexOf("|") + 1, pivot3.length());
								c = c + 1;
							} else {
								Datos = false;
							}
							if (Datos) {
								// The content field ends with a pipe; the id and origin after it
								// are optional and default to "0" and "T".
								if (pivot3.indexOf("|") != -1) {
									contenido = pivot3.substring(0, pivot3.indexOf("|"));
									String idpd = pivot3.substring(0, pivot3.indexOf("|"));
									c = c + 1;
									pivot3 = pivot3.substring(
											pivot3.indexOf("|") + 1, pivot3.length());
									if(pivot3.indexOf("|")!=-1){
										idpdi= pivot3.substring(0, pivot3.indexOf("|"));
										pivot3= pivot3.substring(pivot3.indexOf("|") + 1, pivot3.length());
									}
									if(pivot3.indexOf("|")!=-1){
										String sorigen= pivot3.substring(0, pivot3.indexOf("|"));
										if(sorigen.compareTo("F")==0) stipo="F"; 
									}
								} else {
									// Content without a closing pipe continues on the next lines,
									// joined with "\n".
									if (pivot3.compareTo("") != 0) {
										contenido = pivot3 + "\n";
										Datos = false;
									}
								}
							}
						} else {
							if (linea.indexOf("|") != -1) {

								campototal = campototal + 1;
								contenido = contenido
										+ linea.substring(0, linea.indexOf("|"));
								c = c + 1;
								String pivot = linea.substring(
										linea.indexOf("|") + 1, linea.length());

								// The record is complete once five fields have been counted across
								// its lines; until then a line with a pipe adds its first field to
								// the content and a line without one adds the whole line and a
								// newline.
								if (c == 5)
									Datos = true;
							} else {
								contenido = contenido + linea + "\n";
							}
						}

						// Registro completo: se añade a las listas
						if (Datos) {
							// The finished record is appended to the seven lists in one step and
							// the per-record values are reset; ultimaPrecision always gets "0".
							try {
								texto.add(h);
								clave.add(sclave);
								coordenadas.add(new LatLng(Double.parseDouble(ht),Double.parseDouble(l)));
								hora.add(contenido);
								ultimaPrecision.add("0");
								ultimaAltura.add(idpdi);
								tipo.add(stipo);
								c = 0;
								stipo="T";
								idpdi="0";
								sclave = "";
								contenido = "";
								ht = "";
								l = "";
								h = "";
							} catch (Exception e) {
								c = 0;
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					linea = br.readLine();

				}

				br.close();
				archivo.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Uses getFileExtension, so a name with no extension, or one like ".gpx", gets the new one
	 * appended (".gpx.pdi"). Otherwise only the final extension changes: "a.b.gpx" becomes
	 * "a.b.pdi".
	 */
	public static String renameFileExtension(String source, String newExtension) {
		String target;
		String currentExtension = getFileExtension(source);

		if (currentExtension.equals("")) {
			target = source + "." + newExtension;
		} else {
			// quote and quoteReplacement keep dots and dollar signs literal, and "$" anchors the
			// match to the end of the name.
			target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));
		}

		return target;
	}

	/**
	 * Removes the last extension found by getFileExtension: "a.b.gpx" gives "a.b". With no
	 * extension the pattern is a lone "." at the end, so "name." loses that dot and "name" is
	 * returned unchanged.
	 */
	public String quitarext(String source) {
		String target;
		String currentExtension = getFileExtension(source);

		target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement(""));

		return target;
	}

	/**
	 * A dot at index 0 or at the very end yields "", so ".gpx" and "name." have no extension here.
	 */
	public static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');

		if (i > 0 && i < f.length() - 1) {
			ext = f.substring(i + 1);
		}
		return ext;
	}

	public void AnadirPdi(Context con, Boolean todos, GoogleMap mapa,
			List<LatLng> lista, List<String> tipo, Boolean mostrarenmapa,
			List<String> clave, List<String> lnota, List<String> ultimaAltura,
			List<String> tfin) {
		int c;
		Boolean activar=true; 
		String idpdi = "0";

		for (c = 0; c < lista.size(); c++) {
			String aux = tipo.get(c).toString();
			if (todos == false) {
				try {
					activar = true;
					if (tfin.get(c).toString().compareTo("F") == 0)
						activar = false;
				} catch (Exception e) {
					e.printStackTrace();
					activar = true;
				}
			}
			if (mostrarenmapa) {
				if(aux.equals("D2")){
					aux="I2";
				} else {
					if(aux.equals("I2")){
						aux="D2";
					} else {
						if(aux.equals("D")){
							aux="I";
						} else {
							if(aux.equals("I")) aux = "D";
						}
					}	
				}
									
				if (aux.equals("D2")) {					
					mapa.addMarker(
							new MarkerOptions().position(lista.get(c))
							.title(String.valueOf(c + 1))
							.snippet("")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.derei_2))
									.visible(activar));					
				}else {
					if (aux.equals("D")) {
						mapa.addMarker(
								new MarkerOptions()
								.position(lista.get(c))
								.title(String.valueOf(c + 1))
								.snippet("")
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.derei))
										.visible(activar));								
					} else {
						if (aux.equals("T")) {						
							// A note like "<^12^>Fuente}…" gives icon number 12 and the title "<n>
							// Fuente", n being the 1-based index; the title text runs from "^>" to
							// the first "}".
							String scl ="<"+ String.valueOf(c + 1)+"> ";
							String lt = lnota.get(c).toString();
							if(lt.indexOf("}")!=-1 ){
								String ll = lt.substring(0, lt.indexOf("}"));

								if(lt.compareTo("^>")!=0){
									try {
										String idpd = lt.substring(0, lt.indexOf("^>"));
										idpdi = idpd.substring(idpd.indexOf("<^") + 2, idpd.length());
									} catch (Exception e) {
										e.printStackTrace();
										idpdi="0";
									}											
									scl = scl + ll.substring(ll.indexOf("^>") + 2,ll.length());		
								}
							}
							
							// An empty result means the number is not in the icon list, so the
							// default point-of-interest icon is used.
							String dfnota = DameRutaPdi(idpdi,con);
							
							if(dfnota.compareTo("")==0){
								mapa.addMarker(
										new MarkerOptions().position(lista.get(c))
										.title(scl).snippet("")
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.pdi))
												.visible(activar));										
							} else {
								try{
									// Numbers below maxpdi use the bundled drawable "a0" plus the
									// number padded to two digits: 7 gives a007 and 12 gives a012.
									// Other numbers decode the name from DameRutaPdi as an image
									// file, scaled to 100 by 100 pixels.
									if(Integer.valueOf(idpdi) < maxpdi) {										
										if(idpdi.length()==1){
											idpdi = "0"+idpdi;
										}
										String nombre = "a0"+idpdi;				
										int drawableResourceId2 = con.getResources().getIdentifier(nombre, "drawable", con.getPackageName());										

										mapa.addMarker(
												new MarkerOptions().position(lista.get(c))
												.title(scl).snippet("")
												.icon(BitmapDescriptorFactory
														.fromResource(drawableResourceId2))
														.visible(activar));		
									} else {
										mapa.addMarker(
												new MarkerOptions().position(lista.get(c))
												.title(scl).snippet("")
												.icon(BitmapDescriptorFactory
														.fromBitmap(resizeMapIcons(dfnota,100,100)))
														.visible(activar));		
									}
								} catch (Exception e) {
									mapa.addMarker(
											new MarkerOptions().position(lista.get(c))
											.title(scl).snippet("")
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.pdi))
													.visible(activar));	
								}
							}						
						} else {
							if(aux.equals("N")){
								mapa.addMarker(new MarkerOptions()
									.position(lista.get(c))
									.title(String.valueOf(c + 1)).snippet("")
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.notai))
									.visible(activar));
							} else {											
								if (aux.equals("I2")) {
									mapa.addMarker(
											new MarkerOptions().position(lista.get(c))
											.title(String.valueOf(c + 1))
											.snippet("")
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.izquii_2))
													.visible(activar));
								} else {											
									mapa.addMarker(
											new MarkerOptions()
											.position(lista.get(c))
											.title(String.valueOf(c + 1))
											.snippet("")
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.izquii))
													.visible(activar));
								}
							}
						}
					}
				}

				// Each key is replaced by the 1-based index, the same number most titles show.
				clave.set(c, String.valueOf(c + 1));
			} else {
				// Same choice as above without the letter swap. T titles pass through
				// DameTextoIdioma when a Context is given, and scaled icons are 50 by 50 pixels.
				try{
					if (aux.equals("D2")) {	
						mapa.addMarker(
								new MarkerOptions().position(lista.get(c))
								.title(String.valueOf(c + 1))
								.snippet("")
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.dere_2))
										.visible(activar));						
					} else {
						if (aux.equals("D")) {
							mapa.addMarker(
									new MarkerOptions()
									.position(lista.get(c))
									.title(String.valueOf(c + 1))
									.snippet("")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.dere))
											.visible(activar));						
						}  else {
							if (aux.equals("T")) {						
								String scl ="<"+ String.valueOf(c + 1)+"> ";
								String lt = lnota.get(c).toString();
								if(lt.indexOf("}")!=-1){
									String ll = lt.substring(0, lt.indexOf("}"));
									if(lt.compareTo("^>")!=0){
										try {
											String idpd = lt.substring(0, lt.indexOf("^>"));
											idpdi = idpd.substring(idpd.indexOf("<^") + 2, idpd.length());
										} catch (Exception e) {
											e.printStackTrace();
											idpdi="0";
										}
										if(con!=null){
											scl = scl + DameTextoIdioma(con, ll.substring(ll.indexOf("^>") + 2,ll.length()));
										} else {
											scl = scl + ll.substring(ll.indexOf("^>") + 2,ll.length());
										}										
									}
								}		
								String dfnota = DameRutaPdi(idpdi,con);

								if(dfnota.compareTo("")==0){
									mapa.addMarker(
											new MarkerOptions().position(lista.get(c))
											.title(scl).snippet("")
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.pdi))
											.visible(activar));									 
								} else {
									try{
										if(Integer.valueOf(idpdi) < maxpdi) {										
											if(idpdi.length()==1){
												idpdi = "0"+idpdi;
											}
											String nombre = "a0"+idpdi;				
											int drawableResourceId2 = con.getResources().getIdentifier(nombre, "drawable", con.getPackageName());
											mapa.addMarker(
													new MarkerOptions().position(lista.get(c))
													.title(scl).snippet("")
													.icon(BitmapDescriptorFactory.fromResource(drawableResourceId2))
													.visible(activar));			
										} else {
											mapa.addMarker(
													new MarkerOptions().position(lista.get(c))
													.title(scl).snippet("")
													.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(dfnota,50,50)))
													.visible(activar));		
										}
									} catch (Exception e) {
										mapa.addMarker(
												new MarkerOptions().position(lista.get(c))
												.title(scl).snippet("")
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.pdi))
												.visible(activar));	
									}
								}						
							} else {
								if(aux.equals("N")){
									mapa.addMarker(new MarkerOptions()
											.position(lista.get(c))
											.title(String.valueOf(c + 1)).snippet("")
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.nota))
											.visible(activar));
								} else {												
									if (aux.equals("I2")) {
										mapa.addMarker(
												new MarkerOptions().position(lista.get(c))
												.title(String.valueOf(c + 1))
												.snippet("")
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.izqui_2))
														.visible(activar));								
									} else {											
										mapa.addMarker(
												new MarkerOptions()
												.position(lista.get(c))
												.title(String.valueOf(c + 1))
												.snippet("")
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.izqui))
														.visible(activar));										
									}
								}
							}
						}
					}

					clave.set(c, String.valueOf(c + 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * decodeFile returns null for a missing or unreadable image and createScaledBitmap then
	 * throws; AnadirPdi catches that and falls back to the default icon.
	 */
	public Bitmap resizeMapIcons(String iconName,int width, int height){
		Bitmap imageBitmap = BitmapFactory.decodeFile(iconName);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
		return resizedBitmap;
	}

	/**
	 * Returns true only when the GPX was written to its end and the writer closed without an
	 * exception. A failure of the start/end time or stop-mark steps is only logged.
	 */
	public boolean GuardarFichero(String TP, String MSG, String celular, String TU,String KM,String DP,String DN,String AI,String AF,String AM,String AX, Db_route ir_db,String ruta,String nombre,String cmt,String desc,Long estadoinicial) {
		Boolean b_ok;
		b_ok = false;	
		File f = new File(ruta);
		FileWriter fw = null;
		Boolean b_esta = false;
		Cursor cuadernoOK;
		String cad = "";
		double LATO = 0, LONO = 0, ELEO = 0, VELO = 0;
		String FECHAINI = "", FECHAFIN = "";
		try {
			// An existing file is appended to without a new header, so the points, summary and
			// closing tags follow whatever it already holds.
			b_esta = f.exists();
			if (b_esta != true) { // si no existe
				fw = new FileWriter(ruta);
			} else {
				fw = new FileWriter(ruta, true);
			}
			// PrintWriter hides write errors, so a failed write shows up only if closing the
			// FileWriter throws.
			PrintWriter pw = new PrintWriter(fw);
			int a =0;
			if (b_esta != true) {
				pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				pw.println("<gpx");
				pw.println("   version=\"1.0\"");
				pw.println("   creator=\"ACME MAPAS\"");
				pw.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
				pw.println("xmlns=\"http://www.topografix.com/GPX/1/1\"");
				pw.println("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
				pw.println("<trk>");
				pw.println("<name>");
				String linea = "";
				// Splits the value on "\n" and prints each line. The last piece is printed after
				// the loop, and a value with no newline is printed once as it is.
				for(a=0; a<nombre.length(); a++){
					if(nombre.charAt(a) == '\n'){
						pw.println(linea);
						linea="";
					} else {
						linea += nombre.charAt(a);
					}
				}
				if(linea.compareTo(nombre)==0){
					pw.println(nombre);
				} else {
					pw.println(linea);
				}
				pw.println("</name>");
				pw.println("<cmt>");
				linea = "";
				for(a=0; a<cmt.length(); a++){
					if(cmt.charAt(a) == '\n'){
						pw.println(linea);
						linea="";
					} else {
						linea += cmt.charAt(a);
					}
				}
				if(linea.compareTo(cmt)==0){
					pw.println(cmt);
				} else {
					pw.println(linea);
				}
				pw.println("</cmt>");
				pw.println("<desc>");
				linea = "";
				for(a=0; a<desc.length(); a++){
					if(desc.charAt(a) == '\n'){
						pw.println(linea);
						linea="";
					} else {
						linea += desc.charAt(a);
					}
				}
				if(linea.compareTo(desc)==0){
					pw.println(desc);
				} else {
					pw.println(linea);
				}
				pw.println("</desc>");
				pw.println("<trkseg>");
			}
			// The DETREALIZADAS inserts share one transaction, committed once after every row has
			// been written.
			ir_db.nBD.beginTransaction();
			SQLiteStatement insert = ir_db.nBD
					.compileStatement("INSERT OR REPLACE INTO DETREALIZADAS " +
							" (ID_DETREALIZADAS,LATITUD,LONGITUD ) "
							+ " VALUES ( ?, ?, ?)");
			// Rows of query GetSql(0) give the points: column 2 lat, 3 lon, 4 height, 5 time text,
			// 7 speed.
			cuadernoOK = ir_db.Select(ir_db.GetSql(0));
			cuadernoOK.moveToFirst();
			cuadernoOK.moveToFirst();
			while (cuadernoOK.isAfterLast() != true) {
				LATO=cuadernoOK.getDouble(2);
				LONO=cuadernoOK.getDouble(3);
				ELEO=cuadernoOK.getDouble(4);
				VELO=cuadernoOK.getDouble(7);
				// With a null or non-positive estadoinicial no row is inserted into DETREALIZADAS.
				if (estadoinicial != null) {
					if (estadoinicial > 0) {
						insert.bindLong(1, estadoinicial);
						insert.bindDouble(2, cuadernoOK.getDouble(2));
						insert.bindDouble(3, cuadernoOK.getDouble(3));
						insert.execute();
						insert.clearBindings();
					}
				}
				cad = cuadernoOK.getString(5);
				// FECHAINI keeps the first time and FECHAFIN the last, both raw until the step
				// below.
				FECHAFIN=cad;
				if (FECHAINI.compareTo("")==0) 	{
					FECHAINI=cad;	
				}
				pw.println("<trkpt lat=\"" + String.valueOf(LATO) + "\" lon=\"" + String.valueOf(LONO) + "\">\n");
				pw.println("<ele>" + String.valueOf(ELEO) + "</ele>");
				pw.println("<time>" + cad + "</time>");
				pw.println("<vel>" + String.valueOf(VELO) + "</vel>");
				pw.println("</trkpt>");
				cuadernoOK.moveToNext();
			}
			ir_db.nBD.setTransactionSuccessful();
			ir_db.nBD.endTransaction();
			//define hora de inicio y fin
			if(KM.compareTo("0.0")==0){
				//con 0 km las fechas se pasan a HH:mm:ss; si faltan, se usa la hora actual.
				try {
					try {
						SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd_HHmmss");
						SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
						try {
							if(FECHAINI.compareTo("")!=0){
								// With 0 km the times are reformatted as HH:mm:ss. Zeros are
								// padded and the text cut to 15 characters, so yyyyMMdd_HHmm
								// parses as yyyyMMdd_HHmm00; an empty value uses the current time.
								FECHAINI += "00000000000000000000";
							} else {
								FECHAINI = DameFechaHoraActual("yyyyMMdd_HHmmss");
							}
							FECHAINI = FECHAINI.substring(0, 15);
							// A time that does not fit the pattern is logged as an incident and
							// left as it was.
							FECHAINI = hora.format(formato.parse(FECHAINI));
						} catch (Exception e) {
							ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"6GuardarFichero",e.toString());
							e.printStackTrace();
						}
						try {
							if(FECHAFIN.compareTo("")!=0){
								FECHAFIN += "00000000000000000000";
							} else {
								FECHAFIN = DameFechaHoraActual("yyyyMMdd_HHmmss");
							}
							FECHAFIN = FECHAFIN.substring(0, 15);
							FECHAFIN = hora.format(formato.parse(FECHAFIN));
						} catch (Exception e) {
							ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"5GuardarFichero",e.toString());
							e.printStackTrace();
						}
					} catch (Exception e) {
						ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"4GuardarFichero",e.toString());
						e.printStackTrace();
					}
				} catch (Exception e) {
					ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"3GuardarFichero",e.toString());
					e.printStackTrace();
				}
			}
			// Written after the points in the one-tag-per-line form that leergpx gathers back into
			// its summary.
			pw.println("<HI>"+FECHAINI+"</HI>\n<HF>"+FECHAFIN+"</HF>\n<TU>"+TU+"</TU>\n<KM>"+KM+"</KM>\n<DP>"+DP+"</DP>\n<DN>"+DN+"</DN>\n<AI>"+AI+"</AI>\n<AF>"+AF+"</AF>\n<AM>"+AM+"</AM>\n<AX>"+AX+"</AX>\n<TP>"+TP+"</TP>");
			//añadir marca de paradas
			try {
				// Each PARADAS_I row becomes "<TPS>" and columns 1 to 5 joined by " | "; leergpx
				// returns these lines in file_proceso. A failure here is only logged.
				cad="select * from PARADAS_I";
				cuadernoOK = ir_db.Select(cad);
				cuadernoOK.moveToFirst();
				cuadernoOK.moveToFirst();
				while (cuadernoOK.isAfterLast() != true) {
					cad = cuadernoOK.getString(1)+" | "+cuadernoOK.getString(2)+" | "+cuadernoOK.getString(3)+" | "+cuadernoOK.getString(4)+" | "+cuadernoOK.getString(5);
					pw.println("<TPS>"+cad);
					cuadernoOK.moveToNext();
				}
			} catch (Exception e) {
				ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"gaurdar PARADAS_I",e.toString());
			}
			pw.println("</trkseg>");
			pw.println("</trk>");
			pw.println("</gpx>");
			// Reached only when every step above ran without an exception escaping to the catch
			// below.
			b_ok = true;
		} catch (Exception e) {
			ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"2GuardarFichero",e.toString());
			e.printStackTrace();
		} finally {
			// Sin importar si se produce o no una excepción, hay 
			// que estar seguro que el fichero se cierra.
			try {
				if (null != fw)
					fw.close();
			} catch (Exception e2) {
				b_ok = false;
				ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"1GuardarFichero",e2.toString());
				e2.printStackTrace();
			}
		}
		return b_ok;
	}

	/**
	 * Text between the first <TAG> and the first </TAG>: "KM" in "<KM>14.2</KM>" gives "14.2". A
	 * missing closing tag makes substring throw to the caller.
	 */
	public String DameValorCampo(String TAG, String Cadena) {
		int a = 0;
		String AUX = "";
		a = Cadena.indexOf("<" + TAG + ">");
		if (a >= 0) {
			AUX = Cadena.substring(Cadena.indexOf("<" + TAG + ">") + TAG.length() + 2,
					Cadena.indexOf("</" + TAG + ">"));
		} else {
			AUX = "";
		}
		return AUX;
	}

	/**
	 * An optional leading minus followed by digits only: "-12" is true, while "-", "" and "1.5"
	 * are false. Character.isDigit also accepts digits of other scripts.
	 */
	public static boolean isNumerico(String cadena) {
		int inicio = 0;
		boolean resultado = true;
		if (cadena == null || cadena.isEmpty())
			resultado = false;
		else {
			if (cadena.charAt(0) == '-') {
				if (cadena.length() <= 1) {
					resultado = false;
				}
				inicio = 1;
			}
			for (int i = inicio; i < cadena.length(); i++) {
				if (!Character.isDigit(cadena.charAt(i))) {
					resultado = false;
				}
			}
		}
		return resultado;
	}

	protected static boolean ExisteFichero(String Nombre) {
		boolean resultado = true;
		File fichero = new File(Nombre);
		if (!fichero.exists()) {
			resultado = false;
		}
		return resultado;
	}

	/**
	 * Writes the points of query GetSql(0) as lon,lat,ele lines, the order KML coordinates use,
	 * inside one Placemark. An existing file is appended to, with its XML declaration, as
	 * GuardarFichero does.
	 */
	public boolean GuardarFichero_KML(Db_route ir_db,String nombre, String ruta) {
		Boolean b_ok;
		b_ok = false;	
		File f = new File(ruta);
		FileWriter fw = null;
		Boolean b_esta = false;
		Cursor cuadernoOK;
		String LATO="",LONO ="",ELEO = "";
		try {
			b_esta = f.exists();
			if (b_esta != true) { // si no existe
				fw = new FileWriter(ruta);
			} else {
				fw = new FileWriter(ruta, true);
			}
			PrintWriter pw = new PrintWriter(fw);
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.println("<Placemark>");
			pw.println("<name>acme-mapas</name>");
			pw.println("<description>"+f.getName()+"</description>");
			pw.println("<description>"+nombre+"</description>");
			pw.println("<Style><LineStyle><color>ff0000FF</color><width>3</width></LineStyle></Style>");
			pw.println("<LineString>");
			pw.println("<coordinates>");
					cuadernoOK = ir_db.Select(ir_db.GetSql(0));
					cuadernoOK.moveToFirst();
					cuadernoOK.moveToFirst();
					while (cuadernoOK.isAfterLast() != true){
						LATO=String.valueOf(cuadernoOK.getDouble(2));
						LONO=String.valueOf(cuadernoOK.getDouble(3));
						ELEO=String.valueOf(cuadernoOK.getDouble(4));
						cuadernoOK.getString(5);
						// Longitude goes first because KML coordinate tuples are lon,lat,alt.
						pw.println(LONO+","+LATO+","+ELEO);
						cuadernoOK.moveToNext();
					}
			pw.println("</coordinates>");
			pw.println("</LineString>");
			pw.println("</Placemark>");
			b_ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sin importar si se produce o no una excepción, hay 
			// que estar seguro que el fichero se cierra.
			try {
				if (null != fw)
					fw.close();
			} catch (Exception e2) {
				b_ok = false;
				e2.printStackTrace();
			}
		}
		return b_ok;
	}

	/**
	 * Formats in the default locale, cutting toward negative infinity instead of rounding. With
	 * maxd 2, 3.149 gives "3.14" and -3.141 gives "-3.15"; grouping stays on, so 1234.5 shows as
	 * "1,234.5" in an English locale.
	 */
	public static String formatv(Number numero, Integer maxd) {
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setRoundingMode(RoundingMode.FLOOR);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(maxd);
		return nf.format(numero);
	}

	/**
	 * Removes each occurrence of Objeto, together with the character just before it unless it
	 * starts the text: "a, b" with Objeto "b" gives "a,".
	 */
	public String EliminaValorEnCadena(String Objeto, String Cadena) {
		String Am = "";
		if (Cadena.indexOf(Objeto) >= 0) {
			do {
				Am = "";
				if (Cadena.indexOf(Objeto) > 0) {
					Am = Cadena.substring(0, Cadena.indexOf(Objeto) - 1);
				}
				Am += Cadena.substring((Cadena.indexOf(Objeto) + Objeto.length()));
				Cadena = Am;
			} while (Cadena.indexOf(Objeto) >= 0);
		}
		return Cadena;
	}

	//remplaza los carecteres
	public static String reemplazar(String cadena, String valorAntiguo,	String valorNuevo){
		return cadena.replaceAll(valorAntiguo, valorNuevo);
	}

	/**
	 * Great-circle distance in kilometres by the spherical law of cosines. The angle in degrees
	 * times 60, times 1.1515, times 1.609344 gives about 111.2 km per degree. Identical points can
	 * push the cosine just above 1, and acos then gives NaN; NaN > 0 is false, so 0.0 is returned.
	 */
	public double distance(double lat1, double lon1, double lat2, double lon2) {
	    double theta = lon1 - lon2;
	    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    dist = dist * 60 * 1.1515;
	    dist = dist * 1.609344;
	
	    if(dist>0){
	    	return (dist);
	    } else {
	    	return 0.0;
	    }
	  }

	//elmina cdata de descipcion de la ruta
	public String elimina_cdata(String pl_desc_txt){
		if(pl_desc_txt.indexOf("<![CDATA[")!=-1){
			try{
				pl_desc_txt = pl_desc_txt.trim();
				String frase1 = pl_desc_txt.substring(0, pl_desc_txt.indexOf("<![CDATA["));
				String frase2 = pl_desc_txt.substring(pl_desc_txt.indexOf("<![CDATA[")+9, pl_desc_txt.length());
				frase2 = reemplazar (frase2, "]]>", "");
				frase1 = reemplazar (frase1, " ", "");
				pl_desc_txt = frase1+frase2;
			}
			catch(Exception e){
				Log.e("elimina_cdata","desc");
			}
		} else {
			pl_desc_txt = pl_desc_txt.trim();
		}
		return pl_desc_txt;
	}

	/**
	 * Text between the first inicial and the next delimitador after it, or "" when inicial is
	 * absent. A missing delimitador makes substring throw to the caller.
	 */
	public String damevalorcadena(String frase, String inicial, String delimitador) {
		String cadenavalor = "";
		if(frase.indexOf(inicial)!=-1){
			String sub = frase.substring(frase.indexOf(inicial) + inicial.length(), frase.length());
			cadenavalor = sub.substring(0, sub.indexOf(delimitador));
		} 
		return cadenavalor;
	}

	/**
	 * Uses the active network's state, so it is true also while the network is still connecting;
	 * it does not test that a server can be reached.
	 */
	public boolean ExisteConexionInternet(Context context)
    {
         ConnectivityManager connec =  (ConnectivityManager)    context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo netInfo = connec.getActiveNetworkInfo();
         if (netInfo != null && netInfo.isConnectedOrConnecting())
         {
             return true;
         }
         else
         {
             return false;
         }
     }

	/**
	 * Collects href values joined by "|": 'a <a href="x.html">y</a>' gives "x.html". An error
	 * part-way returns what was gathered so far.
	 */
	public String damehref(String Linia){
		String salida = "";
		try {
			
			while(Linia.indexOf("href")!=-1){
				// The 6 skips the four letters of href, the equals sign and the opening quote.
				Linia = Linia.substring(Linia.indexOf("href")+6,Linia.length());
				if (salida.compareTo("")!=0){
					salida += "|";
				}
				if (salida.indexOf("wikiloc.png")==-1 && salida.indexOf("http://www.wikiloc.com")==-1){
					salida += Linia.substring(0, Linia.indexOf("\""));
					
				}
				
				Linia = Linia.substring(Linia.indexOf("\"")+1,Linia.length());
			}
		} catch (Exception e) {
		}
		
		return salida;
	}

	/**
	 * Maps the app's language code to a country name; codes not listed, EN among them, give
	 * "Spain".
	 */
	public String DameIdioma (Context aplicacion) {
		String resultado="";
		if (aplicacion.getString(R.string.idioma).compareTo("ES")==0 || aplicacion.getString(R.string.idioma).compareTo("EU")==0 || aplicacion.getString(R.string.idioma).compareTo("CA")==0){
			resultado="España";
		}else
			if (aplicacion.getString(R.string.idioma).compareTo("AR")==0){
				resultado="Arabe";
			}else
				if (aplicacion.getString(R.string.idioma).compareTo("DE")==0){
					resultado="Alemania";
				}else
					if (aplicacion.getString(R.string.idioma).compareTo("JA")==0){
						resultado="Japon";
					}else
						if (aplicacion.getString(R.string.idioma).compareTo("RO")==0){
							resultado="Rumania";
						}else
							if (aplicacion.getString(R.string.idioma).compareTo("RU")==0){
								resultado="Rusia";
							}else
								if (aplicacion.getString(R.string.idioma).compareTo("ZH")==0){
									resultado="China";
								}else
									if (aplicacion.getString(R.string.idioma).compareTo("PT")==0){
										resultado="Portugal";
									}else
										if (aplicacion.getString(R.string.idioma).compareTo("FR")==0){
											resultado="Francia";
										}else
											if (aplicacion.getString(R.string.idioma).compareTo("ID")==0){
												resultado="Indonesia";
											}else
												if (aplicacion.getString(R.string.idioma).compareTo("IT")==0){
													resultado="Italia";
												}else {
													resultado="Spain";
												}
		return resultado;
	}

	public void llamarMp3(String nombreMp3){
		new Connection_voice().execute(nombreMp3);
	}

	/**
	 * Refills the cached list with 19 entries, titled from the titulo1 to titulo19 preferences and
	 * falling back to string resources. The other constructor values are fixed per entry.
	 */
	public List<TipoDeporte> Damelistadeporte(Context aplicacion)
	{
		//Creamos o vaciamos la lista de deportes
		if (listadeporte!=null){
			listadeporte.clear();
		}else{
			listadeporte = new ArrayList<TipoDeporte>(18);
		}

		// Titles saved in these preferences override the built-in names, so users see their own
		// labels.
		SharedPreferences prefs = aplicacion.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);

		//Creamos la lista
		listadeporte.add(new TipoDeporte(prefs.getString("titulo1", aplicacion.getString(R.string.r_senderismo)), R.drawable.r_senderismo, 5,1000,60,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo2", aplicacion.getString(R.string.r_btt)), R.drawable.r_btt, 10,2000,100,1,5,80,true,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo3", aplicacion.getString(R.string.r_rutasmotociclismo)), R.drawable.r_rutasmotociclismo, 10,2000,500,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo4", aplicacion.getString(R.string.r_coche)), R.drawable.r_coche, 15,3000,500,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo5", aplicacion.getString(R.string.r_alpinismo)), R.drawable.r_alpinismo, 5,1000,100,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo6", aplicacion.getString(R.string.r_caballo)), R.drawable.r_caballo, 15,3000,100,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo7", aplicacion.getString(R.string.r_carreramontana)), R.drawable.r_carreramontana, 10,2000,150,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo8", aplicacion.getString(R.string.r_ciclismo)), R.drawable.r_ciclismo, 10,3000,80,1,5,80,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo9", aplicacion.getString(R.string.r_cicloturismo)), R.drawable.r_cicloturismo, 15,3000,100,1,5,80,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo10", aplicacion.getString(R.string.r_corriendo)), R.drawable.r_corriendo, 10,3000,70,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo11", aplicacion.getString(R.string.r_esquifondo)), R.drawable.r_esquifondo, 15,1000,150,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo12", aplicacion.getString(R.string.r_esquimontana)), R.drawable.r_esquimontana, 15,2000,300,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo13", aplicacion.getString(R.string.r_piraguismo)), R.drawable.r_piraguismo, 15,2000,200,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo14", aplicacion.getString(R.string.r_quad)), R.drawable.r_quad, 10,2000,500,1,5,70,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo15", aplicacion.getString(R.string.r_raquetas)), R.drawable.r_raquetas, 5,1000,80,1,5,50,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo16", aplicacion.getString(R.string.r_rutasapie)), R.drawable.r_rutasapie, 5,1000,60,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo17", aplicacion.getString(R.string.r_todoterreno)), R.drawable.r_todoterreno, 15,2000,500,1,5,100,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo18", aplicacion.getString(R.string.r_vela)), R.drawable.r_vela, 15,2000,300,1,5,60,false,1,false,5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo19", aplicacion.getString(R.string.r_handbike)), R.drawable.r_handbike, 15,2000,100,1,5,80,false,1,false,5,false));

		return listadeporte;
	}

	/**
	 * Builds maxpdi entries: i = 5 gives the name "05.png" and the id of drawable a005, or 0 when
	 * no such drawable exists.
	 */
	public List<TipoPdi> DamelistaPdi(Context aplicacion)
	{
		//Creamos o vaciamos la lista de puntos de interés
		
		if (listaPdi!=null){
			listaPdi.clear();
		}else{
			listaPdi = new ArrayList<TipoPdi>();
		}

		Integer aux;
		String directorio;
		String nombre;

		try {


			//Creamos la lista con los iconos a000, a001, ...
			for (int i=0;i<maxpdi;i++){
				try {
					// Numbers below 10 get a leading zero, so names always have at least two
					// digits.
					if (i<10){
						directorio = "0"+ String.valueOf(i);
					}else{
						directorio = String.valueOf(i);
					}

					nombre="a0" + directorio;
					aux=0;
					try {
						aux = aplicacion.getResources().getIdentifier(nombre, "drawable", aplicacion.getPackageName());
					} catch (Exception e) {
						aux = 0;
					}
					listaPdi.add(new TipoPdi(directorio + ".png", "", aux));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		return listaPdi;
	}

	public void moverficheros(Boolean todos, String pdirectorioentrada, String directoriosalida){
		try {
			File[] files;

			new File(pdirectorioentrada).getAbsolutePath();
			File directory = new File(pdirectorioentrada);
			if(directory.exists()){
				files = directory.listFiles();
				for(int i=0; i<files.length; i++)
				{
					File file = new File(files[i].getAbsoluteFile().toString());
					Boolean ficheroprogramacion = false;
					if (!file.isDirectory() || todos || (todos && file.isDirectory())){
						if (file.isDirectory()){
							// los directorios numerados del 1 al 20 no se mueven
							if (files[i].getName().compareTo("1")==0 || files[i].getName().compareTo("2")==0 || files[i].getName().compareTo("3")==0 ||
									files[i].getName().compareTo("4")==0 || files[i].getName().compareTo("5")==0 || files[i].getName().compareTo("6")==0 ||
									files[i].getName().compareTo("7")==0 || files[i].getName().compareTo("8")==0 || files[i].getName().compareTo("9")==0 ||
									files[i].getName().compareTo("10")==0 || files[i].getName().compareTo("11")==0 || files[i].getName().compareTo("12")==0 ||
									files[i].getName().compareTo("13")==0 || files[i].getName().compareTo("14")==0 || files[i].getName().compareTo("15")==0 ||
									files[i].getName().compareTo("16")==0 || files[i].getName().compareTo("17")==0 || files[i].getName().compareTo("18")==0 ||
									files[i].getName().compareTo("19")==0 || files[i].getName().compareTo("20")==0){
								ficheroprogramacion = true;
							}
						}
						if (!ficheroprogramacion){
							// The name is kept; an entry of the same name already in the target
							// may block the rename.
							file.renameTo(new File(directoriosalida + "/" + files[i].getName()));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites a GPX file from listaCoordenada. An existing file keeps its header and trailing
	 * lines, with name, cmt and desc replaced; a new file gets a fresh header and a free name.
	 * With recortar only the points between the first and second cut marks are written.
	 */
	public boolean guardarficheromodificado(boolean borrargps, String pnombregps, String pdescripcion, String ppuntuacion,
			boolean psinmensajes, String psubcarpetagps, Boolean pnuevofichero, Context aplicacion, ArrayList<Coordenada> listaCoordenada, 
			String pficheroayuda, Boolean recortar){
		Boolean resultado = true;
		String cadAux2 = "";
		String name = pnombregps;
		String desc = pdescripcion;
		String cmt = ppuntuacion;
		String lat ="";
		String lon ="";
		String ele ="";
		String time ="";
		String vel ="";
		ArrayList<String>  listacabecera = new ArrayList<String>(); 
		ArrayList<String>  listatrack = new ArrayList<String>(); 
		Boolean cabecera = false;
		Integer indice = -1;
		String nombreficheroayuda="";

		if (!psinmensajes){
			Toast.makeText(aplicacion, aplicacion.getString(R.string.grabarruta), Toast.LENGTH_LONG).show();
		}

		try {
			// A new file is not read; only its name is used to find a free one.
			if (!pnuevofichero){
				//leemos del fichero de entrada

				FileInputStream fichero_de_documento = new FileInputStream(pficheroayuda);

				InputStreamReader inputStreamReader = new InputStreamReader(fichero_de_documento, "UTF-8");
				BufferedReader in = new BufferedReader(inputStreamReader);

				// si la primera linea ya trae la cabecera completa hasta <trkseg>, se toman de ella
				// los valores que no se hayan indicado
				String linea = in.readLine();
				if (linea != null){
					// A first line holding <trkseg> but lacking this writer's creator text means a
					// single-line file from elsewhere. Its name, cmt and desc are taken from that
					// line and a fresh header is written.
					if (linea.indexOf("EXAMPLE TRACKS LTD")==-1){
						if (linea.indexOf("<trkseg>")!=-1){

							// comentario; a tag the line lacks leaves the value given
							if (linea.indexOf("<cmt>")!=-1 && linea.indexOf("</cmt>")!=-1){
								cadAux2 = linea.substring(linea.indexOf("<cmt>")+5,linea.length());
								cmt = cadAux2.substring(0,cadAux2.indexOf("</cmt>"));
							}
							// A value given by the caller wins over the one read from the file.
							if (ppuntuacion.compareTo("")!=0){
								cmt = ppuntuacion;
							}

							// nombre
							if (linea.indexOf("<name>")!=-1 && linea.indexOf("</name>")!=-1){
								cadAux2 = linea.substring(linea.indexOf("<name>")+6,linea.length());
								name = cadAux2.substring(0,cadAux2.indexOf("</name>"));
							}
							if (pnombregps.compareTo("")!=0){
								name = pnombregps;
							}

							// descripcion
							if (linea.indexOf("<desc>")!=-1 && linea.indexOf("</desc>")!=-1){
								cadAux2 = linea.substring(linea.indexOf("<desc>")+6,linea.length());
								desc = cadAux2.substring(0,cadAux2.indexOf("</desc>"));
							}
							if (pdescripcion.compareTo("")!=0){
								desc = pdescripcion;
							}

							cabecera = true;
						}
					}
				}
				// Otherwise the old file is read line by line: header lines up to the first
				// <trkseg> or <rte> go into listacabecera, and later non-point lines into
				// listatrack.
				if (!cabecera){
					// listacabecera guarda la cabecera hasta el primer <trkseg>/<rte>,
					// listatrack las lineas posteriores que no son puntos
					Boolean entrealtaenteros = false;
					Boolean entrealta = false;
					while (linea != null){
						Boolean repetilinea = false;
						// When any of the three values is given, all three tags are rewritten with
						// their own parameters, which may be empty. A multi-line tag keeps only
						// its opening and closing lines around the new value, and entrealta skips
						// the old lines between.
						if (pnombregps.compareTo("")!=0 || ppuntuacion.compareTo("")!=0 || pdescripcion.compareTo("")!=0){
							// tengo que cambiar los valores de nombre,comentario,descripcion
							if (linea.indexOf("<cmt>")!=-1 && linea.indexOf("</cmt>")!=-1){
								listacabecera.add("<cmt>" + ppuntuacion + "</cmt>");
							}else
								if (linea.indexOf("<cmt>")!=-1 && linea.indexOf("</cmt>")==-1){
									entrealta = true;
									listacabecera.add("<cmt>");
								}else
									if (linea.indexOf("</cmt>")!=-1){
										// no existe <cmt> pero si </cmt>
										entrealta = false;
										listacabecera.add(ppuntuacion);
										listacabecera.add("</cmt>");
									}
									else
										if (linea.indexOf("<desc>")!=-1 && linea.indexOf("</desc>")!=-1){
											listacabecera.add("<desc>" + pdescripcion + "</desc>");
										}else
											if (linea.indexOf("<desc>")!=-1 && linea.indexOf("</desc>")==-1){
												entrealta = true;
												listacabecera.add("<desc>");
											}else
												if (linea.indexOf("</desc>")!=-1){
													// no existe <desc> pero si </desc>
													entrealta = false;
													listacabecera.add(pdescripcion);
													listacabecera.add("</desc>");
												}
												else
													if (linea.indexOf("<name>")!=-1 && linea.indexOf("</name>")!=-1){
														listacabecera.add("<name>" + pnombregps + "</name>");
													}else
														if (linea.indexOf("<name>")!=-1 && linea.indexOf("</name>")==-1){
															entrealta = true;
															listacabecera.add("<name>");
														}else
															if (linea.indexOf("</name>")!=-1){
																// no existe <name> pero si </name>
																entrealta = false;
																listacabecera.add(pnombregps);
																listacabecera.add("</name>");
															}
															else{
																repetilinea = true;
															}
						}else{
							repetilinea = true;
						}

						// The first <trkseg> or <rte> line is still part of the header; everything
						// after it goes to listatrack unless it is point data.
						if (repetilinea && !entrealta){
							if ( linea.indexOf("<trkseg>") == -1 && (linea.indexOf("<rte>") == -1 && !entrealtaenteros)){
								// son metadatos
								listacabecera.add(linea);
							}else{
								if (linea.indexOf("<trkseg>") != -1 || linea.indexOf("<rte>") != -1){
									// cuando empieza el primer track
									listacabecera.add(linea);
									entrealtaenteros = true;
								}else
									if (entrealtaenteros){
										// lineas tras los puntos, sin los datos de los puntos
										if (linea.indexOf("<rtept")==-1 && linea.indexOf("</rtept>")==-1 && linea.indexOf("<trkpt") == -1 && linea.indexOf("<ele>") == -1 && linea.indexOf("<vel>") == -1 && linea.indexOf("<time>") == -1 && linea.indexOf("</trkpt>") == -1 && linea.compareTo("")!=0){
											// Point tags, heights, speeds and times are dropped,
											// since the points are written again from
											// listaCoordenada.
											listatrack.add(linea);
										}
									}
							}
						}

						linea = in.readLine();
					}
				}


				in.close();
			}


			if (!resultado && !pnuevofichero){
				if (!psinmensajes){
					Toast.makeText(aplicacion, aplicacion.getString(R.string.incidenciafichero) + " *** ONLY FILE CREATED BY EXAMPLE TRACKS ***", Toast.LENGTH_LONG).show();
				}
			}else{
				File fichero_documento;
				if (pnuevofichero){
					fichero_documento = new File(pficheroayuda);
					Integer i = 0;
					// quitamos la extension para buscar un nombre que no exista
					nombreficheroayuda = quitarext(fichero_documento.getName());
					// If the given path exists, names base1.gpx, base2.gpx and so on are tried in
					// GPX/<psubcarpetagps> under the main folder, not in the given path's folder.
					while (fichero_documento.exists()){
						i++;
						fichero_documento = new File(DameDirectorioPrincipal(null) + "/GPX/" + psubcarpetagps + "/" + nombreficheroayuda + i + ".gpx");
					}
				}else{
					fichero_documento = new File(pficheroayuda);
				}

				// The old file is deleted first; its lines were already read above.
				if (!pnuevofichero){
					fichero_documento.delete();
				}


				FileOutputStream ficheroaescribir = new FileOutputStream(fichero_documento);
				OutputStreamWriter escritor = new OutputStreamWriter(ficheroaescribir);

				// Without a fresh header the original header lines are written back, ending with
				// the first <trkseg> or <rte>.
				if (!pnuevofichero && !cabecera){
					for (int i=0;i<listacabecera.size();i++){
						escritor.write(listacabecera.get(i).toString() + "\n");
					}	
				}else{
					escritor.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					escritor.write("<gpx\n");
					escritor.write("   version=\"1.0\"\n");
					escritor.write("   creator=\"EXAMPLE TRACKS LTD\"\n");
					escritor.write("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
					escritor.write("xmlns=\"http://www.topografix.com/GPX/1/1\"\n");
					escritor.write("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");
					escritor.write("<trk>\n");
					escritor.write("<name>\n");
					escritor.write(name);
					escritor.write("</name>\n");
					escritor.write("<cmt>\n");
					escritor.write(cmt);
					escritor.write("</cmt>\n");
					escritor.write("<desc>\n");
					escritor.write(desc);
					escritor.write("</desc>\n");
					escritor.write("<trkseg>\n");
				}

				// al recortar solo se graban los puntos entre la primera y la segunda marca de corte
				indice = -1;
				Boolean grabarpunto = true;
				// With recortar, writing starts at the first marked point.
				if (recortar){
					grabarpunto = false;
				}
				for (int i=0;i<listaCoordenada.size();i++){
					lat = listaCoordenada.get(i).getlat().toString();
					lon = listaCoordenada.get(i).getlon().toString();
					ele = listaCoordenada.get(i).getele().toString();
					time = listaCoordenada.get(i).gettime().toString();
					vel = listaCoordenada.get(i).getvel().toString();

					if (recortar){
						// getCortar "1" marks a cut. The first mark starts writing, and the second
						// stops the loop after that point is written, so both marked points are
						// kept; with one mark writing runs to the end.
						if (listaCoordenada.get(i).getCortar().toString().compareTo("1")==0){
							if (indice == -1){
								indice = 0;
								grabarpunto = true;
							}else if (indice == 0){
								indice = 1;
							}
						}
					}
					
					if (grabarpunto){
						escritor.write("<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">\n<ele>" + ele + "</ele>\n<time>" + time + "</time>\n<vel>" + vel + "</vel>\n</trkpt>\n");
					}
					
					if (recortar){
						if (indice == 1){
							break;
						}
					}
					
				}

				// The original trailing lines, such as the closing tags, are written back after
				// the points.
				if (!pnuevofichero && !cabecera){
					for (int i=0;i<listatrack.size();i++){
						escritor.write(listatrack.get(i).toString() + "\n");
					}	
				}else{
					escritor.write("</trkseg>\n");
					escritor.write("</trk>\n");
					escritor.write("</gpx>\n");
				}

				escritor.flush();
				escritor.close();

				if (!psinmensajes){
					Toast.makeText(aplicacion, aplicacion.getString(R.string.fin), Toast.LENGTH_LONG).show();
				}

			}

		} catch (IOException e) {
			resultado = false;
			e.printStackTrace();
		}


		return resultado;
	}

	    /**
	     * Remote base folder that all FTP paths here are built on; piso picks the per-user one.
	     */
	    public static String DameRutaFtp(){
	    	if (piso){
	    		return rutaftp_WorkingDirectoryPiso;
	    	}
	    	else{
	    		return rutaftp_WorkingDirectory;
	    	}
	    }

		/**
		 * Keeps the part of a text tagged with the app's language in brackets. From the tag onward
		 * it cuts at the first other tag, drops the tag when it starts within five characters, and
		 * URL-decodes. For FR, "(ES)Hola(FR)Salut(EN)Hi" gives "Salut". Untagged text is only
		 * decoded.
		 */
		public String DameTextoIdioma(Context context,String TextoLetras){
	    	String ldioma="";
	    	String TextoSalida="";
	    	// The code IN maps to the tag "(ENG)", while EN maps to "(EN)".
	    	if (context.getString(R.string.idioma).compareTo("IT")==0){
	    		ldioma="(IT)";
	    	}
	    	else if (context.getString(R.string.idioma).compareTo("ID")==0){
	    		ldioma="(ID)";
	    	}
	    	else if (context.getString(R.string.idioma).compareTo("PT")==0){
	    		ldioma="(PT)";
	    	}
	    	else if (context.getString(R.string.idioma).compareTo("ZH")==0){
				ldioma="(ZH)";
			}
			else if (context.getString(R.string.idioma).compareTo("RU")==0){
				ldioma="(RU)";
			}
			else if (context.getString(R.string.idioma).compareTo("RO")==0){
				ldioma="(RO)";
			}
			else if (context.getString(R.string.idioma).compareTo("JA")==0){
				ldioma="(JA)";
			}
			else if (context.getString(R.string.idioma).compareTo("DE")==0){
				ldioma="(DE)";
			}
			else if (context.getString(R.string.idioma).compareTo("AR")==0){
				ldioma="(AR)";
			}
	    	else if (context.getString(R.string.idioma).compareTo("EU")==0){
				ldioma="(EU)";
			}
			else if (context.getString(R.string.idioma).compareTo("ES")==0){
				ldioma="(ES)";
			}
			else if (context.getString(R.string.idioma).compareTo("CA")==0){
				ldioma="(CAT)";
			}
			else if (context.getString(R.string.idioma).compareTo("FR")==0){
				ldioma="(FR)";
			}
			else if (context.getString(R.string.idioma).compareTo("IN")==0){
				ldioma="(ENG)";
			}
			else if (context.getString(R.string.idioma).compareTo("EN")==0){
	    		ldioma="(EN)";
	    	}
			
	    	 
	    	 
	    	TextoSalida=TextoLetras;
	    	if (TextoLetras.length()>0){
		    	// Text before the language's tag is dropped first, so the cuts below remove only
		    	// what follows the wanted section.
		    	if (TextoSalida.indexOf(ldioma)!=-1){
		    		TextoSalida= TextoSalida.substring(TextoSalida.indexOf(ldioma), TextoSalida.length());
		    		if (TextoSalida.indexOf("(ES)")!=-1){//Si se esta en idom diferente.
			    		if (ldioma!="(ES)")
			    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(ES)"));
			    		} 
			    		if (TextoSalida.indexOf("(CAT)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(CAT)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(CAT)"));
				    		} 
			    		if (TextoSalida.indexOf("(FR)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(FR)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(FR)"));
				    		} 
			    		if (TextoSalida.indexOf("(ENG)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(ENG)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(ENG)"));
				    		} 
			    		if (TextoSalida.indexOf("(EU)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(EU)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(EU)"));
				    		} 
			    		if (TextoSalida.indexOf("(AR)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(AR)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(AR)"));
				    		} 
			    		if (TextoSalida.indexOf("(DE)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(DE)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(DE)"));
				    		} 
			    		if (TextoSalida.indexOf("(JA)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(JA)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(JA)"));
				    		} 
			    		if (TextoSalida.indexOf("(RO)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(RO)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(RO)"));
				    		} 
			    		if (TextoSalida.indexOf("(RU)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(RU)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(RU)"));
				    		} 
			    		if (TextoSalida.indexOf("(ZH)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(ZH)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(ZH)"));
				    		} 
			    		if (TextoSalida.indexOf("(PT)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(PT)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(PT)"));
				    		} 
			    		if (TextoSalida.indexOf("(ID)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(ID)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(ID)"));
				    		} 
			    		if (TextoSalida.indexOf("(IT)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(IT)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(IT)"));
				    		} 
			    		if (TextoSalida.indexOf("(EN)")!=-1){//Si se esta en idom diferente.
				    		if (ldioma!="(EN)")
				    			TextoSalida=TextoSalida.substring(0,TextoSalida.indexOf("(EN)"));
				    		} 
			    		
		    	}
		    // A tag found within the first five characters is removed together with itself; one
		    // found later stays in the text.
		    if (TextoSalida.indexOf(ldioma)!=-1){
	    		if (TextoSalida.indexOf(ldioma)<5)
	    			TextoSalida= TextoSalida.substring(TextoSalida.indexOf(ldioma)+ldioma.length(), TextoSalida.length());
	    		
	    	}
	    	}
	    	// The text is URL-decoded, so "%20" and "+" both become spaces. A text that is not
	    	// URL-encoded, such as "10%", is kept as it is.
	    	if (TextoSalida.length()>0){
				try {
					TextoSalida=URLDecoder.decode(TextoSalida,"UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

	    	return TextoSalida;
	    }

		/**
		 * Takes the two digit pairs after the first underscore, so "…_1345…" gives "13:45". With
		 * no underscore the whole text is read from its start. An empty input or a part shorter
		 * than four characters gives ":".
		 */
		public String DameHora(String fecha){
	    	String horas="";
	    	String minutosFecha="";
	    	String minutos="";
	    	if(fecha.compareTo("")!=0){
				try{
	    	minutosFecha= fecha.substring(fecha.indexOf("_")+1,fecha.length());
	    	if(minutosFecha.compareTo("")!=0){
	    	// the hours are kept only when the minutes can be read too
	    	String horasFecha= minutosFecha.substring(0, 2);
	    	minutos= minutosFecha.substring(2, 4);
	    	horas= horasFecha;
	    	}
				}catch (Exception e){
					minutos="";
				}
	    	}
	  
	    	return horas+":"+minutos;
	    }

	/**
	 * Rounds to three decimals, a metre when the value is in kilometres; Math.rint sends exact
	 * halves to the even neighbour. 1.23456 gives 1.235.
	 */
	public double Redondear(double numero){
		return  Math.rint(numero*1000)/1000;
		}

	// Adds the midpoint of the segment and recurses on both halves while a half is longer than metros.
	public void AnadirPuntosIntermedios(Integer metros,double vp_lastlatanterior,double vp_lastlonanterior ,ArrayList<Coordenada> Localizaciones_c,double lat,double lon,String ele,String time,String name,
			String cmt,String desc,String vel,String dis,String www) {
		Double ladiferencial=0.00;
		Double ladiferenciaLon=0.00;
		Double totalDiferenical=0.0000000;
		try{
			// Coordinates are cut as text to 10 characters for latitude and 9 for longitude, so
			// 41.123456789 becomes 41.1234567; this truncates and does not round.
			Double vp_lastlatactual=Double.valueOf(maximotamano(String.valueOf(lat), 10));
			Double vp_lastlonactual=Double.valueOf(maximotamano(String.valueOf(lon), 9));
			
			vp_lastlatanterior=Double.valueOf(maximotamano(String.valueOf(vp_lastlatanterior), 10));
			vp_lastlonanterior=Double.valueOf(maximotamano(String.valueOf(vp_lastlonanterior), 9));
			
			double distancia=distance(vp_lastlatactual,vp_lastlonactual,vp_lastlatanterior,vp_lastlonanterior);
			distancia=Redondear(distancia);
			distancia=(distancia*1000);
			// A 180 m segment with metros 50 gives a midpoint, then 90 m halves that each get one,
			// then 45 m quarters that stop, adding three points in all.
			if (distancia>metros){

				
				// The midpoint is the plain average of the two latitudes and of the two
				// longitudes, written as the larger value minus half the difference.
				if (vp_lastlatactual>vp_lastlatanterior){
					ladiferencial=vp_lastlatactual-vp_lastlatanterior;
					totalDiferenical=vp_lastlatactual-ladiferencial/2;

				}
				else{
					ladiferencial=vp_lastlatanterior-vp_lastlatactual;
					totalDiferenical=vp_lastlatanterior-ladiferencial/2;
				}
				
				if (vp_lastlonactual>vp_lastlonanterior){
					ladiferenciaLon=vp_lastlonactual-vp_lastlonanterior;
					ladiferenciaLon=vp_lastlonactual-ladiferenciaLon/2;
				}
				else{
					ladiferenciaLon=vp_lastlonanterior-vp_lastlonactual;
					ladiferenciaLon=vp_lastlonanterior-ladiferenciaLon/2;
				}
				
				String vp_lastlat2=String.valueOf(totalDiferenical);
				
				
				
				vp_lastlat2=maximotamano(String.valueOf(vp_lastlat2), 10);//Lat
				Double vp_lastlat2d=Double.valueOf(vp_lastlat2);

				String vp_lastlon2=maximotamano(String.valueOf(ladiferenciaLon), 9);//Lon
				Double vp_lastlon2d=Double.valueOf(vp_lastlon2);
				
				
				
				AnadirPuntosIntermedios(metros, vp_lastlatanterior, vp_lastlonanterior,
						Localizaciones_c, vp_lastlat2d, vp_lastlon2d,ele,time,name,cmt,desc,vel,dis,www);

				// The midpoint is stored between the two halves, so the list holds the points in
				// order along the segment.
				guardar_trkpt_lat(Localizaciones_c,String.valueOf(vp_lastlat2d),String.valueOf(vp_lastlon2d),ele,time,name,cmt,desc,vel,dis,www);


				AnadirPuntosIntermedios(metros, vp_lastlat2d, vp_lastlon2d,
						Localizaciones_c, vp_lastlatactual, vp_lastlonactual,ele,time,name,cmt,desc,vel,dis,www);
				
			}
		}
		catch (Exception e){
			
		}

	
	
	
	}

	/**
	 * First tamano characters, or the whole text when shorter.
	 */
	public String maximotamano(String numero,int tamano){
		
		
		if (tamano>numero.length()){
			tamano=numero.length();
		}
		
		return numero.substring(0, tamano);
	}

	/**
	 * Subtracts two times of day given as HH:mm:ss or HHmmss, borrowing across seconds, minutes
	 * and hours and wrapping past midnight. 23:50:00 to 00:10:30 gives 00:20:30. Any parse
	 * failure, including empty inputs, returns "-".
	 */
	public String damediferencia(String TimeInicio,String TimeFin){
		int remainingSec	= 0;
		try{
			// HHmmss is first rewritten as HH:mm:ss, so "134501" becomes "13:45:01".
			if (TimeInicio.indexOf(":")==-1){
				String horas=TimeInicio.substring(0, 2)+":";
				String minutos=TimeInicio.substring(2, TimeInicio.length());
				TimeInicio=horas+minutos.substring(0, 2)+":"+minutos.substring(2, minutos.length());	
			}
			if (TimeFin.indexOf(":")==-1){
				String horas=TimeFin.substring(0, 2)+":";
				String minutos=TimeFin.substring(2, TimeFin.length());
				TimeFin=horas+minutos.substring(0, 2)+":"+minutos.substring(2, minutos.length());	
			}
			String[] timeStrArr = TimeInicio.split(":");
			String[] timeFinArr  = TimeFin.split(":");
			String Hours         = "";
			String Mins         = ""; 
			String Secs         = ""; 
			int vpModSeconds = 0  ; 
			remainingSec   =  (Integer.parseInt((timeFinArr[2])) -  Integer.parseInt(timeStrArr[2]));
			if(remainingSec < 0){
			    int secTemp = remainingSec * -1;
			    remainingSec = 60 - secTemp ; 
			    vpModSeconds = 1;
			}
			int vpModMinutes = 1  ; 
			// vpModMinutes starts at 1 and falls to 0 only when no borrow is needed; a borrow
			// takes one hour from the result.
			int remainingMin   =  ((Integer.parseInt((timeFinArr[1])) -  vpModSeconds ) -  Integer.parseInt(timeStrArr[1]));
			if(remainingMin < 0){
			    int minTemp = remainingMin * -1;
			    remainingMin = 60 -  minTemp ; 
			}
			else{
				vpModMinutes = 0;	
			}
			int remainingHours   =  ((Integer.parseInt(timeFinArr[0]) -  vpModMinutes ) -  Integer.parseInt(timeStrArr[0]));
			if(remainingHours < 0){
			    int hourTemp = remainingHours * -1;
			    remainingHours = 24 - hourTemp ; 
			}
			Hours = remainingHours < 10 ? "0"+String.valueOf(remainingHours)+":" : String.valueOf(remainingHours)+":";
			Mins = remainingMin < 10 ?  Hours+"0"+String.valueOf(remainingMin)+":" : Hours+String.valueOf(remainingMin)+":"; 
			Secs   = remainingSec < 10 ?   Mins+"0"+String.valueOf(remainingSec) : Mins+String.valueOf(remainingSec) ;
		return Secs;
		
		}catch (Exception e) {
		return "-";
		}
	}

	/**
	 * Starts a DescargarMp3 task; fichero is the remote name and carpeta the full local path.
	 */
	public void DesMp3(String fichero,String carpeta){
		  
		   new DescargarMp3().execute(fichero,carpeta);
	   }

	/**
	 * Creates and logs in the shared client only while it is null, then moves to RUTAS2/VOICE/
	 * under the remote base. Network errors are printed and leave the created client in place.
	 */
	private void Verificar_ftpClient2(){
			if (ftpClient2==null){
	    		try{
    			ftpClient2 = new FTPClient();
    			ftpClient2.setControlEncoding( "UTF-8");
    			if (piso){
	    			ftpClient2.connect(InetAddress.getByName(dirftp),puerto);
	    		}
	    		else {
	    			ftpClient2.connect(InetAddress.getByName(dirftp));
	    		}
    			ftpClient2.login(usuario,password);			
    			ftpClient2.setControlKeepAliveTimeout(500);
    			// The icon tasks build their remote paths on the working directory set here.
    			ftpClient2.changeWorkingDirectory(DameRutaFtp()+"RUTAS2/VOICE/");
	    		}
	    		catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	}

	/**
	 * The task connects and lists the server itself, so this call needs no prior connection.
	 */
	public void GetPdi(){
		 new Connection_GetPdi().execute();
	 }

	/**
	 * Computes ascent and descent in whole metres into the vpValorGeneral fields, skipping heights
	 * that are empty or 0. An empty list starts from a height of 0. A first point without height
	 * also sets the start height to 0, so the first real height then counts fully as ascent.
	 */
	public void desnivelFicheroCargado(ArrayList<Coordenada> Localizaciones_c,Boolean lbvShowDespenti) {
	    	
	    	double totalAltdpMax=0.0000000;
	    	double totalAltdp=0.0000000;
			double totalAltdn=0.0000000;
			double vp_Ele=0.0000000;
			double Altit=0.0000000;
			Double elemaxima = 0.0;
			String lsele="";
			if (Localizaciones_c.size()>0){
				lsele=Localizaciones_c.get(0).getele();
			}
			else{
				lsele="0";
			}
			
	    	if (lsele.compareTo("")==0){
	    		lsele="0";
	    	}
	    	elemaxima = Double.valueOf(lsele);
	    	Altit=Double.valueOf(lsele);
	    	double elereferencia=Double.valueOf(lsele);
			
			// Ascent in the second mode is the sum of each rise to a new maximum: 800, 900, 850,
			// 950 gives 100 + 50 = 150.
			for(int i=1;i<Localizaciones_c.size();i++){
				String lsele2=Localizaciones_c.get(i).getele();
				if (lsele2.compareTo("")==0){
		    		lsele2="0";
		    	}
	    	vp_Ele =Double.valueOf(lsele2);
	    	// a point with no height is skipped, as in Db_route
	    	if (vp_Ele==0) continue;
	    	// ascent counted each time a new maximum is reached
	    	if (vp_Ele>elemaxima){
	    		totalAltdpMax=totalAltdpMax+(int)(vp_Ele-elemaxima);
	    		elereferencia=vp_Ele;
	    		elemaxima=elereferencia;
	    	}
	    	
	    	// only changes of more than 15 m against the last counted point are added
	    	if (vp_Ele>Altit+15 || vp_Ele<Altit-15){
				// In the default mode a change counts only when it differs by more than 15 m from
				// the last counted height: 800, 810, 820 adds nothing for 810 and 20 for 820.
				if (vp_Ele>Altit) totalAltdp=totalAltdp+(int)(vp_Ele-Altit); else totalAltdn=totalAltdn+(int)(Altit-vp_Ele);
				Altit=vp_Ele;	
			}
			}

		// Descent is measured from the highest point reached (elereferencia). It adds each new low
		// below the last one, scanning again from the first point.
		if (lbvShowDespenti){
			double totalAltdn2=0;
			for(int i=0;i<Localizaciones_c.size();i++){
				String lsele2=Localizaciones_c.get(i).getele();
				if (lsele2.compareTo("")==0){
		    		lsele2="0";
		    	}
			
				if (lsele2.compareTo("")==0){
		    		lsele2="0";
		    	}
				vp_Ele=Double.valueOf(lsele2);
				if (vp_Ele==0) continue;
				// With 800, 900, 850, 870, 820 the reference starts at the maximum 900. The first
				// point adds 100 and lowers it to 800, and no later point goes below it, so
				// descent is 100.
				if (vp_Ele<elereferencia){
		    		totalAltdn2=totalAltdn2+(int)(elereferencia-vp_Ele);
		    		elereferencia=vp_Ele;
				}
				
			}
			vpValorGeneral_totalAltdp= (int)totalAltdpMax;
			vpValorGeneral_totalAltdn= (int)totalAltdn2;
		}
		else{
			vpValorGeneral_totalAltdp= (int)totalAltdp;
			vpValorGeneral_totalAltdn= (int)totalAltdn;
		}

	    }

	 /**
	  * Up to three decimals with no grouping, in the default locale.
	  */
	 public String Dame_Desnivel_infoRuta(double distance){
		 return new DecimalFormat("###.###").format(distance);
	 }

	/**
	 * Closes an FTP task's control connection, if it is open.
	 */
	private static void cerrarFtp(FTPClient cliente) {
		try {
			if (cliente!=null && cliente.isConnected())
				cliente.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the icon list on each call, then returns the name for a number within it: "7" gives
	 * "07.png". A number that is not numeric, negative or too large gives "".
	 */
	public String DameRutaPdi(String icono,Context context){
		Integer lvline=-1;
		try{
			DamelistaPdi(context);	
			Integer lvIcono=Integer.valueOf(icono);
			
			if (lvIcono<listaPdi.size() && listaPdi.size()!=0){
				lvline=lvIcono;
			}
		}
		catch (Exception e){
		
			
		}
		if (lvline>=0){
			return listaPdi.get(lvline).getNombre().toString();
		}
		else
			return "";
	}

	/**
	 * Same lookup as DameRutaPdi but returns the drawable id, or 0 when the number is out of
	 * range.
	 */
	public Integer DameTipoPdi(String icono,Context context){
		Integer lvline=-1;
		try{
			DamelistaPdi(context);	
			Integer lvIcono=Integer.valueOf(icono);
			
			if (lvIcono<listaPdi.size() && listaPdi.size()!=0){
				lvline=lvIcono;
			}
		}
		catch (Exception e){
		
			
		}
		if (lvline>=0){
			return listaPdi.get(lvline).getIcono();
		}
		return 0;
	}

	/**
	 * Starts the icon download chain: listing first, then one download after another.
	 */
	public void ftppdi(){
		new conectar_ftp_pdi().execute();
	}

	    /**
	     * Builds a WHERE clause for a box in DETREALIZADAS, using metros*0.00001 as the offset in
	     * degrees on both axes. Any failure returns "".
	     */
	    public String damefiltrocerca(double metros,Double latitud,Double longitud){
	    	String LongitudMax="";
			String LongitudMin="";
			String LatitudMax="";
			String LatitudMin="";
			String filtro="";
			
	    	double ConvertirMetros=metros * 0.00001;
	    	float Convertir=(float)ConvertirMetros;
	    	try{
	    		// Decimals follow the offset's float text: for 100 m, "0.001" has five characters,
	    		// giving the pattern "#.000".
	    		Integer numecerosdecimales=String.valueOf(Convertir).length();
	    		numecerosdecimales=numecerosdecimales-2;

	    		String Formato="#.";
	    		for (int i = 0; i < numecerosdecimales; i++) {
	    			Formato=Formato+"0";
				}
	    		
		          DecimalFormat formatLatitud = new DecimalFormat(Formato);        
		         DecimalFormat formatLatitud2 = new DecimalFormat(Formato); 
		          
		          // The centre is formatted to those decimals and any decimal comma is turned into
		          // a point for SQL.
		          String Latitud1=formatLatitud.format(latitud);
		          String longitud1=formatLatitud.format(longitud);
		          Latitud1=reemplazar(Latitud1, ",", ".");
		          longitud1=reemplazar(longitud1, ",", ".");
		          
		           // Bounds are cut as text to the centre's length; the maximum also gets 0.000001
		           // added before the cut.
		           LatitudMin = String.valueOf(Double.valueOf(Latitud1) - Double.valueOf(Convertir)).substring(0, String.valueOf(Latitud1).length());
		           LatitudMax = String.valueOf(Double.valueOf(Latitud1)+ Double.valueOf(Convertir)+0.000001).substring(0, String.valueOf(Latitud1).length());
		           LongitudMin=String.valueOf(Double.valueOf(longitud1)- Double.valueOf(Convertir)).substring(0, String.valueOf(longitud1).length());
		           LongitudMax = String.valueOf(Double.valueOf(longitud1) + Double.valueOf(Convertir)+0.000001).substring(0, String.valueOf(longitud1).length());
		           
		           	// A digit 1 is appended to each bound, so for 100 m and latitude 41.12345 the
		           	// bounds become 41.1221 and 41.1241.
		           	filtro="((DETREALIZADAS.latitud >= "+reemplazar(formatLatitud2.format(Double.valueOf(LatitudMin)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.latitud <= "+reemplazar(formatLatitud2.format(Double.valueOf(LatitudMax)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.longitud >= "+reemplazar(formatLatitud2.format(Double.valueOf(LongitudMin)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.longitud <= "+reemplazar(formatLatitud2.format(Double.valueOf(LongitudMax)),",",".")+"1))";

		      
	    	}
	    	catch(Exception e){   		
	    		
	    	}
	    	
	    	return filtro;
	    }

	/**
	 * True when at least one DETREALIZADAS row lies in the box from damefiltrocerca. A failed
	 * query, including one with an empty filter, is logged and also returns true.
	 */
	public boolean hayrutacercana(Db_route db_Db_route,double metros,Double latitud,Double longitud){
		Boolean hayrutacercana=true;
		Cursor UltimaRuta;
		try{
		
			UltimaRuta = db_Db_route.Select("Select * from DETREALIZADAS where "+damefiltrocerca(metros, latitud, longitud));
			UltimaRuta.moveToFirst();
	    	if (UltimaRuta.isAfterLast()){
	    		hayrutacercana=false;
	    	}
		}
		catch (Exception e){
			db_Db_route.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"hayrutacercana", e.toString());
		}	
		return hayrutacercana;
	}

	/**
	 * Byte copy in 1 KB blocks that overwrites dst. It returns false when src is missing or an
	 * IOException occurs.
	 */
	public boolean copyFile(String src,String dst){
		boolean copiado=false;
		 File pasoB = new File(src);
		 File pasoC = new File(dst);
		 
		 if (pasoB.exists()){
		    		 
		    	 InputStream in;
				try {
					in = new FileInputStream(pasoB);
					
			    	 OutputStream out = new FileOutputStream(pasoC);
         		    		    	 
			         // Transfer bytes from in to out
			         byte[] buf = new byte[1024];
			         int len;
			         // read returns -1 at the end of the stream, which ends the loop.
			         while ((len = in .read(buf)) > 0) {
			        	  out.write(buf, 0, len);
			         }
			         in .close();
			         out.close();
			         copiado=true;

				} catch (IOException e) {
					e.printStackTrace();
					copiado=false;
				}
		    	 
		    	 
		     }
		 return copiado;
	}

	/**
	 * Appends as many spaces as the text's length minus two: "abcd" gives "abcd  ", and texts of
	 * two characters or fewer come back unchanged.
	 */
	public String dametamano(String texto,Integer tamano){
		Integer numespacios=String.valueOf(texto).length()-2;
		String espacios="";
		for (int i = 0; i < numespacios; i++) {
			espacios=espacios+" ";
		}
		return texto+espacios;
	}

	/**
	 * Column 1 of every row of query GetSql(15), each followed by a comma, the last one included;
	 * an empty result gives "".
	 */
	public String DamelistaDirecciones(Db_route db_Db_route){
		Cursor qDirecciones = db_Db_route.Select(db_Db_route.GetSql(15));
		qDirecciones.moveToFirst();
		String direcciones="";
		if (!qDirecciones.isAfterLast()){
			qDirecciones.moveToFirst();
			while (!qDirecciones.isAfterLast()){
				direcciones=direcciones+qDirecciones.getString(1)+",";
				qDirecciones.moveToNext();
			}
		}
		return direcciones;
	}

	    /**
	     * Adds to goldenRodPolyline a PolylineOptions through every point of LocalizacionesAr, in
	     * the given colour; drawing it is left to the caller. The Color parameter shadows the
	     * android Color class inside this method.
	     */
	    public void CargarSoloRuta(Db_route db_Db_route,ArrayList<Coordenada> LocalizacionesAr,
	    		GoogleMap MapaCompleto,List<PolylineOptions> goldenRodPolyline,Integer Color){
	        try {
	        	List<LatLng> trackPoints = new ArrayList<LatLng>();
	        	trackPoints.clear();
				double vp_lastlatactual = 0.0;
				double vp_lastlonactual = 0.0;
				double vp_lastlatanterior = 0.0;
				double vp_lastlonanterior = 0.0;
				
				for(int i=0;i<LocalizacionesAr.size();i++){
					String l_lat = LocalizacionesAr.get(i).getlat().toString(); 
					String l_lon = LocalizacionesAr.get(i).getlon().toString();
				
					// The first point is found by vp_lastlatactual still being 0.0; each branch
					// adds its point, so the line keeps every point in order.
					if (vp_lastlatactual == 0.0){
						vp_lastlatactual = Double.parseDouble(l_lat);
						vp_lastlonactual = Double.parseDouble(l_lon);
						trackPoints.add(new LatLng(vp_lastlatactual, vp_lastlonactual));
					}else{
						if (vp_lastlatanterior != 0.0){
							vp_lastlatactual = vp_lastlatanterior;
							vp_lastlonactual = vp_lastlonanterior;
							
						}
						vp_lastlatanterior = Double.parseDouble(l_lat);
						vp_lastlonanterior = Double.parseDouble(l_lon);
						// cada vuelta añade su punto
						trackPoints.add(new LatLng(vp_lastlatanterior, vp_lastlonanterior));
					}
				}
			
				PolylineOptions line = new PolylineOptions().addAll(trackPoints);
				line.color(Color);
				goldenRodPolyline.add(line);
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
			}
	    }

	    /**
	     * True when MUNICIPIO holds at least one row with a non-empty title; a query error gives
	     * false.
	     */
	    public static boolean existemunicipio(Db_route db_Db_route){
	    	try {
	    		Cursor qpinInicio2 = db_Db_route.Select("Select LATITUD,LONGITUD from MUNICIPIO where TITULO <>''");
	    		qpinInicio2.moveToFirst();
	    		if (!qpinInicio2.isAfterLast()) {
	    			return true;
	    		}
	    	} catch (Exception e) {
	    	}
	        return false;	
	    }

	    /**
	     * Draws only while Vermunicipio is set. damerutamuni always returns a list, so the result
	     * is then true unless an exception escapes.
	     */
	    public static boolean Cargar_Municipio(GoogleMap MapaCompleto,Db_route db_Db_route){
	    	try{
		        if (Vermunicipio){
		        	// The name passed here is not used as a filter: damerutamuni draws one line
		        	// for every distinct title in MUNICIPIO.
		        	ArrayList<LatLng> polilineas=damerutamuni(db_Db_route,"MANRESA",MapaCompleto);
					if (polilineas!=null){
			        	return true;	
					}
		        }
	    	}
	    	catch (Exception e){
	    		e.printStackTrace();
	    	}
	    	
	    	
	    	
	    	return false;
	    }

		/**
		 * Turns "H:M:S" into decimal hours: "1:30:36" gives 1 + 30/60 + 36/3600 = 1.51. The text
		 * needs two colons, otherwise substring throws to the caller.
		 */
		public double Dame_especialhora(String Cadenas) {
			String lvHoraSegundos=Cadenas.substring(0, Cadenas.indexOf(":"));
			Cadenas=Cadenas.substring(Cadenas.indexOf(":")+1,Cadenas.length());
			String lvMinutosSeg=Cadenas.substring(0, Cadenas.indexOf(":"));
			Cadenas=Cadenas.substring(Cadenas.indexOf(":")+1,Cadenas.length());
			String lvSegundos=Cadenas;
			double vide_tiempo=0.0;
			
			vide_tiempo=Double.valueOf(lvHoraSegundos);
			if (lvMinutosSeg.compareTo("0")!=0 && lvMinutosSeg.compareTo("00")!=0){
				double lvMin=Double.valueOf(lvMinutosSeg)/60;
				vide_tiempo=vide_tiempo+lvMin;
			}
			
			if (lvSegundos.compareTo("0")!=0 && lvSegundos.compareTo("00")!=0){
				double lvMin=Double.valueOf(lvSegundos)/60/60;
				vide_tiempo=vide_tiempo+lvMin;
			}
			return vide_tiempo;
		}

		/**
		 * Draws one 2-pixel polyline per distinct TITULO in MUNICIPIO, joining that title's points
		 * in query order. The returned list holds only the last title's points; a database error
		 * is swallowed and the points gathered so far are returned.
		 */
		public static ArrayList<LatLng> damerutamuni(Db_route db_route2, String ruta, GoogleMap mapa){
			ArrayList<LatLng> miRuta = new ArrayList<LatLng>();
			miRuta.clear();
			ArrayList<String> titulos = new ArrayList<String>();		
			try{
				titulos.clear();
				String consultas = "Select distinct titulo from MUNICIPIO GROUP BY TITULO";
				
				Cursor cur = db_route2.Select(consultas);
				cur.moveToFirst();
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					titulos.add(cur.getString(0));
					cur.moveToNext();
				}
				// miRuta is emptied for each title, so each polyline holds only its own points.
				for(int x = 0; x < titulos.size();x++){
				String titu = titulos.get(x).toString();
				miRuta.clear();
				
				// Las comillas simples se duplican para no romper la consulta
				consultas = "Select LATITUD,LONGITUD from MUNICIPIO" 
						+ " where TITULO = '" + titu.replace("'", "''") + "'";
				// The quote doubling above lets titles with apostrophes be queried.
				cur = db_route2.Select(consultas);
				cur.moveToFirst();
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					double latitud = cur.getDouble(0);
					double longitud = cur.getDouble(1);				
					miRuta.add(new LatLng(latitud, longitud));
					cur.moveToNext();
					}
				PolylineOptions polylineOptions = new PolylineOptions()
						.addAll(miRuta);
				polylineOptions.color(Color.parseColor("#7D3C98"));
				polylineOptions.width(2);
				mapa.addPolyline(polylineOptions);
				}
				
			}catch(Exception ex){
			}
				return miRuta;
		}

		/**
		 * Returns the btt-route folder inside the app's external files folder, using contextogene
		 * when context is null. getExternalFilesDir can return null when shared storage is not
		 * available, and this then throws.
		 */
		public static String DameDirectorioPrincipal(Context context) {
			// Generamos el directorio
			String texto = "";
			// Para obtener el directorio de ficheros privados de la app
			if (context!=null){
				texto = context.getExternalFilesDir(null).getAbsolutePath();
				texto = texto + "/btt-route";
			}else{
				texto = contextogene.getExternalFilesDir(null).getAbsolutePath();
				texto = texto + "/btt-route";
			}
			return texto;

		}

		/**
		 * Lists the remote iconos folder in the background. On the UI thread it records the count
		 * and starts the first Connection_ftp_pdi with fiche[0]. An empty or failed listing sets
		 * totalimgpdi to 0 and starts nothing.
		 */
		private class conectar_ftp_pdi extends AsyncTask<String, Float, Integer> {
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
							try {
							 // The listing path is relative to the working directory
							 // Verificar_ftpClient2 set.
							 Verificar_ftpClient2();
							 fiche = ftpClient2.listFiles(ftpClient2.printWorkingDirectory()+"/iconos/");
							} catch (IOException e) {
								e.printStackTrace();
							}
				}else{
						Utilidades.totalimgpdi =0;
						
				}
						return null;
					}
			
			@Override
			protected void onPostExecute(Integer bytes) {
				try{
					Utilidades.totalimgpdi = fiche.length;
					indiceicono = 0;
					Connection_ftp_pdi f2 = new Connection_ftp_pdi();
					// Only the first download is started here; each download starts the next one.
					f2
						.execute(DameDirectorioPrincipal(null) + "/IMGPDI/",fiche[indiceicono].getName().toString());
				}catch(Exception ex){
					Utilidades.totalimgpdi =0;
				}
			}
		}

		/**
		 * Downloads one icon into params[0]+params[1] unless it exists, then in onPostExecute
		 * moves indiceicono on and starts the next task. Icons thus download one after another.
		 */
		private class Connection_ftp_pdi extends AsyncTask<String, Float, Integer> {
			File ficheroexiste;
			String nomfit="";
			Boolean borrar=false;
			
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){						
						try{
							// The local folder is created before the file is opened.
							prepareDirectory(params[0]);
							nomfit =  params[0] +  params[1];
							// Names whose resolved path is not inside the target folder, such as
							// one holding "../", are skipped; the chain still goes on in
							// onPostExecute.
							if (!estaEnDirectorio(params[0], nomfit)){
								return null;
							}
							// An existing icon is not fetched again, so a rerun downloads only
							// missing ones.
							ficheroexiste = new File(nomfit);
							if(!ficheroexiste.exists()){
								Verificar_ftpClient2();
								OutputStream output = null;
								try {
									output = new BufferedOutputStream(new FileOutputStream(nomfit));
									try{
									ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
									ftpClient2.retrieveFile(ftpClient2.printWorkingDirectory()+"/iconos/" + params[1], output);
									}catch(Exception ex3){
										borrar=true;
										ex3.printStackTrace();
									}
								} catch (Exception ex2) {
									borrar=true;
									ex2.printStackTrace();
								} finally {
									if (output != null) {
										try {
											output.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							try{
					            File file = new File(nomfit);
					            // A failed or empty download is deleted, so a later run tries it
					            // again instead of keeping an empty file.
					            if((borrar) || (file.length() == 0)){
					            	file.delete();
					            }
				        	}catch(Exception ex){
				        		ex.printStackTrace();
				        	}
						}catch(Exception ex){
							
						}
				}else{
					totalimgpdi=0;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer bytes) {
				// The progress count rises by one per task, skipped and failed ones included, but
				// not past the total.
				if (totalimgpdiOK1 < totalimgpdi){
					totalimgpdiOK1 = totalimgpdiOK1+1;
				}
				indiceicono=indiceicono+1;
				try{
					// The chain ends after the last entry of fiche.
					if (indiceicono < fiche.length){
						try{
							if (Conte!=null){
								Toast.makeText(Conte, Conte.getString(R.string.instalando) + "  ( " + String.valueOf(totalimgpdiOK1)+ ".." + String.valueOf(totalimgpdi) + " )",Toast.LENGTH_SHORT).show();
							}
						}catch(Exception ex3){}
						Connection_ftp_pdi f = new Connection_ftp_pdi();
						f
							.execute(DameDirectorioPrincipal(null) + "/IMGPDI/",fiche[indiceicono].getName().toString());
					}
				}catch(Exception ex){
					totalimgpdi = 0;
				}
			}
		}

		/**
		 * Like Connection_ftp_pdi but reads from IMGPDI and starts nothing afterwards. It uses
		 * ftpClient2 without connecting, relying on Connection_GetPdi having done so.
		 */
		private class Connection_ftpPdi extends AsyncTask<String, Float, Integer> {
			File ficheroexiste ;
			String fitinf="",nomfit="";

			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
							prepareDirectory(params[0]);
							nomfit =  params[0] +  params[1];
							// The same folder check as for icons, so names that leave the target
							// folder are skipped.
							if (!estaEnDirectorio(params[0], nomfit)){
								return null;
							}
							ficheroexiste = new File(nomfit);
							if(!ficheroexiste.exists()){
								OutputStream output = null;
								try {
									output = new BufferedOutputStream(new FileOutputStream(nomfit));
									try{
										ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
										ftpClient2.retrieveFile(ftpClient2.printWorkingDirectory()+"/IMGPDI/" + params[1], output);
									}catch(Exception ex3){
										File file = new File(nomfit);
										file.delete();
										ex3.printStackTrace();
									}
								} catch (Exception ex2) {
									File file = new File(nomfit);
									file.delete();
									ex2.printStackTrace();
								} finally {
									if (output != null) {
										try {
											output.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								// una descarga fallida deja el fichero vacio, que luego contaria como ya bajado
								if (new File(nomfit).length()==0) new File(nomfit).delete();
							}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer bytes) {
			}
		}

		/**
		 * Connects, lists the remote IMGPDI folder and starts one Connection_ftpPdi per entry, all
		 * using the shared ftpClient2.
		 */
		public class Connection_GetPdi extends AsyncTask<String, Float, Integer> {
			FTPFile[] dirIMGPDI;
			/**
			 * Evaluated when the task is created, so contextogene must already be set.
			 */
			String ruta = DameDirectorioPrincipal(null);
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
					Verificar_ftpClient2();
						try {
							ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
							dirIMGPDI = ftpClient2.listFiles(ftpClient2.printWorkingDirectory()+"/IMGPDI/");
							// An empty listing starts nothing.
							if (dirIMGPDI.length>0){
								for(int f2=0;f2<dirIMGPDI.length;f2++){
									Connection_ftpPdi fdd = new Connection_ftpPdi();
									fdd.execute(ruta + "/IMGPDI/",dirIMGPDI[f2].getName().toString(),"0","","","");							
								}
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes) {
			}
			
		}

		/**
		 * Mails params[0] with the current time through the sender built from ParametrosMail; an
		 * error text from the sender or an exception message ends up in the field error.
		 */
		public class EnviarMailFallo extends AsyncTask<String, Float, Integer> {
			public String error ="";
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
					// The sender is built from the ParametrosMail account settings.
					GmailSender sender = new GmailSender(ParametrosMail.cuenta,ParametrosMail.password);
					 try {
				         
						 String fecha = DameFechaHoraActual("dd/MM/yyyy HH:mm:ss");
						 String cuerpo = ParametrosMail.cuerpo + " : " + params[0] + "\n\n\n\n" + fecha;
						 
						 sender.sendMail(ParametrosMail.asunto,cuerpo,ParametrosMail.cuenta,ParametrosMail.mail);
						 error = sender.error;
				        } catch (Exception e){   
				        	error=e.getMessage();
				        } 
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes) {

			}
			
		}

		/**
		 * Downloads params[0] from the remote working directory after login into the local path
		 * params[1], skipped when that file exists. An empty result is deleted and the connection
		 * is closed in every case.
		 */
		public class DescargarMp3 extends AsyncTask<String, Float, Integer> {
			
			@Override
			protected Integer doInBackground(String... params) {
				
				if (isCancelled()==false){
					String local = params[1];
					String fichero = params[0];
					if(ExisteFichero(local)==false){
						try{
							Boolean existe = false;
							FTPClient  ftpclien = null;
							OutputStream output = null;
							try {
							    ftpclien = new FTPClient(); 

							    ftpclien.setControlEncoding("UTF-8"); 
							    if (piso==true){
							        ftpclien.connect(InetAddress.getByName(dirftp),puerto);
							    }else{
							    	ftpclien.connect(InetAddress.getByName(dirftp));
							    }
							    ftpclien.login(usuario, password);
							    ftpclien.setControlKeepAliveTimeout(500);
							    // A reply that is not a positive completion leads to passive mode
							    // and a second login with password2.
							    int reply = ftpclien.getReplyCode(); 
						        if(FTPReply.isPositiveCompletion(reply)) {
						        }else{
						        	 ftpclien.enterLocalPassiveMode();
						        	 ftpclien.login(usuario, password2); 
								     ftpclien.setControlKeepAliveTimeout(500);
						        }

						        ftpclien.changeWorkingDirectory(ftpclien.printWorkingDirectory());
								try {
									output = new BufferedOutputStream(new FileOutputStream(local));
									    try{
										        
										        ftpclien.setControlEncoding("UTF-8");
										        ftpclien.setFileType(FTP.BINARY_FILE_TYPE);
											    // The remote path is the working directory, a slash
											    // and the name.
											    existe = ftpclien.retrieveFile(ftpclien.printWorkingDirectory() + "/" + fichero, output);
									    }catch(Exception ex3){
									    	ex3.printStackTrace();
									    }
								} catch (Exception ex2) {
									ex2.printStackTrace();
								} finally {
									if (output != null) {
										try {
											output.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								// una descarga fallida deja el fichero vacio, que luego contaria como ya bajado
								if (new File(local).length()==0) new File(local).delete();
							} catch (SocketException ex) {
								// These messages go into the enclosing class's error field, the
								// one the readers also fill.
								error = ex.getMessage();
								ex.printStackTrace();
							} catch (UnknownHostException ex) {
								error = ex.getMessage();
					            ex.printStackTrace();
					    	} catch (IOException ex) {
					    		error = ex.getMessage();
					            ex.printStackTrace();
							} finally {
								// la conexion de control se cierra en todos los casos
								cerrarFtp(ftpclien);
							}
						}catch(Exception exx){
							System.out.println(exx.getMessage());
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes) {

			}
			
		}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The added separator keeps
	 * "/a/b" from counting "/a/bc/x" as inside, and the folder itself is not inside itself.
	 */
	private static boolean estaEnDirectorio(String base, String fichero) {
		try {
			String dir = new File(base).getCanonicalPath();
			String destino = new File(fichero).getCanonicalPath();
			return destino.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Static, so it reaches only the static fields. Downloads the municipality file into MUNI
	 * under the main folder when it is missing, logging in as DescargarMp3 does.
	 */
	public static class Connection_muni extends AsyncTask<String, Float, Integer> {
		String error1="";
		@Override
		protected Integer doInBackground(String... params) {
			
			if (isCancelled()==false){
							// The existence check makes this a one-time download; an empty result
							// is deleted below so the next run tries again.
							String fitinf = DameDirectorioPrincipal(null)+"/MUNI/manresa.mu";
							if(!ExisteFichero(fitinf)){
								
							FTPClient ftpClient = null;

							         try {
							            ftpClient = new FTPClient();
							            if (piso==true){
									        ftpClient.connect(InetAddress.getByName(dirftp),puerto);
									    }else{
									    	ftpClient.connect(InetAddress.getByName(dirftp));
									    }
							            ftpClient.login(usuario,password);
							            ftpClient.setControlKeepAliveTimeout(500);
							            int reply = ftpClient.getReplyCode();
							           if(FTPReply.isPositiveCompletion(reply)) {
								           }else{
								        	 ftpClient.enterLocalPassiveMode();
								        	 ftpClient.login(usuario, password2); 
										     ftpClient.setControlKeepAliveTimeout(500);
								           }

							            ftpClient.changeWorkingDirectory(DameRutaFtp() +"RUTAS2/MUNI/");
										Boolean existe = false;
										String nomfit = "";
										OutputStream output = null;
											
											// With piso the remote name carries the full remote
											// folder; otherwise the plain name is used after the
											// change of folder.
											if (piso==true){
												nomfit = DameRutaFtp() +"RUTAS2/MUNI/";						 				
											}
											try {
											    output = new BufferedOutputStream(new FileOutputStream(fitinf));
											    
											    try{
												        
												        ftpClient.setControlEncoding("UTF-8");
												        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
												        ftpClient.enterLocalPassiveMode();
													    // When the first name is not found, a second try
													    // puts a slash in front of the name.
													    existe = ftpClient.retrieveFile(nomfit + "manresa.mu", output);
													    if(!existe){
													    	existe = ftpClient.retrieveFile(nomfit + "/" + "manresa.mu", output);
													    }
													    
											    }catch(Exception ex3){
											    	ex3.printStackTrace();
											    }
											} catch (Exception ex2) {
												ex2.printStackTrace();
											} finally {
												if (output != null) {
													try {
														output.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}
											// una descarga fallida deja el fichero vacio, que luego contaria como ya bajado
											if (new File(fitinf).length()==0) new File(fitinf).delete();
											
											} catch (SocketException ex) {
												error1 = ex.getMessage();
												ex.printStackTrace();
											} catch (UnknownHostException ex) {
												error1 = ex.getMessage();
									            ex.printStackTrace();
									    	} catch (IOException ex) {
									    		error1 = ex.getMessage();
									            ex.printStackTrace();
								} finally {
									// la conexion de control se cierra en todos los casos
									cerrarFtp(ftpClient);
								}
									}
				}
			return null;
		}
		@Override
		protected void onPostExecute(Integer bytes) { 
			
		}
	}

	//CLASE PARA DESCARGAR LOS FICHEROS DE VOZ (IZQ Y DER) SI NO EXISTEN
		public class Connection_voice extends AsyncTask<String, Float, Integer> {
String error1="";

@Override
protected Integer doInBackground(String... parametros) {
	// Fetches izq.mp3 and der.mp3 into VOICE under the main folder, each only when missing, from
	// the remote VOICE/<parametros[0]>/ folder.
	if (!isCancelled()){ 
		
		String rutaizq = DameDirectorioPrincipal(null)+"/VOICE/"+"izq.mp3";
		String rutader = DameDirectorioPrincipal(null)+"/VOICE/"+"der.mp3";
		String rutastring = parametros[0];

	     FTPClient ftpClient = null;
	     Boolean existe=false;
	     try {
	         ftpClient = new FTPClient();
	         
	         if (piso)
	        	 ftpClient.connect( InetAddress.getByName(dirftp),puerto);
	         else
	        	 ftpClient.connect( InetAddress.getByName(dirftp));
	         
			ftpClient.login(usuario, password);
			ftpClient.setControlKeepAliveTimeout(500);
		    int respuesta=ftpClient.getReplyCode();
		    if (!FTPReply.isPositiveCompletion(respuesta))
		    {
		    	ftpClient.enterLocalPassiveMode();
		    	ftpClient.login(usuario, password2);	    	
		        ftpClient.setControlKeepAliveTimeout(500);
		    }
			ftpClient.changeWorkingDirectory(DameRutaFtp()+"RUTAS2"+ "/"+ "VOICE" + "/" +rutastring +"/");
			Boolean descargar=false;
			String rutapiso="";
			// With piso the remote names carry the full folder; otherwise they are relative to the
			// folder changed to above.
			if (piso)
				rutapiso=DameRutaFtp()+"RUTAS2"+ "/"+ "VOICE" + "/" +rutastring +"/";
			existe=ExisteFichero(rutaizq);
			if (!existe)
			{	
				OutputStream out=null;
			try {
		        out =  new BufferedOutputStream(new FileOutputStream(rutaizq));
		        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        ftpClient.enterLocalPassiveMode();
		        // A failed first try is repeated with a slash in front of the name.
		        Boolean success = ftpClient.retrieveFile(rutapiso+"izq.mp3", out);
		        if (!success)
		        	success = ftpClient.retrieveFile(rutapiso+"/"+"izq.mp3", out);
		        
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    if (out!=null) {
			        try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
		}
		// una descarga fallida deja el fichero vacio, que luego contaria como ya bajado
		if (new File(rutaizq).length()==0) new File(rutaizq).delete();
		
	}
	
	// The right-hand file is checked and fetched on its own, so one file can be present while the
	// other is downloaded.
	existe=ExisteFichero(rutader);
	if (!existe)
	{
		OutputStream out=null;
	try {
        out =  new BufferedOutputStream(new FileOutputStream(rutader));
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        Boolean success = ftpClient.retrieveFile(rutapiso+"der.mp3", out);	
        if (!success)
        success = ftpClient.retrieveFile(rutapiso+"/"+"der.mp3", out);

	} catch (Exception e) {
		e.printStackTrace();
	} finally {
	    if (out!=null) {
	        try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
}
// una descarga fallida deja el fichero vacio, que luego contaria como ya bajado
if (new File(rutader).length()==0) new File(rutader).delete();

}
	} catch (SocketException e1) {
		// Only connect, login and folder errors reach error1; errors inside each file's try are
		// only printed.
		error1= e1.getMessage();
	    e1.printStackTrace();
	} catch (UnknownHostException e1) {
		error1=  e1.getMessage();
	    e1.printStackTrace();
	} catch (IOException e1) {
		error1=  e1.getMessage();
	    e1.printStackTrace();
	} finally {
		// la conexion de control se cierra en todos los casos
		cerrarFtp(ftpClient);
	}
		
	}
	return null;	
}

/**
 * A non-empty error1 is mailed through EnviarMailFallo from the UI thread.
 */
protected void onPostExecute(Integer result) {
	if (error1.compareTo("")!=0) { 
		 new EnviarMailFallo().execute(error1);
	 }
}
		}

	/**
	 * Downloads valores[1] into folder valores[0] when missing, using ftpClient2's working
	 * directory. The other values are seguir ("1" to register), type, route path, name and the
	 * value passed down the chain.
	 */
	private class Connection_ftp extends AsyncTask<String, Float, Integer> {
	     File fichero1;
	     File ficheroexiste;
		  String fitinf="";
	      String nomfit="";
	      String tipofichero = "";
	      String ruta = "";
	      String nombre = "";
	      String seguir ="0";
	      String sincronizar="";
	      Boolean borrar = false;
	      /**
	       * Evaluated when the task is created, so contextogene must be set before fitp1 runs.
	       */
	      String ruta0=DameDirectorioPrincipal(null);
	     
	        protected Integer doInBackground(String... valores) {
					if (!isCancelled()) {
						 sincronizar=valores[6];
						 
						 // In the chain's second step seguir receives the sincronizar value, so
						 // the route is registered only when fitp1 was called with "1".
						 seguir=valores[2];
					     tipofichero = valores[3];
					     ruta = valores[4];
					     nombre = valores[5];
						// The folder is created first so that FileOutputStream can open the file.
						prepareDirectory(valores[0]);
						
						       		nomfit=valores[0]+valores[1];
						 
						       		ficheroexiste = new File(nomfit);
									// An existing file is not downloaded again, but registration
									// below still runs when seguir is "1".
									if (!ficheroexiste.exists()){
										 OutputStream out=null;
									try {
										Verificar_ftpClient2();
										 out= new BufferedOutputStream(new FileOutputStream(nomfit));
										 ftpClient2.setFileType(FTPClient.BINARY_FILE_TYPE);
										 // The remote path is the working directory, a slash and the name.
										 Boolean success = ftpClient2.retrieveFile((ftpClient2.printWorkingDirectory())+"/"+valores[1], out);
										 
									} catch (Exception e) {
										borrar = true;
										e.printStackTrace();
									} finally {
									    if (out!=null) {
									        try {
												out.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
									    }
									}
									
									
									}
				//SI LA DESCARGA FALLA O EL FICHERO QUEDA VACIO SE BORRA
				try {							
				 // A failed or empty download is removed, so the next run fetches it again and
				 // registration reads no first line.
				 fichero1=new File(nomfit);
				 if (borrar||fichero1.length()==0)
				 {fichero1.delete();
				 }
				}
				 catch(Exception ex)
				{
				 ex.printStackTrace();
				}	
					}
					return null;	
			}
	
	   
	        protected void onPostExecute(Integer result) {
	        	// When seguir is "1", the downloaded file's first line is parsed and the route
	        	// registered.
	        	if (seguir.compareTo("1")==0)
	        	{
	        	String linea="";
	        	
	    		Double lat0 = 0.0;
	    		Double lon0 = 0.0;
	    		Double dist0 =0.0;
	    		Integer npi=0;
	    		String fecha0 ="";
	    		String desnivel0 ="";
	    		
	  			FileInputStream is;
	  			try {
	  				is = new FileInputStream(nomfit);
	  				InputStreamReader streamReader = new InputStreamReader(is,"UTF-8");
	  	    		BufferedReader reader = new BufferedReader(streamReader);
	  	    		try {
	  					// Only the first line is read; without one, the values below keep their
	  					// defaults.
	  					linea = reader.readLine();
	  				} catch (IOException e) {
	  					e.printStackTrace();
	  				}
	  			} catch (FileNotFoundException e) {
	  				e.printStackTrace();
	  			} catch (UnsupportedEncodingException e) {
	  				e.printStackTrace();
	  			}
	  			
	  			// The first line holds pipe-separated fields in the order
	  			// lat|desnivel|lon|dist|npi|fecha|, each ending with a pipe. For example
	  			// "37.1|120|-3.5|14.2|5|2016-03-01|" gives lat0=37.1, desnivel0="120", lon0=-3.5,
	  			// dist0=14.2, npi=5 and fecha0="2016-03-01". A field that is missing or fails to
	  			// parse keeps its default.
	  			if (linea!=null && linea.length() > 0) {
	  			//LA PRIMERA LINEA TRAE LOS CAMPOS SEPARADOS POR |
	    				try{lat0 = Double.valueOf(linea.substring(0,  linea.indexOf("|")));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				try{desnivel0 = linea.substring(0,  linea.indexOf("|"));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				try{lon0 = Double.valueOf(linea.substring(0,  linea.indexOf("|")));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				try{dist0 = Double.valueOf(linea.substring(0,  linea.indexOf("|")));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				try{npi = Integer.valueOf(linea.substring(0,  linea.indexOf("|")));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				try{fecha0 = linea.substring(0,  linea.indexOf("|"));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	  			} else {
	  				// With no first line every value falls back to zero or empty.
	  				lat0 = 0.0;
	  				lon0 = 0.0;
	  				dist0 =0.0;
	  				npi=0;
	  				desnivel0="";
	  				fecha0 = "";
	  			}
	    			     if (fecha0.compareTo("")==0)
	    			    	 fecha0 = "2013-01-01";
	     	       	
				    	   // Registration needs the route file valores[4] to exist locally, which
				    	   // is why the chain downloads the GPX before the INF.
				    	   fichero1 = new File(ruta);
		           		 
					       if (fichero1.exists()){
					    	   // crearEntrada_REALIZADAS returns the new row id, and one detail
					    	   // row with coordinates 0.0, 0.0 is added under it.
					    	   long idTabla = vbd_temp.crearEntrada_REALIZADAS(Integer.valueOf(tipofichero) , ruta, nombre, lat0,lon0,dist0,desnivel0, npi, fecha0,"", "","","");
					    	   vbd_temp.crearEntrada_detrealizadassimple(idTabla, 0.0, 0.0); }
					         
	        }
	        // Counts finished tasks: after the first (started by fitp1) the GPX is fetched, after
	        // the second the INF, and later ones start nothing.
	        totalfit +=1;
	        
			// The INF step uses the GPX name to build the route path checked in its registration.
			String nombregpx="2016_Transequia_14km_b.gpx";
			String nombreinf= "2016_Transequia_14km_b.inf";
	        switch (totalfit) {
			case 1:
				//PRIMERO SE BAJA EL GPX
				new Connection_ftp().execute(ruta0+"/gpx/2/",nombregpx,"0","","","",sincronizar);
				break;
			case 2:
				//DESPUES SE BAJA EL INF Y SE REGISTRA LA RUTA
				new Connection_ftp().execute(ruta0+"/gpx/2/",nombreinf,sincronizar,"2", ruta0+"/gpx/2/"+nombregpx,nombregpx,sincronizar);
				totalimgpdi=100;
				totalimgpdiOK1=1;
				indiceicono=1;
				break;
			default:
				
				break;
			}
        }
       
	}
}
