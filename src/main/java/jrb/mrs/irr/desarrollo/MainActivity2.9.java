package jrb.mrs.irr.desarrollo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends FragmentActivity
		implements MediaPlayer.OnCompletionListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	XYPlot mySimpleXYPlot;
	private ArrayList<Coordenada> mListaRecorrrido;
	boolean mas;
	List<Double> altitud_rc;
	List<Double> metros_rc;
	List<Double> altitud_ra;
	List<Double> metros_ra;
	List<Double> altitud_x;
	ArrayList<String> listaparadas;
	int IniparentHeight;
	Db_route bd;
	Utilidades util;
	Double MinimoGraf;

	ImageView imvsonido;

	Integer cont_listafit_inf;
	Integer Totalcont_listafit_inf;

	String nombrefitselec;
	String NomFichero;
	String NomFichero_ant;

	PowerManager.WakeLock wl;

	Boolean ExisteRutaaMedias;

	Boolean esperar0_cancel;

	Boolean compartirruta;

	private void posicionarGrafica(double lati, double longi) {


		boolean indicaciones = false; 

		try {

			// String.valueOf of the float 0.0002 gives "2.0E-4", whose length minus 2 is 4, so the
			// pattern becomes "#.0000" and coordinates keep four decimals.
			Integer ndecimal=String.valueOf((float) 0.0002).length() - 2;

			String decimal="";
			for (int i=0; i< ndecimal;i++) {
				decimal+="0";
			}

			DecimalFormat formateador = new DecimalFormat("#."+decimal);
			DecimalFormat formatearSoloDecimales = new DecimalFormat("#."+decimal);

			String ilatitud=formateador.format(lati);
			String ilongitud=formateador.format(longi);

			// DecimalFormat uses the locale's decimal separator, which may be a comma;
			// Double.valueOf and the SQL text both need a dot.
			ilatitud=Utilidades.reemplazar(ilatitud, ",", ".");
			ilongitud=Utilidades.reemplazar(ilongitud, ",", ".");

			// recuadro alrededor de la posicion para buscar el punto de la ruta cargada
			Double latitud_m= Double.valueOf(ilatitud);
			// The float 0.0002 widened to double carries extra digits. The substring cuts the
			// result back to the character count of the formatted coordinate, so 40.1235 gives a
			// lower bound of about 40.1232 or 40.1233.
			latitud_m = Double.valueOf(latitud_m) -((float) 0.0002);
			latitud_m= Double.valueOf(String.valueOf(latitud_m).substring(0,String.valueOf(ilatitud).length()));

			Double latitud_mas= Double.valueOf(ilatitud);
			latitud_mas = Double.valueOf(latitud_mas) +((float) 0.0002);
			latitud_mas= Double.valueOf(String.valueOf(latitud_mas).substring(0,String.valueOf(ilatitud).length()));

			Double longitud_m= Double.valueOf(ilongitud);
			longitud_m = Double.valueOf(longitud_m)  -((float) 0.0002);
			longitud_m= Double.valueOf(String.valueOf(longitud_m).substring(0,String.valueOf(ilongitud).length()));

			Double longitud_mas= Double.valueOf(ilongitud);
			longitud_mas = Double.valueOf(longitud_mas)  +((float) 0.0002);
			longitud_mas= Double.valueOf(String.valueOf(longitud_mas).substring(0,String.valueOf(ilongitud).length()));

			String wh="";

			// Each bound gets a trailing "1" appended, so "40.1232" becomes 40.12321 in the query.
			// The box is roughly 0.0002 degrees either side of the position.
			wh+="((latitud >= "+Utilidades.reemplazar(formatearSoloDecimales.format(latitud_m), ",", ".")+"1)";
			wh+=" and (latitud <= "+Utilidades.reemplazar(formatearSoloDecimales.format(latitud_mas), ",", ".")+"1)";
			wh+=" and (longitud >= "+Utilidades.reemplazar(formatearSoloDecimales.format(longitud_m), ",", ".")+"1)";
			wh+=" and (longitud <= "+Utilidades.reemplazar(formatearSoloDecimales.format(longitud_mas), ",", ".")+"1))";


			String consulta = bd.GetSql(12)+ wh;

			Cursor c;

			// Descending id puts the last matching route point first when directions are inverted.
			// Only the first row is read.
			if (mi_servicio.InvertirIndicaciones) {
				c= bd.Select(consulta+" order by id desc");
			}else {
				c= bd.Select(consulta);
			}
			c.moveToFirst();

			indicaciones=true;

			if (!c.isAfterLast()) {
				altitud_ra.clear();
				metros_ra.clear();
				// The marker series is two points at almost the same distance (x and x+0.01), from
				// MinimoGraf up to the point's altitude. This draws a near-vertical line at the
				// current position.
				altitud_ra.add(MinimoGraf);
				metros_ra.add(Double.valueOf(c.getDouble(2)));

				altitud_ra.add(Double.valueOf(c.getDouble(1)));
				metros_ra.add(Double.valueOf(c.getDouble(2)+0.01));
			}else {
				indicaciones=false;
			}

		} catch (Exception e) {
			// On any failure the marker is left as it was and the chart is not redrawn.
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "dentrodelaruta",e.toString());
			indicaciones=false;
		}

		if (indicaciones) {
			cargargrafico();

			// The chart height alternates by one pixel on each successful call, so consecutive
			// calls never set the same height.
			if (mas) {
				mas=false;
				tamano_ini++;
			}else{
				mas=true;
				tamano_ini--;
			}
			HacerVisibleInvisible(1);
		}
	}
	
	
	private void cargargrafico() {

			mySimpleXYPlot.clear();

			SimpleXYSeries series1 = new SimpleXYSeries(metros_rc, altitud_rc,"");
			LineAndPointFormatter series1Format = new LineAndPointFormatter(
					Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), null, null);

			mySimpleXYPlot.addSeries(series1, series1Format);

			SimpleXYSeries series2 = new SimpleXYSeries(metros_ra, altitud_ra,"");
			LineAndPointFormatter series2Format = new LineAndPointFormatter(
					Color.rgb(106, 244, 122), Color.rgb(106, 244, 122), Color.rgb(106, 244, 122), null);

			mySimpleXYPlot.addSeries(series2, series2Format);

			SimpleXYSeries series3 = new SimpleXYSeries(altitud_x,SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"");
			LineAndPointFormatter series3Format = new LineAndPointFormatter(
					Color.rgb(0, 0, 0), Color.rgb(0, 0, 0), Color.rgb(0, 0, 0), null);
			mySimpleXYPlot.addSeries(series3, series3Format);

			mySimpleXYPlot.refreshDrawableState();

			mySimpleXYPlot.setLegendWidget(null);

	}
	
	
	/**
	 * 0 hides the chart and gives the layout the full initial height. Any other value shows the
	 * chart at tamano_ini. For example, 800 - 200 leaves 600 for the layout.
	 */
	private void HacerVisibleInvisible(int opciones) {

		int AlturaGrafico=0;
		if (opciones==0) {
			AlturaGrafico=0;
		}else{
			AlturaGrafico=tamano_ini;
		}

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.suelo);

		mySimpleXYPlot.getLayoutParams().height=(AlturaGrafico);
		if (opciones==0) {
			mySimpleXYPlot.setVisibility(View.INVISIBLE);
			AlturaGrafico=IniparentHeight;
		}else{
			mySimpleXYPlot.setVisibility(View.VISIBLE);
			AlturaGrafico=IniparentHeight-mySimpleXYPlot.getLayoutParams().height;
		}
		int parentWidth = ((View) parentLayout.getParent()).getWidth();
		int parentHeight = AlturaGrafico;
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(parentWidth, parentHeight));
	}

	Boolean VerCargarGraficaInicio;

	Boolean CargarGraficaInicio;

	Double latitude_g;
	Double longitude_g;

	int tamano_ini;
	int tamano_Max;
	private void vergrafica() {


		if (mi_servicio.RutaCargada) {

			// -1 marks the first call. With an initial height of 800, the sizes become 200 (start)
			// and 400 (max).
			if (tamano_Max==-1) {
				tamano_ini=IniparentHeight/4;
				tamano_Max=IniparentHeight/2;
			}

			if (CargarGraficaInicio) {
				preparar();
				CargarGraficaInicio=false;
			}else{
				cargargrafico();
			}

			// Each call toggles the chart. preparar runs only on the first load after a route is
			// cleared.
			if (VerCargarGraficaInicio) {
				HacerVisibleInvisible(0);
				VerCargarGraficaInicio=false;
			}else{
				HacerVisibleInvisible(1);
				VerCargarGraficaInicio=true;
				posicionarGrafica(latitude_g, longitude_g);
			}
		}

	}

	
	String rutafoto;
	public void Verificar_Inf() {

		String directorio_raiz="";
		String directorio="";
		
		// Only folders GPX/1 to GPX/19 are scanned. Paths are appended to listafit_inf without
		// extension, and the list is not cleared here.
		for (int i=1; i<20;i++){
			directorio_raiz = Utilidades.DameDirectorioPrincipal(MainActivity2.this)+"/GPX/"+String.valueOf(i);
			
			File dir_abs1 = new File(directorio_raiz);
			directorio = dir_abs1.getAbsolutePath();
			
			try {
				
				File ficherosEx1 = new File(directorio);
				if (ficherosEx1.exists()) {
					File[] ficheros = ficherosEx1.listFiles();
					for (int x=0; x<ficheros.length; x++){
						if (ficheros[x].getName().indexOf("indice.txt")==-1) {
							// ".GPX" must appear after the first character in any case, so a file
							// named only ".gpx" is skipped.
							if (ficheros[x].getName().toUpperCase().indexOf(".GPX")>0) {
								listafit_inf.add(util.quitarext(ficheros[x].getAbsoluteFile().toString()));
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (listafit_inf.size()>0) {
			
			esperar0_cancel=false;
			// The progress counter starts at 1. The wait dialog is shown only above API 10.
			cont_listafit_inf=1;
			Totalcont_listafit_inf=listafit_inf.size();
			
			if (Build.VERSION.SDK_INT > 10) {
				esperar(getString(R.string.configruta)+"\n"+String.valueOf(cont_listafit_inf)+" ... "+Totalcont_listafit_inf);
			}


			new Connection_CargarFicheroInf().execute();
		}
		
	}	
	
	ArrayList<String> listafit_inf;
	

	public void LimpiarRuta() {
		try {
			Cerrar();


			// The polyline of the route being recorded is re-added from its stored options, so it
			// stays drawn while recording.
			if (VerRuta) {
				if (EstadoGrabarRuta!=0) {
					mi_servicio.poly_ruta_grabada= (mi_servicio.googleMap.addPolyline(mi_servicio.polylineOptions));
				}
			}

			bd.vaciartabla("RUTACARGADA");

			imvsonido.setVisibility(View.INVISIBLE);

			NomFichero_ant="";
			ExisteFicheroCargado=false;
	
			HacerVisibleInvisible(0);
			// These flags make the next vergrafica call rebuild the chart through preparar.
			VerCargarGraficaInicio=false;
			CargarGraficaInicio=true;

		} catch (final Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera40", e.toString());
		}

		// The municipality layer and circle are reloaded even if the cleanup above failed.
		if (mi_servicio!=null) {
			Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);
			Cargar_Circle(false);

		}
	}
		
	
	ImageButton imbgrabar;
	ImageButton imbparar;

	Boolean VerRuta;
	ImageView imvguardar;

	NotificationManager nManager1;
	SharedPreferences prefs;


	double ValorGeneral_totalAltdp;
	double ValorGeneral_totalAltdn;

	Boolean TipoDesnivel;

	private void util_desnivelFitcheroCargado() {


		// The totals are passed through util's fields and truncated to int on the way in, so any
		// fractional part is lost.
		util.vpValorGeneral_totalAltdn=(int) ValorGeneral_totalAltdn;
		util.vpValorGeneral_totalAltdp=(int) ValorGeneral_totalAltdp;

		util.desnivelFitcheroCargado(mListaRecorrrido,TipoDesnivel);

		ValorGeneral_totalAltdn= util.vpValorGeneral_totalAltdn;
		ValorGeneral_totalAltdp= util.vpValorGeneral_totalAltdp;
	}

	
	
	
	/*Sonidos*/
	
	public void reproducir2(String rutafrase) {
		try {
			// Any failure is ignored and nothing is played.
			MediaPlayer mpfp = new MediaPlayer();
			mpfp.setDataSource(rutafrase);
			mpfp.prepare();
			mpfp.start();
		}
		catch (Exception e) {

		}
	}


	private void importarfichero(File fichero) {

		if (fichero.getName().toUpperCase().indexOf(".GPX")>0) {

			String nombre=util.damesolonombre(fichero.getAbsoluteFile().toString());
			String rutadestino=Utilidades.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/"+nombre;

			util.copyFile(fichero.getAbsoluteFile().toString(), rutadestino);

			try {
				// Single quotes are doubled so the name can sit inside an SQL string literal. A
				// row is created only when none exists for this type and name.
				Cursor c = bd.Select(bd.GetSql(14)+" TIPO = "+tipoopcionesGps+" and NOMBRE = '"+nombre.replace("'", "''")+"'");
				c.moveToFirst();

				if (c.isAfterLast()) {
					Double distancia=0.0;
					Double velmedia=0.0;
					Double velmaxima=0.0;
					Integer valoracion=1;

					// New entries start with zero distance and speeds, time 00:00:00 and rating 1.
					long idRealizada = bd.crearEntrada_REALIZADAS(tipoopcionesGps.intValue(), rutadestino, nombre, distancia,
							velmedia, velmaxima, "00:00:00", valoracion, "", "", "", "", "");

					try {
						ArrayList<Coordenada> listaRecorrido = new ArrayList<>();
						ArrayList<Coordenada> listaAux1 = new ArrayList<>();
						ArrayList<Coordenada> listaAux2 = new ArrayList<>();

						// recalcularinfo is reset to false only when reading or inserting fails.
						util.recalcularinfo=true;
						util.leerfichero(listaparadas, 0, this, rutadestino, listaRecorrido, listaAux1, listaAux2);

						bd.insertCargarGrafica("RUTACARGADA", "", listaRecorrido, idRealizada);
					}
					catch (Exception e) {
						util.recalcularinfo=false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void BorrarNotificacionApp() {
		try {
			// On API 26 and above, ids 666999 and 1 are cancelled through the service's manager.
			// Below that, nManager1 is used; if it is still null, the exception is logged as
			// Egenera41.
			if (Build.VERSION.SDK_INT >= 26) {
				if (mi_servicio!=null) {
					mi_servicio.nManager.cancel(666999);
					mi_servicio.nManager.cancel(1);
				}
			}else{
				nManager1.cancel(666999);
			}
		} catch (final Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera41", e.toString());
		}
	}


	private void CrearNotificacionApp() {
		try {
			Intent notificationIntent = new Intent(getApplicationContext(), NotificationView.class);
			notificationIntent.putExtra("content", "");
			notificationIntent.putExtra("tipo", "APP");
			// A different data URI on each call makes the intent distinct, so FLAG_CANCEL_CURRENT
			// does not replace another notification's PendingIntent.
			notificationIntent.setData(Uri.parse("tel:/" + (int) System.currentTimeMillis()));

			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// The notification is only posted below API 26. nManager1 is set only here, and
			// BorrarNotificacionApp needs it on those versions.
			if (Build.VERSION.SDK_INT < 26) {
				nManager1 = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notificacion = new NotificationCompat.Builder(getApplicationContext())
						.setWhen(System.currentTimeMillis())
						.setContentText(getString(R.string.pulsaentrar))
						.setContentTitle(getString(R.string.app_name))
						.setSmallIcon(R.drawable.iconoti)
						.setAutoCancel(false)
						.setVibrate(null)
						.setTicker(getString(R.string.app_name))
						.setOngoing(true)
						.setContentIntent(contentIntent)
						.build();

				nManager1.notify(666999, notificacion);
			}
		} catch (final Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera42", e.toString());
		}
	}


	private void cargarficheroexterno(String fichero) {

		NomFichero=fichero;

		// Cerrar runs only for a non-empty name. NomFichero is set again afterwards so the passed
		// value is what the rest of the method uses.
		if (NomFichero.compareTo("")!=0) {
			Cerrar();
		}

		FICHEROEXTERNO="";
		NomFichero=fichero;

		if (NomFichero.compareTo("")!=0) {
			mi_servicio.RutaCargada=true;
		}

		// 1 marks the load path. inicioautomatico uses 2 for recording.
		vtipoverificargps=1;
		verificargps2();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tipoopcionesGps", tipoopcionesGps);
		editor.commit();

		File ficheroCargado = new File(NomFichero);

		// Photos for a route go in FOTOS under the file name without its extension.
		rutafoto=Utilidades.DameDirectorioPrincipal(this)+"/FOTOS/"+util.quitarext(ficheroCargado.getName());
		util.prepareDirectory(rutafoto);

		try {
			String nombre=util.damesolonombre(NomFichero);
			Cursor c = bd.Select(bd.GetSql(14)+" TIPO = "+tipoopcionesGps+" and NOMBRE = '"+nombre.replace("'", "''")+"'");
			c.moveToFirst();

			// The file is imported only when the database has no entry for it yet.
			if (c.isAfterLast()) {
				importarfichero(ficheroCargado);
			}
		}
		catch (Exception e) {
			Toast.makeText(this, "*1*- "+e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	

	Float valorAutopause;
	Float valorParadatecnica;
	
	 /**
	  * Es la mediacion de la aplicacion con respecto a los valores de la velocidad de autopausa
	  * 
	  */
	 public Float dameautopause() {
		 // -1 means not yet read. The field must be non-null, because it is unboxed for the
		 // comparison. The default is 1.0 per GPS type.
		 if (valorAutopause==-1) {
			 valorAutopause=prefs.getFloat("Autopausa2"+tipoopcionesGps, (float) 1.0);
		 }
		 
		 return valorAutopause;
	 }
	 
	 public Float dameParadatecnica() {
		 if (valorParadatecnica==-1) {
			 valorParadatecnica=prefs.getFloat("Paradatecnica"+tipoopcionesGps, (float) 1.0);
		 }
		 
		 return valorParadatecnica;
	 }
	 
	    String FICHEROEXTERNO;

		Integer tipoopcionesGps;


	   
	public void captureScreen() {

		// The map is taken from the snapshot and the window content is drawn over it at the
		// origin. The canvas takes the size of the parent of R.id.suelo.
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				try {
			 View v1 = getWindow().getDecorView().findViewById(android.R.id.content);

			 v1.setDrawingCacheEnabled(true);
			 Bitmap realbmap = getWindow().getDecorView().findViewById(android.R.id.content).getDrawingCache();

			 LinearLayout contrfoto = (LinearLayout)findViewById(R.id.suelo);

			 Bitmap realbmap_grafica = Bitmap.createBitmap(  (int) ((View) contrfoto.getParent()).getWidth(), (int) ((View) contrfoto.getParent()).getHeight(), realbmap.getConfig());
			 Canvas comboImage = new Canvas(realbmap_grafica);

			 comboImage.drawBitmap(bitmap, new Matrix(), null);
			 comboImage.drawBitmap(realbmap, 0f, 0f, null);

					String fi = Utilidades.DameDirectorioPrincipal(MainActivity2.this) + "/FOTOS/";

					// The same file name is used every time, so each capture overwrites the
					// previous one. It is written as JPEG at quality 80.
					File fileimage = new File(fi, "bttroute_captura.jpg");

			 OutputStream fout = null;
			 try {
				 fout = new FileOutputStream(fileimage);
				 realbmap_grafica.compress(Bitmap.CompressFormat.JPEG, 80, fout);

				 fout.flush();
				 fout.close();

			 } catch (FileNotFoundException e) {
				 e.printStackTrace();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

			}
		};

		mi_servicio.googleMap.snapshot(callback);


	 
	}
	    

	 
	public void inicioautomatico() {
		
			imbgrabar.setEnabled(false);

			if (!mi_servicio.RutaCargada) {
				vtipoverificargps=2;
				verificargps2(); 
			}
			
	}
	
	 
	 
	Boolean ExisteFicheroCargado;

	protected void verificar() {
		 
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity2.this);
		ad.setMessage(getString(R.string.cancelarruta))   
		   .setCancelable(false)
		   .setTitle(getString(R.string.tituloincidencia))
	        .setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
	            // Continue discards the recording (option 1 with no name). The other button keeps
	            // recording and re-enables the stop button.
	            public void onClick(DialogInterface dialog, int id) {
	            	GuardarFicheroPuntos(1,"");
	            }
	        }) 
	        .setNegativeButton(getString(R.string.seguir), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                imbparar.setEnabled(true);
	            }
	        });
		
		AlertDialog dialog = ad.create();
		dialog.show();
	}
	
	 public ServicioLocalizacion mi_servicio;
	 Integer vtipoverificargps;   // paritr de ahi sabemos cuando estamos en el botn de carga o grabacion
	
	Integer EstadoGrabarRuta;
	String NombreficheroGrabarRuta;
	
	
	private void GuardarFicheroPuntos(Integer opciones, String rutanombre) {

			// Option 0 saves under the given name, or the current recording name if that is empty.
			// Any other value empties RUTA and PDI and deletes the recording file.
			if (opciones==0) {
			
				if (rutanombre.equals("")) {
					rutanombre=NombreficheroGrabarRuta;
				}

				guardarruta(rutanombre);
			}else {
				bd.vaciartabla("RUTA");
				bd.vaciartabla("PDI");

				File fe1=new File(NombreficheroGrabarRuta);
				if (fe1.exists()) {
					fe1.delete();
				}
				
				limpiarrutagrabada();
			}
			
			if (mi_servicio!=null) {
				mi_servicio.cronometro=null;
			}
			if (mi_servicio!=null) {
				mi_servicio.cronobici=null;
			}
			if (mi_servicio!=null) {
				mi_servicio.cronoparcial=null;
			}
			
			if (mi_servicio!=null) {
				mi_servicio.EstadoGrabarRuta=0;
				mi_servicio.NombreficheroGrabarRuta="";
			}
			
			ExisteRutaaMedias=false;
			
			EstadoGrabarRuta=0;
			SetEstadoGrabarRuta();
			
			
			NombreficheroGrabarRuta="";
			SetNombreficheroGrabarRuta();
	    	
		eliminarpdi_gr();
        
        imvguardar.setVisibility(View.INVISIBLE);
        
        botones();
        
        
        // A previously loaded route is reloaded. Otherwise location updates stop and the map is
        // cleared unless municipalities are shown.
        if (ExisteFicheroCargado) {
			Cargarfichero(NomFichero);
        	
        }else{
        	
        	desconectar_locationManager(false);
        	

        	if (!nombrefitselec.equals("")) {
        		Cargarfichero(NomFichero);
        	}else if (!Utilidades.Vermunicipio) {
				mi_servicio.googleMap.clear();
				Cargar_Circle(false);
			}
        	
        }


		// Upload is offered only with a non-empty name, so discarding a recording never opens it.
		if (compartirruta && rutanombre.compareTo("")!=0 && util.ExisteConexionInternet(this)) {

			Bundle bundle = new Bundle();
			bundle.putBoolean("subirftp", true);
			bundle.putInt("posicionactualtipo",tipoopcionesGps);
			bundle.putString("NOMBRE",util.damesolonombre(rutanombre));
			bundle.putString("RUTA",rutanombre);
			bundle.putString("tipofichero", String.valueOf(tipoopcionesGps));

			bundle.putString("PAISFTP", prefs.getString("PAISFTP" + tipoopcionesGps, ""));
			bundle.putString("PROVINCIAFTP",prefs.getString("PROVINCIAFTP" + tipoopcionesGps, ""));
			bundle.putString("POBLACIONFTP",prefs.getString("POBLACIONFTP" + tipoopcionesGps, ""));

			Intent newint = new Intent(this, Listaftp.class);
			newint.putExtras(bundle);
			startActivity(newint);
		}

        // The wake lock is nulled after release so a later call does not release it again.
        if (wl!=null){
				wl.release();
			wl=null;
        }



	}
	
}
