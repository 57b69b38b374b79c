/*
 * Prepares storage and then gates the main screen behind GPS and location-permission checks.
 * onCreate keeps the path of a file the app was opened with, opens the Db_route database, writes
 * default preferences when the GPX/1 folder is missing (adding a placeholder record if online),
 * and creates the working folders. Each onStart checks that GPS is on, showing a settings dialog
 * if not, then checks permissions according to the SDK level. Once permission is granted,
 * programarCrearServicio waits 2500 ms before CrearServicio starts ServicioLocalizacion and
 * MainActivity2. Returning from MainActivity2 finishes this activity, while returning from
 * location settings repeats the checks.
 */
package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Inicio extends Activity  {
		private static long SPLASH_SCREEN_DELAY=2500;
		/**
		 * Latch read by the timer task. onStart and onActivityResult can both schedule a task, for
		 * example on return from location settings, but only the first to fire calls
		 * CrearServicio. It is never reset, so tasks scheduled later by this instance do nothing.
		 */
		private boolean uno=true;
		Utilidades util=new Utilidades();
		/**
		 * Built during field initialisation with this activity as context; it is opened in
		 * onCreate and then shared through util.vbd_temp.
		 */
		Db_route bd= new Db_route(this);
		Boolean esperar=false;
		/**
		 * Path of a file this activity was opened with, passed on as FICHEROEXTERNO; it stays
		 * empty on a normal launch.
		 */
		String nombreficherocargar="";
		/**
		 * Set once a service start is attempted, so llamar starts ServicioLocalizacion at most
		 * once per instance.
		 */
		Boolean servicreado=false;

		public ServicioLocalizacion mi_servicio;
	    

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			// Load Layout
			setContentView(R.layout.inicio);
			Intent intent = getIntent();
			util.contextogene = this;
			// An intent with a MIME type is treated as an opened file, and its data URI must be
			// present because getData() is dereferenced without a check.
			if (intent.getType() != null) {
				String uri = intent.getData().getPath();
				if  (uri.compareTo("")!=0){
					if (uri.toUpperCase().indexOf(".GPX")!=0) nombreficherocargar=uri;
				}
			}
			//create/open DB connection
			try {
				bd.abrir();
			}catch(Exception e){
				e.printStackTrace();
			}
			//add the db connection to the utilities class
			util.vbd_temp=bd;
			String primerInicio="0";

			// First-run test: the folder is checked before the loop below prepares GPX/1 to
			// GPX/19, so it reflects what earlier runs left on storage.
			if (!new File(util.DameDirectorioPrincipal(Inicio.this)+"/GPX/1").exists()) {
				//pone valores por defecto en los parámetros de configuración
				final Calendar c = Calendar.getInstance();
				// The current year, as a string, becomes the default for every PROVINCIA and
				// POBLACION key, next to a fixed PAIS value; commit writes synchronously.
				String aniovigenciaMP=Integer.toString(c.get(Calendar.YEAR));
				SharedPreferences preferencias=getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);
				preferencias.edit()
				.putString("PAISFTP2", "01_Transequia")
				.putString("PROVINCIAFTP2", aniovigenciaMP)
				.putString("POBLACIONFTP2", aniovigenciaMP)
				.putString("PAISFTP4", "01_Transequia")
				.putString("PROVINCIAFTP4", aniovigenciaMP)
				.putString("POBLACIONFTP4", aniovigenciaMP)
				.putString("PAISFTP10", "01_Transequia")
				.putString("PROVINCIAFTP10", aniovigenciaMP)
				.putString("POBLACIONFTP10", aniovigenciaMP)
				.putString("PAISFTP16", "01_Transequia")
				.putString("PROVINCIAFTP16", aniovigenciaMP)
				.putString("POBLACIONFTP16", aniovigenciaMP)
				.putString("PAISFTP19", "01_Transequia")
				.putString("PROVINCIAFTP19", aniovigenciaMP)
				.putString("POBLACIONFTP19", aniovigenciaMP)
				.commit();
				primerInicio="1";
			}
			util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/IMGPDI");
			util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/MUNI");
			util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/VOICE");
			// i runs from 1 to 19, so nineteen numbered subfolders are prepared under both GPX and
			// PDI.
			for (int i=1;i<20;i++){
				util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/GPX/"+String.valueOf(i));
				util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/PDI/"+String.valueOf(i));
			}
			if(util.ExisteConexionInternet(Inicio.this)){
				new Utilidades.Connection_muni().execute("");
				util.llamarMp3(getString(R.string.idioma));


				// On a first run with a connection, an empty route named temp.gpx is stored with
				// zero values, and its returned id links one detail row holding two zeros.
				if (primerInicio.compareTo("1")==0){
					long idrealizadas=bd.crearEntrada_REALIZADAS(60, "temp.gpx", "temp.gpx", Double.valueOf(0), Double.valueOf(0), Double.valueOf(0),
							"00:00:00", 1,"20015-01-01","", "", "", "");
					bd.crearEntrada_detrealizadassimple(idrealizadas, Double.valueOf(0), Double.valueOf(0));
				}				
			}
		}
		
		/**
		 * Checks GPS again on the main thread just before launching; if GPS was turned off during
		 * the delay, the dialog is shown instead.
		 */
		private void CrearServicio() {
			if(!displayGpsStatus()) 
				alertbox(100, getString(R.string.gpsoff), "");
			else
				llamar();
		}
		
		private void crearservice(){
		  	// From API 26 a foreground service is started every time, with action "2". Below that,
		  	// it starts only if servicioEnMarcha finds none running. servicreado stops a
		  	// second start from this instance.
		  	if (!servicioEnMarcha() || Build.VERSION.SDK_INT >= 26) {
				servicreado=true;
				if (Build.VERSION.SDK_INT >= 26){
					Intent serviceIntent = new Intent(this, ServicioLocalizacion.class);
		            serviceIntent.setAction(String.valueOf(2));
					startForegroundService(serviceIntent);			
				}else{
					startService(new Intent(this,ServicioLocalizacion.class));	
				}
			}
		}
		/**
		 * Request code 40 means that when MainActivity2 returns, onActivityResult takes its else
		 * branch and finishes this activity.
		 */
		private void llamar() {
			if (!servicreado){
				crearservice();
			}
			Intent nueva = new Intent().setClass(this, MainActivity2.class);
			Bundle b = new Bundle();
			b.putBoolean("INSTALANDO", esperar);
			b.putString("FICHEROEXTERNO", nombreficherocargar);
			nueva.putExtras(b);
			startActivityForResult(nueva, 40);
		}
		/**
		 * Finds ServicioLocalizacion among running services by its fully qualified class name, so
		 * renaming or moving that class requires changing this string.
		 */
		public boolean servicioEnMarcha() {
			ActivityManager manager=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for(ActivityManager.RunningServiceInfo serviceinfo : manager.getRunningServices(Integer.MAX_VALUE)) {
				if("jrb.mrs.irr.desarrollo.ServicioLocalizacion".equals(serviceinfo.service.getClassName()))
					return true;
			}
			return false;
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Code 100 is the return from the settings screen opened by alertbox, and nothing
			// happens here if GPS is still off. Any other code, such as 40 from MainActivity2,
			// closes the activity.
			if (requestCode  == 100){
				if(displayGpsStatus()) {
					if (Build.VERSION.SDK_INT >= 23){
						if (Build.VERSION.SDK_INT >= 29)
							checkLocationPermissionQ();
						else
							checkLocationPermission();
					}else{
						programarCrearServicio();

					}
				}
			}else{
				finish();
			}
		}
		protected void onDestroy (){
			super.onDestroy();
		}
		protected void onStart (){
			// Runs on every start, including returns from other screens; the uno latch stops
			// repeated scheduling from launching twice.
			if(!displayGpsStatus()) 
				alertbox(100, getString(R.string.gpsoff), "");
			else
				if (Build.VERSION.SDK_INT >= 23){
					if (Build.VERSION.SDK_INT >= 29)
						checkLocationPermissionQ();
					else
						checkLocationPermission();
				}else{
					programarCrearServicio();
				}
			super.onStart();
		}
		/**
		 * Waits SPLASH_SCREEN_DELAY, 2500 ms, and then hands CrearServicio to the main thread, where
		 * its dialog can be built. Only the first task to fire passes the uno check.
		 */
		private void programarCrearServicio(){
		    TimerTask task = new TimerTask()  {        
		          @Override                
		          public void run() {
					if (uno){
						uno=false;
						runOnUiThread(new Runnable() {
							public void run() {
								CrearServicio();
							}
						});
					}
		          }
		    };
	    
		    Timer timer = new Timer();            
		    timer.schedule(task, SPLASH_SCREEN_DELAY);	
		}
		private  Boolean displayGpsStatus() {
			if (Settings.Secure.isLocationProviderEnabled(getBaseContext().getContentResolver(), "gps")) return true;
            return false;

		 }

		/**
		 * Only tipo 100 makes the positive button open location settings for a result. The dialog
		 * cannot be dismissed with Back, and the negative button ends the activity.
		 */
		protected void alertbox(final Integer tipo,String title, String mymessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.gpsparado))
					.setCancelable(false)
					.setTitle(getString(R.string.estadogps))
					.setPositiveButton(getString(R.string.activargps),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									if (tipo==100)			
										startActivityForResult(settingsIntent,100);
									dialog.cancel();
								}
							})
					.setNegativeButton(getString(R.string.cerraraplicacion),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();								
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		/////////////////////////////////////////////////////// por si no se tienen permisos introducidos
		 public boolean checkLocationPermission() {
		       	// Pre-Q path: if fine location is granted, the launch is scheduled now. Otherwise
		       	// a request is made, and the launch waits for onRequestPermissionsResult with
		       	// PETICION_PERMISO_LOCALIZACION. The return value tells whether permission was
		       	// already held.
		       	if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		                  if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
		                	  ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},MainActivity2.PETICION_PERMISO_LOCALIZACION);
		                  }else{
		                	  ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},MainActivity2.PETICION_PERMISO_LOCALIZACION);
		                  }
		                  return false;
		        }else{
		        	programarCrearServicio();
		        }
		            return true;
		    }
		public boolean checkLocationPermissionQ(){
				// Proceeds only when background location is granted and no rationale is pending
				// for fine location; otherwise permissions are requested and the flow continues in
				// onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)== PackageManager.PERMISSION_GRANTED &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
						programarCrearServicio();
				}else{
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)||
							ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
						// With a rationale for background location, fine and coarse are asked for
						// first under PETICION_PERMISO_LOCALIZACION2, and that code's result
						// handler then asks for background location on its own.
						if (Build.VERSION.SDK_INT >= 29) {
							String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
							ActivityCompat.requestPermissions(this, permissions, MainActivity2.PETICION_PERMISO_LOCALIZACION2);
					    }else{
							String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
							ActivityCompat.requestPermissions(this, permissions, MainActivity2.PETICION_PERMISO_LOCALIZACION_BACKGROUND);					    	
					    }
					}else{
						// With no rationale, all three permissions are requested together under
						// the background code.
						String[] permissions = {	Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
						ActivityCompat.requestPermissions(this,permissions,MainActivity2.PETICION_PERMISO_LOCALIZACION_BACKGROUND);
					}
				return false;
			}
			return true;
		}
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		    switch (requestCode) {
	            case MainActivity2.PETICION_PERMISO_LOCALIZACION_BACKGROUND: {
	                // The launch needs both the first requested permission and background location
	                // granted; otherwise the activity closes. An empty grantResults, as when the
	                // request is interrupted, neither launches nor closes.
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)== PackageManager.PERMISSION_GRANTED){
							programarCrearServicio();
						}else{
							finish();
						}
	                } else if (grantResults.length > 0){
						finish();
	                }	    	
	                return;
	            }
		        case MainActivity2.PETICION_PERMISO_LOCALIZACION: {//abrir servicio
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						programarCrearServicio();
		            }else if (grantResults.length>0){
		                finish();
		            }
		            return;
		        }
				case MainActivity2.PETICION_PERMISO_LOCALIZACION2: {//abrir permisos
					// Second step of the two-step flow: background location is requested whatever
					// the fine and coarse answer was, and its result arrives in the background
					// case above.
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MainActivity2.PETICION_PERMISO_LOCALIZACION_BACKGROUND);
					return;
				}
		    }
		}
	
		/**
		 * Copies bundled drawables into IMGPDI as PNG files, skipping any that already exist on
		 * storage.
		 */
		private class Connection_copiarImgPdi extends AsyncTask<String, Float, Integer> {
			@Override
			protected Integer doInBackground(String... params) {
				if(!isCancelled()){
					util.prepareDirectory(util.DameDirectorioPrincipal(Inicio.this)+"/IMGPDI/");
					int totalpdi=76;
					for(int testPdi = 0;testPdi<totalpdi;testPdi++){
						String numero="";
						// Two-digit padding builds the names: 7 gives "a007" and 42 gives "a042",
						// so the loop covers a000 through a075.
						if (testPdi<10) 
							numero="0"+String.valueOf(testPdi);
						else
							numero=String.valueOf(testPdi);
						if  (!new File(util.DameDirectorioPrincipal(Inicio.this)+"/IMGPDI/"+"a0"+numero+".png").exists()) {
										Resources res = getResources();
										int imageId = res.getIdentifier(
												"a0"+numero,
												"drawable", 
												getPackageName());
										Bitmap bitmap = BitmapFactory.decodeResource(res, imageId);
										String root = util.DameDirectorioPrincipal(Inicio.this)+"/IMGPDI/";
										File file = new File(root, "a0"+numero+".png");
										FileOutputStream fos = null;
										try {
										    fos = new FileOutputStream(file);
										} catch (FileNotFoundException e) {
										    e.printStackTrace();
										}
										// For PNG the quality value 100 is ignored, because the
										// format is lossless.
										bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
										try {
										    fos.flush();
										    fos.close();
										} catch (IOException e) {
										    e.printStackTrace();
										}
								
										
						}
					}
				
				}
				return null;
			}
			@Override
			protected void onPostExecute(Integer result) {
			}
		}

}
