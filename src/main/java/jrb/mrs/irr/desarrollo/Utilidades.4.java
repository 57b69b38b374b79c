package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utilidades {

	String error = "";
	String fechacrea = "";
	int totalfit = 0;

	/**
	 * Reads a KML file into the three lists, which are cleared first, and returns a tagged summary
	 * of distance and altitudes. Each failure is appended to error with a leading comma instead of
	 * being thrown.
	 */
	private String leerKml(Context context,String fichero,ArrayList<Coordenada> mListaCoordenada,ArrayList<Coordenada> listWpt,ArrayList<Coordenada> listwptCab) {
		fechacrea = "";
		Integer id = 0;
		double kmactual = 0;
		double kmtotal = 0;

		// -1 means "not read yet", so a real altitude of exactly -1 is treated as unset. If no
		// altitude is ever read, the summary shows -1.
		double alturaini = -1;
		double alturafin = -1;
		double alturaminima = -1;
		double alturamaxima = -1;

		double alturapasada = -1;
		double desnivelpos = 0;
		double desnivelneg = 0;

		try {

			listwptCab.clear();
			mListaCoordenada.clear();
			listWpt.clear();

			String sCadenaXml = "";
			FileInputStream inputStream = new FileInputStream(fichero);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String sCadena = bufferedReader.readLine();

			// Lines are joined without newlines so that tags split across lines still match.
			while ((sCadena != null) && (id < 500000)) {
				sCadenaXml = sCadenaXml + sCadena;
				sCadena = bufferedReader.readLine();

			}

			guardar_mListaCoordenada(listwptCab,"","","","",damevalorcadena(sCadenaXml, "<name>", "</name>"),"","","0.0","0.0","");
			// If a MultiGeometry exists, its first coordinates block is used. Otherwise the first
			// coordinates block in the whole document is used.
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

				if (coordenadas.indexOf(",") != -1) {
					String altitud = ""; //guarda el valor altitud
					String longtemp = ""; //guarda el valor longitud del punto anterior
					String lattemp = ""; //guarda el valor latitud del punto anterior
					String longitud = ""; //guarda el valor longitud
					String latitud = ""; //guarda el valor latitud

					// Tuples are separated by spaces and values by commas. The loop ends once no
					// comma is left.
					while (!(coordenadas.indexOf(",") == -1)) {
						String latlong = "";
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

						try {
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
								// Adds the distance from the previous point. The first point has
								// no previous point and adds nothing.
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
								// Altitudes are rounded to whole metres before the gain and loss
								// are summed. For example, 100.4 then 101.6 gives 100 and 102, a
								// gain of 2. An equal altitude adds 0 to the loss.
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
			// The marker must appear exactly, with no whitespace between the tags.
			if (sCadenaXml.indexOf("<Folder><name>Waypoints</name>") != -1) {
				sCadenawaypoint = sCadenaXml.substring(sCadenaXml.indexOf("<Folder><name>Waypoints</name>") + 31, sCadenaXml.length());
			}

			//Guardamos los WPT
			while (!(sCadenawaypoint.compareTo("") == 0)) {
				if (sCadenawaypoint.indexOf("<Placemark>") == -1) {
					break;
				}
				// Each pass cuts one Placemark up to its closing tag (12 characters). A Placemark
				// with no closing tag throws here, outside the per-waypoint try, which ends the
				// whole read.
				String sCadenawaypointaux = sCadenawaypoint.substring(0, sCadenawaypoint.indexOf("</Placemark>"));
				sCadenawaypoint = sCadenawaypoint.substring(sCadenawaypoint.indexOf("</Placemark>") + 12, sCadenawaypoint.length());
				try {

					if (sCadenawaypointaux.compareTo("") != 0) {
						String nombreWPT = damevalorcadena(sCadenawaypointaux, "<name>", "</name>");
						coordenadas = damevalorcadena(sCadenawaypointaux, "<coordinates>", "</coordinates>");

						String latitud;
						String longitud;
						String altitud;
						if (coordenadas.compareTo("") != 0) {
							// The first value is kept in latitud and the second in longitud. They
							// are passed to guardar_wpt_lat in the order longitud, latitud.
							latitud = coordenadas.substring(0, coordenadas.indexOf(","));
							coordenadas = coordenadas.substring(coordenadas.indexOf(",") + 1, coordenadas.length());
							longitud = coordenadas.substring(0, coordenadas.indexOf(","));
							altitud = coordenadas.substring(coordenadas.indexOf(",") + 1, coordenadas.length());
						} else {
							latitud = "";
							longitud = "";
							altitud = "";
						}
						String descripcion = damevalorcadena(sCadenawaypointaux, "<description>", "</description>");
						if (descripcion.compareTo("") == 0) {
							descripcion = "";
						}
						// Waypoints without coordinates are not stored.
						if (latitud.compareTo("") != 0) {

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
			// Prints up to three decimals, with no trailing zeros.
			DecimalFormat df = new DecimalFormat("###.###");
			// Rounds km half up to two decimals. For example, 12.3456 becomes 1235.06, then 1235,
			// then 12.35.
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
		// Cycles through 0 to 3 and wraps back to 0.
		tipoMapa = tipoMapa + 1;
		if (tipoMapa > 3)
			tipoMapa = 0;
		cargarvistamapa(tipoMapa,mMap);
		return tipoMapa;
	}
	public void cargarvistamapa(int tipoMapa,GoogleMap mMap)
	{
		// Other values leave the map type unchanged.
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
		mMap.moveCamera(CameraUpdateFactory
				.newLatLng(new LatLng(mMap.getMyLocation()
						.getLatitude(), mMap.getMyLocation()
						.getLongitude())));
	}

	/**
	 * Returns true only when the map and its location are available and the animation was started.
	 */
	public Boolean menu_animar(GoogleMap mMap,Integer TipoVista)
	{
		try {
			if ((mMap != null)
					&& (mMap.getMyLocation() != null)) {
				cargarvistamapa(TipoVista,mMap);
				LatLng doIt = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
						.target(doIt)
						.zoom(19)
						.bearing(45)
						.tilt(67)
						.build()));
				// The location is read again after the animation starts.
				return mMap.getMyLocation() != null;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	public void fitp1(Context context,String zip)
	{
		// The counter is reset before the download task starts.
		totalfit =0;
		String directorio= DameDirectorioPrincipal(context);
		new Connection_ftp().execute(directorio +"/pdi/2/2016_Transequia_14km_b/","2016_Transequia_14km_b.pdi","0","","","",zip);
	}

	public void menu_3d(GoogleMap mMap)
	{
		LatLng doIt = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(doIt)
				.zoom(19)
				.bearing(45)
				.tilt(70)
				.build()));
	}

	/**
	 * Writes one line per position from inicial onward. Fields are separated by "|" and each line
	 * ends with a trailing "|". Every list must be at least as long as mListaposicion. A field
	 * that contains "|" or a newline breaks the line format.
	 */
	public void grabar(Boolean mostrarmensaje,Integer znumingreso,Boolean descargadatos,Integer inicial,Context context,
					   String mRutaPlacemark,List<LatLng> mListaposicion, List<String> mListaTituloLugar, List<String> mListatextoAlbum,
					   List<String> mListafechaHora,List<String> mListaUrlRuta,List<String> mListaReportID)
	{
		try {
			//Cambiamos la extensión del fichero a pdi
			File s = new File(mRutaPlacemark);
			String rlatlongfile = renameFileExtension(s.getName(), "pdi");

			File gpxfile = null;
			// The folder main/PDI/znumingreso/name is created before the .pdi file is opened
			// inside it.
			prepareDirectory(DameDirectorioPrincipal(context) +  "/PDI/" + znumingreso + "/" + quitarext(rlatlongfile));
			gpxfile = new File(DameDirectorioPrincipal(context) +  "/PDI/" + znumingreso + "/" + quitarext(rlatlongfile), rlatlongfile);
			OutputStreamWriter gpxwriter = new OutputStreamWriter(new FileOutputStream(gpxfile));
			for (int i = inicial; i < mListaposicion.size(); i++) {
				gpxwriter.write(Double.valueOf(mListaposicion.get(i).latitude) + "|" + Double.valueOf(mListaposicion.get(i).longitude) + "|" + mListaTituloLugar.get(i) + "|" + mListatextoAlbum.get(i) + "|" + mListafechaHora.get(i) + "|" + mListaUrlRuta.get(i) + "|" + mListaReportID.get(i) + "|" + "\n");
			}

			gpxwriter.flush();
			gpxwriter.close();
			// The message appears only after a successful close. An IOException skips it silently.
			if (mostrarmensaje == true)
			{
				Toast.makeText(context,context.getString(R.string.datoscorrec), Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {

		}
	}

 }
