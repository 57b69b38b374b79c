package jrb.mrs.irr.desarrollo;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Utilidades {

	public static String dirftp = "ftp-server.example";
	public static int puerto = 8521;
	public static String usuario = "ftp_user";
	public static String password = "YOUR_FTP_PASSWORD";
	public static String password2= "YOUR_FTP_PASSWORD_2";
	public static boolean piso;
	public static int totalimgpdi;
	public static int totalimgpdiOK1;
	Db_route vbd_temp;
	Integer igenerico = 0;
	FTPClient ftpClient2 = null;
	int totalfit = 0;

		public class EnviarMailFallo extends AsyncTask<String, Float, Integer> {
	     public String error="";	
		     
	        protected Integer doInBackground(String... valores) {
	        	if (!isCancelled()){ 
	             GmailSender sender = new GmailSender(ParametrosMail.cuenta, ParametrosMail.password);
	        	    try {
	        	    	String hf= DameFechaHoraActual("dd/MM/yyyy HH:mm:ss");
	        	    	 // The mail body is the configured text, " : ", the error, four blank
	        	    	 // lines and then the send time.
	        	    	 String mensaje=ParametrosMail.cuerpo+" : "+valores[0]+"\n\n\n\n"+hf;
	        	        sender.sendMail(ParametrosMail.asunto,mensaje,ParametrosMail.cuenta,ParametrosMail.mail);
	        	        error=sender.error;
	        	    } catch (Exception e) { 
	        	    	error=e.getMessage().toString();
	              }
	        	}
				return null;
	        	
	        }
	        
	        protected void onPostExecute(Integer result) {}

		}  
		

	//CLASE PARA DESCARGAR LOS FICHEROS DE VOZ (IZQ Y DER) SI NO EXISTEN
		public class Connection_voice extends AsyncTask<String, Float, Integer> {
String error1="";

@Override
protected Integer doInBackground(String... parametros) {
	if (!isCancelled()){ 
		
		String rutaizq = DameDirectorioPrincipal(null)+"/VOICE/"+"izq.mp3";
		String rutader = DameDirectorioPrincipal(null)+"/VOICE/"+"der.mp3";
		String rutastring = parametros[0];

	     FTPClient ftpClient = null;
	     Boolean existe=false;
	     try {
	         ftpClient = new FTPClient();
	         
	         // When piso is set, the client uses the custom port and absolute remote paths.
	         // Otherwise it uses the default port and names relative to the working directory.
	         if (piso)
	        	 ftpClient.connect( InetAddress.getByName(dirftp),puerto);
	         else
	        	 ftpClient.connect( InetAddress.getByName(dirftp));
	         
			ftpClient.login(usuario, password);
			ftpClient.setControlKeepAliveTimeout(500);
		    int respuesta=ftpClient.getReplyCode();
		    // If the first login is refused, it retries in passive mode with the second password.
		    if (!FTPReply.isPositiveCompletion(respuesta))
		    {
		    	ftpClient.enterLocalPassiveMode();
		    	ftpClient.login(usuario, password2);	    	
		        ftpClient.setControlKeepAliveTimeout(500);
		    }
			ftpClient.changeWorkingDirectory(DameRutaFtp()+"RUTAS2"+ "/"+ "VOICE" + "/" +rutastring +"/");
			Boolean descargar=false;
			String rutapiso="";
			if (piso)
				rutapiso=DameRutaFtp()+"RUTAS2"+ "/"+ "VOICE" + "/" +rutastring +"/";
			// A voice file is downloaded only when no local copy exists, so an existing file is
			// never refreshed.
			existe=ExisteFichero(rutaizq);
			if (!existe)
			{	
				OutputStream out=null;
			try {
		        out =  new BufferedOutputStream(new FileOutputStream(rutaizq));
		        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        ftpClient.enterLocalPassiveMode();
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
		
	}
	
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

}
	} catch (SocketException e1) {
		error1= e1.getMessage();
	    e1.printStackTrace();
	} catch (UnknownHostException e1) {
		error1=  e1.getMessage();
	    e1.printStackTrace();
	} catch (IOException e1) {
		error1=  e1.getMessage();
	    e1.printStackTrace();
	}
		
	}
	return null;	
}

protected void onPostExecute(Integer result) {
	// error1 is only set by connect, login or directory failures. Errors in single downloads are
	// only printed and send no mail.
	if (error1.compareTo("")!=0) { 
		 new EnviarMailFallo().execute(error1);
	 }
}
		}  
 
 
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
	      String ruta0=DameDirectorioPrincipal(null);
	     
	        /**
	         * The parameters are: [0] local folder, [1] file name, [2] "1" to register after
	         * download, [3] file type as an integer, [4] route file path, [5] route name and [6]
	         * the sync flag.
	         */
	        protected Integer doInBackground(String... valores) {
					if (!isCancelled()) {
						 sincronizar=valores[6];
						 
						 seguir=valores[2];
					     tipofichero = valores[3];
					     ruta = valores[4];
					     nombre = valores[5];
						prepareDirectory(valores[0]);
						
						       		// The folder is joined to the name with nothing in between, so
						       		// valores[0] must end with a slash.
						       		nomfit=valores[0]+valores[1];
						 
						       		ficheroexiste = new File(fitinf);
									if (!ficheroexiste.exists()){
										 OutputStream out=null;
									try {
										Verificar_ftpClient2();
										 out= new BufferedOutputStream(new FileOutputStream(nomfit));
										 ftpClient2.setFileType(FTPClient.BINARY_FILE_TYPE);
										 // The remote path is the working directory plus the name,
										 // so the working directory must end with a slash.
										 Boolean success = ftpClient2.retrieveFile((ftpClient2.printWorkingDirectory())+valores[1], out);
										 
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
				 fichero1=new File(nomfit);
				 // A missing file also reports length 0, so this covers both a failed and an empty
				 // download.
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
	  			// dist0=14.2, npi=5 and fecha0="2016-03-01". A numeric field that fails to parse
	  			// keeps its 0 default, but desnivel and fecha have no catch of their own.
	  			if (linea!=null && linea.length() > 0) {
	  			//LA PRIMERA LINEA TRAE LOS CAMPOS SEPARADOS POR |
	    				try{lat0 = Double.valueOf(linea.substring(0,  linea.indexOf("|")));
	    				}
	    				    catch(Exception ex)
	    				    {
	    				     ex.printStackTrace();
	    				    }
	    				linea = linea.substring(linea.indexOf("|")+1, linea.length());
	    				desnivel0 = linea.substring(0,  linea.indexOf("|"));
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
	    				fecha0 = linea.substring(0,  linea.indexOf("|"));
	  			} else {
	  				lat0 = 0.0;
	  				lon0 = 0.0;
	  				dist0 =0.0;
	  				npi=0;
	  				desnivel0="";
	  				fecha0 = "";
	  			}
	    			     // An empty date is stored as "2013-01-01", so the database entry always
	    			     // gets a date.
	    			     if (fecha0.compareTo("")==0)
	    			    	 fecha0 = "2013-01-01";
	     	       	
				    	   fichero1 = new File(ruta);
		           		 
					       // The entry is written only if the file in ruta exists, and vbd_temp
					       // must be set by then.
					       if (fichero1.exists()){
					    	   long idTabla = vbd_temp.crearEntrada_REALIZADAS(Integer.valueOf(tipofichero) , ruta, nombre, lat0,lon0,dist0,desnivel0, npi, fecha0,"", "","","");
					    	   vbd_temp.crearEntrada_detrealizadassimple(idTabla, 0.0, 0.0); }
					         
	        }
	        // This counter lives on the outer Utilidades object, so every Connection_ftp started
	        // from the same instance advances the same chain.
	        totalfit +=1;
	        
			String nombregpx="2016_Transequia_14km_b.gpx";
			String nombreinf= "2016_Transequia_14km_b.inf";
	        // The chain runs one step per finished task: the first completion fetches the GPX, the
	        // second fetches the INF and registers the route, and later completions stop. The GPX
	        // must come first because registration only happens if that file already exists.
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
				igenerico=1;
				break;
			default:
				
				break;
			}
        }
       
	}
}
