package jrb.mrs.irr.desarrollo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity2 extends FragmentActivity implements MediaPlayer.OnCompletionListener,
		View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	Boolean primeravez;
	public ServicioLocalizacion mi_servicio;
	Double latitude_g;
	Double longitude_g;
	LatLng latLng;
	Location location_ant;
	int horaant;
	Boolean VerRuta;
	PowerManager.WakeLock wl;
	SharedPreferences prefs;
	String NomFichero;
	String NomFicheroAnt;
	String NombreficheroGrabarRuta;
	private ArrayList<Coordenada> mListaRecorrrido;
	Db_route bd;
	Integer colorrutagra;
	String diferencia;
	Utilidades util;
	Integer textView1contador;
	Integer EstadoGrabarRuta;
	Boolean ActivarPararPosicionamiento;
	Integer estado_boton_posicionamiento;
	String error;
	long contador;
	Integer tipoopcionesGps;
	ImageView imvconec;
	TextView textView1;
	String nombrefitselec;
	Boolean InfoRutaCargada;
	String FICHEROEXTERNO;
	Boolean VerCargarGraficaInicio;
	Boolean sinservicio;
	String estadoevento;
    Boolean verlinterna;
	PowerManager mPowerManager;
	String currentPhotoPath;
	String rutafoto;

	static private final int REQUEST_LOAD = 50;
	static private final int REQUEST_GPX = 600;
	static private final int REQUEST_CAPTURE_IMAGE = 120;

	private void buscarruta(Boolean indicadores, double metros, double latitud,double longitud) {
		Intent intent = new Intent(MainActivity2.this, Listagpx.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("INDICADORES", true);
		// -1 tells Listagpx that no recording is active.
		if (EstadoGrabarRuta != 0) bundle.putInt("tipoopcionesGps", tipoopcionesGps);
		else bundle.putInt("tipoopcionesGps", -1);
		bundle.putDouble("METROS", metros);
		bundle.putDouble("LATITUD", latitud);
		bundle.putDouble("LONGITUD", longitud);
		bundle.putString("DIRECTORIOCARPETA", Utilidades.DameDirectorioPrincipal(MainActivity2.this)+"/GPX/");

		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_GPX);
	}
	
	private void LlamarOpciones(Boolean simple){
		Intent intent = new Intent(MainActivity2.this, Opciones.class);
		Bundle bundle = new Bundle();

		// imbparar is 0 when positioning was never started. It is 1 while it is active and 2 when
		// it is stopped.
		if(estado_boton_posicionamiento==0) bundle.putInt("imbparar",0);
		else
			if(ActivarPararPosicionamiento) bundle.putInt("imbparar",1);
			else bundle.putInt("imbparar",2);
		 
		Boolean b1,b2;
		// Configuration is offered only when fully idle: not recording, no file name and an empty
		// track.
		b1= (EstadoGrabarRuta == 0 && NombreficheroGrabarRuta.compareTo("")==0 && mListaRecorrrido.size()==0);
		b2=  InfoRutaCargada && (EstadoGrabarRuta != 0 || NombreficheroGrabarRuta.compareTo("") != 0 || mi_servicio.RutaCargada || mListaRecorrrido.size() >0);

        bundle.putBoolean("SOS", true);
        bundle.putBoolean("LINTERNA", verlinterna);
		bundle.putBoolean("simple", simple);
		bundle.putBoolean("imbconfigurar",b1);
		bundle.putBoolean("imblimpiar",mListaRecorrrido.size() > 0 && InfoRutaCargada);
		bundle.putBoolean("imbinfor",b2);
 
		intent.putExtras(bundle);
		startActivityForResult(intent ,REQUEST_LOAD );
	}
	
	private void aviso(){
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MainActivity2.this);
	    dialogo1.setTitle(getString(R.string.tituloincidencia));
	    dialogo1.setMessage(getString(R.string.rutacargada));
	    dialogo1.setCancelable(false);
	    dialogo1.setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogo1, int id) {
	        }
	    });
	    dialogo1.show();
	}
	
	private void aviso2(){
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MainActivity2.this);
	    dialogo1.setTitle(getString(R.string.tituloincidencia));
	    dialogo1.setMessage(getString(R.string.rutaNocargada));
	    dialogo1.setCancelable(false);
	    dialogo1.setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogo1, int id) {
	        }
	    });
	    dialogo1.show();
	}

	private void llamarpdiT(String pCMT){
		Intent intent = new Intent(MainActivity2.this, Infopdi.class);
		Bundle bundle = new Bundle();
		String titulo="";
		String cmt="";
		String des="";
		
		// Same field layout as in onMarkerClick: "title}cmt}des}". Here there is no local try, so
		// a malformed title throws to the caller.
		if(pCMT.indexOf("}")!=-1){
			titulo=pCMT.substring(0, pCMT.indexOf("}"));
			if(titulo.compareTo("^>")!=0){
				String singpx= titulo.substring(0, titulo.indexOf("^>"));
				// El identificador del pdi no se usa aquí
				singpx.substring(singpx.indexOf("<^")+2, singpx.length());
				titulo=titulo.substring(titulo.indexOf("^>")+2, titulo.length());
			}
			cmt=pCMT.substring(pCMT.indexOf("}")+1,pCMT.length());
			des=cmt.substring(cmt.indexOf("}")+1,cmt.length());
			cmt=cmt.substring(0, cmt.indexOf("}"));
			des=des.substring(0, des.indexOf("}"));
		}
		
		bundle.putString("titulo", titulo	);
		bundle.putString("cmt", cmt	);
		bundle.putString("des", des	);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	////////////////////////////////////////////////////
	/////Eventos///////////////////////////////////////
	//////////////////////////////////////////////

	@Override
	public boolean onMarkerClick(Marker markerSelec) {
		try {
			Cursor c;
			mi_servicio.markerSelec = markerSelec;
			// Returning false keeps the map's default marker behaviour. The start, end and
			// current-position markers open nothing else.
			if (markerSelec.getTitle().toString().equals(getString(R.string.fin)) || markerSelec.getTitle().toString().equals(getString(R.string.inicio)) || markerSelec.getTitle().toString().equals("Estas aqu\u00ed")) return false;
			else
			if (markerSelec.getTitle().toString().substring(0, 1).equals("(")) {
				String dlb = markerSelec.getTitle().toString();
				// Single quotes are doubled because the title is concatenated into an SQL string
				// literal.
				dlb = Utilidades.reemplazar(dlb, "'", "''");
				c = bd.Select(bd.GetSql(6) + "'" + dlb + "'");
				c.moveToFirst();
				if (!c.isAfterLast()) {
					c.moveToFirst();
					Intent intent = new Intent(MainActivity2.this, Infopdi.class);
					Bundle bundle = new Bundle();
					bundle.putString("titulo", util.DameTextoIdioma(MainActivity2.this,c.getString(5)));
					bundle.putString("cmt", util.DameTextoIdioma(MainActivity2.this,c.getString(6)));
					bundle.putString("des", util.DameTextoIdioma(MainActivity2.this,c.getString(7)));
					bundle.putString("www", c.getString(9));
					intent.putExtras(bundle);
					startActivity(intent);
					return false;
				}
			} else {
				if (markerSelec.getTitle().toString().substring(0, 1).equals("<")) {
					String marker = markerSelec.getTitle().toString();
					// Titles like "<12>..." carry the number between '<' and '>'. Other titles
					// must be a plain integer, or parsing throws into the catch below.
					mi_servicio.markerPosi = Integer.valueOf(marker.substring(1, marker.indexOf(">")));
				} else mi_servicio.markerPosi = Integer.valueOf(markerSelec.getTitle().toString());
				// Buscamos el dato en la base de datos o en el array.
				if (mi_servicio.markerPosi >= 10000) {
					c = bd.Select(bd.GetSql(2) + markerSelec.getTitle().toString());
					c.moveToFirst();
					if (!c.isAfterLast()) {
						String tip, fich;
						c.moveToFirst();
						tip = c.getString(1);
						fich = c.getString(4);
						mi_servicio.markerPosi -= 10000;
						if (tip.equals("N")) reproducir(fich);
						else if (tip.equals("T")) llamarpdiT(c.getString(6));
					}
				} else {
					if (mi_servicio.pdi_estado.get(mi_servicio.markerPosi - 1).toString().equals("N")) {
						reproducir(mi_servicio.pdi_sonido.get(mi_servicio.markerPosi - 1).toString());
					} else if (mi_servicio.pdi_estado.get(mi_servicio.markerPosi - 1).toString().equals("T")) {
						String titulo = "";
						String cmt = "";
						String des = "";
						String pdi = "0";
						Intent intent = new Intent(MainActivity2.this, Infopdi.class);
						Bundle bundle = new Bundle();
						String linea = mi_servicio.pdi_texto.get(mi_servicio.markerPosi - 1).toString();

						// The text holds three '}'-terminated fields: title, cmt and des. The
						// title may carry an id as "<^id^>". For example,
						// "<^7^>Torre}Abierta}Vista}" gives pdi "7", titulo "Torre", cmt "Abierta"
						// and des "Vista". A missing third '}' throws into the outer catch.
						if (linea.indexOf("}") != -1) {
							titulo = linea.substring(0, linea.indexOf("}"));
							if (titulo.compareTo("^>") != 0) {
								try {
									String singpx = titulo.substring(0, titulo.indexOf("^>"));
									pdi = singpx.substring(singpx.indexOf("<^") + 2, singpx.length());
								} catch (Exception e) {
									e.printStackTrace();
									// A title without the "<^id^>" part makes the substring throw,
									// so pdi falls back to "0".
									pdi = "0";
								}
							}
							if (titulo.compareTo("^>") != 0) {
								titulo = titulo.substring(titulo.indexOf("^>") + 2, titulo.length());
							}
							cmt = linea.substring(linea.indexOf("}") + 1, linea.length());
							des = cmt.substring(cmt.indexOf("}") + 1, cmt.length());
							cmt = cmt.substring(0, cmt.indexOf("}"));
							des = des.substring(0, des.indexOf("}"));
						}
						bundle.putString("titulo", util.DameTextoIdioma(MainActivity2.this,titulo));
						bundle.putString("cmt", util.DameTextoIdioma(MainActivity2.this,cmt));
						bundle.putString("des", util.DameTextoIdioma(MainActivity2.this,des));
						bundle.putString("pdi", pdi);

						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}
		catch (Exception e)
		{
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onMarkerClick", e.toString());
			// Toasts and the debug text appear only once contador reaches 6. Errors are always
			// logged through crearincidencia.
			if (contador >= 6)
				Toast.makeText(this, "onMarkerClick" + e.toString(), Toast.LENGTH_SHORT).show();
			error = e.toString();
		}
		return false;
	}

	private void pintar_ruta_grabacion(double ALATITUD, double ALONGITUD) {
		try {
			// polylineOptions accumulates every recorded point. The previous polyline is removed
			// and the whole track redrawn, so only one recorded line exists on the map.
			mi_servicio.polylineOptions.add(new LatLng(ALATITUD, ALONGITUD));
			mi_servicio.polylineOptions.width(15);
			mi_servicio.polylineOptions.color(colorrutagra);
			if (mi_servicio.poly_ruta_grabada != null)
				mi_servicio.poly_ruta_grabada.remove();
			mi_servicio.poly_ruta_grabada = mi_servicio.googleMap.addPolyline(mi_servicio.polylineOptions);

		} catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "pintar_ruta_grabacion", e.toString());
			if (contador >= 6)
				Toast.makeText(this, "pintar_ruta_grabacion" + e.toString(), Toast.LENGTH_SHORT).show();
			error = e.toString();
		}
	}

	/**
	 * onResume does not call super directly: resume() calls super.onResume() inside its own try
	 * block. Any change to resume must keep that call, or the activity throws when it resumes.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onResume() {
		resume();
	}
	private void resume() {
		try {
			estadoevento = "onResume";
			super.onResume();
			VerRuta = prefs.getBoolean("VERGRABACION", true);
			NomFicheroAnt = prefs.getString("NomFicheroAnt", NomFichero);
			// An empty file name falls back to the one stored under "NomFicheroAnt". That stored
			// value itself defaults to the current name.
			if (NomFichero.compareTo("") == 0) NomFichero = NomFicheroAnt;

			if (mi_servicio != null) {
				// The wake lock taken in onPause is released only when recording, a loaded route
				// or a file name is active. Otherwise it stays held.
				if (EstadoGrabarRuta != 0 || mi_servicio.RutaCargada || !NomFichero.equals("")) {
					// Liberamos el WakeLock adquirido al pausar
					try {
						if (wl != null) {
							wl.release();
							// Clearing wl lets the next onPause acquire a fresh lock. onPause
							// skips acquiring while wl is non-null.
							wl = null;
						}
					} catch (Exception e) {
						bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onResume0", e.toString());
						if (contador >= 6)
							Toast.makeText(this, "onResume1" + e.toString(), Toast.LENGTH_SHORT).show();
						error = e.toString();
					}
					if (mi_servicio != null) if (mi_servicio.apiClient != null) mi_servicio.Activar_vlistener();
				}
			}
			if (mi_servicio != null) Inicializar_Mapa(true);

			// An external file is loaded only when no previous file was stored, so reopening never
			// replaces the remembered route.
			if (NomFicheroAnt.compareTo("") == 0 && FICHEROEXTERNO.compareTo("") != 0)
				cargarficheroexterno(FICHEROEXTERNO);

			if (mi_servicio == null) {
				if (sinservicio) {
					Toast.makeText(this, getString(R.string.memoria), Toast.LENGTH_SHORT).show();
					contenido_PreguntarSalir();
				}
			}
		}
		   catch (Exception e)
		   {
			   bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onResume", e.toString());
		   }

	}


	
	@Override
	protected void onPause(){
	try {
		super.onPause(); 
		estadoevento = "onPause";

		// Location updates stop on pause only when nothing needs them: no recording, no loaded
		// route and no proximity circle.
		if (mi_servicio != null)
			if (EstadoGrabarRuta == 0 && !mi_servicio.RutaCargada && mi_servicio.point_circle == null)
				if (mi_servicio.apiClient != null) mi_servicio._disableLocationUpdates();

		if (EstadoGrabarRuta != 0)  {
            // Mantenemos la CPU activa mientras se graba la ruta
            if (wl == null) {
                wl = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
                wl.acquire();
            }
        }

	   }
	   catch (Exception e)
	   {
		   bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onPause", e.toString());
	   } 
	}

	@Override
	protected void onStop(){
		super.onStop();
		Utilidades.ConteDespertar = this;
	}
	
	public int getCurrentTime() {
		Calendar ahora = Calendar.getInstance();

		// Packs the time as HHMMSS in one int, e.g. 14:05:09 gives 140509. Values drop at
		// midnight, so they are not monotonic across days.
		return ahora.get(Calendar.HOUR_OF_DAY) * 10000 + ahora.get(Calendar.MINUTE) * 100 + ahora.get(Calendar.SECOND);
	}

	////////////////////////////////////////////////////
	/////Procesos////////////////////////////
	///////////////////////////////////////


	public void _Changed(Location location) {
		String info="";
		Boolean reemplazar=false;
		Double _Mts=-1.0;
		try{
			if (location != null) {
				// On the first fix, a proximity alert is added only when recording in state 1 with
				// no loaded route.
				if (mi_servicio.primearvez) {
					imvconec.setBackgroundResource(R.drawable.senal0);
					if(!mi_servicio.RutaCargada && EstadoGrabarRuta==1) mi_servicio.addProximityAlert(true);
				}
				if ((EstadoGrabarRuta != 0) || (NomFichero.compareTo("") != 0) || (mi_servicio.point_circle == null) == false)
					imvconec.setVisibility((View.VISIBLE));
			}
		} catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera28", e.toString());
			return;
		}

		if (location != null) {
			try {
				if (reemplazar && EstadoGrabarRuta != 0)
					imvconec.setBackgroundResource(R.drawable.senal0);
				else
					imvconec.setBackgroundResource(R.drawable.senal);
				// Stays -1.0 when there is no location or reading the speed fails.
				_Mts = location.getSpeed() * 4.0;
			} catch (Exception e) {
				try {
					bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_Changed", e.toString());
					if (contador >= 6)
						Toast.makeText(this, "E.:" + e.toString(), Toast.LENGTH_SHORT).show();
					error = e.toString();
				} catch (Exception e2) {
					bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera28", e2.toString());
					return;
				}
			}

			try {
				if (textView1contador >= 3) textView1.setText(mi_servicio.DamePN(_Mts));

				try {
					info += "V";
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();

					if (horaant == 0) horaant = getCurrentTime();
	                if ((EstadoGrabarRuta != 0) || (NomFichero.compareTo("") != 0) || (mi_servicio.point_circle == null) == false)
	                    imvconec.setVisibility((View.VISIBLE));

					horaant = getCurrentTime();

					// The map is updated only after the first fix and only when the position
					// differs from the last one. latLng must already be non-null here.
					if (!reemplazar && mi_servicio.primearvez == false && (latLng.latitude != latitude || latLng.longitude != longitude)) {
						if (!reemplazar) {
							latLng = new LatLng(latitude, longitude);
						}
						info += "D";

						if (reemplazar && EstadoGrabarRuta != 0 && mi_servicio.point_circle == null)
							imvconec.setBackgroundResource(R.drawable.senal0);
						else
							imvconec.setBackgroundResource(R.drawable.senal);

						if (mi_servicio.googleMap != null) {
							info += "G";

							if (ActivarPararPosicionamiento) {
								float bearing = 0;
								if (location_ant != null) {
									bearing = location_ant.bearingTo(location);
									// bearingTo returns -180..180. Negative values are shifted
									// into 0..360, e.g. -90 becomes 270.
									if (bearing < 0) bearing = 360 + bearing;
									else if (bearing > 360) bearing = 360;
								}

								CameraPosition anterior_cp = mi_servicio.googleMap.getCameraPosition();
								// Only the target and bearing change. The user's zoom and tilt are
								// kept.
								CameraPosition updated_cp = new CameraPosition(latLng, anterior_cp.zoom, anterior_cp.tilt, bearing);
								mi_servicio.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(updated_cp));
							}

							mi_servicio.markerSelec = mi_servicio.melbourne;
							mi_servicio.markerPosi = 0;
							estado_boton_posicionamiento = 1;

							if (primeravez) {
								primeravez = false;
							}

							latitude_g = latitude;
							longitude_g = longitude;

							if (VerCargarGraficaInicio) posicionarGrafica(latitude, longitude);

							// Only state 1 adds points to the drawn track. Other non-zero states
							// still hold the wake lock but draw nothing.
							if (!reemplazar && EstadoGrabarRuta == 1) {
								if (NombreficheroGrabarRuta.compareTo("") != 0) {
										info += "F";
										if (VerRuta) {
											info += "R";
											pintar_ruta_grabacion(latitude, longitude);
										}
								}
							}
						}
						// location_ant advances only on a changed position, so the bearing is
						// measured between successive distinct fixes.
						if (!reemplazar)
							location_ant = location;
					}
				} catch (Exception e) {
					if (contador >= 6)
						Toast.makeText(this, "2" + e.toString(), Toast.LENGTH_SHORT).show();
					error = e.toString();
				}
			} catch (Exception e) {
				bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera28", e.toString());
				return;
			}
		}

		try {
			if (contador >= 6)
				textView1.setText(diferencia + "|" + _Mts + "|" + info);
		} catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera28", e.toString());
		}
	}

	private void CapturarFoto(){
		apagarLinterna();
		dispatchTakePictureIntent();
    }

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority string must match a FileProvider declared for this app, or
				// getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(this,
						"jrb.mrs.irr.fileprovider",
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile inserts random digits before ".jpg", so two photos taken in the same
		// second still get distinct files.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Save a file: path for use with ACTION_VIEW intents
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}

	protected void CapturarVideo(){
		apagarLinterna();
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String fich="video_" + util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss")+".mp4";
			// rutafoto must end with a path separator, because the file name is appended directly.
			File file = new File(rutafoto+ fich);

			Uri outuri;
			// En «Nougat» (versión 7) file:// debe compartirse mediante «FileProvider» si no está relajada la seguridad VM.
			if (Build.VERSION.SDK_INT < 24) outuri = Uri.fromFile(file);
			else outuri = Uri.parse(file.getPath());

			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// From API 24 no output URI is passed, so the camera app chooses where the video is
			// saved.
			if (Build.VERSION.SDK_INT < 24) intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
			startActivity(intent);
		}
		else Toast.makeText(this, "SD un error" , Toast.LENGTH_SHORT).show();

	}

	private void limpiarrutagrabada() {
		try {
			if ((VerRuta) && (mi_servicio.poly_ruta_grabada != null)) {
				// The options are reset to empty before clearing, so the next recorded point
				// starts a new line.
				mi_servicio.polylineOptions = new PolylineOptions();
				mi_servicio.poly_ruta_grabada.remove();
				mi_servicio.poly_ruta_grabada = mi_servicio.googleMap.addPolyline(mi_servicio.polylineOptions);
				// clear() removes every overlay. The municipality and circles, or the selected
				// route, must be drawn again afterwards.
				mi_servicio.googleMap.clear();
				if (nombrefitselec.equals("")) {
					if (mi_servicio != null) {
						Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);
						Cargar_Circle(false);
					}
				} else
					repintarruta(NomFichero);
			} else if (mi_servicio != null) {
				Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);
				Cargar_Circle(false);
			}
		}
		catch (Exception e)
		{
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "limpiarrutagrabada", e.toString());
		}
	}

}
