package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

// Map route loading, directory helpers and several background AsyncTasks that download files over FTP.
public class Utilidades {
	public static String dirftp = "ftp.server.example";
	public static int puerto = 8521;
	public static String usuario = "ftpuser";
	public static String password = "<FTP_PASSWORD>";
	public static String password2 = "<FTP_PASSWORD_2>";
	public static boolean piso = false;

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
				for(int x = 0; x < titulos.size();x++){
				String titu = titulos.get(x).toString();
				miRuta.clear();
				
				// Las comillas simples se duplican para no romper la consulta
				consultas = "Select LATITUD,LONGITUD from MUNICIPIO" 
						+ " where TITULO = '" + titu.replace("'", "''") + "'";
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
		private class conectar_ftp_pdi extends AsyncTask<String, Float, Integer> {
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
							try {
							 Verificar_ftpClient2();
							 fiche = ftpClient2.listFiles(ftpClient2.printWorkingDirectory()+"iconos/");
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
					igenerico = 0;
					Connection_ftp_pdi f2 = new Connection_ftp_pdi();
					f2
						.execute(DameDirectorioPrincipal(null) + "/IMGPDI/",fiche[igenerico].getName().toString());
				}catch(Exception ex){
					Utilidades.totalimgpdi =0;
				}
			}
		}
		FTPClient ftpClient2 = null;
		FTPFile[] fiche;
		Integer igenerico=0;
		String error ="";
		
		private class Connection_ftp_pdi extends AsyncTask<String, Float, Integer> {
			File ficheroexiste;
			String nomfit="";
			Boolean borrar=false;
			
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){						
						try{
							prepareDirectory(params[0]);
							nomfit =  params[0] +  params[1];
							if (!estaEnDirectorio(params[0], nomfit)){
								return null;
							}
							ficheroexiste = new File(nomfit);
							if(!ficheroexiste.exists()){
								Verificar_ftpClient2();
								OutputStream output = null;
								try {
									output = new BufferedOutputStream(new FileOutputStream(nomfit));
									try{
									ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
									ftpClient2.retrieveFile(ftpClient2.printWorkingDirectory()+"iconos/" + params[1], output);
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
				if (totalimgpdiOK1 < totalimgpdi){
					totalimgpdiOK1 = totalimgpdiOK1+1;
				}
				igenerico=igenerico+1;
				try{
					if (igenerico < fiche.length){
						try{
							if (Conte!=null){
								Toast.makeText(Conte, Conte.getString(R.string.instalando) + "  ( " + String.valueOf(totalimgpdiOK1)+ ".." + String.valueOf(totalimgpdi) + " )",Toast.LENGTH_SHORT).show();
							}
						}catch(Exception ex3){}
						Connection_ftp_pdi f = new Connection_ftp_pdi();
						f
							.execute(DameDirectorioPrincipal(null) + "/IMGPDI/",fiche[igenerico].getName().toString());
					}
				}catch(Exception ex){
					totalimgpdi = 0;
				}
			}
		}
		private class Connection_ftpPdi extends AsyncTask<String, Float, Integer> {
			File ficheroexiste ;
			String fitinf="",nomfit="";

			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
							prepareDirectory(params[0]);
							nomfit =  params[0] +  params[1];
							if (!estaEnDirectorio(params[0], nomfit)){
								return null;
							}
							ficheroexiste = new File(fitinf);
							if(!ficheroexiste.exists()){
								OutputStream output = null;
								try {
									output = new BufferedOutputStream(new FileOutputStream(nomfit));
									try{
										ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
										ftpClient2.retrieveFile(ftpClient2.printWorkingDirectory()+"IMGPDI/" + params[1], output);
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
							}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer bytes) {
			}
		}
		public class Connection_GetPdi extends AsyncTask<String, Float, Integer> {
			FTPFile[] dirIMGPDI;
			String ruta = DameDirectorioPrincipal(null);
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
					Verificar_ftpClient2();
						try {
							ftpClient2.setFileType(FTP.BINARY_FILE_TYPE);
							dirIMGPDI = ftpClient2.listFiles(ftpClient2.printWorkingDirectory()+"IMGPDI/");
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
		public class EnviarMailFallo extends AsyncTask<String, Float, Integer> {
			public String error ="";
			@Override
			protected Integer doInBackground(String... params) {
				if (isCancelled()==false){
					GmailSender sender = new GmailSender(ParametrosMail.cuenta,ParametrosMail.password);
					 try {
				         
						 String fecha = DameFechaHoraActual("dd/MM/yyyy HH:mm:ss");
						 String cuerpo = ParametrosMail.cuerpo + " : " + params[0] + "\n\n\n\n" + fecha;
						 
						 sender.sendMail(ParametrosMail.asunto,cuerpo,ParametrosMail.cuenta,ParametrosMail.mail);
						 error = sender.error;
				        } catch (Exception e){   
				        	error=e.getMessage().toString();
				        } 
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes) {

			}
			
		}



		public class DescargarMp3 extends AsyncTask<String, Float, Integer> {
			
			@Override
			protected Integer doInBackground(String... params) {
				
				if (isCancelled()==false){
					String local = params[1];
					String fichero = params[0];
					if(ExisteFichero(local)==false){
						try{
							Boolean existe = false;
							FTPClient  ftpclien;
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
							} catch (SocketException ex) {
								error = ex.getMessage();
								ex.printStackTrace();
							} catch (UnknownHostException ex) {
								error = ex.getMessage();
					            ex.printStackTrace();
					    	} catch (IOException ex) {
					    		error = ex.getMessage();
					            ex.printStackTrace();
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

		
	public static Context Conte;
	public static Context contextogene;
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	private static boolean estaEnDirectorio(String base, String fichero) {
		try {
			String dir = new File(base).getCanonicalPath();
			String destino = new File(fichero).getCanonicalPath();
			return destino.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	public static int totalimgpdi =0;
	public static int totalimgpdiOK1 =0;
	public static class Connection_muni extends AsyncTask<String, Float, Integer> {
		String error1="";
		@Override
		protected Integer doInBackground(String... params) {
			
			if (isCancelled()==false){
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
											
											if (piso==true){
												nomfit = DameRutaFtp() +"RUTAS2/MUNI/";						 				
											}
											try {
											    output = new BufferedOutputStream(new FileOutputStream(fitinf));
											    
											    try{
												        
												        ftpClient.setControlEncoding("UTF-8");
												        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
												        ftpClient.enterLocalPassiveMode();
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
											
											} catch (SocketException ex) {
												error1 = ex.getMessage();
												ex.printStackTrace();
											} catch (UnknownHostException ex) {
												error1 = ex.getMessage();
									            ex.printStackTrace();
									    	} catch (IOException ex) {
									    		error1 = ex.getMessage();
									            ex.printStackTrace();
								    		}
									}
				}
			return null;
		}
		@Override
		protected void onPostExecute(Integer bytes) { 
			
		}
	}
}
