package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.util.Log;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Utilidades {
    /**
     * margen is the dead band for counting altitude gain and loss, in the same whole units as the
     * rounded altitudes.
     */
    int margen = 0;
    Boolean recalcularinfo = false;
    /**
     * Each caught exception is added to error after a comma, and error is never cleared here.
     */
    String error = "";
    /**
     * Set from the first time inside the route as dd-mm-yyyy, or left empty when that time cannot
     * be read.
     */
    String fechacrea = "";

    // Lee un fichero GPX, reparte waypoints y puntos en las listas y devuelve el resumen
    // (<HI>, <HF>, <TU>, <KM>, <DP>, <DN>, <AI>, <AF>, <AM>, <AX>, <TP>) del fichero o el calculado al leerlo.
    private String leergpx(ArrayList<String> file_proceso,Integer intervalo_waypoins,Context c,String Nombrearchivo,ArrayList<Coordenada> mListaCoordenadas,ArrayList<Coordenada> mListaCoordenadaswpt,ArrayList<Coordenada> mListaCoordenadasrte){
        String infogpx="";
        String TP="<TP></TP>";
        String HI="",HF="";
        double dis=0;
        double DesnivelP=0.0,DesnivelN=0.0,AltMaxima=-1,AltMinima=-1,AltInicial=-1,AltFinal=-1;
        try{
            Integer contadorlineas=0;
            ArrayList<String> puntos = new ArrayList<String>();
            // All three lists are emptied first, so after the call they hold only this file's
            // points.
            mListaCoordenadasrte.clear();mListaCoordenadas.clear();mListaCoordenadaswpt.clear();
            FileInputStream is = new FileInputStream(Nombrearchivo);
            InputStreamReader isr = new InputStreamReader(is,"UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String linea = reader.readLine();
            fechacrea="";
            // Si el GPX viene entero en una linea se trocea por etiquetas y se recorren los trozos
            boolean otroformato=true;
            // A file whose first line already holds </gpx> is treated as one line. It is cut after
            // each ">", and <time> and <ele> pieces keep their text up to the closing tag. The
            // loop then reads these pieces instead of the reader.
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
                if(puntos.size()>0){
                    linea=puntos.get(0);
                    // otroformato false makes the main loop take its next line from puntos and
                    // turns off the 500000 line limit.
                    otroformato=false;
                }
            }

            // Lines holding <TPS> are kept as they are for the caller; file_proceso is emptied
            // first.
            file_proceso.clear();
            Integer tipo=0;
            Integer contadorlineas_aux=0;
            String lat="",lon="",ele="",time="",name="",cmt="",desc="",url="",vel="0.0",vel_antes="0.0";
            String tmpo="",etiqueta="";
            String lat_anterior="",lon_anterior="";
            String ultima_hora="",altura_antes="";
            Boolean dentrodeunwpt=false;
            Boolean dentrodeunrte=false;
            double altAnterior=-1.0;

            while(true){
                // At the end of input, or after 500000 lines when reading from the file, a pending
                // point is flushed into mListaCoordenadas and the reader is closed.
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
                    file_proceso.add(linea);
                } else if (linea.indexOf("</wpt>") != -1) {//fin de waypoint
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
                    tipo = 1;
                    tmpo = "<wpt lat=";
                } else if (linea.indexOf("<trk>") != -1) {
                    // A <trk> tag saves any open waypoint before the track starts, so it does not
                    // merge with the first track point.
                    tmpo = "<trk>";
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
                    // A point still open when a new run of track or route points starts is saved
                    // into mListaCoordenadasrte.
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
                    // tmpo keeps the exact tag so that later lines match linea.indexOf(tmpo) in
                    // the tipo 3 block.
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

                if (linea.indexOf(tmpo) != -1 && tipo == 1) {//puntos de waypoints
                    dentrodeunwpt = true;
                    // The quotes are skipped by the 1 and the -1. For <wpt lat="40.1" lon="-3.2">,
                    // the text after the first "=" gives lat 40.1, and the text after the next "="
                    // gives lon -3.2 up to the quote before ">". A lat value must be followed by a
                    // space.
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
                    // If a point is already open it is saved before this one is parsed. If not,
                    // the ele, time and vel read before this tag are kept in the aux values so
                    // they belong to this point.
                    String aux_time, aux_ele, aux_vel;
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
                    String trozo_anterior = linea.substring(linea.indexOf("=") + 1, linea.length());
                    lat = trozo_anterior.substring(1, trozo_anterior.indexOf(" ") - 1);
                    linea = trozo_anterior.substring(trozo_anterior.indexOf("=") + 1, trozo_anterior.length());
                    lon = linea.substring(1, linea.indexOf(">") - 1);
                    // The first point only sets the previous position; no distance is added for
                    // it.
                    if (lat_anterior.compareTo("") == 0) {
                        lat_anterior = lat;
                        lon_anterior = lon;
                    } else {
                        try {
                            double dist_her = Redondear(distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_anterior), Double.valueOf(lon_anterior)));
                            boolean sumar = true;
                            if (intervalo_waypoins > 0) {
                                // dist_her is multiplied by 1000 before it is compared with
                                // intervalo_waypoins. With an interval of 50, a step of 0.06 gives
                                // 60 > 50, so intermediate points are added. With an interval set,
                                // points are not saved here one by one.
                                if ((dist_her * 1000) > intervalo_waypoins) {
                                    AnadirPuntosIntermedios(intervalo_waypoins, Double.valueOf(lat_anterior), Double.valueOf(lon_anterior), mListaCoordenadas, Double.valueOf(lat), Double.valueOf(lon), ele, time, name, cmt, desc, vel, "0.0", "");
                                }
                            } else if (dentrodeunwpt) {
                                //SIN INTERVALO SE GUARDA EL PUNTO TAL CUAL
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
                                    guardar_trkpt_lat(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", "");
                                    aux_vel = "0.0";
                                    aux_ele = "";
                                    aux_time = "";
                                } catch (Exception e) {
                                    aux_time = time;
                                    aux_ele = ele;
                                    aux_vel = vel;
                                    // A failed save leaves both the distance and the previous
                                    // position unchanged, so the next point is measured from the
                                    // last point that was saved.
                                    sumar = false;
                                    error = error + "," + e.toString();
                                }
                            }
                            if (sumar) {
                                dis = dis + dist_her;
                                lat_anterior = lat;
                                lon_anterior = lon;
                            }
                        } catch (Exception e) {
                            error = error + "," + e.toString();
                        }
                    }
                    // Values kept aside for this point become current again, so later <ele> and
                    // <time> lines can overwrite them.
                    time = aux_time;
                    ele = aux_ele;
                    vel = aux_vel;
                } else if (linea.indexOf(tmpo) != -1 && tipo == 4) {//puntos con la longitud primero
                    String aux_time, aux_ele, aux_vel, time_punto;
                    if (dentrodeunwpt) {
                        guardar_trkpt_lat(mListaCoordenadas, lat, lon, ele, time, name, cmt, desc, vel, "0.0", "");
                        aux_time = "";
                        aux_ele = "";
                        cmt = "";
                        // time_punto keeps the time of the point just saved. It is passed to the
                        // intermediate points in place of the current time.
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
                    if (lat_anterior.compareTo("") == 0) {
                        time = aux_time;
                        ele = aux_ele;
                        lon_anterior = lon;
                        lat_anterior = lat;
                    } else {
                        try {
                            double dist_her = Redondear(distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_anterior), Double.valueOf(lon_anterior)));
                            boolean sumar = true;
                            if (intervalo_waypoins > 0) {
                                if ((dist_her * 1000) > intervalo_waypoins) {
                                    AnadirPuntosIntermedios(intervalo_waypoins, Double.valueOf(lat_anterior), Double.valueOf(lon_anterior), mListaCoordenadas, Double.valueOf(lat), Double.valueOf(lon), ele, time_punto, name, cmt, desc, vel, "0.0", "");
                                }
                                time = aux_time;
                                ele = aux_ele;
                            } else if (dentrodeunwpt) {
                                //SIN INTERVALO SE GUARDA EL PUNTO TAL CUAL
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
                                    guardar_trkpt_lat(mListaCoordenadas, lat, lon, aux_ele, time_punto, name, cmt, desc, vel, "0.0", "");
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
                    vel = aux_vel;
                }

                if (linea.indexOf("<ele>") != -1) {
                    etiqueta = "<ele>";
                    reemplazar(ele, " ", "");
                    ele = linea.substring(linea.indexOf(">") + 1, linea.length());
                    if (linea.indexOf("</ele>") != -1) {
                        ele = ele.substring(0, ele.indexOf("<"));
                        // An empty or "0.0" elevation is replaced by the last usable one, so a
                        // point never keeps a zero height when an earlier point had one.
                        if (ele.compareTo("") != 0 && ele.compareTo("0.0") != 0) {
                            altura_antes = ele;
                        } else {
                            ele = altura_antes;
                        }
                    }
                    // Altitude statistics start only once dentrodeunrte is set, so elevations of
                    // waypoints before the track do not count.
                    if (dentrodeunrte && ele.compareTo("") != 0) {
                        try {
                            // Altitudes are rounded to whole units before any comparison, so gain
                            // and loss are always sums of whole numbers.
                            double altura = (double) Math.round(Double.valueOf(ele));
                            if (altAnterior != -1.0) {
                                // Gain and loss use a dead band: a change counts only when it is
                                // more than margen away from altAnterior, and altAnterior moves
                                // only when it counts, so small steps add up. With margen 5, 100
                                // then 103 counts nothing, then 106 adds 6 to DesnivelP. With
                                // margen 0 every change counts.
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

                            // -1 marks "not set yet" for the start, minimum and maximum altitudes,
                            // and an unset one prints as -1 in the summary.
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

                if (linea.indexOf("<time>") != -1) {
                    etiqueta = "<time>";
                    time = linea.substring(linea.indexOf(">") + 1, linea.length());
                    if (linea.indexOf("</time>") != -1) {
                        boolean hora_ok = true;
                        try {
                            // An empty <time></time> leaves only "</time>" here, and the last
                            // known time is reused.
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
                                // The first time inside the route gives the start hour HI and
                                // fechacrea. A value with dashes is read as yyyy-mm-dd, a
                                // separator, then hh:mm:ss. Without dashes it is yyyymmdd, a
                                // separator, then the rest. fechacrea is rebuilt as dd-mm-yyyy.
                                if (fechacrea.compareTo("") == 0 && dentrodeunrte) {
                                    // fecha del primer punto, pasada a dia-mes-año
                                    boolean esguion;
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
                                    // Every later time overwrites HF, so HF ends as the time of
                                    // the last point in the route.
                                    if (time.indexOf("-") != -1) {
                                        HF = time.substring(11, time.length());
                                        HF = HF.substring(0, 8);
                                    } else {
                                        HF = time.substring(9, time.length());
                                    }
                                }
                            } catch (Exception ex) {
                                // On a parse error fechacrea is cleared, so the next time read
                                // tries again to set it.
                                fechacrea = "";
                            }
                        }
                    }
                }

                if (linea.indexOf("<vel>") != -1) {
                    try {
                        String vel_aux = linea.substring(linea.indexOf(">") + 1, linea.length());
                        vel = vel_aux.substring(0, vel_aux.indexOf("<"));
                        // An empty or non-numeric speed falls back to the last nonzero speed.
                        // "0.0" is kept for this point but never becomes the fallback.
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
                        // A non-empty <name> opens a point even without coordinates, so a later
                        // point tag or </wpt> saves it.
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
                    // A name that runs over several lines is joined with line breaks until </name>
                    // is found. The same is done for cmt and desc.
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
                                if (linea.indexOf("<a href=") != -1) {
                                    // The 9 skips the text <a href=" so url starts at the link
                                    // target.
                                    url = linea.substring(linea.indexOf("<a href=") + 9, linea.length());
                                    url = url.substring(0, url.indexOf(">"));
                                    // When the comment holds a link, only the text after the
                                    // link's opening tag is kept as the comment.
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
                                String cmt_aux = cmt.substring(cmt.indexOf("[" + c.getString(R.string.idioma) + "]") + c.getString(R.string.idioma).length() + 2, cmt.length());
                                if (cmt_aux.indexOf("[") != -1) {
                                    cmt_aux = cmt_aux.substring(0, cmt_aux.indexOf("[") - 1);
                                }
                                cmt = cmt_aux;
                            }
                            etiqueta = "";
                        } else if (linea.indexOf("<a href=") == -1) {
                            if (cmt.compareTo("") != 0) {
                                cmt = cmt + "\n";
                            }
                            cmt = cmt + linea;
                        } else {
                            url = linea.substring(linea.indexOf("<a href=") + 9, linea.length());
                            url = url.substring(0, url.indexOf(">"));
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
                                // The link in a one-line description replaces any url read before.
                                // A multi-line one replaces it only when a link is found.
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

                // dentrodeunrte is set at the first <trkseg> or </rte> and is never cleared, so
                // every later line counts as part of the route.
                if (linea.indexOf("<trkseg>") != -1 || linea.indexOf("</rte>") != -1) {
                    dentrodeunrte = true;
                }
                // Summary tags from the file are collected only inside the route, and the last
                // <TP> line is kept for the rebuilt summary.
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

        // The summary is rebuilt when the file has none or recalcularinfo is set. HI and HF are
        // written empty, and the duration comes from them through damediferencia.
        if(infogpx.compareTo("")==0 || recalcularinfo) {
            try{
                // Altitudes and gain or loss print with at most three decimals and no grouping.
                DecimalFormat df = new DecimalFormat("###.###");
                String temp=damediferencia(HI,HF);
                // km is rounded to two decimals: 12.3456 becomes 1235.06, then 1235, then 12.35.
                double km = (int) (dis * 100.0 + 0.5);
                km = km / 100.0;
                return "<HI></HI>\n<HF></HF>\n<TU>"+temp+"</TU>\n<KM>"+ String.valueOf(km)+"</KM>\n<DP>"+df.format(DesnivelP)+"</DP>\n<DN>"+df.format(DesnivelN)+"</DN>\n<AI>"+df.format(AltInicial)+"</AI>\n<AF>"+df.format(AltFinal)+"</AF>\n<AM>"+df.format(AltMinima)+"</AM>\n<AX>"+df.format(AltMaxima)+"</AX>\n"+TP;
            }catch(Exception e){
                error = error + "," + e.toString();
            }
        }
        return infogpx;
    }

}
