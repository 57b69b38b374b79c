package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.database.Cursor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

public class Utilidades {
	
	public static Boolean Vermunicipio;
	 	FTPClient ftpClient2 = null;
	    List<TipoPdi> listaPdi=null;
	    public static String	usuario =  "ftpuser";
	    public static String	password  = "CHANGE_ME";
	    public static String	dirftp  = "ftp.example";
	    public static int	puerto =  8521;
	    public static String rutaftp_WorkingDirectory="/";
	    public static String rutaftp_WorkingDirectoryPiso="/home/ftpdata/";
	    /**
	     * Both paths end in "/", so callers append subfolders directly.
	     */
	    public static String DameRutaFtp(){
	    	if (piso){
	    		return rutaftp_WorkingDirectoryPiso;
	    	}
	    	else{
	    		return rutaftp_WorkingDirectory;
	    	}
	    }
	    public static boolean piso=false;
		/**
		 * Picks this device's language section out of a multilingual text tagged with markers such
		 * as "(ES)" or "(EN)". "CA" maps to the marker "(CAT)" and "IN" maps to "(ENG)". Empty
		 * input is returned unchanged.
		 */
		public String DameTextoIdioma(Context context,String TextoLetras){
	    	String ldioma="";
	    	String TextoSalida="";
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
		    	// Keeps the text from this language's marker up to the next marker of any other
		    	// language. For example, "(ES)hola(EN)hello" becomes "(EN)hello" under EN and
		    	// "(ES)hola" under ES. If the marker is absent, the whole text, with every
		    	// section, is kept.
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
		    // Removes the language's own marker, but only when it sits in the first five
		    // characters. After the cut above it always sits at the start.
		    if (TextoSalida.indexOf(ldioma)!=-1){
	    		if (TextoSalida.indexOf(ldioma)<5)
	    			TextoSalida= TextoSalida.substring(TextoSalida.indexOf(ldioma)+ldioma.length(), TextoSalida.length());
	    		
	    	}
	    	}
	    	// The text is URL-decoded, so "%20" and "+" both become spaces.
	    	if (TextoSalida.length()>0){
				try {
					TextoSalida=URLDecoder.decode(TextoSalida,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

	    	return TextoSalida;
	    }

		public String DameHora(String fecha){
	    	String horas="";
	    	String minutosFecha="";
	    	String minutos="";
	    	if(fecha.compareTo("")!=0){
				try{
	    	// Without "_", indexOf gives -1, so the whole string is read. For "x_0930" the result
	    	// is "09:30".
	    	minutosFecha= fecha.substring(fecha.indexOf("_")+1,fecha.length());
	    	if(minutosFecha.compareTo("")!=0){
	    	// the hours are kept only when the minutes can be read too
	    	String horasFecha= minutosFecha.substring(0, 2);
	    	minutos= minutosFecha.substring(2, 4);
	    	horas= horasFecha;
	    	}
				}catch (Exception e){
					// Input that is too short yields ":".
					minutos="";
				}
	    	}
	  
	    	return horas+":"+minutos;
	    }
	/**
	 * Rounds to 3 decimals. rint sends halves to the even digit, so 1.0625 becomes 1.062.
	 */
	public double Redondear(double numero){
		return  Math.rint(numero*1000)/1000;
		}
    

	
	// Adds the midpoint of the segment and recurses on both halves while a half is longer than metros.
	public void AnadirPuntosIntermedios(Integer metros,double vp_lastlatanterior,double vp_lastlonanterior ,ArrayList<Coordenada> Localizaciones_c,double lat,double lon,String pendiente,String tiempo,String distaciaFinal,
			String distaciaFinalPlano,String distaciaFinalPlano5v,String movigps,String vsprom,String distancia_total) {
		Double ladiferencial=0.00;
		Double ladiferenciaLon=0.00;
		Double totalDiferenical=0.0000000;
		try{
			// Coordinates are cut, not rounded, to 10 characters for latitude and 9 for longitude,
			// sign and point included. For example, "41.7251234567" becomes "41.7251234".
			Double vp_lastlatactual=Double.valueOf(maximotamano(String.valueOf(lat), 10));
			Double vp_lastlonactual=Double.valueOf(maximotamano(String.valueOf(lon), 9));
			
			vp_lastlatanterior=Double.valueOf(maximotamano(String.valueOf(vp_lastlatanterior), 10));
			vp_lastlonanterior=Double.valueOf(maximotamano(String.valueOf(vp_lastlonanterior), 9));
			
			double distancia=distance(vp_lastlatactual,vp_lastlonactual,vp_lastlatanterior,vp_lastlonanterior);
			distancia=Redondear(distancia);
			// The rounded distance is multiplied by 1000 before it is compared with metros.
			distancia=(distancia*1000);
			if (distancia>metros){

				
				// Subtracting half the difference from the larger value gives the midpoint.
				// ladiferenciaLon ends up holding the midpoint longitude, not a difference.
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
				
				// The midpoint is stored before either half is split. The list therefore holds the
				// points in split order, not in order along the segment.
				guardar_trkpt_lat(Localizaciones_c,String.valueOf(vp_lastlat2d),String.valueOf(vp_lastlon2d),pendiente,tiempo,distaciaFinal,distaciaFinalPlano,distaciaFinalPlano5v,movigps,vsprom,distancia_total);
				
				
				
				AnadirPuntosIntermedios(metros, vp_lastlatanterior, vp_lastlonanterior,
						Localizaciones_c, vp_lastlat2d, vp_lastlon2d,pendiente,tiempo,distaciaFinal,distaciaFinalPlano,distaciaFinalPlano5v,movigps,vsprom,distancia_total);



				AnadirPuntosIntermedios(metros, vp_lastlat2d, vp_lastlon2d,
						Localizaciones_c, vp_lastlatactual, vp_lastlonactual,pendiente,tiempo,distaciaFinal,distaciaFinalPlano,distaciaFinalPlano5v,movigps,vsprom,distancia_total);
				
			}
		}
		catch (Exception e){
			
		}

	
	
	
	}
	public String maximotamano(String numero,int tamano){
		
		
		if (tamano>numero.length()){
			tamano=numero.length();
		}
		
		return numero.substring(0, tamano);
	}
	/**
	 * Returns end minus start as "HH:mm:ss", or "-" if any part fails to parse. Both times may be
	 * given with colons or as "HHmmss".
	 */
	public String damediferencia(String TimeInicio,String TimeFin){
		int remainingSec	= 0;
		try{
			// "093015" is rewritten as "09:30:15" before splitting.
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
			// This works like schoolbook subtraction with borrows. For 10:05:30 to 11:04:10,
			// seconds give 40 with a borrow, minutes give 58 with a borrow, hours give 0, so the
			// result is "00:58:40".
			int vpModMinutes = 1  ; 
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
			    remainingHours = Integer.parseInt(timeFinArr[0]) + hourTemp ; 
			}
			Hours = remainingHours < 10 ? "0"+String.valueOf(remainingHours)+":" : String.valueOf(remainingHours)+":";
			Mins = remainingMin < 10 ?  Hours+"0"+String.valueOf(remainingMin)+":" : Hours+String.valueOf(remainingMin)+":"; 
			Secs   = remainingSec < 10 ?   Mins+"0"+String.valueOf(remainingSec) : Mins+String.valueOf(remainingSec) ;
		return Secs;
		
		}catch (Exception e) {
		return "-";
		}
	}
	public void DesMp3(String fichero,String carpeta){
		  
		   new DescargarMp3().execute(fichero,carpeta);
	   }
	
	/**
	 * The client is built only once. It is kept even when connect or login fails, so later calls
	 * do not connect again. The port is given only when piso is set.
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
    			// Commons Net takes this timeout in seconds.
    			ftpClient2.setControlKeepAliveTimeout(500);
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
	public void GetPdi(){
		 new Connection_GetPdi().execute();
	 }

	/**
	 * Total ascent and descent are stored in vpValorGeneral_totalAltdp/dn. Empty elevations count
	 * as 0, and each step is truncated to whole metres before it is added.
	 */
	public void desnivelFitcheroCargado(ArrayList<Coordenada> Localizaciones_c,Boolean lbvShowDespenti) {
	    	
	    	double totalAltdpMax=0.0000000;
	    	double totalAltdp=0.0000000;
			double totalAltdn=0.0000000;
			double vp_Ele=0.0000000;
			double Altit=0.0000000;
			Double elemedia = 0.0;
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
	    	elemedia = Double.valueOf(lsele);
	    	Altit=Double.valueOf(lsele);
	    	double z3=Double.valueOf(lsele);
			
			for(int i=1;i<Localizaciones_c.size();i++){
				String lsele2=Localizaciones_c.get(i).getele();
				if (lsele2.compareTo("")==0){
		    		lsele2="0";
		    	}
	    	vp_Ele =Double.valueOf(lsele2);
	    	// ascent counted each time a new maximum is reached
	    	if (vp_Ele>elemedia){
	    		totalAltdpMax=totalAltdpMax+(int)(vp_Ele-elemedia);
	    		z3=vp_Ele;
	    		elemedia=z3;
	    	}
	    	
	    	// only changes of more than 15 m against the last counted point are added
	    	if (vp_Ele>Altit+15 || vp_Ele<Altit-15){
				if (vp_Ele>Altit) totalAltdp=totalAltdp+(int)(vp_Ele-Altit); else totalAltdn=totalAltdn+(int)(Altit-vp_Ele);
				Altit=vp_Ele;	
			}
			}

		// Descent is measured from the highest point reached (z3). It adds each new low below the
		// last one, scanning again from the first point.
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
				if (vp_Ele<z3){
		    		totalAltdn2=totalAltdn2+(int)(z3-vp_Ele);
		    		z3=vp_Ele;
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
	  * The output has up to 3 decimals, no trailing zeros, and the default locale's separator.
	  */
	 public String Dame_Desnivel_infoRuta(double distance){
		 String f1 = new DecimalFormat("###.###").format(distance);
		 return  f1;
	 }
	/**
	 * icono is an index into listaPdi. A non-numeric, negative or out-of-range index returns "".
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
	 * The same lookup returns 0 when the index is unusable.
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
	public void ftppdi(){
		new conectar_ftp_pdi().execute();
	}
	
	    /**
	     * Builds the WHERE condition for a square around the point. 1 m is treated as 0.00001
	     * degree of both latitude and longitude. On any failure the result is "", so the query
	     * ends in "where ".
	     */
	    public String damefiltrocerca(double metros,Double latitud,Double longitud){
	    	String NorteMax="";
			String NorteMin="";
			String SurMax="";
			String SurMin="";
			String filtro="";
			
	    	double ConvertirMetros=metros * 0.00001;
	    	float Convertir=(float)ConvertirMetros;
	    	try{
	    		// The number of decimals equals the length of the float's text minus 2. For 500 m
	    		// the float is 0.005 ("0.005"), which gives 3 decimals and the format "#.000".
	    		Integer numecerosdecimales=String.valueOf(Convertir).length();
	    		numecerosdecimales=numecerosdecimales-2;

	    		String Formato="#.";
	    		for (int i = 0; i < numecerosdecimales; i++) {
	    			Formato=Formato+"0";
				}
	    		
		          DecimalFormat formatLatitud = new DecimalFormat(Formato);        
		         DecimalFormat formatLatitud2 = new DecimalFormat(Formato); 
		          
		          String Latitud1=formatLatitud.format(latitud);
		          String longitud1=formatLatitud.format(longitud);
		          // Locales with a comma decimal separator would otherwise produce numbers that
		          // Double.valueOf cannot read.
		          Latitud1=reemplazar(Latitud1, ",", ".");
		          longitud1=reemplazar(longitud1, ",", ".");
		          
		           // Each bound is cut to as many characters as the formatted coordinate.
		           SurMin = String.valueOf(Double.valueOf(Latitud1) - Double.valueOf(Convertir)).substring(0, String.valueOf(Latitud1).length());
		           SurMax = String.valueOf(Double.valueOf(Latitud1)+ Double.valueOf(Convertir)+0.000001).substring(0, String.valueOf(Latitud1).length());
		           NorteMin=String.valueOf(Double.valueOf(longitud1)- Double.valueOf(Convertir)).substring(0, String.valueOf(longitud1).length());
		           NorteMax = String.valueOf(Double.valueOf(longitud1) + Double.valueOf(Convertir)+0.000001).substring(0, String.valueOf(longitud1).length());
		           
		           	// A "1" is appended to each formatted bound, which adds one more decimal digit
		           	// to it.
		           	filtro="((DETREALIZADAS.latitud >= "+reemplazar(formatLatitud2.format(Double.valueOf(SurMin)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.latitud <= "+reemplazar(formatLatitud2.format(Double.valueOf(SurMax)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.longitud >= "+reemplazar(formatLatitud2.format(Double.valueOf(NorteMin)),",",".")+"1)"
		           			  +" and (DETREALIZADAS.longitud <= "+reemplazar(formatLatitud2.format(Double.valueOf(NorteMax)),",",".")+"1))";

		      
	    	}
	    	catch(Exception e){   		
	    		
	    	}
	    	
	    	return filtro;
	    }
	    
	
	public boolean hayrutacercana(Db_route db_Db_route,double metros,Double latitud,Double longitud){
		// The result is true unless the query runs and finds no row. On an error an incident is
		// logged and true is returned.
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
	 * Returns false when src does not exist or an I/O error occurs. An existing dst is
	 * overwritten.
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
	 * Appends (length minus 2) spaces, so "abcd" becomes "abcd  ". Texts of 2 characters or fewer
	 * get none.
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
	 * Joins column 1 of every row, each followed by a comma, as in "a,b,". With no rows it returns
	 * "".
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
				
					// A latitude of exactly 0.0 means that no point has been read yet.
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
						trackPoints.add(new LatLng(vp_lastlatactual, vp_lastlonactual));
					}
					trackPoints.add(new LatLng(vp_lastlatactual, vp_lastlonactual));	
				}
			
				PolylineOptions line = new PolylineOptions().addAll(trackPoints);
				line.color(Color);
				goldenRodPolyline.add(line);
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
			}
	    }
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
	    public static boolean Cargar_Municipio(GoogleMap MapaCompleto,Db_route db_Db_route){
	    	try{
		        // A null Vermunicipio throws here and is caught, so the result is false.
		        if (Vermunicipio){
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
		 * Converts "H:M:S" to decimal hours, so "1:30:36" gives 1.51. Without two colons,
		 * substring throws.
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
	 int vpValorGeneral_totalAltdp=0;
	 int vpValorGeneral_totalAltdn=0;
}
