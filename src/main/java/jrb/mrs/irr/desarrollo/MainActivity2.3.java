package jrb.mrs.irr.desarrollo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

public class MainActivity2  extends FragmentActivity  implements MediaPlayer.OnCompletionListener, View.OnClickListener,
			OnMapReadyCallback, GoogleMap.OnMarkerClickListener{
	
	Utilidades util;
	SharedPreferences prefs;
	public ServicioLocalizacion mi_servicio;

	Db_route bd;
	
	String NomFicheroAnt;
	String NomFichero;
	String  nombrefitselec;
	 
	int dobleclick;
	LatLng latLng;
	LatLng point_circle_map;
	Integer estado_boton_posicionamiento;
	Integer tipoopcionesGps;
	Integer EstadoGrabarRuta;
	String NombreficheroGrabarRuta;
	String  KM_infoRuta;
	Boolean sinservicio;
	Boolean primeravezalentrar;
	Boolean vertutorial;
	Boolean MapAdd;
	Boolean ExisteFicheroCargado, ExisteRutaaMedias;
	Integer vistamapa;
	Boolean vprimeravez;
	LinearLayout pcirculo;
	ProgressDialog esperar0;
	String error;
	Boolean primeraverificacion;
	public Boolean iniciaralabrir;

	private ArrayList<Coordenada> mListaRecorrrido;

	ImageView imvconec;
	ImageView imvguardar;

	private class Connection_Inicioautomatico extends AsyncTask<String, Float, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Waits about 9.5 seconds off the UI thread; an interruption is swallowed, so the
				// auto start then simply runs early.
				Thread.sleep(9500);
			} catch (InterruptedException e) {
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer state) {
			// Runs on the UI thread once the wait ends, whatever doInBackground returned.
			inicioautomatico();		
		}
	}
	
 	/**
 	 * Toggles recording: state 1 (recording) becomes 2 (paused), and any other state, 0 included,
 	 * becomes 1. The service copy is set before the activity field so both agree.
 	 */
 	private void pausar(){
		try {
			if (EstadoGrabarRuta==1){
				// estamos grabando una ruta por lo tanto pausar	
			  if (mi_servicio!=null)  mi_servicio.cronometro.PausarCrono();
			  if (mi_servicio!=null){	 
				 if (mi_servicio.cronobici!=null) mi_servicio.cronobici.PausarCrono();
				 if (mi_servicio.cronoparcial!=null) mi_servicio.cronoparcial.PausarCrono();
			  }
			  if (mi_servicio!=null) mi_servicio.EstadoGrabarRuta = 2;
			  EstadoGrabarRuta =2;
              SetEstadoGrabarRuta();	
              // The save icon is shown only while recording is live.
              imvguardar.setVisibility(android.view.View.INVISIBLE);               
	
		    } else { 
			   if (mi_servicio!=null){	 
				  if (mi_servicio.cronobici!=null) mi_servicio.cronobici.IniciarCrono();
				  if (mi_servicio.cronoparcial!=null) mi_servicio.cronoparcial.IniciarCrono();
			   }
				 
			   if (mi_servicio!=null) mi_servicio.cronometro.IniciarCrono();
			
			    // estamos con pause y hay que seguir grabando
		        if (mi_servicio!=null) mi_servicio.EstadoGrabarRuta = 1;
		        EstadoGrabarRuta =1;
		        SetEstadoGrabarRuta();
			    imvguardar.setVisibility(android.view.View.VISIBLE);
		     }
			
			botones();

		} catch (Exception e) {
			// Failures are logged with a timestamp and a per-method tag instead of being thrown.
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral6", e.toString());
		}

	}

	/**
	 * Stops the timers first, then opens GuardarNombre with the current recording name; request
	 * code 90 identifies its result.
	 */
	private void parar(){
		try {
			if (mi_servicio!=null) mi_servicio.cronometro.PausarCrono();
			if (mi_servicio!=null){
			   mi_servicio.cronoparcial.PausarCrono();
			   mi_servicio.cronobici.PausarCrono();
			}
	
		    //abrir activity para poner titulo ruta	
		    Intent intent = new Intent(this, GuardarNombre.class);
	    	Bundle miBundle = new Bundle();      
	    	miBundle.putString("nombre",NombreficheroGrabarRuta);
	    	intent.putExtras(miBundle);    	
	    	
	        startActivityForResult(intent, 90);
	
		} catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral7", e.toString());
		}
		
	}

	/**
	 * Saves the tutorial flag synchronously before Info opens, so Info can read the current value.
	 */
	private void ayuda(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("VERTUTORIAL",vertutorial);
 	    editor.commit(); 
		Intent intent = new Intent(this, Info.class);
		startActivityForResult(intent, 65);		  
	}
	
	private void closeMap(){
		try{
		  FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
		  fTrans.remove(mi_servicio.mMapFragment);
		  fTrans.commit();
		}catch (Exception e) {	      
		      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral8", e.toString());
		}		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on every start; sinservicio marks that the service is not yet bound.
		Utilidades.ConteDespertar = null;
		if (mi_servicio == null)
           sinservicio = true;
	}
	
 	private void Add_Mapa(){//ponemos el mapa
 	   
 	    if (mi_servicio==null){ 
 	    	sinservicio = true;
 	    } else { 
 	    try {      
 	    	sinservicio = false;
 	        // The map fragment is kept on the service; onMapReady is called later through
 	        // getMapAsync.
 	        mi_servicio.mMapFragment= ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa));
        	mi_servicio.mMapFragment.getMapAsync(this);
 	        MapAdd = true;
 	    	 	 
 	    	 final Handler handler0 = new Handler();
		     // After 200 ms the map is set up. Location is stopped only when nothing needs it: no
		     // half-finished route, no loaded file, no municipality view and no circle point.
		     handler0.postDelayed(new Runnable() {public void run() {
 		    	Inicializar_Mapa(false);
                if ((!ExisteRutaaMedias)&&(!ExisteFicheroCargado)&&(!Utilidades.Vermunicipio)&&(mi_servicio.point_circle==null))
		           pararconexion();
		     }}, 200);   
    	  
 	    } catch (Exception e) {
	      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Add_Mapa", e.toString());
	      error = e.toString();
	    }
 		   
 		}
 	}
 
 	   protected void Inicializar_Mapa(Boolean recuperandoDatos){
 		   
 		   // Does nothing until the service exists and its GoogleMap is ready.
 		   if ((mi_servicio != null)&&(mi_servicio.googleMap!=null)) {  
 	           try {	  
 	        	  MapAdd = true;  
 	        	  mi_servicio.googleMap.getUiSettings().setCompassEnabled(true);
 	              mi_servicio.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            	     public void onMapClick(LatLng arg0) {
                        // Clicks are counted with no time limit, so every second click shows the
                        // distance, however far apart the two clicks are.
                        dobleclick++;
                        if (dobleclick>=2) { 
                    	   dobleclick = 0;
                    	   try {
                    		   // No toast when idle, with no recording name, no loaded route and
                    		   // no recorded points.
                    		   if 	 ((EstadoGrabarRuta==0)&&(NombreficheroGrabarRuta.compareTo("")==0)&&(!mi_servicio.RutaCargada)&&(mListaRecorrrido.size()<=0)){
                    			   //no hay ruta ni grabando
                    		   } else {
                    			   if ((EstadoGrabarRuta!=0)&&(mListaRecorrrido.size()>0)){
                         		   	   Toast.makeText(MainActivity2.this, getString(R.string.km) + " : " + mi_servicio.DameKm(false) + "  ...  "  + KM_infoRuta , Toast.LENGTH_SHORT).show();
                                	   } else {
                       			       Toast.makeText(MainActivity2.this, getString(R.string.km) +":"+mi_servicio.DameKm(false), Toast.LENGTH_SHORT).show();
                    			   }
                    			}
                    	   
                    	   } catch (Exception e) {
           			          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"onMapClick", e.toString());
                    	   }
                       }
                    
            	      }
	              });	
	              
	        	    mi_servicio.googleMap.setOnMapLongClickListener(new  GoogleMap.OnMapLongClickListener() {
                     public void onMapLongClick(LatLng point) {	
                     		//comprobar que hay posicion
                    	 mi_servicio.posicionactual = latLng;
                    	
                         if (EstadoGrabarRuta==0) {
                        	  // When not recording, the long-pressed point becomes the circle
                        	  // centre.
                        	  point_circle_map = point;   
                         } else {
	                         // While recording, a point of interest is offered only when both
	                         // coordinates are non-zero.
	                         if ((mi_servicio.posicionactual.latitude!=0.0)&&(mi_servicio.posicionactual.longitude!=0.0)){
				   		          llamarPdi();
		 		              }
	                     }
                         
                         // This replaces the prefs field with the "Valoresbtt" file for every
                         // later use of prefs.
                         prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);	
                         if (prefs.getBoolean("avisodirecto",false)) {
                           	   // Asks only when a direct alert is enabled and at least one channel
                           	   // has both a number and its switch on.
                           	   if ( (((prefs.getString("telefonosms","").compareTo("")!=0)&&(prefs.getBoolean("enviarsms", true)))|| // hay numero y activado
                           			 ((prefs.getString("telefono","").compareTo("")!=0)&&(prefs.getBoolean("llamarsos", true))))		// hay numero y activado		  
              			      ) {	
		                         Preguntarpdi();  
		                   	   }
                         }	       
            	     
                     }
                   });
                    
	              
	              mi_servicio.googleMap.setOnMarkerClickListener(this);
 
	              // A name from the last session with no current file reloads that file. Location
	              // is started first if there is no client.
	              if ((NomFichero.equals(""))&&(!NomFicheroAnt.equals(""))){
	                  if (mi_servicio.apiClient==null)
	            	     mi_servicio.activarlocation();
	            	  NomFichero = NomFicheroAnt;
	            	  asignanombre();
	            	  Cargarfichero(NomFichero);
	             }  
	              				  
				  // Runs once per activity instance and restores the open file name saved under
				  // "NomFicheroAnt".
				  if (primeraverificacion){		
					 primeraverificacion= false;
				     if (mi_servicio!=null)
					 if (mi_servicio.apiClient==null)
					     mi_servicio.activarlocation();

				     //recuperamos el posible fichero que este abierto
				     NomFichero = prefs.getString("NomFicheroAnt", NomFichero);
				     ExisteFicheroCargado = (!NomFichero.equals("")) ? true: false; 
				     mi_servicio.verificar_rutaanterior = true;
				  }	
				  
				    
		         } catch (Exception e) {
	                 bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Inicializar_Mapa", e.toString());
	                 error = e.toString();
	              }
	        
  	        }

  	}
  
	private void llamarsonido(){
		try {			  
			Intent intent = new Intent(this, Microdirecto.class);
			Bundle miBundle = new Bundle();
			// For example, type 3 gives <main dir>/PDI/3/TEMPORAL/NOTAS/.
			String directorio = Utilidades.DameDirectorioPrincipal(this) + "/PDI/" + tipoopcionesGps + "/TEMPORAL" ;
			miBundle.putString("DIRECTORIOCARPETA", directorio + "/NOTAS/");
			intent.putExtras(miBundle);    	
			startActivityForResult(intent, 30);
			      
		   } catch (Exception e) {
	         bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral10", e.toString());
		   }
   }
  
	private void llamarPdi(){
		//abrir activity para seleccionar pdi	
		Intent intent = new Intent(this, Opcenruta.class);
		startActivityForResult(intent, 20);    
	 }
	
	private void llamartexto(){
		//abrir activity para introducir texto
		Intent intent = new Intent(this, Entrarpdi.class);
		Bundle miBundle = new Bundle();      
		// PDI "0" with empty name, comment and description opens the editor for a new point.
		miBundle.putString("PDI","0");
		miBundle.putString("NAME", "");
		miBundle.putString("CMT", "");
		miBundle.putString("DES", "");
		intent.putExtras(miBundle);    	
		startActivityForResult(intent, 35);    
	 }
  
	private void asignanombre(){
	 	if (NomFichero.compareTo("")==0){
	 		nombrefitselec="";
	 	} else {
	 		// Keeps only the last path element, e.g. "/a/b/ruta.gpx" gives "ruta.gpx".
	 		nombrefitselec =  (new File(NomFichero)).getName(); 		 
        }	
    }
 
	private void pararconexion(){
		try {			  
			 final Handler handler = new Handler();
		     // Waits 2 seconds, then disconnects with salir true, which skips the idle checks.
		     handler.postDelayed(new Runnable() {public void run() {
		    	 desconectar_locationManager(true);
		     }}, 2000);   
    
		 } catch (Exception e) {
	         bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"pararconexion", e.toString());
		 }

	}
 
	private void posicionarse(){
		try {			  
			 final Handler handler = new Handler();
		     handler.postDelayed(new Runnable() {public void run() {
		    	  // Reposts itself every 2 seconds, with no limit, until the camera animation
		    	  // reports success.
		    	  if (!util.menu_animar(mi_servicio.googleMap,vistamapa)) posicionarse();
		    	  else {
		    		  vprimeravez = false;
		    		  // Only on the first successful positioning. Auto start needs no
		    		  // half-finished route and iniciaralabrir set; otherwise the municipality and
		    		  // circle are drawn.
		    		  if (primeravezalentrar){
		    		    pcirculo.setVisibility(android.view.View.VISIBLE);
		    		    primeravezalentrar = false;	
		    		    if ((!ExisteRutaaMedias)&&(iniciaralabrir)) {
		    		        new  Connection_Inicioautomatico().execute();
              			} else {
              			   if (mi_servicio != null){
		    		          Utilidades.Cargar_Municipio(mi_servicio.googleMap,bd);
		    		          Cargar_Circle(false);
             			   }  		
              			}
		    		  }
		    	  }
		     }}, 2000);   
    
		 } catch (Exception e) {
	         bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"posicionarse", e.toString());
		 }

	}
 
    private void desconectar_locationManager(Boolean salir){
    	if (mi_servicio!=null){	    		         	  
           	 try {				 
   		       // With salir true, location always stops. Otherwise it stops only when idle, with
   		       // no loaded route and no circle point.
   		       if  ((salir)||(( EstadoGrabarRuta==0 ) 
   		    		  && (!mi_servicio.RutaCargada)&&(mi_servicio.point_circle == null))) { 
   			    		
   				 imvconec.setVisibility(android.view.View.INVISIBLE);
   				 // paramos gps			    
   				 if ((mi_servicio!=null)&&(mi_servicio.apiClient!=null)&&(mi_servicio.apiClient.isConnected()))  mi_servicio._disableLocationUpdates();
   			     estado_boton_posicionamiento = 0;
   				    			
   			    }
	   			 
   			   } catch (Exception e) {
   		          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"desconectar_locationManager", e.toString());
	   	 	   }
    	}
    		
   }

   public void Cargarfichero(String nombre_name){
   	 try {			  
   		// The wait dialog is used only above API 10, and the cancel below checks the same
   		// condition.
   		if (Build.VERSION.SDK_INT > 10){
   		   esperar(getString(R.string.esperardatos2));
   		}
   		// Marked not full before the background load starts.
   		mi_servicio.tablallena = false;
		new  Connection_CargarFichero().execute(nombre_name);
	 } catch (Exception e) {
		 bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Cargarfichero", e.toString());
		  e.printStackTrace();
	       if (Build.VERSION.SDK_INT > 10)
		      esperar0.cancel();
	   }

   }
   
   private void EnviarSms(){
		// Each coordinate stays 0.0 when its own read fails, so one may be set while the other is
		// not.
		Double LatActual = 0.000000;
		Double LongActual  = 0.000000;
		try {
			LatActual = mi_servicio.googleMap.getMyLocation().getLatitude();
		} catch (Exception e) {
		}
		
		try {
			 LongActual = mi_servicio.googleMap.getMyLocation().getLongitude();
		} catch (Exception e) {
		}
		Intent intent = new Intent(MainActivity2.this, Sos.class);
    	Bundle miBundle = new Bundle();
    	Double df = Double.valueOf(LatActual);
    	Double lf = Double.valueOf(LongActual);
    	miBundle.putDouble("latitud",df);
    	miBundle.putDouble("longitud",lf);
    	intent.putExtras(miBundle);    	
		startActivity(intent);
	}

}
