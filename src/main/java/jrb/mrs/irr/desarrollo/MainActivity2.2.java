package jrb.mrs.irr.desarrollo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Main screen activity. It shares recording state, map and point-of-interest lists with
 * mi_servicio, and logs most failures through bd.crearincidencia instead of letting them
 * propagate.
 */
public class MainActivity2 extends android.support.v4.app.FragmentActivity  implements
MediaPlayer.OnCompletionListener,View.OnClickListener ,OnMapReadyCallback,  GoogleMap.OnMarkerClickListener {

	LinearLayout ibarrad;
	LinearLayout ibarrai;
	ImageButton imbbuscar;
	ImageButton imbcirculo;
	ImageButton imbconfi;
	ImageButton imbgrabar;
	ImageButton imbparar;
	ImageView imicono;
	ImageView imvcompartire;
	ImageView imvconec;
	ImageView imvguardar;
	ImageView imvsonido;
	LinearLayout pcirculo;
	LinearLayout tab2;
	TextView textView1;
	LinearLayout titulo;
	TextView titulo1;
	LinearLayout ipadre;
	/**
	 * Drives botones(): 2 and 1 get their own button looks, and any other value shows the idle
	 * state with the stop button disabled.
	 */
	Integer EstadoGrabarRuta;

	public	ServicioLocalizacion mi_servicio;
	Boolean compartirruta;
	SharedPreferences prefs;
	String vname_ra, vcmt_ra, vdesc_ra;
	Boolean VerRuta;
	String rutafoto;

	Integer tipoopcionesGps;
	Boolean ficherosInf;
	Location location_ant;
	Boolean vertutorial_estado;
	String estado;
	String NombreficheroGrabarRuta;
	Utilidades util;
	Boolean vertutorial;
	Boolean existeYopng;
	String error;
	Db_route bd;
	Boolean enviarmail;
	Integer textView1contador;
	public Boolean root;
	XYPlot mySimpleXYPlot;
	PowerManager mPowerManager;

	/**
	 * Builds the screen. Each step has its own try, so a failure logs an incident under its own
	 * tag and the remaining steps still run.
	 */
	private void crear(){
		Boolean correcto=true;

		try{
			// Opened first because every later step, including incident logging, goes through bd.
			try { bd.abrir( );} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss") ,"onCreate-abrir", e.toString()  );e.printStackTrace();}

			try{ServicioLocalizacion.setUpdateListener((MainActivity2) this);
			}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss") ,"onCreate-ServicioLocalizacion.setUpdateListener(this);", e.toString() ); }

			try{	if (mi_servicio!=null){RecuperarConfiguracion();}
			}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-7", e.toString()  );}
			enviarmail=prefs.getBoolean("ACTIVARCOMPARTIR", false);
			compartirruta=prefs.getBoolean("COMPARTIR", false);
			ficherosInf=prefs.getBoolean("CONFIGURARINF",true);
			vertutorial	=(Boolean) prefs.getBoolean("VERTUTORIAL",true);
			VerRuta=prefs.getBoolean("VERGRABACION",true);
			TipoDesnivel=prefs.getBoolean("DESNIVEL",false);
			// RUTACARGADA is emptied on every build, so no loaded route carries over into a new
			// screen.
			bd.vaciartabla("RUTACARGADA");

			mPowerManager= (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			imicono= (ImageView) findViewById(R.id.imicono);
			imicono.setOnClickListener(this);

			titulo= (LinearLayout) findViewById( R.id.titulo);
			titulo1= (TextView) findViewById( R.id.titulo1);
			titulo1.setOnClickListener(this);
			if(mi_servicio!=null){	mi_servicio.polylineOptions= new PolylineOptions();}
			estado="Create";

			tab2= (LinearLayout) findViewById(R.id.tab2);
			ibarrai= (LinearLayout) findViewById(R.id.ibarrai);
			ibarrad= (LinearLayout) findViewById(R.id.ibarrad);
			ibarrai.setOnClickListener(this);
			ibarrad.setOnClickListener(this);


			ibarrai.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the event is not consumed and the click listener on ibarrai
					// still fires.
					if (event.getAction() == MotionEvent.ACTION_UP){
						VerInfoRutas(true);
					}
					return false;
				}
			});
			ibarrad.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						LlamarOpciones(true);
					}
					return false;
				}
			});


			mySimpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
			// Strips the plot down: the legend is hidden at zero height, backgrounds are cleared
			// and the graph fills the whole widget.
			mySimpleXYPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
			mySimpleXYPlot.getLegendWidget().setVisible(false);
			mySimpleXYPlot.getBackgroundPaint().setColor(Color.BLACK);
			mySimpleXYPlot.getGraphWidget().setBackgroundPaint(null);
			mySimpleXYPlot.getGraphWidget().setGridBackgroundPaint(null);
			mySimpleXYPlot.getGraphWidget().setRangeOriginLinePaint(null);
			mySimpleXYPlot.setRangeLabel(null);
			mySimpleXYPlot.setRangeLabelWidget(null);
			mySimpleXYPlot.getLegendWidget().setHeight(0);
			mySimpleXYPlot.getGraphWidget().setSize(new SizeMetrics(0,
					SizeLayoutType.FILL,
					0,
					SizeLayoutType.FILL));
			mySimpleXYPlot.setOnClickListener(this);


			tab2.setOnClickListener(this);
			imvguardar= (ImageView) findViewById(R.id.imvguardar);
			imvconec= (ImageView) findViewById(R.id.imvconec);
			imvsonido= (ImageView) findViewById(R.id.imvsonido);
			imvcompartire= (ImageView) findViewById(R.id.imvcompartire);
			imvguardar.setOnClickListener(this);

			imbgrabar= (ImageButton) findViewById(R.id.imbgrabar);
			imbparar= (ImageButton) findViewById(R.id.imbparar);
			imbbuscar= (ImageButton) findViewById(R.id.imbbuscar);
			imbconfi= (ImageButton) findViewById(R.id.imbconfi);
			ipadre= (LinearLayout) findViewById(R.id.ipadre);
			textView1= (TextView) findViewById(R.id.textView1);
			imbcirculo= (ImageButton) findViewById(R.id.imbcirculo);
			pcirculo= (LinearLayout) findViewById(R.id.pcirculo);

			// Long presses toggle debugging; for root users, repeated presses open the incident log
			textView1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Each long press toggles depurar. Returning false leaves the press
					// unconsumed, so the click listener also runs on release.
					mi_servicio.depurar=!mi_servicio.depurar;

					// Only for root: the 2nd press shows a mask, the 3rd shows "*V*", and the 5th
					// resets the counter and opens Incidencia.
					if (root==true ) {
						textView1contador=textView1contador+1;
						if (textView1contador==2){textView1.setText("*********");
						}
						else if (textView1contador==3){textView1.setText("*V*");
						}


						if (textView1contador>=5){
							textView1contador=0;
							Intent intent = new Intent(MainActivity2.this,Incidencia.class);
							MainActivity2.this.startActivity(intent);
						}
					}

					return false;
				}
			});
			textView1.setOnClickListener(this);
			imvsonido.setOnClickListener(this);
			imvcompartire.setOnClickListener(this);
			imbgrabar.setOnClickListener(this);
			imbparar.setOnClickListener(this);
			imbbuscar.setOnClickListener(this);
			imbconfi.setOnClickListener(this);
			imbcirculo.setOnClickListener(this);
			asignanombre();

			imvguardar.setVisibility(View.INVISIBLE);
			imvconec.setVisibility(View.INVISIBLE);


			try {
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/IMGPDI");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/FOTOS");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/PDI/GENERICO");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/VOICE");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/IMAGE");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/GPX");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/MUNI");
				File f;
				Boolean existe=false;
				String nombarch;
				// If GPX/2 is missing, files in GPX are moved into GPX/2.
				nombarch=util.DameDirectorioPrincipal(this)+"/GPX/2";
				f = new File( nombarch );
				if (!f.exists()) {
					existe=true;
				}
				if (existe) {
					util.moverficheros(false,util.DameDirectorioPrincipal(this)+"/GPX",util.DameDirectorioPrincipal(this)+"/GPX/2");
				}
				int tp;
				// existe is not reset here, so PDI is moved into PDI/2 when either GPX/2 or PDI/2
				// was missing at the checks.
				nombarch=util.DameDirectorioPrincipal(this)+"/PDI/2";
				f = new File( nombarch );
				if (!f.exists()) {
					existe=true;
				}
				// Creates PDI/1 through PDI/19, so PDI/2 exists before the move below.
				for (tp= 1;tp<20;tp++){util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/PDI/"+String.valueOf(tp));}

				if (existe) {
					util.moverficheros(true,util.DameDirectorioPrincipal(this)+"/PDI",util.DameDirectorioPrincipal(this)+"/PDI/2");
				}
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/TEMPORAL");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/TEMPORAL/NOTAS");


				rutafoto=util.DameDirectorioPrincipal(this)+"/FOTOS/";
				nombarch=util.DameDirectorioPrincipal(this)+"/IMAGE/yo.png";
				f = new File( nombarch );
				// existeYopng is only ever set to true here.
				if ( f.exists() ) {existeYopng=true;	}


				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
				// The Play services error dialog uses request code 10; the api client is connected
				// only when the check succeeds.
				if (status != ConnectionResult.SUCCESS) {
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 10);
					dialog.show();
				} else {
					if (	mi_servicio!=null ){
						if (	mi_servicio.apiClient!=null ){
							mi_servicio.apiClient.connect();
						}
					}
				}


				// The point-of-interest lists are replaced with empty ones on every build.
				if (	mi_servicio!=null ){
					mi_servicio.lista= new ArrayList<>();
					mi_servicio.pdi = new ArrayList<>();
					mi_servicio.pdi_visible = new ArrayList<>();
					mi_servicio.pdi_aviso = new ArrayList<>();
					mi_servicio.pdi_estado = new ArrayList<>();
					mi_servicio.pdi_sonido = new ArrayList<>();
					mi_servicio.pdi_texto = new ArrayList<>();
					mi_servicio.pdi_valorinterno = new ArrayList<>();
				}
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-6", e.toString()  );error=e.toString(); }



			try { if (	mi_servicio!=null ){Add_Mapa() ;}
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-5", e.toString()  ); }

			try { botones() ;
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-4", e.toString()  ); }

			Intent intent;
			// vertutorial_estado is cleared before the launch, so the tutorial starts at most once
			// while it stays false. correcto=false skips the data check below.
			if (vertutorial==true && vertutorial_estado==true){
				correcto=false;
				try {
					vertutorial_estado=false;
					intent = new Intent(MainActivity2.this,Tutorial.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("VERTUTORIAL",vertutorial);
					intent.putExtras(bundle);
					startActivityForResult(intent,40);
				} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-2", e.toString()  ); }
			}


			try {
				if (	mi_servicio!=null ){
					// Up to 20 simultaneous streams; the id returned by load is kept in
					// miAudioAlarm.
					mi_servicio.sP = new SoundPool(5*4,AudioManager.STREAM_MUSIC,0);
					mi_servicio.miAudioAlarm = mi_servicio.sP.load(this,  R.raw.beep, 1);
				}
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-1", e.toString()  );}

		}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate0", e.toString()  ); }

		try {
			if (correcto==true){
				// Query 14 gets a bare condition appended, while 16 gets its own "where".
				String sql=bd.GetSql(14) +  " id >= 0 ";
				Cursor   misdatos = bd.Select(sql);
				misdatos.moveToFirst();
				// Verificar_Inf runs when query 14 returns no rows, or when 14 has rows but 16 has
				// none.
				if(misdatos.isAfterLast()){
					Verificar_Inf();
				}else{
					String sql1=bd.GetSql(16) +  " where id >= 0 ";
					Cursor   misdatos1 = bd.Select(sql1);
					misdatos1.moveToFirst();
					if(misdatos1.isAfterLast()){
						Verificar_Inf();
					}
				}
			}
			// Runs even if the tutorial was launched or the checks above failed.
			util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/GPX/19");
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral1", e.toString()  ); }
	}

	// Asks for confirmation, then calls or texts the emergency contact with the current position
	public void Preguntarpdi() {
		try {
			final android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(this);
			alt_bld.setTitle(getString(R.string.titulosalir));
			alt_bld.setMessage(getString(R.string.sos));
			alt_bld.setCancelable(false);


			alt_bld.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Double milatitud = 0.0;
					Double milongitud=0.0;

					// A coordinate that reads exactly 0 is replaced separately from
					// posicionactual.
					milatitud= mi_servicio.googleMap.getMyLocation().getLatitude();
					milongitud=mi_servicio.googleMap.getMyLocation().getLongitude();
					if (milatitud==0){	milatitud=mi_servicio.posicionactual.latitude;
					}
					if (milongitud==0){milongitud=mi_servicio.posicionactual.longitude;}
					// Replaces the prefs field with the "Valoresbtt" preferences.
					prefs = getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

					// Nothing is sent unless avisodirecto is set.
					if ((prefs.getBoolean("avisodirecto", false)) ){
						Boolean enviado=false;
						if (prefs.getString("telefono","").compareTo("")!=0){
							// A call is tried first; once it is attempted, enviado stays true and
							// no SMS is composed, even if the call fails.
							if ((prefs.getBoolean("llamarsos", true)) ){
								enviado=true;
								try{
									// The number is prefixed with "+", so it is stored without it.
									Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:+"+prefs.getString("telefono","")));
									startActivityForResult(intent,45);
									TimeUnit.SECONDS.sleep(2);
								}catch (Exception e) {   }
							}
						}


						if (!enviado){
							if (prefs.getString("telefonosms","").compareTo("")!=0){
								if (prefs.getBoolean("enviarsms", true)){
									String texto= prefs.getString("textosms", "");
									texto=texto + " ... "+milatitud.toString() +"," +milongitud.toString();

									String link="https://www.google.es/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q=" +milatitud.toString() + "%2C"+milongitud.toString();
									// The link is appended only if the message still fits in one SMS
									Boolean smscorto=true;
									// For example, with a 100-character link, text up to 57
									// characters is combined (100 + 57 + 2 = 159).
									if (link.length()+texto.length()+2 <160){texto=texto + "  "+link;smscorto=false;}
									try {
										final Uri SMS_URI = Uri.parse("smsto:"+prefs.getString("telefonosms",""));
										final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, SMS_URI);
										// When the combined message is too long, only the link is
										// sent and the text is dropped.
										if (smscorto){intent.putExtra("sms_body", link);}else{intent.putExtra("sms_body", texto);}
										startActivity(intent);
									} catch (Exception e) {bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Preguntarpdi()", e.toString()  );  }


								}


							}
						}
					}

				}


			});
			alt_bld.setNegativeButton(	getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {		}     	 	});
			alt_bld.show();
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral2", e.toString()  ); }

	}

	Boolean TipoDesnivel;

	private void grabarruta(Boolean nuevaruta){
		try {
			iniciargrabarruta(nuevaruta);
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "grabarruta", e.toString()  ); }

	}
	/**
	 * Sets the state to 1, then either starts a new file or continues the one the service already
	 * holds.
	 */
	private  void iniciargrabarruta(Boolean nuevaruta){
		try {

			// Cleared so no location from before this call carries into the recording.
			location_ant=null;
			EstadoGrabarRuta=1;
			SetEstadoGrabarRuta();
			vname_ra="";
			vcmt_ra= "";
			vdesc_ra= "";

			if (nuevaruta==true) {
				// A new route starts with both stop tables empty.
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("PARADAS_V");
				// The file goes under GPX/<tipoopcionesGps> and is named "Ruta_" plus a
				// yyyy_MM_dd_HH_mm_ss timestamp with the .gpx extension.
				NombreficheroGrabarRuta= util.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/" +"Ruta_"+util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss") +  ".gpx";
				if(mi_servicio!=null){
					mi_servicio.iniciarVariables();
					mi_servicio.EstadoGrabarRuta=1;
					mi_servicio.empezaraguardar=0;
					mi_servicio.NombreficheroGrabarRuta=NombreficheroGrabarRuta;
				}
			}else{
				// When continuing, the service's file name wins, so both sides point at the same
				// file.
				if(mi_servicio!=null){NombreficheroGrabarRuta=mi_servicio.NombreficheroGrabarRuta;}
			}
			SetNombreficheroGrabarRuta();
			imvguardar.setVisibility(View.VISIBLE);
			botones();
		}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral4", e.toString()  ); }

	}

	/**
	 * If EstadoGrabarRuta is null, unboxing throws and the exception is logged as Egeneral5.
	 */
	private void botones() {
		try {
			// State 2 changes only the record button's look; enabled flags keep their previous
			// values.
			if (EstadoGrabarRuta==2){
				imbgrabar.setBackgroundResource(R.drawable.pausap);
			}else{
				if (EstadoGrabarRuta==1){
					// Immediately overwritten below, so state 1 ends up showing pausa with both
					// buttons enabled.
					imbgrabar.setBackgroundResource(R.drawable.grabard);
					imbparar.setBackgroundResource(R.drawable.parar);
					imbgrabar.setBackgroundResource(R.drawable.pausa);
					imbparar.setEnabled(true);
					imbgrabar.setEnabled(true);
				}else{
					imbgrabar.setBackgroundResource(R.drawable.grabar);
					imbparar.setBackgroundResource(R.drawable.parard);
					imbparar.setEnabled(false);
				}
			}
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral5", e.toString()  ); }

	}

}
