package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class Utilidades {

	/**
	 * Returns true whenever the writer closes without an exception, even if writing or the
	 * database steps failed earlier and were only logged.
	 */
	public boolean GuardarFichero(String TP, String MSG, String celular, String TU,String KM,String DP,String DN,String AI,String AF,String AM,String AX, Db_route ir_db,String ruta,String nombre,String cmt,String desc,Long estadoinicial) {
		Boolean b_err;
		b_err = false;	
		File f = new File(ruta);
		FileWriter fw = null;
		Boolean b_esta = false;
		Cursor cuadernoOK;
		String cad = "";
		double LATO = 0, LONO = 0, ELEO = 0, VELO = 0;
		String FECHAINI = "", FECHAFIN = "";
		try {
			b_esta = f.exists();
			if (b_esta != true) { // si no existe
				fw = new FileWriter(ruta);
			} else {
				fw = new FileWriter(ruta, true);
			}
			PrintWriter pw = new PrintWriter(fw);
			int a =0;
			// The GPX header and the name, cmt and desc blocks are written only when the file is
			// new. Appending to an existing file adds only points and trailing tags.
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
				// Each '\n'-separated piece goes on its own output line. The tail after the last
				// newline is printed below, or the whole text if it has no newline.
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
			ir_db.nBD.beginTransaction();
			SQLiteStatement insert = ir_db.nBD
					.compileStatement("INSERT OR REPLACE INTO DETREALIZADAS " +
							" (ID_DETREALIZADAS,LATITUD,LONGITUD ) "
							+ " VALUES ( ?, ?, ?)");
			cuadernoOK = ir_db.Select(ir_db.GetSql(0));
			cuadernoOK.moveToFirst();
			cuadernoOK.moveToFirst();
			// Cursor columns used: 2 latitude, 3 longitude, 4 elevation, 5 timestamp, 7 speed.
			while (cuadernoOK.isAfterLast() != true) {
				LATO=cuadernoOK.getDouble(2);
				LONO=cuadernoOK.getDouble(3);
				ELEO=cuadernoOK.getDouble(4);
				VELO=cuadernoOK.getDouble(7);
				// Points are copied into DETREALIZADAS only for a non-null, positive
				// estadoinicial. INSERT OR REPLACE keys each row on that single id.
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
				FECHAFIN=cad;
				// FECHAINI keeps the first row's timestamp and FECHAFIN the last one.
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
								// Padding with zeros guarantees the 15 characters
								// "yyyyMMdd_HHmmss" needs. A stamp ending in "_123045" becomes
								// "12:30:45".
								FECHAINI += "00000000000000000000";
							} else {
								FECHAINI = DameFechaHoraActual("yyyyMMdd_HHmmss");
							}
							FECHAINI = FECHAINI.substring(0, 15);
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
			pw.println("<HI>"+FECHAINI+"</HI>\n<HF>"+FECHAFIN+"</HF>\n<TU>"+TU+"</TU>\n<KM>"+KM+"</KM>\n<DP>"+DP+"</DP>\n<DN>"+DN+"</DN>\n<AI>"+AI+"</AI>\n<AF>"+AF+"</AF>\n<AM>"+AM+"</AM>\n<AX>"+AX+"</AX>\n<TP>"+TP+"</TP>");
			//añadir marca de paradas
			try {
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
		} catch (Exception e) {
			ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"2GuardarFichero",e.toString());
			e.printStackTrace();
		} finally {
			// Sin importar si se produce o no una excepción, hay 
			// que estar seguro que el fichero se cierra.
			try {
				if (null != fw)
					fw.close();
				b_err = true;
			} catch (Exception e2) {
				ir_db.crearincidencia(DameFechaHoraActual("yyyyMMdd_HHmmss"),"1GuardarFichero",e2.toString());
				e2.printStackTrace();
			}
		}
		return b_err;
	}


	public String DameValorCampo(String TAG, String Cadena) {
		int a = 0;
		String dato = "";
		String AUX = "";
		AUX = "";
		// The tag must appear with a matching closing tag, or substring throws. For TAG "KM" and
		// "<KM>3</KM>" the value starts at 0+2+2=4 and ends at 5, giving "3".
		a = Cadena.indexOf("<" + TAG + ">");
		if (a >= 0) {
			AUX = Cadena.substring(Cadena.indexOf("<" + TAG + ">") + TAG.length() + 2,
					Cadena.indexOf("</" + TAG + ">"));
		} else {
			AUX = "";
		}
		dato = AUX;
		return dato;
	}

	public static boolean isNumerico(String cadena) {
		int inicio = 0;
		boolean resultado = true;
		// Null, empty and a lone "-" are rejected. "-12" passes, while "12.5" and "+12" fail.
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

	public boolean GuardarFichero_KML(Db_route ir_db,String nombre, String ruta) {
		Boolean b_err;
		b_err = false;	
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
			// KML expects longitude before latitude, so each point below is written as
			// lon,lat,ele.
			pw.println("<?xml version=”1.0? encoding=”UTF-8??>");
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
						pw.println(LONO+","+LATO+","+ELEO);
						cuadernoOK.moveToNext();
					}
			pw.println("</coordinates>");
			pw.println("</LineString>");
			pw.println("</Placemark>");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sin importar si se produce o no una excepción, hay 
			// que estar seguro que el fichero se cierra.
			try {
				if (null != fw)
					fw.close();
				b_err = true;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return b_err;
	}

	public static String formatv(Number numero, Integer maxd) {
		NumberFormat nf = DecimalFormat.getInstance();
		// FLOOR rounds toward negative infinity. With maxd 2, 2.789 gives 2.78 and -2.781 gives
		// -2.79. Separators follow the default locale.
		nf.setRoundingMode(RoundingMode.FLOOR);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(maxd);
		return nf.format(numero);
	}

	public String EliminaValorEnCadena(String Objeto, String Cadena) {
		String Am = "";
		if (Cadena.indexOf(Objeto) >= 0) {
			do {
				Am = "";
				// When the match is not at the start, the character just before it is dropped too.
				// Objeto "b" in "a,b" gives "a". This repeats until no match is left.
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
		// valorAntiguo is a regular expression, so metacharacters in it act as pattern syntax.
		return cadena.replaceAll(valorAntiguo, valorNuevo);
	}

	public double distance(double lat1, double lon1, double lat2, double lon2) {
	    double theta = lon1 - lon2;
	    // Spherical law of cosines in degrees. The angle in degrees times 60 gives nautical miles,
	    // 1.1515 converts those to statute miles and 1.609344 converts those to km. One degree of
	    // latitude is about 111.19 km.
	    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    dist = dist * 60 * 1.1515;
	    dist = dist * 1.609344;
	
	    // Rounding can push the cosine just above 1, which makes acos NaN. NaN fails this test, so
	    // such a case returns 0.0, as does zero distance.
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
				// 9 is the length of "<![CDATA[". Every "]]>" after it is removed, and all spaces
				// before it are stripped.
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

	public String damevalorcadena(String frase, String inicial, String delimitador) {
		String cadenavapor = "";
		if(frase.indexOf(inicial)!=-1){
			String sub = frase.substring(frase.indexOf(inicial) + inicial.length(), frase.length());
			// Throws if delimitador does not follow inicial.
			cadenavapor = sub.substring(0, sub.indexOf(delimitador));
		} 
		return cadenavapor;
	}

	public boolean ExisteConexionInternet(Context context)
    {
         ConnectivityManager connec =  (ConnectivityManager)    context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo netInfo = connec.getActiveNetworkInfo();
         // A network that is still connecting counts as available.
         if (netInfo != null && netInfo.isConnectedOrConnecting())
         {
             return true;
         }
         else
         {
             return false;
         }
     }
}
