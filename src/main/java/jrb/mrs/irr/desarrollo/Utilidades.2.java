package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.util.Log;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Utilidades {

    String fechacrea = "";

    String error = "";

    // Lee un fichero TCX línea a línea, rellena las listas de puntos y devuelve el resumen de la ruta
    private String leertcx(Context context, String nombre_ruta, ArrayList<Coordenada> mListaCoordenada, ArrayList<Coordenada> mListaCoordenadaRuta, ArrayList<Coordenada> mListaCoordenada2) {
        // The output lists are cleared before the file is opened, so even if reading fails they
        // hold nothing from an earlier route.
        fechacrea = "";
        double desnivel_positivo = 0;
        double desnivel_negativo = 0;

        // -1 marks "no altitude seen yet". A point whose rounded altitude is exactly -1 is
        // therefore treated as unset.
        double elevacion_inicio = -1;
        double elevacion_fin = -1;
        double elevacion_min = -1;
        double elevacion_max = -1;
        double altitud_anterior = -1;

        String km_s = "";
        Integer contPunto = 0;
        Boolean enTrack = false;
        // Starts from the TotalTimeSeconds value if the file has one. Distances between
        // consecutive points are then added to it, and the sum is reported as KM.
        Double tiempoTotal = 0.0;

        mListaCoordenada2.clear();
        mListaCoordenada.clear();
        mListaCoordenadaRuta.clear();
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

            // Each line is tested for every tag in turn, so a tag only counts when it is on one
            // line.
            while (linea != null && contPunto < 500000) {
                linea = this.elimina_cdata(linea);

                try {
                    if (linea.indexOf("<TotalTimeSeconds>") != -1 && linea.indexOf("<TotalTimeSeconds></TotalTimeSeconds>") == -1) {
                        // Takes the text after the first '>' and cuts it at '<' when the closing
                        // tag is on the same line. For example,
                        // "<TotalTimeSeconds>3600.5</TotalTimeSeconds>" gives "3600.5". A value
                        // that fails to parse is logged into error, and the loop goes on.
                        String segmento = linea.substring(linea.indexOf(">") + 1, linea.length());
                        if (segmento.indexOf("</TotalTimeSeconds>") != -1 && segmento.compareTo("</TotalTimeSeconds>") != 0) {
                            segmento = segmento.substring(0, segmento.indexOf("<"));
                        }
                        tiempoTotal = Double.valueOf(segmento);
                    }
                } catch (Exception the_exception) {
                    error = error + "," + the_exception.toString();
                    String DEBUG_TAG = "incidencia";
                    Log.e(DEBUG_TAG, "name");
                }

                try {
                    if (linea.indexOf("<Name>") != -1 && linea.indexOf("<Name></Name>") == -1) {
                        name = linea.substring(linea.indexOf(">") + 1, linea.length());
                        if (linea.indexOf("</Name>") != -1 && linea.compareTo("</Name>") != 0) {
                            name = name.substring(0, name.indexOf("<"));
                        }
                    }
                } catch (Exception the_exception) {
                    error = error + "," + the_exception.toString();
                    String DEBUG_TAG = "incidencia";
                    Log.e(DEBUG_TAG, "name");
                }

                // enTrack is never reset, so every line after the first Track tag is read as track
                // data.
                if (linea.indexOf("<Track>") != -1) {
                    enTrack = true;
                }
                if (enTrack) {
                    //Latitud
                    if (linea.indexOf("<LatitudeDegrees>") != -1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        lat = linea.substring(0, linea.indexOf("<") - 1);
                    }
                    //Longitud
                    if (linea.indexOf("<LongitudeDegrees>") != -1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        lon = linea.substring(0, linea.indexOf("<") - 1);

                        //Distancia desde el punto anterior
                        try {
                            // The first point has no previous point, so no distance is added for
                            // it.
                            if (lat_ant.compareTo("") != 0) {
                                tiempoTotal = tiempoTotal + this.distance(Double.valueOf(lat), Double.valueOf(lon), Double.valueOf(lat_ant), Double.valueOf(lon_ant));
                            }
                            lat_ant = lat;
                            lon_ant = lon;
                        } catch (Exception the_exception) {
                            error = error + "," + the_exception.toString();
                            String DEBUG_TAG = "incidencia";
                            Log.e(DEBUG_TAG, "name");
                        }

                        // A point with altitude is added twice: once here without elevation, and
                        // again below with it.
                        mListaCoordenada.add(new Coordenada(lat, lon, "", "01/01/2014 00:00:00", dist, alert, warning, String.valueOf(tiempoTotal), "0.0", link, contPunto));
                    }

                    //Elevación
                    if (linea.indexOf("<AltitudeMeters>") != -1) {
                        linea = linea.substring(linea.indexOf(">") + 1, linea.length());
                        mElevacion = linea.substring(0, linea.indexOf("<") - 1);

                        mListaCoordenada.add(new Coordenada(lat, lon, mElevacion, "01/01/2014 00:00:00", dist, alert, warning, String.valueOf(tiempoTotal), "0.0", link, contPunto));

                        //Desniveles positivo y negativo y altura
                        if (enTrack) {
                            try {
                                // Rounding to whole metres keeps every gain or loss a whole
                                // number. Equal consecutive altitudes fall into the else branch
                                // and add 0 to the loss.
                                double mElevacion2 = (double) Math.round(Double.valueOf(mElevacion));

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

            // Passes the last latitude, longitude and elevation seen, plus the route name, for the
            // summary list.
            guardar_mListaCoordenada(mListaCoordenada2, lat, lon, mElevacion, "", name, "", "", "0.0", "0.0", "");
            bufreader.close();

        } catch (Exception the_exception) {
            error = error + "," + the_exception.toString();
            Log.e("Error", "Error al leer fichero desde memoria interna");
        }

        if (km_s.compareTo("") == 0) {
            try {
                // Prints up to three decimals with no trailing zeros, so 12.0 becomes "12". Values
                // never set print as "-1".
                DecimalFormat df = new DecimalFormat("###.###");
                double km_dou = tiempoTotal;
                // Rounds to two decimals, half up for positive values. For example, 12.3456
                // becomes (int)(1234.56 + 0.5) = 1235, which gives 12.35.
                km_dou = (int) (km_dou * 100 + 0.5);
                km_dou = km_dou / 100;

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
        // Reached only when building the summary throws. The reason is appended to error, which
        // collects comma-prefixed messages across calls.
        return "";
    }

}
