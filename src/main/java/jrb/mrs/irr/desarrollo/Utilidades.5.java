package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilidades {
	Integer maxpdi=83;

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
				fout.write("2|" + String.valueOf(l + 1) + "|"
						+ Double.valueOf(coordenadas.get(l).latitude) + "|"
						+ Double.valueOf(coordenadas.get(l).longitude) + "|"
						+ String.valueOf(l + 1) + "-Avituallamiento|\n");
			}

			fout.flush();
			fout.close();

			// The toast is shown only when inicial is true, and only after a successful write,
			// because an IOException jumps past it.
			if (inicial) {
				Toast.makeText(context, context.getString(R.string.datoscorrec), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException ex) {

		}
	}

	/**
	 * Writes <fichero>/<nombre>.pdi as lat|lon|type|note|col6| lines and moves each note file into
	 * <fichero>/NOTAS/.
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
			cs = dbase.Select(dbase.GetSql(1));
			cs.moveToFirst();
			cs.moveToFirst();
			while (cs.isAfterLast() == false) {
				File fichero_nota = new File(cs.getString(4));
				File fichero_destino = new File(ruta_base_notas + fichero_nota.getName());
				prepareDirectory(ruta_base_notas);
				fichero_nota.renameTo(fichero_destino);
				String nombre_nota = cs.getString(4);
				// Only type "N" rows record the moved note path. Other types keep column 4 as
				// stored.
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
	 * Writes a single line with no trailing newline and replaces the file's previous contents.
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
	 * An existing destFile is overwritten from the start by FileOutputStream.
	 */
	public static void copyFile(File sourceFile, File destFile)
	throws IOException {
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			long count = 0;
			long size = source.size();
			// transferFrom may move fewer bytes than asked, so it loops until count reaches size.
			// An empty source exits after one call.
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
	 * Reads the .pdi file for this name under PDI/<profile>/<name without extension>/ and appends
	 * one entry per complete record to each of the seven lists, so they stay index-aligned. If the
	 * file does not exist, an empty one is created and the lists are left unchanged.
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

		ruta = DameDirectorioPrincipal(null) + "/PDI/"+ profile
				+ "/" + quitarext(nombre);

		File f = new File(ruta, nombre);

		// Comprobamos si existe el fichero
		if (!f.exists()) {
			// No existe, por lo tanto hay que crearlo
			try {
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

				// Reading stops at end of file or at the first empty line. Records after a blank
				// line are never loaded.
				while (linea != null && linea.compareTo("") != 0) {
					try {
						// Datos true means a new record starts on this line:
						// lat|lon|clave|h|contenido|idpdi|origen|. The last two fields are
						// optional, and origen "F" marks the entry as type "F".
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
							if (pivot3.indexOf("|") != -1) {
								h = pivot3.substring(0, pivot3.indexOf("|"));
								pivot3 = pivot3.substring(
										pivot3.indexOf("|") + 1, pivot3.length());
								c = c + 1;
							} else {
								Datos = false;
							}
							if (Datos) {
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
									// The fifth field has no closing "|", so contenido continues
									// on the following lines and the record stays open.
									if (pivot3.compareTo("") != 0) {
										contenido = pivot3 + "\n";
										Datos = false;
									}
								}
							}
						} else {
							// Continuation line. Text without "|" is kept with its newline. A line
							// with "|" closes one more field, and when c reaches 5 the record is
							// complete.
							if (linea.indexOf("|") != -1) {

								campototal = campototal + 1;
								contenido = contenido
										+ linea.substring(0, linea.indexOf("|"));
								c = c + 1;
								String pivot = linea.substring(
										linea.indexOf("|") + 1, linea.length());

								if (c == 5)
									Datos = true;
							} else {
								contenido = contenido + linea + "\n";
							}
						}

						// Registro completo: se añade a las listas
						if (Datos) {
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
	 * "ruta.gpx" becomes "ruta.rok", "ruta" becomes "ruta.rok", and ".gpx" becomes ".gpx.rok"
	 * because a leading dot is not an extension. Only the trailing extension is replaced, and
	 * quote() keeps the dot literal.
	 */
	public static String renameFileExtension(String source, String newExtension) {
		String target;
		String currentExtension = getFileExtension(source);

		if (currentExtension.equals("")) {
			target = source + "." + newExtension;
		} else {
			target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));
		}

		return target;
	}

	/**
	 * "ruta.rok" gives "ruta" and "ruta" stays "ruta". With no extension the pattern is a lone
	 * trailing ".", so "ruta." gives "ruta".
	 */
	public String quitarext(String source) {
		String target;
		String currentExtension = getFileExtension(source);

		target = source.replaceFirst(Pattern.quote("." + currentExtension) + "$", Matcher.quoteReplacement(""));

		return target;
	}

	/**
	 * Returns "" when there is no dot, when the dot is the first character, or when it is the last
	 * character. "a.b.c" gives "c".
	 */
	public static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');

		if (i > 0 && i < f.length() - 1) {
			ext = f.substring(i + 1);
		}
		return ext;
	}

	/**
	 * tipo, and lnota for "T" entries, must be at least as long as lista. clave is overwritten
	 * with 1-based positions.
	 */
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
							String scl ="<"+ String.valueOf(c + 1)+"> ";
							// Note text like "<^12^>Fuente}" gives idpdi "12" and the title "<3>
							// Fuente" for the third entry. If lt has no "}", idpdi keeps its value
							// from the previous entry.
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
									// Ids below maxpdi use the packaged drawable "a0" plus a
									// two-digit id, so "5" gives "a005". Larger ids use the image
									// file at dfnota, scaled to 100x100 here and 50x50 in the
									// other branch. A non-numeric id or an unreadable image falls
									// back to the pdi icon.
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

				clave.set(c, String.valueOf(c + 1));
			} else {
				// Any exception skips this entry, including its clave update. The mostrarenmapa
				// branch has no such guard.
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
										// Only this branch passes the label through
										// DameTextoIdioma, and only when con is not null.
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

	public Bitmap resizeMapIcons(String iconName,int width, int height){
		// decodeFile returns null for a missing or undecodable file, which makes
		// createScaledBitmap throw. AnadirPdi catches that and uses the default icon.
		Bitmap imageBitmap = BitmapFactory.decodeFile(iconName);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
		return resizedBitmap;
	}
}
