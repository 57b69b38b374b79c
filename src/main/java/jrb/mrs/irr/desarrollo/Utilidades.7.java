package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Utilidades {

	/**
	 * Collects every href value in Linia, joined by "|". Any exception, such as a value with no
	 * closing quote or a null Linia, ends the scan and returns what was collected so far.
	 */
	public String damehref(String Linia){
		String salida = "";
		try {
			
			while(Linia.indexOf("href")!=-1){
				// The +6 skips href=" (six characters). For example, from <a href="x.gpx"> the
				// next step takes x.gpx.
				Linia = Linia.substring(Linia.indexOf("href")+6,Linia.length());
				if (salida.compareTo("")!=0){
					salida += "|";
				}
				// Once a collected value contains wikiloc.png or the wikiloc address, later values
				// are no longer appended, though the "|" separators above still are.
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
	 * Maps the idioma string resource to a country name. ES, EU and CA all give "España", and any
	 * code not listed gives "Spain".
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
		Connection_voice buscaxml = new Connection_voice();
		buscaxml.execute(nombreMp3);
	}

	List<TipoDeporte> listadeporte = null;
	/**
	 * The same list instance is cleared and refilled on every call, so a list returned earlier
	 * changes too. Each title comes from the "tituloN" preference, N being the 1-based position,
	 * with the string resource as default. Reordering entries therefore changes which stored title
	 * each one gets.
	 */
	public List<TipoDeporte> Damelistadeporte(Context aplicacion)
	{
		//Creamos o vaciamos la lista de deportes
		if (listadeporte!=null){
			listadeporte.clear();
		}else{
			listadeporte = new ArrayList<TipoDeporte>(18);
		}

		SharedPreferences prefs = aplicacion.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);

		//Creamos la lista
		listadeporte.add(new TipoDeporte(prefs.getString("titulo1", aplicacion.getString(R.string.r_senderismo)), R.drawable.r_senderismo, 5,1000,60,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo2", aplicacion.getString(R.string.r_btt)), R.drawable.r_btt, 10,2000,100,1,5,80,true,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo3", aplicacion.getString(R.string.r_rutasmotociclismo)), R.drawable.r_rutasmotociclismo, 10,2000,500,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo4", aplicacion.getString(R.string.r_coche)), R.drawable.r_coche, 15,3000,500,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo5", aplicacion.getString(R.string.r_alpinismo)), R.drawable.r_alpinismo, 5,1000,100,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo6", aplicacion.getString(R.string.r_caballo)), R.drawable.r_caballo, 15,3000,100,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo7", aplicacion.getString(R.string.r_carreramontana)), R.drawable.r_carreramontana, 10,2000,150,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo8", aplicacion.getString(R.string.r_ciclismo)), R.drawable.r_ciclismo, 10,3000,80,1,5,80,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo9", aplicacion.getString(R.string.r_cicloturismo)), R.drawable.r_cicloturismo, 15,3000,100,1,5,80,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo10", aplicacion.getString(R.string.r_corriendo)), R.drawable.r_corriendo, 10,3000,70,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo11", aplicacion.getString(R.string.r_esquifondo)), R.drawable.r_esquifondo, 15,1000,150,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo12", aplicacion.getString(R.string.r_esquimontana)), R.drawable.r_esquimontana, 15,2000,300,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo13", aplicacion.getString(R.string.r_piraguismo)), R.drawable.r_piraguismo, 15,2000,200,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo14", aplicacion.getString(R.string.r_quad)), R.drawable.r_quad, 10,2000,500,1,5,70,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo15", aplicacion.getString(R.string.r_raquetas)), R.drawable.r_raquetas, 5,1000,80,1,5,50,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo16", aplicacion.getString(R.string.r_rutasapie)), R.drawable.r_rutasapie, 5,1000,60,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo17", aplicacion.getString(R.string.r_todoterreno)), R.drawable.r_todoterreno, 15,2000,500,1,5,100,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo18", aplicacion.getString(R.string.r_vela)), R.drawable.r_vela, 15,2000,300,1,5,60,false,(float)1,false,(float)5,false));
		listadeporte.add(new TipoDeporte(prefs.getString("titulo19", aplicacion.getString(R.string.r_handbike)), R.drawable.r_handbike, 15,2000,100,1,5,80,false,(float)1,false,(float)5,false));

		return listadeporte;
	}

	List<TipoPdi> listaPdi = null;
	Integer maxpdi=83;
	/**
	 * Builds maxpdi entries, one per index: 0 gives "00.png" with icon a000, and 82 gives "82.png"
	 * with a082. The list is reused across calls in the same way as listadeporte.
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
					// getIdentifier returns 0 when no drawable has that name. The entry is still
					// added so list positions keep matching icon numbers.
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
							file.renameTo(new File(directoriosalida + "/" + files[i].getName()));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
			if (!pnuevofichero){
				//leemos del fichero de entrada

				FileInputStream fichero_de_documento = new FileInputStream(pficheroayuda);

				InputStreamReader inputStreamReader = new InputStreamReader(fichero_de_documento, "UTF-8");
				BufferedReader in = new BufferedReader(inputStreamReader);

				// si la primera linea ya trae la cabecera completa hasta <trkseg>, se toman de ella
				// los valores que no se hayan indicado
				String linea = in.readLine();
				// Files written by this method put the creator on the fourth line, so their first
				// line never matches here. A first line matches only when the whole header up to
				// <trkseg> is on one line. In that case a fresh header is written and nothing else
				// of the old file is kept.
				if (linea != null){
					if (linea.indexOf("EXAMPLE TRACKS LTD")==-1){
						if (linea.indexOf("<trkseg>")!=-1){

							// comentario
							cadAux2 = linea.substring(linea.indexOf("<cmt>")+5,linea.length());
							cmt = cadAux2.substring(0,cadAux2.indexOf("</cmt>"));
							if (ppuntuacion.compareTo("")!=0){
								cmt = ppuntuacion;
							}

							// nombre
							cadAux2 = linea.substring(linea.indexOf("<name>")+6,linea.length());
							name = cadAux2.substring(0,cadAux2.indexOf("</name>"));
							if (pnombregps.compareTo("")!=0){
								name = pnombregps;
							}

							// descripcion
							cadAux2 = linea.substring(linea.indexOf("<desc>")+6,linea.length());
							desc = cadAux2.substring(0,cadAux2.indexOf("</desc>"));
							if (pdescripcion.compareTo("")!=0){
								desc = pdescripcion;
							}

							cabecera = true;
						}
					}
				}
				if (!cabecera){
					// listacabecera guarda la cabecera hasta el primer <trkseg>/<rte>,
					// listatrack las lineas posteriores que no son puntos
					Boolean entrealtaenteros = false;
					Boolean entrealta = false;
					while (linea != null){
						Boolean repetilinea = false;
						// Any one non-empty value switches to rewriting all three tags, and the
						// ones passed empty are written empty. For example, passing only
						// pnombregps="A" gives <cmt></cmt> and <desc></desc>.
						if (pnombregps.compareTo("")!=0 || ppuntuacion.compareTo("")!=0 || pdescripcion.compareTo("")!=0){
							// tengo que cambiar los valores de nombre,comentario,descripcion
							if (linea.indexOf("<cmt>")!=-1 && linea.indexOf("</cmt>")!=-1){
								listacabecera.add("<cmt>" + ppuntuacion + "</cmt>");
							}else
								if (linea.indexOf("<cmt>")!=-1 && linea.indexOf("</cmt>")==-1){
									// The tag spans several lines, as in files written below where
									// the value sits on its own line. entrealta drops the old
									// value lines until the closing tag, which then gets the new
									// value.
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

						if (repetilinea && !entrealta){
							// Before the first <trkseg> or <rte>, every line is header. After it,
							// old point lines and blank lines are dropped because listaCoordenada
							// supplies the points. The remaining lines, the closing tags, are
							// written after the new points.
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
					// The first candidate is pficheroayuda itself. If it exists, numbered names
					// are tried in the GPX subfolder psubcarpetagps: with ruta.gpx taken,
					// ruta1.gpx is tried, then ruta2.gpx, until one is free.
					while (fichero_documento.exists()){
						i++;
						fichero_documento = new File(DameDirectorioPrincipal(null) + "/GPX/" + psubcarpetagps + "/" + nombreficheroayuda + i + ".gpx");
					}
				}else{
					fichero_documento = new File(pficheroayuda);
				}

				if (!pnuevofichero){
					// Deleting here works only because the old file was read to the end and closed
					// above. Everything kept from it now lives in listacabecera and listatrack, so
					// nothing may be read from pficheroayuda after this point.
					fichero_documento.delete();
				}


				FileOutputStream ficheroaescribir = new FileOutputStream(fichero_documento);
				// No charset is given, so the platform default is used. On Android that is UTF-8,
				// which matches the declaration written below.
				OutputStreamWriter escritor = new OutputStreamWriter(ficheroaescribir);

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
						if (listaCoordenada.get(i).getCortar().toString().compareTo("1")==0){
							if (indice == -1){
								indice = 0;
								grabarpunto = true;
							}else if (indice == 0){
								// The second mark still reaches the write below, so that point is
								// kept before the loop breaks.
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
			e.printStackTrace();
		}


		return resultado;
	}
}
