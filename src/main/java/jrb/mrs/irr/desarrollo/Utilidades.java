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

public class Utilidades {
    public static MediaPlayer.OnCompletionListener listener1;

    public static String dirftp="ftpserver.example";
    public static String rutaftp_WorkingDirectory="/";
    public static boolean piso;//en piso
    public static String rutaftp_WorkingDirectoryPiso="/home/usuario/";//en piso
    public static String usuario="usuario";
    public static String password="PASSWORD_PLACEHOLDER";
    public static String password2="PASSWORD2_PLACEHOLDER";
    public static int puerto=8521;

    public static Boolean terminadacargaftp=true;

    public static int totalimgpdi=0;
    public static int totalimgpdiOK1=0;

    public static Boolean Vermunicipio=false;
    public static Boolean Vermunicipioavisar=false;

    public static Boolean avisocirculo=false;

    public static Context Conte=null;
    public static Context contextogene=null;
    public static Context ConteDespertar=null;

    FTPFile[] fiche;
    Db_route vbd_temp;

    List<Marker> mListaMarker = new ArrayList<Marker>();

    public String DameFechaHoraActual(String formato) {
        // The pattern follows SimpleDateFormat rules in the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String RTN = sdf.format(calendar.getTime());
        return RTN;
    }

    public String damesolonombre(String nombretmp){
        String nombre="";
        // Everything up to the last '/' is dropped: "a/b/c.gpx" gives "c.gpx", a name without '/'
        // comes back unchanged, and a trailing '/' gives "".
        while(nombretmp.indexOf("/")!=-1){
            nombretmp=nombretmp.substring(nombretmp.indexOf("/")+1,nombretmp.length());
        }
        if (nombretmp.indexOf("/")==-1){
            nombre=nombretmp;
        }
        return nombre;
    }

    String ultimafechaFichero = "";
    int margen = 0;
    Integer igenerico = 0;
    public Polyline rutacargada = null;

    public Boolean cambiarnombre(String ruta,String nuevonombre){
        Boolean bool=false;
        File tempFile =new File(ruta);
        File tempFile2 =new File(nuevonombre);
        // renameTo reports failure by returning false instead of throwing.
        bool = tempFile.renameTo(tempFile2);
        return bool;
    }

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
                // Every line, the last included, ends with "\n".
                conbinfo=conbinfo+linea+"\n";
                lineas.add(linea);
                linea=fichlee.readLine();
            }
            direccion.close();
        }catch (IOException e){ }
        return conbinfo;
    }

    public static String getNombreSinExt(String f) {
        String ext = "";
        // Only the last dot counts: "a.b.gpx" gives "a.b"; with no dot the whole name is returned.
        int i = f.lastIndexOf('.');
        if (i == -1) {
            ext = f;
        } else {
            ext = f.substring(0, i);
        }
        return ext;
    }

    public static String getExtension(String f) {
        String ext = "";
        // The extension is returned without its dot: "a.gpx" gives "gpx", and a name without a dot
        // or ending in '.' gives "".
        int i = f.lastIndexOf('.');
        if (i == -1) {
        } else {
            ext = f.substring(i + 1);
        }
        return ext;
    }

    public void CargarRutaTMP(Boolean descarga,Db_route vbd,boolean rutacargada, String inicio,String fin,Marker marker_ini,Marker marker_fin,List<LatLng> listafichero,ArrayList<Coordenada> ArrayCoordenada,ArrayList<Coordenada> mArrayPdi,GoogleMap mapa,Boolean soloruta,ArrayList<Coordenada> mListaCoordenada){
        // The caller's list is reused, so it must be emptied to hold only this route's points.
        listafichero.clear();

        int lati = 0;//puntos marcados
        int latcero = 0;
        String latfront = "";
        String lonfront = "";
        double latposiini = 0.0d;
        double latposifin = 0.0d;
        double lonposifin = 0.0d;
        double lonposiini = 0.0d;
        String ptmp="0.0";//elevacion
        String ptmp2="0.0";//distancia
        String ptmp3="0.0";//velocidad

        // In route-only mode old markers go before the loop; otherwise they are removed after it
        // and replaced by the start and end markers below.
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
                latfront = ArrayCoordenada.get(i).getlat().toString();
                lonfront = ArrayCoordenada.get(i).getlon().toString();

                //el primer punto se añade al empezar; despues cada vuelta añade el punto anterior
                if (latposiini == 0.0) {
                    latposiini = Double.parseDouble(latfront);
                    lonposiini = Double.parseDouble(lonfront);
                    listafichero.add(new LatLng(latposiini, lonposiini));
                } else {
                    if (latposifin != 0.0) {
                        latposiini = latposifin;
                    } else {
                        lonposifin = lonposiini;
                    }
                    latposifin = Double.parseDouble(latfront);
                    double lonsiguiente = Double.parseDouble(lonfront);
                    listafichero.add(new LatLng(latposiini, lonposifin));
                    lonposiini = lonposifin;
                    lonposifin = lonsiguiente;
                }
                Double valor=Double.parseDouble(latfront);
                Double valor2=valor*1000000;
                if (latcero == 0) {
                    latcero = valor2.intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A coordinate that fails to parse ends the whole loop, so no point after it is
                // drawn, listed or given a marker.
                break;
            }
            if (soloruta==true){
                try {
                    Marker marker_temp=null;
                    // Elevation, distance and speed keep the last value that was neither empty nor
                    // "0.0", so a blank or zero reading takes the previous point's value; before
                    // any real reading they stay "0.0".
                    if (ArrayCoordenada.get(i).getele().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getele().toString().compareTo("0.0")!=0){
                        ptmp=ArrayCoordenada.get(i).getele().toString();
                    }
                    if (ArrayCoordenada.get(i).getdis().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getdis().toString().compareTo("0.0")!=0){
                        ptmp2=ArrayCoordenada.get(i).getdis().toString();
                    }
                    if (ArrayCoordenada.get(i).getvel().toString().compareTo("")!=0 && ArrayCoordenada.get(i).getvel().toString().compareTo("0.0")!=0){
                        ptmp3=ArrayCoordenada.get(i).getvel().toString();
                    }

                    mListaCoordenada.add(new Coordenada(latfront,lonfront,ptmp,ArrayCoordenada.get(i).gettime().toString(),"^"+String.valueOf(i)+">",
                            "","",ptmp3,ptmp2,"",0));

                    // With a single point only the start icon is used, because index 0 is tested
                    // before the last index.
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
                    mListaMarker.add(marker_temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lati++;
            }
        }

        if (soloruta==false){
            if (marker_ini!=null){
                marker_ini.remove();
            }
            if (marker_fin!=null){
                marker_fin.remove();
            }
        }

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
                // añadiédo al mapa una cuya generación será realizada a partir de un valor del tipo PolylineOptions
                PolylineOptions RutaTemp = new PolylineOptions().addAll(listafichero);
                if (soloruta==false){
                    RutaTemp.width(15);
                    RutaTemp.color(Color.RED);
                }else{
                    RutaTemp.width(8);
                    RutaTemp.color(Color.GREEN);
                }
                // The parameter hides the field of the same name; only when it is true is the new
                // line kept in this.rutacargada.
                if (rutacargada==false){
                    mapa.addPolyline(RutaTemp);//soloimagen
                }else{
                    this.rutacargada = mapa.addPolyline(RutaTemp);//lo cargamos
                }
                //cargo los municipios
                Cargar_Municipio(mapa,vbd);

                vbd.vaciartabla("PDICARGADA");
                //añadiendo los pdis
                String lat = "";
                String lon  = "";
                String name = "";

                double lati2;
                double lon2;
                for(int i = 0; i < mArrayPdi.size(); i++){
                    lat = mArrayPdi.get(i).getlat().toString();
                    lon  =mArrayPdi.get(i).getlon().toString();
                    name = mArrayPdi.get(i).getname().toString();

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
                        vbd.crearEntrada_PDICARGAGA("", Double.valueOf(mArrayPdi.get(i).getlat().toString()), Double.valueOf(mArrayPdi.get(i).getlon().toString()), "", "("+String.valueOf(i)+") "+name, mArrayPdi.get(i).getCmt().toString(),mArrayPdi.get(i).getdesc().toString(),mArrayPdi.get(i).getele().toString(),mArrayPdi.get(i).getwww().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        // Packed as HHMMSS in one number: 9:05:07 gives 90507, losing the leading zero, so the
        // length varies.
        int hour_int = (hour * 10000) + (minute * 100) + second;
        return String.valueOf(hour_int);
    }

    public String getTodaysDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH starts at 0 for January.
        month = month + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Packed as yyyymmdd; the 5th of March ends in 0305, so values sort in date order.
        int date_int = (year * 10000) + (month * 100) + day;
        return String.valueOf(date_int);
    }

    public String getCurrenDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        month = month + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // No zero padding: the 5th of March gives "5/3/" followed by the year.
        return day + "/" + month + "/" + year;
    }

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
        File folder = new File(file_path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Success is judged by isDirectory, so an existing directory counts as created and an
        // existing plain file at the path gives false.
        return folder.isDirectory();
    }

    protected void Eliminar(String file_path){
        File folder = new File(file_path);
        // A missing folder is created, so the listing below never sees a nonexistent path.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (folder.isDirectory())
        {
            // Only direct children are deleted and the folder itself stays; a non-empty subfolder
            // fails to delete and is just reported.
            for (File child:folder.listFiles())
            {
                if(!child.delete())
                {
                    System.out.println("Failed to delete " + child);
                }
            }
        }

    }

    protected void EliminarFichero(String file_path){
        File file = new File(file_path);
        // A missing file is not an error and does nothing.
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("Failed to delete " + file);
            }
        }
    }

    private void guardar_wpt_lat(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String sat,String PDOP){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time,name,cmt,desc,vel,sat,PDOP,0));
    }

    private void guardar_infofichero(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String sat,String PDOP){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,sat,PDOP,0));
    }

    private void guardar_mListaCoordenada(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String sat,String PDOP){
        ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,sat,PDOP,0));
    }

    private void guardar_trkpt_lat(ArrayList<Coordenada> ArrayMensaje,String lat,String lon,String ele,String time,String name,String cmt,String desc,String vel,String sat,String PDOP){
        //aqui compruebo que no sea repetido para no borrarlo luego (en el sort lo borra)
        Boolean repetido=false;
        // The repeat check runs only once the list holds two or more entries, and compares lat and
        // lon as strings, so "1.0" and "1.00" count as different points.
        if (ArrayMensaje.size()>1 && ArrayMensaje.get(ArrayMensaje.size()-1).getlat().compareTo(lat)==0 && ArrayMensaje.get(ArrayMensaje.size()-1).getlon().toString().compareTo(lon)==0){
            repetido=true;
        }
        if (repetido==false){
            ArrayMensaje.add(new Coordenada(lat, lon, ele, time, name, cmt, desc, vel,sat,PDOP,0));
        }
    }

    FTPClient ftpClient2 = null;
    Boolean recalcularinfo=false;
    String error="";
    String fechacrea="";
    List<TipoDeporte> listadeporte=null;
    List<TipoPdi> listaPdi=null;
    int vpValorGeneral_totalAltdp=0;
    int vpValorGeneral_totalAltdn=0;
    int totalfit=0;
    Integer maxpdi=83;

    public String leerfichero(ArrayList<String> pArrayMensaje2,Integer pLastNavigatedPosition,Context ConteActivity,String nombrefichero,ArrayList<Coordenada> ArrayCoordenada,ArrayList<Coordenada> mArrayPdi,ArrayList<Coordenada> mListaCoordenada) {
        // Reset on every call so an earlier failure does not carry over.
        error="";
        Boolean fcorrecto=false;
        Boolean ftcx=false;
        Boolean fkml=false;
        // The extension is matched anywhere in the name, case-sensitively and in this order, so
        // "a.gpx.kml" is read as GPX and "A.GPX" returns "".
        if (nombrefichero.indexOf(".gpx")!=-1){
            fcorrecto=true;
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
            if (fcorrecto==true){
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

}
