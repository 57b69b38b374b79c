/*
 * Shows a GPX route on a Google map and lets the user edit it in one of two modes. In indicator
 * mode, turn, note and text points are kept in seven parallel pdi lists; in control-point mode
 * (extra "PUNTOS"), the route itself is the ordered list mListaSolopuntos, drawn as a green
 * polyline. onCreate picks the layout, eventoCreate binds views and preferences, and Add_Mapa
 * attaches the map listeners once the map is ready and then loads the file named in the "fichero"
 * extra. Toolbar toggles set one edit-mode flag at a time, and map and marker clicks act on that
 * flag, while sub-screens opened with startActivityForResult are answered in onActivityResult by
 * request code. A save runs as a chain: GuardarRutaModificada, Connection_GuardarFicheroPuntos,
 * optional Connection_Altitud lookups, funcionDespuesguardar, Connection_CargarFicheroInf and
 * Connection_CargarGrafica, which records the route in the database and may close the activity.
 */
package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * The activity is the click listener for its own views, the map-ready callback and the single
 * marker-click listener for every marker. Nearly all state lives in package-private fields that
 * are shared by the map listeners, the dialog callbacks and the AsyncTask classes below; only the
 * doInBackground bodies run off the UI thread.
 */
public class AnadirIndicadores extends FragmentActivity implements
		View.OnClickListener , OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	
	Boolean MapAdd= false;
	
	/**
	 * Current map view mode; util.alternarVista receives it, changes the map and returns the new
	 * value to store back here.
	 */
	private int vista = 1;
	GoogleMap googleMap = null;
	/**
	 * Preference "DESNIVEL", passed on to util.desnivelFicheroCargado when the elevation totals
	 * are recomputed.
	 */
	Boolean TipoDesnivel = false;
	SupportMapFragment mMapFragment;
	PowerManager mPowerManager;
	
	/**
	 * Filled or read by util.leerfichero each time a route file is read; it is not used otherwise
	 * in this class.
	 */
	ArrayList<String> listaparadas = new ArrayList<String>();
	
	/**
	 * Elevation-quota state during a save: 0 means no limit hit yet, 1 is set by a
	 * Connection_Altitud whose reply contains OVER_QUERY_LIMIT, and 2 is set once the warning
	 * dialog has been shown, so the dialog appears once per save. verificaraltitud resets it to 0.
	 */
	Integer superadolimite = 0;
	/**
	 * Shared helper instance that also holds state used across methods here, such as mListaMarker,
	 * rutacargada, error and maxpdi.
	 */
	Utilidades util = new Utilidades();
	
	
	/**
	 * Whether the current save should ask the web service for altitudes; set by the
	 * PreguntarAltitud answers and cleared by Connection_GuardarFicheroPuntos when there is no
	 * connection.
	 */
	Boolean ActualizarAltitudweb = false;
	/**
	 * Target path of the running save, copied from the task parameters and read by
	 * funcionDespuesguardar.
	 */
	String nombre_ConecGuar = "";
	/**
	 * True when the activity must finish once the save chain ends; Connection_CargarFicheroInf and
	 * Connection_CargarGrafica check it.
	 */
	boolean cerrar_ConecGuar = false;
	/**
	 * True when the save writes a new file rather than overwriting, passed to
	 * util.guardarficheromodificado.
	 */
	boolean nuevo_ConecGuar  = false;
	/**
	 * Number of Connection_Altitud tasks finished in the current save; when it reaches the number
	 * of control points, the save continues.
	 */
	Integer mListaSolopuntos_size_contador = 0;
	/**
	 * Preference "ALTITUDWEB"; when set, saving an already existing route first asks whether to
	 * refresh altitudes from the web.
	 */
	Boolean preguntar_altitud = false;
	
	/**
	 * Total climb and descent of the loaded track; util_desnivelFicheroCargado recomputes both and
	 * inforuta formats them.
	 */
	double ValorGeneral_totalAltdp = 0.0;
	double ValorGeneral_totalAltdn = 0.0;
	/**
	 * The single wait dialog. esperar closes any previous one before showing a new one, and each
	 * step that finishes cancels it and sets it back to null so it is not cancelled twice.
	 */
	ProgressDialog esperar0 = null;
	Boolean parar_esperar0 = false;
	
	//////variables para controlar los cambios en pantalla//////
	String DES_ant = "";
	/**
	 * DES_ant, CMT_ant and name_ant hold the description, comment and name the file had when it
	 * was loaded or last shown in Infoxml; the _ra fields hold the values currently edited. Result
	 * 333 compares the two sets to decide whether the route counts as modified.
	 */
	String CMT_ant = "";
	String name_ant = "";
	String vname_ra = "";
	String vdesc_ra = "";
	String vcmt_ra = "";
	
	/**
	 * Set when PreguntarGuardarCambios is opened from the "new" button, so that declining to save
	 * clears the map and starts the new route at once.
	 */
	Boolean vplimpiar = false;
	
	/**
	 * Summary text returned by util.leerfichero; Connection_CargarGrafica extracts each value from
	 * it with util.DameValorCampo.
	 */
	String infoRuta = "";
	/**
	 * File name without its directory, shown in the title bar and sent to Infoall.
	 */
	String vnombrefichero = "";
	/**
	 * Activity type of the route. It names the GPX/<type>/ and PDI/<type>/ folders, picks the
	 * animation icon (2 uses the bicycle icon, other values index listadedeportes at type-1) and
	 * is replaced by the "posicionactualtipo" extra and by results 500 and 600.
	 */
	Integer tipoopcionesGps = 2;
	/**
	 * Database helper, opened in eventoCreate; it logs incidents through crearincidencia and
	 * records saved routes in REALIZADAS.
	 */
	Db_route bd = new Db_route(this);
	/****************Variable de leer y dibujar todo junto****************/
	List<LatLng> lista; //lista de los puntos donde pintar
	/**
	 * Route summary values, each "0" until Connection_CargarGrafica fills them from infoRuta and
	 * the database; inforuta sends them to Infoall.
	 */
	String KM_infoRuta  = "0";
	String DP_infoRuta  = "0";
	String DN_infoRuta  = "0";
	String AI_infoRuta  = "0";
	String AF_infoRuta  = "0";
	String AM_infoRuta  = "0";
	String AX_infoRuta  = "0";
	String HI_infoRuta  = "0";
	String HF_infoRuta  = "0";
	String TU_infoRuta  = "0";
	String TP_infoRuta  = "0";
	String VA_infoRuta  = "";
	String VM_infoRuta  = "0";
	/*****-----------------------------------------------------------*****/
	
	Boolean primeravez = true;
	
	/******************variables botones animacion**************************/
	Boolean ver_animacion = false;
	/**
	 * Index in lista of the next point the animation will show; animar resets it to 0 and each
	 * step advances it by one.
	 */
	Integer posi; //posicion en el array
	/**
	 * Also drives the button images in estadobotonesAni.
	 */
	Integer estado_animacion = 0; //0->stop 1->play 2->pausa
	Marker posicion;
	BitmapDescriptor image = null;
	/**
	 * animar increments contadoranimacion and copies it into contadoranimacion_actual; a scheduled
	 * step draws only while the two are equal.
	 */
	Integer contadoranimacion = 0;
	Integer contadoranimacion_actual = 0;
	/**
	 * Set when IMAGE/yo.png exists in the main directory; the animation then draws the decoded
	 * bitmap held in image instead of the sport icon.
	 */
	Boolean existeYopng = false;
	Boolean vpsalir = false;
	Location posicionant = new Location("");
	Location posicionact = new Location("");
	/**
	 * ini and fin are handed to util.CargarRutaTMP together with the start and end title strings.
	 */
	Marker ini;
	Marker fin = null;
	/******************Titulo**************************/
	TextView titulo1 ;
	LinearLayout titulo;
	TextView textView1;
	/******************Variables botones**************************/
	ToggleButton tbinsertar,tbMover,tbBorrar;
	ImageButton btplay,btstop,btpausa,btdoble2,btruta, imbconfi;
	Button btnuevo_m,btguardar_m;
	LinearLayout botones_M;
	ToggleButton btcortati;
	ImageView imicono;

	/******************Metodo OnCreate**************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Without extras this throws, so the activity must be started with an intent that carries
        // a Bundle. "PUNTOS" selects control-point mode and the _m layout, which is the only
        // layout containing btcortati.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getIntent().getExtras().getBoolean("PUNTOS")) {
            Estadosolopuntos = true;
        	setContentView(R.layout.activity_anadir_indicadores_m);
        }else{
        	setContentView(R.layout.activity_anadir_indicadores); 
        }
                
        // Must come after setContentView because it looks up every view by id in the chosen
        // layout.
        eventoCreate();
    }
	
	
	/**
	 * Also called by ActivarModificacionRuta after the layout is replaced, so it rebinds every
	 * view and clears the route lists instead of assuming a fresh activity.
	 */
	private void eventoCreate(){
		btnuevo_m_pulsado = false;
		// "fichero" is the file to open once the map is ready, or an empty string for none; "RUTA"
		// is the base directory used when a file is loaded.
		NomFichero =	this.getIntent().getExtras().getString("fichero");
		ruta =	this.getIntent().getExtras().getString("RUTA");
		// Emptied here so that a run after a layout switch does not keep the previous route's
		// points.
		mListaRecorrido.clear();
		mListaRecorridoPdi.clear();
		mListaCoordenada.clear();
		mListaSolopuntos.clear();
		 // A failure to open the database is only printed; creation of the screen continues.
		 try {
			  bd.abrir();
			  } catch (Exception e) {
			  e.printStackTrace();
			  }
		
		
		/************************* titulo del menu*****************************/
		titulo = (LinearLayout) findViewById(R.id.titulo);
		titulo1 = (TextView) findViewById(R.id.titulo1);
		titulo1.setOnClickListener(this);
		/**********************botones animacion***********************************/
		btplay = (ImageButton) findViewById(R.id.btplay);
		btplay.setOnClickListener(this);
		// The animation buttons start disabled; estadobotonesAni enables play once a loaded route
		// has points.
		btplay.setEnabled(false);
		btpausa = (ImageButton) findViewById(R.id.btpausa);
		btpausa.setOnClickListener(this);
		btpausa.setEnabled(false);
		btstop = (ImageButton) findViewById(R.id.btstop);
		btstop.setOnClickListener(this);
		btstop.setEnabled(false);
		btdoble2 = (ImageButton) findViewById(R.id.btdoble2);
		btdoble2.setOnClickListener(this);
		btdoble2.setEnabled(false);
		/**********************Fin botones animacion***********************************/
		/**********************botones redactar Rutas***********************************/
		tbMover = (ToggleButton) findViewById(R.id.tbMover);
		tbinsertar = (ToggleButton) findViewById(R.id.tbinsertar);
		// Hidden until limpiarmapa prepares a hand-made route.
		tbinsertar.setVisibility(View.INVISIBLE);
		btnuevo_m = (Button) findViewById(R.id.btnuevo_m);
		btguardar_m = (Button) findViewById(R.id.btguardar_m);
		botones_M = (LinearLayout) findViewById(R.id.botones_M);
		tbBorrar = (ToggleButton) findViewById(R.id.tbBorrar);
		// btcortati is looked up only in control-point mode and stays null otherwise, which is why
		// other code checks it for null before use.
		if(Estadosolopuntos){
			btcortati = (ToggleButton) findViewById(R.id.btcortati);
			btcortati.setEnabled(false);
			btcortati.setOnClickListener(this);
		}
		
		// Save, delete and move start disabled with their greyed drawables; modificado, a file
		// load or limpiarmapa enable them.
		btguardar_m.setBackgroundResource(R.drawable.ic_menu_saved);
		btguardar_m.setEnabled(false);
		tbBorrar.setOnClickListener(this);
		tbBorrar.setEnabled(false);
		tbBorrar.setBackgroundResource(R.drawable.ic_menu_deleted);
		
		tbMover.setOnClickListener(this);
		tbMover.setEnabled(false);
		tbMover.setBackgroundResource(R.drawable.ic_media_fullscreend);
		tbinsertar.setOnClickListener(this);
			
		btnuevo_m.setOnClickListener(this);
		btguardar_m.setOnClickListener(this);
		imicono = (ImageView) findViewById(R.id.imicono);
		// Does nothing and returns false, leaving the long press unconsumed.
		imicono.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		// Only a root user with unsaved changes gets this path: guardaraavituallamientos makes
		// funcionDespuesguardar write through util.grabarAvituallamiento and skip the route file
		// and voice notes.
		btguardar_m.setOnLongClickListener(new View.OnLongClickListener() {
		    public boolean onLongClick(View v) {
				if(root && modificado){
					guardaraavituallamientos = true;
					PreguntarGuardarCambios();
				}
				return false;
		    }
		});        
		
		// Starts a range delete: after confirmation, two clicks on control points pick the first
		// and last points to remove (MarcarBorrarRango).
		tbBorrar.setOnLongClickListener(new View.OnLongClickListener() {
		    public boolean onLongClick(View v) {
				PreguntarEliminarRangoRuta();
		    	return false;
		    }
		});
		
		
		
		 	textView1 = (TextView) findViewById(R.id.textView1);
		 	textView1.setOnClickListener(this);
		 	textView1.setOnLongClickListener(new View.OnLongClickListener() {
			    public boolean onLongClick(View v) {
			    	// Same view switch as the menu's view item.
			    	vista =  util.alternarVista(vista, googleMap);
			        return false;
			    }
			});
		 	// Preference "ROOT" in "Valoresbtt" marks a privileged user: the title turns red, the
		 	// long-press save is allowed and protected texts can be edited.
		 	root =  this.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).getBoolean("ROOT",false);		 		 	
		 	
		 	if(root)textView1.setTextColor(Color.RED);
		 	preguntar_altitud =  this.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).getBoolean("ALTITUDWEB",false);
		 	TipoDesnivel =  this.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).getBoolean("DESNIVEL",false);
		 	// Preference "MODIFICAR", true by default; when set, limpiarmapa disables the cut
		 	// button.
		 	solopuntos = this.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).getBoolean("MODIFICAR",true);
		 	ActualizarAltitudweb = false;
		
		 	imbconfi = (ImageButton) findViewById(R.id.imbconfi);
		 	imbconfi.setOnClickListener(this);
		 	btruta = (ImageButton) findViewById(R.id.btruta);
		 	btruta.setOnClickListener(this);
		 
		 // The map listeners start no earlier than 200 ms later, after the pdi lists below have
		 // been created.
		 Add_Mapa();
        
        pdi_sonido = new ArrayList<String>();
        pdi_estado = new ArrayList<String>();
        pdi_texto = new ArrayList<String>();
        pdi_valorinterno = new ArrayList<String>();
        pdi_aviso = new ArrayList<String>();
        pdi_visible = new ArrayList<String>();
        pdi = new ArrayList<LatLng>();
        lista = new ArrayList<LatLng>();
        
        // Where anadir places a new indicator; the map long-press listener overwrites it, so until
        // then indicators go to (0,0).
        posicionactual = new LatLng(0,0);
        
        /**********modificamos si existe el fichero del png*******************/
        if(new File(util.DameDirectorioPrincipal(this)+"/IMAGE/yo.png").exists()){
        	existeYopng = true;
        	image = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(util.DameDirectorioPrincipal(this)+"/IMAGE/yo.png"));
        }
 
        // The type from the intent wins over any value set earlier.
        tipoopcionesGps = getIntent().getExtras().getInt("posicionactualtipo");
	}
	
	/************************** Mapa*******************************************/
	private void Add_Mapa(){
		// The fragment comes from the layout just set; ActivarModificacionRuta removes the old
		// fragment before a new layout is set, and this method then fetches the new one.
		try{
			 mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
		 	// onMapReady stores the map in googleMap and sets its UI options; the runnable below
		 	// depends on that field.
		 	mMapFragment.getMapAsync(this);
		 	MapAdd = true;
		 
			 // The map listeners are attached 200 ms later, or once onMapReady has set googleMap
			 // if it has not by then. The surrounding try only covers the scheduling; an exception
			 // thrown inside run() is not caught by it.
			 new Handler().postDelayed(new Runnable() {//esto se llama cuando la pantalla haya cargado la vista
	              public void run() {
	            	  // On a slow device the map may not be ready yet; then this runs again once it is.
	            	  if(googleMap == null){
	            		  mMapFragment.getMapAsync(new OnMapReadyCallback() {
	            			  public void onMapReady(GoogleMap map) {
	            				  googleMap = map;
	            				  run();
	            			  }
	            		  });
	            		  return;
	            	  }
	          		//Coloca el Listener que utiliza para insertar los puntos de control
	            	  googleMap.setOnMapLongClickListener(
	             			 new GoogleMap.OnMapLongClickListener() {
	             				@Override
	             				public void onMapLongClick(LatLng con_latitud) {
	             					// A long press adds a right-turn ("D") indicator at the
	             					// pressed point, but only while a file is loaded or a new
	             					// route has been started.
	             					posicionactual = con_latitud; 
	             					if(NomFichero.compareTo("") !=0 ||btnuevo_m_pulsado== true){
	             						modificado(true);
	             						anadir("D");
	             					}
	             				}
	             			}
	             		);
	             googleMap.setOnMapClickListener(
	             			 new GoogleMap.OnMapClickListener() {
	             				@Override
	             				public void onMapClick(LatLng con_latitud) {
	             					int n1;
	             					// Taps act only with a loaded file, in control-point mode or
	             					// during a new route. The first tap of a hand-made route
	             					// creates the start point; after that, move mode takes
	             					// precedence over insert mode.
	             					if(NomFichero.compareTo("") !=0 || Estadosolopuntos || btnuevo_m_pulsado== true){
		             				        // punto_iniciar is set by limpiarmapa; the first tap
		             				        // creates control point "^0>" and turns insert mode on
		             				        // so later taps append points.
		             				        if(punto_iniciar){
		             				        	modificado(true);
		             				        	punto_iniciar = false;
		             			       		Marker posicion = googleMap.addMarker(new MarkerOptions()
		             			           .position(con_latitud)
		             			            .title("^0>")
		             			            .snippet("")
		             			            .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));
		             			       		// The marker and its control point are appended
		             			       		// together, so index i of mListaSolopuntos and of
		             			       		// util.mListaMarker describe the same point;
		             			       		// MarcarBorrarRango removes both by that shared index.
		             			       		util.mListaMarker.add(posicion);
		             			    		// DameAltitud yields "0.0" here, and a save with web
		             			    		// altitude lookup later queries points holding that
		             			    		// value.
		             			    		mListaSolopuntos.add(new Coordenada(
		             			    				String.valueOf(con_latitud.latitude), 
		             			    				String.valueOf(con_latitud.longitude), 
		             			    				DameAltitud(con_latitud.latitude,con_latitud.longitude), 
		             			    				util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
	             			    				"^0>", 
	             				    				"", 
	             				    				"", 
	             				    				"", 
	             				    				"", 
	             				    				"", 
	             				    				0));
		             			    		util.ExisteConexionInternet(AnadirIndicadores.this);
		             			    		// Redraws the polyline through every control point in
		             			    		// list order, so the new point joins the line at the
		             			    		// end.
		             			    		cargarlineas();
		             			    		tbinsertar.setChecked(true);
		             			    		insertaraqui = true;
		             				        }else{
		             				    		// The selected marker and the control point whose
		             				    		// name equals its title both take the tapped
		             				    		// position; the loop stops at the first match, and
		             				    		// control-point names are unique by the numbering
		             				    		// below.
		             				    		if(moveraqui){
		             				    			if(markerSelec != null){
		             				    				markerSelec.setPosition(con_latitud);
		             				    				modificado(true);
		             									for (int i = 0;i<mListaSolopuntos.size();i++) {
		             										if(mListaSolopuntos.get(i).getname().toString().compareTo(markerSelec_valor) == 0){
		             											mListaSolopuntos.get(i).setlat( String.valueOf(con_latitud.latitude));
		             											mListaSolopuntos.get(i).setlon( String.valueOf(con_latitud.longitude));
		             											if(mListaSolopuntos.get(i).getele().toString() ==  "0.0"){
		             												mListaSolopuntos.get(i).setele( String.valueOf(DameAltitud(con_latitud.latitude,con_latitud.longitude)));
		             											}
	     		 											cargarlineas();
	     		 											return;
				    									}
				    								}
		             				    			}
		             				    		}else{
		             				    			if(insertaraqui){
		             				    				// The new point's title is one past the highest
		             				    				// number in the list, so it never repeats one left
		             				    				// after a delete. With ^0, ^2 the new one is "^3>".
		             				    				n1 = 0;
		             				    				// Each name must have the form "^N>"; substring(1,
		             				    				// indexOf(">")) extracts N, for example 12 from
		             				    				// "^12>".
		             				    				for (int i = 0;i<mListaSolopuntos.size();i++)
		             				    					n1 = Math.max(n1, Integer.valueOf(mListaSolopuntos.get(i).getname().substring(1, mListaSolopuntos.get(i).getname().indexOf(">"))) + 1);
		             				    				modificado(true);
		             			    					Marker posicion = googleMap.addMarker(new MarkerOptions()
		             			    					.position(con_latitud)
		             			    					.title("^" + String.valueOf(n1) + ">")
		             			    					.snippet("")
		             			    					.icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));
		             			    					util.mListaMarker.add(posicion);
		             			    		    		mListaSolopuntos.add(new Coordenada(
		             			    		    				String.valueOf(con_latitud.latitude),
		             			    		    				String.valueOf(con_latitud.longitude),
		             			    		    				DameAltitud(con_latitud.latitude,con_latitud.longitude), 
		             			    		    				util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
		             			    		    				"^" + String.valueOf(n1) + ">", 
		             			    		    				"", 
		             			    		    				"", 
		             			    		    				"0.0", 
		             			    		    				"", 
		             			    		    				"", 
		             			    		    				0));
		             			    		    		util.ExisteConexionInternet(AnadirIndicadores.this);
		             			    		    		cargarlineas();
		             				    			}
		             				    		}
		             				    	}
		             					}
	             				}
	             			}
	             		);
	               
	                // onMarkerClick tells control points, indicators and other markers apart by
	                // their titles.
	                googleMap.setOnMarkerClickListener(AnadirIndicadores.this);	//un solo listener para todos los marcadores
	                // Below Android M location access is granted at install time; from M on the
	                // runtime check keeps setMyLocationEnabled from being called without the
	                // permission.
	                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(AnadirIndicadores.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	                	googleMap.setMyLocationEnabled(true);//Habilita mostrar la ubicacion con un punto azul en el mapa
	                // Loading draws on the map, so it starts only here, after googleMap is known
	                // to be set.
	                if(NomFichero.compareTo("")!=0)
	                	Cargarfichero(NomFichero);    
	              }
			 },200);		 
		}catch(Exception e){
			// Logged with a timestamp in the incidents table; the screen stays open without
			// listeners.
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Add_Mapa indicadores", e.toString());
		}
	}	
	
	
	   @Override
	     public boolean onCreateOptionsMenu(Menu menu) {
	         getMenuInflater().inflate(R.menu.anadir_indicadores, menu);
	         return true;
	     }
	     
	     @Override
	     public boolean onPrepareOptionsMenu(Menu menu) {
	         return true;
	     }
	     
	     /********Para animar*******/
	     private void animar(){
	    	 // Nothing starts with an empty route. Each start creates a new animation generation,
	    	 // restarts from the first point and updates the buttons.
	    	 if(lista.size() > 0){
				estado_animacion = 1;
				contadoranimacion++;
				contadoranimacion_actual = contadoranimacion;
				posi = 0;
				ver_animacion = true;
				AnimarRuta();
				estadobotonesAni();
	    	 }
			 
	     }
	     /**
	      * The first call clears ver_animacion so the pending step draws nothing; the next call
	      * sets it again and schedules a step that resumes at posi.
	      */
	     private void pausar(){
			 estado_animacion = 2;
			 if(ver_animacion){
				ver_animacion = !ver_animacion;
			 }else{
				 ver_animacion = true;
				 AnimarRuta();
			 }
			 estadobotonesAni();
	     }
	     /**
	      * Removes the moving marker; posi is left as it is because animar resets it.
	      */
	     private void parar(){
			 estado_animacion = 0;
			 ver_animacion = false;
			 LimpiarPosicion();
			 estadobotonesAni();
	     }
	     /**
	      * Halves the delay between steps and wraps back to 1000 ms once it would fall to 100 ms
	      * or less. From 1000 the sequence is 500, 250, 125, and then 62, which gives 1000 again.
	      * A step is then scheduled with the new delay.
	      */
	     private void velocidad(){
			 velocidadanimacion = velocidadanimacion/2;
			 if(velocidadanimacion<=100)velocidadanimacion = 1000;
			 AnimarRuta();
			 estadobotonesAni();
	    }
	    
	     
	     @Override
	     public boolean onOptionsItemSelected(MenuItem item) {
	         // The chosen action runs first, then the item still goes to the superclass, whose
	         // result is returned.
	         switch (item.getItemId()) {
	         
	         case R.id.menu_vista:
	        	 vista =  util.alternarVista(vista, googleMap);
	             break;
	         case R.id.menu_ayuda:
	        	ayuda();
	            break;
	         case R.id.menu_pausaseguir:
	        	 pausar();
	            break;
	         case R.id.menu_parar:
	        	 parar();
	            break;
	         case R.id.menu_ver:
	        	 animar();
	            break;
	         case R.id.menu_x2:
	        	 velocidad();
	            break;            
	         }
	         return super.onOptionsItemSelected(item);
	     }
	     
	     
	     private void ayuda(){
	    	 startActivity(new Intent(this, Info2.class));    	 
	     }
	     
	    	/******************Limpiar el Marcador para que no aparezca mas de una vez*****************************/
	 		private void LimpiarPosicion(){
	 			// Only the animation marker held in posicion is removed; route and indicator
	 			// markers stay on the map.
	 			if(posicion != null)
	 				posicion.remove();
	 		}
	    	
	    	/******************Animar la ruta*****************************/
	    	private void AnimarRuta(){
	    	  // Each call schedules one step after velocidadanimacion ms. A step draws the marker
	    	  // at lista[posi], centres the camera there, advances posi and schedules the next
	    	  // step. With 3 points at 1000 ms, markers appear at about 1, 2 and 3 seconds; after
	    	  // the third, the marker is removed at once and parar resets the buttons. The try
	    	  // covers only the scheduling.
	    	  try{
	    		  new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
		              // A step does nothing once the end is reached, after a pause or stop, or
		              // when its generation is no longer current.
		              if(posi<lista.size() && ver_animacion == true && contadoranimacion.compareTo(contadoranimacion_actual) == 0){
		            	  LatLng actual =  new LatLng(lista.get(posi).latitude,lista.get(posi).longitude);
		            	  LimpiarPosicion();
		            	  // The sport list is only used when neither yo.png nor type 2 applies;
		            	  // its entry type-1 supplies the icon.
		            	  List listadedeportes = util.Damelistadeporte(AnadirIndicadores.this);
		            	  if(existeYopng)
		            		  posicion = googleMap.addMarker(new MarkerOptions()
			    	           .position(actual)
			    	           .title("***<->***")
			    	           .snippet( "lat:"+actual.latitude+" lon:"+actual.longitude )
			    	           .icon(image));
		            	  else{
			    	            if(tipoopcionesGps.intValue()==2)//ciclismo 
			    	            	posicion = googleMap.addMarker(new MarkerOptions()
			    	                .position(actual)
			    	                .title("***<->***")
			    	                .snippet( "lat:"+actual.latitude+" lon:"+actual.longitude )
			    	                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bici120)));
			    	            else 
			    	            	posicion = googleMap.addMarker(new MarkerOptions()
					    	            .position(actual)
					    	            .title("***<->***")
					    	            .snippet( "lat:"+actual.latitude+" lon:"+actual.longitude )
					    	            .icon(BitmapDescriptorFactory.fromResource(((TipoDeporte) listadedeportes.get(tipoopcionesGps.intValue()-1)).getIcono())));
		            	  }
			    	        
			               googleMap.moveCamera(CameraUpdateFactory.newLatLng(actual));
		            	 posi++;
		               if(posi<lista.size())
		            	   AnimarRuta();
			               else{
			            	   LimpiarPosicion();
			            	   parar();
			               }
		  	       		}
		      	}},velocidadanimacion);
	    		}catch(Exception e){
	    			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "AnimarRuta", e.toString());
	    		}
	    			  
	    	  }
	     
			/******************NUEVO**************************/
			Marker markerNuevo;
			LatLng posicionactual;
			
			
			//"D"-> derecha "I"->Izquierda "N"->nota T-Texto
			public void anadir(String estado){
				modificado(true);
				pdi.add(posicionactual);
				pdi_estado.add(estado);
				pdi_sonido.add("-1");
				pdi_texto.add("");
		        // Keeps the numbers ahead of the list size so none is reused. Starting from 1 with
		        // an empty list, the first add leaves size 1; since 1 is not greater than 1, the
		        // number becomes size+1 = 2. The next add finds 2 <= 2 and 2 > 1, so it becomes 3.
		        // After deletions the counter only keeps growing: with the number at 4 and size 2,
		        // the next add gives 5.
		        if(pdi.size()<=num_pdi_valorinterno && num_pdi_valorinterno > 1 ){
		        	num_pdi_valorinterno++;
		        }else{
		        	num_pdi_valorinterno = pdi.size()+1;
		        }	
		        	
				pdi_valorinterno.add(String.valueOf(num_pdi_valorinterno));
				pdi_aviso.add("0");
		        pdi_visible.add("T");
				int icono = 0;
		        //Insertamos la imagen en el mapa segun el tipo
				if(estado.compareTo("T")==0)
					icono = R.drawable.pdi;
				else if(estado.compareTo("N")==0)
			    	icono = R.drawable.nota;
			    else if(estado.compareTo("D")==0)
			    	icono = R.drawable.dere;
			    else
			    	icono = R.drawable.izqui;
				
				markerNuevo = googleMap.addMarker(new MarkerOptions()
				.position(posicionactual)
				.title(String.valueOf(num_pdi_valorinterno))
				.snippet("")
				.icon(BitmapDescriptorFactory.fromResource(icono)));
				markerSelec = markerNuevo;
				// markerPosi takes the number from the title just set, num_pdi_valorinterno.
				markerPosi = Integer.valueOf(markerSelec.getTitle().toString());
			}
			
			/*Eliminar especifico*/
			private void eliminarpdi(){
				// Whatever the loop removes, the clear calls below leave all seven lists empty.
				for(int n=0;n<pdi.size();n++){
				        pdi.remove(n);
				        pdi_estado.remove(n);
				        pdi_sonido.remove(n);
				        pdi_texto.remove(n);
				        pdi_aviso.remove(n);
				        pdi_visible.remove(n);
				        pdi_valorinterno.remove(n);
				}
		        pdi.clear();
		        pdi_estado.clear();
		        pdi_sonido.clear();
		        pdi_texto.clear();
				pdi_aviso.clear();
		        pdi_visible.clear();
		        pdi_valorinterno.clear();
			}
			
			/*Eliminar todo*/
			private void eliminarmarker(){
		        // googleMap.clear removes every marker, polyline and overlay from the map, not
		        // only the indicators.
		        eliminarpdi();
		        googleMap.clear();
			}
			
			@Override
		    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		        anadir("D");
		        return super.onKeyLongPress(keyCode, event);
		    }
			
			/**********************esto es para que cargue la informacion del fichero*************************/
			private void infofichero(){
		       	  // Opens Infoxml with the name, description and comment of the file's first
		       	  // coordinate record and stores them as the baseline for change detection; with
		       	  // no such record nothing opens.
		       	  if(mListaCoordenada.size()>0){
		       		Intent intent = new Intent(this,Infoxml.class);
		       		Bundle extras = new Bundle();
		       		
		       		DES_ant =  mListaCoordenada.get(0).getdesc().toString();
		       		CMT_ant =  mListaCoordenada.get(0).getCmt().toString();
		       		name_ant = mListaCoordenada.get(0).getname().toString();
		       		extras.putString("DES",  mListaCoordenada.get(0).getdesc().toString());
		    		extras.putString("CMT",  mListaCoordenada.get(0).getCmt().toString());
		    		extras.putString("NAME", mListaCoordenada.get(0).getname().toString());
		    		intent.putExtras(extras);
		    		startActivity(intent);
		       	  }
		    }
			
			/*********************Boton de la pantalla*****************************/
			@Override
	    	  public void onClick(View v) {
	    	    	// btcortati, bteliminar, btderecha, btizquierda and btnota are handled here
	    	    	// like the views bound in eventoCreate.
	    	    	switch (v.getId()) {
	    	    	case R.id.btcortati:
	    	    		// Clears any pending range delete first, so only one of the two two-click
	    	    		// selections is active.
	    	    		if(btcortati.isEnabled()){
	    	    			limpiarRango();
	    	    			PreguntarCortarRuta();
	    	    		}
	    	    		break;
	    	    	case R.id.btdoble2:
	    	    		if(btdoble2.isEnabled()){
	    	    			velocidad();
	    	    		}
	    	    		break;
	    	    	case R.id.bteliminar:
	    	    		// Removes the same position markerPosi-1 from all seven lists so they stay
	    	    		// aligned, then forgets the selection.
	    	    		if(markerSelec!= null){
	    	    			modificado(true);
		    				pdi_estado.remove(markerPosi-1);
		    				pdi_sonido.remove(markerPosi-1);
		    				pdi_texto.remove(markerPosi-1);
					        pdi_valorinterno.remove(markerPosi-1);
		    				pdi_aviso.remove(markerPosi-1);
					        pdi_visible.remove(markerPosi-1);
		    				pdi.remove(markerPosi-1);
		    				markerSelec.remove();
		    				markerPosi = -1;
		    				markerSelec = null;
	    	    		}
	    	    		break;
	    	    	case R.id.btnuevo_m:
	    	    		// While a new route is in progress, this first offers to save it
	    	    		// (vplimpiar tells the dialog that declining should start over); otherwise
	    	    		// it asks whether to create a new route.
	    	    		limpiarRango();
	    	    		if(btnuevo_m_pulsado){
		    	    		   vplimpiar = true;
		    	    			PreguntarGuardarCambios();
	    	    		}else{
	    	    				PreguntarNuevo();
	    	    		}
		    	    	break;
		    	    	
	    	    	case R.id.btguardar_m:
	    	    		// For an existing route with "ALTITUDWEB" set, the altitude question comes
	    	    		// first. A new route skips it with the web lookup off. Every branch ends
	    	    		// in seguirguardando.
	    	    		if(btguardar_m.isEnabled() && (btnuevo_m_pulsado==true ||modificado)) {
				            if(preguntar_altitud){
				            	if(btnuevo_m_pulsado==false)
				            		PreguntarAltitud();
				            	else{
				            		ActualizarAltitudweb = false;
									seguirguardando();
				            	}
				            }else
				            	seguirguardando();
				        }
	    	    		
	    	    		break;
	    	    	case R.id.btpausa:
	    	    		if(btpausa.isEnabled()){
	    	    			pausar();
	    	    		}
	    	    		break;
	    	    	case R.id.btplay:
	    	    		if(btplay.isEnabled()){
	    	    			btplay.setEnabled(false);
	    	    			animar();
	    	    		}
	    	    		break;
	    	    	case R.id.btruta:
	    	    		// Disabled until result 600 re-enables it, so the route list cannot be
	    	    		// opened twice. With unsaved changes GuardarCambios asks first, and both
	    	    		// of its answers then open the list.
	    	    		btruta.setEnabled(false);
	    	    		if(modificado){
	    	    			GuardarCambios();
	    	    		}else
	    	    			cargarruta();
		    	    	break;
	    	    	case R.id.btstop:
	    	    		if(btstop.isEnabled()){
	    	    			parar();
	    	    		}
	    	    		break;
	    	    	case R.id.imbconfi:
	    	    		opciones();
	    	    		break;
	    	    	case R.id.tbBorrar:
	    	    		// The edit modes exclude each other: this and the next toggles clear the
	    	    		// other mode flags and toggles. Delete mode follows this toggle's checked
	    	    		// state.
	    	    		if(tbBorrar.isEnabled()){
		    	    		if(btcortati != null)
		    	    			btcortati.setChecked(false);
		    	    		tbinsertar.setChecked(false);
			    	    	tbMover.setChecked(false);
			    	    	Cortar = false;
		    		    	Eliminar_E = tbBorrar.isChecked();
			    	    	insertaraqui = false;
			    	    	moveraqui = false;
	    	    		}
				    	break;
				    	
	    	    	case R.id.tbMover:
	    	    		if(tbMover.isEnabled()){
		    	    		if(btcortati != null)
		    	    			btcortati.setChecked(false);
		    	    		tbinsertar.setChecked(false);
				    		tbBorrar.setChecked(false);
				    		insertaraqui = false;
	    	    			Cortar = false;
				    		Eliminar_E = false;
				    		// Move mode follows this toggle's checked state.
				    		moveraqui = tbMover.isChecked();
	    	    			limpiarRango();
	    	    			
	    	    		}
				    	break;
	    	    	case R.id.tbinsertar:
		    	    		tbBorrar.setChecked(false);
				    		tbMover.setChecked(false);
		    	    		if(btcortati != null)
		    	    			btcortati.setChecked(false);
				    		// Insert mode is set on whichever state the toggle has, and only
				    		// delete, move and cut are cleared.
				    		insertaraqui = true;
	    	    			Eliminar_E = false;
	    	    			Cortar = false;
				    		moveraqui = false;
	    	    			limpiarRango();
					    	break;
		    	    case R.id.btderecha:
				    	// Turns the selected indicator into a right turn and resets its sound,
				    	// text, warning distance and visibility to their defaults.
				    	if(markerSelec!= null){
				    			modificado(true);
			    				pdi_estado.set(markerPosi-1, "D");
						        pdi_sonido.set(markerPosi-1, "-1");
						        pdi_texto.set(markerPosi-1, "");
									pdi_aviso.set(markerPosi-1, "0");
		                            pdi_visible.set(markerPosi-1, "T");
			    				markerSelec.setSnippet("DERECHA");
			    				markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dere));
				    	}
					    	break;
					    	
				    case R.id.btizquierda:
				    	if(markerSelec!= null){
				    			modificado(true);
			    				pdi_estado.set(markerPosi-1, "I");
						        pdi_sonido.set(markerPosi-1, "-1");
						        pdi_texto.set(markerPosi-1, "");
					        	pdi_aviso.set(markerPosi-1, "0");
                                pdi_visible.set(markerPosi-1, "T");
			    				markerSelec.setSnippet("IZQUIERDA");
			    				markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.izqui));
				    	}
				    	break;
				    	
	    	    	case R.id.btnota:
	    	    		if(markerSelec!= null){
			            	modificado(true);
			            	// Only an indicator that is not yet a note is reset: its sound slot
			            	// takes the value of markerPosi, while an existing note keeps its
			            	// recording and text.
			            	if(pdi_estado.get(markerPosi-1).toString().compareTo("N")!=0){
			            		
						        pdi_estado.set(markerPosi-1, "N");
							    pdi_sonido.set(markerPosi-1, String.valueOf(markerPosi));
							    pdi_texto.set(markerPosi-1, "");
							    pdi_aviso.set(markerPosi-1, "0");
                                pdi_visible.set(markerPosi-1, "T");
			            	}
			            	markerSelec.setSnippet("NOTA");
					        markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.nota));
	    	    			
	    	    		}
				    	break;
                    case R.id.titulo1:
    			    	infofichero();
                        break;

				}
	    	}
	    	
			
			/**
			 * Confirming saves through RealizarModificacion(4). Declining leaves new-route mode,
			 * except when opened from "new": then the map is cleared and a fresh new route starts
			 * with every edit mode off.
			 */
			public void PreguntarGuardarCambios(){
		 		 AlertDialog.Builder BuilderGuardar= new AlertDialog.Builder(this);
		 		 BuilderGuardar.setTitle(getString(R.string.titulosalir));
		 		 BuilderGuardar.setMessage(getString(R.string.salirg));
		 		 BuilderGuardar.setCancelable(false);
		 		 BuilderGuardar.setPositiveButton(getString(R.string.confirmar),new DialogInterface.OnClickListener() {
		 			 
				      public void onClick(DialogInterface dialog, int which) {
				    	  vplimpiar = false;
				    	  RealizarModificacion(4);
		 			      } 
		 			});
		 		 BuilderGuardar.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
		 			 
		 			      public void onClick(DialogInterface dialog, int which) {
		 			    	  btnuevo_m_pulsado = false;
		 			    	 if(vplimpiar){
		 			    		vplimpiar = false;
		 			    		RealizarModificacion(3);
		 			    		tbinsertar.setChecked(false);
		 			    		tbBorrar.setChecked(false);
		 			    		tbMover.setChecked(false);
		 			    		tbinsertar.setVisibility(View.INVISIBLE);
		 			    		insertaraqui = false;
		 			    		Eliminar_E = false;
		 			    		moveraqui = false;
		 			    		Cortar = false;
		 			    		btnuevo_m_pulsado = true;
		 			    	 }
		 		 			}
		 			});
		 		 BuilderGuardar.show();
		 	 }
			 
			
			
			/**
			 * Confirming resets the file names and the indicator counter, clears the map
			 * (RealizarModificacion(3) also marks the route as hand-made), and opens Selectconfig,
			 * whose result 500 sets the activity type.
			 */
			public void PreguntarNuevo(){
		 		 AlertDialog.Builder BuilderGuardar= new AlertDialog.Builder(this);
		 		 BuilderGuardar.setTitle(getString(R.string.titulosalir));
		 		 BuilderGuardar.setMessage(getString(R.string.crearruta));
		 		 BuilderGuardar.setCancelable(false);
		 		 BuilderGuardar.setPositiveButton(getString(R.string.confirmar),new DialogInterface.OnClickListener() {
		 			 
				      public void onClick(DialogInterface dialog, int which) {
						  NombreficheroGrabarRuta = "";
	    		    	  num_pdi_valorinterno =1;
	    		    	  NomFichero = "";
		    	    		tbinsertar.setChecked(false);
		    	    		tbBorrar.setChecked(false);
		    	    		tbMover.setChecked(false);
		    	    		tbinsertar.setVisibility(View.INVISIBLE);
		    	    		insertaraqui = false;
		    	    		Eliminar_E = false;
		    	    		Cortar = false;
		    	    		moveraqui = false;
		    	    		btnuevo_m_pulsado = true;
		    	    		RealizarModificacion(3);
		    	    		Intent intent = new Intent(AnadirIndicadores.this,Selectconfig.class);
		    	    		Bundle extras = new Bundle();
		    	    		
		    	    		extras.putBoolean("visibleinvertir", false);
		    	    		intent.putExtras(extras);
		    				startActivityForResult(intent,500);
				      } 
				});
		 		 BuilderGuardar.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
		 			 
		 			      public void onClick(DialogInterface dialog, int which) {
		 			}
		 			});
		 		 BuilderGuardar.show();
		 	 }
			/**
			 * Route info is offered only when a file is loaded and its data finished loading;
			 * "CREARMODI" and "VER" tell Opcionesindi which mode the screen is in. The answer
			 * comes back as result 666.
			 */
			private void opciones(){
				Intent intent = new Intent(this,Opcionesindi.class);
				Bundle extras = new Bundle();
				extras.putBoolean("imbinfor", NomFichero.compareTo("") != 0 && InfoRutaCargada == true );
				extras.putBoolean("ESTADO", Estadosolopuntos);
				if(Estadosolopuntos){
					extras.putBoolean("CREARMODI", true);//CREAR - MODIFICAR
					extras.putBoolean("VER",false);
				}else{
					extras.putBoolean("CREARMODI", false);//CREAR - MODIFICAR
					extras.putBoolean("VER",true);
				}
				
				intent.putExtras(extras);
				startActivityForResult(intent,666);
			}
	    	  
	    	  
	    	    /**
	    	     * Empties the map and route before opening Listagpx on the GPX folder; result 600
	    	     * loads the chosen file.
	    	     */
	    	    private void cargarruta(){
	    	    		LimpiarPosicion();
						  	eliminarmarker();
						  	lista.clear();
						  	parar();//Para parar la animacion
						  	titulo1.setText("");
						    vnombrefichero = "";
						    infoRuta = "";
	    				Intent intent = new Intent(this,Listagpx.class);
	    				Bundle extras = new Bundle();
	    				extras.putBoolean("INDICADORES", false);
	    				extras.putDouble("METROS", 0);
	    				extras.putDouble("LATITUD", 0);
	    				extras.putDouble("LONGITUD", 0);
	    				extras.putInt("tipoopcionesGps" , -1);
	    				extras.putString("DIRECTORIOCARPETA", util.DameDirectorioPrincipal(this)+"/GPX/");
	    				intent.putExtras(extras);
	    				startActivityForResult(intent,600);   
	    	    }
	    	  
		 	/**
		 	 * Resets the indicator counter to 1 before loading. The wait dialog is used only above
		 	 * Android 2.3.3, and if the task cannot be started that dialog is closed again.
		 	 */
		 	private void Cargarfichero(String fichero){
		 		
		    	try {
		     		num_pdi_valorinterno =1;
		    		
		    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){//En version mayor a android 2.3.3
		    			esperar(getString(R.string.esperardatos2));
		    		}
		    		 Connection_CargarFichero tarea = new Connection_CargarFichero();
		    		 tarea.execute(fichero);
		         }catch (Exception e){
		     		bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Cargarfichero", e.toString());
		             e.printStackTrace();
		             if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
		       		  if(esperar0!=null){
		       				esperar0.cancel();
		       				esperar0 = null;
		       		}
		       	  }
		         }
		 	}/****************************************************************************/
	    	 /**
	    	  * doInBackground reads the file into the three route lists; onPostExecute, on the UI
	    	  * thread, updates the widgets and draws the route, the control points and the
	    	  * indicators.
	    	  */
	    	 private class Connection_CargarFichero extends AsyncTask<String, Float, Integer> {
	    		    String vnombre = "";
	  	    	 @Override
	  	    	 protected Integer doInBackground(String... params) {
	  	    		if(!isCancelled()){
	  	    			
	  	    			vnombre =params[0];
	  	    			
	  	    			// The directory is built from the "RUTA" base and the file name without
	  	    			// its extension.
	  	    			util.prepareDirectory( ruta + util.quitarext(vnombre));
	  	    	    		mListaRecorrido.clear();
	  	    	    		mListaRecorridoPdi.clear();
	  	    	    		mListaCoordenada.clear();
	  	    	    		// leerfichero fills the three lists and returns the summary text kept
	  	    	    		// in infoRuta.
	  	    	    		infoRuta = util.leerfichero(listaparadas,0, AnadirIndicadores.this, vnombre, mListaRecorrido, mListaRecorridoPdi, mListaCoordenada);
			          }
			          return null;
			        }
	  		    
			        @Override
			        protected void onPostExecute(Integer result) 
				    {      
			        	// vnombre stays empty when the task was cancelled, which makes the title
			        	// name empty too.
			        	File f = new File(vnombre);
			        	vnombrefichero = f.getName();
			        	NombreficheroGrabarRuta =vnombre;
			    		tbinsertar.setChecked(false);
			    		tbBorrar.setChecked(false);
			    		tbinsertar.setChecked(false);
			    		btnuevo_m_pulsado = false;
			    		tbinsertar.setVisibility(View.INVISIBLE);
		    	    	insertaraqui = false;
		    	    	// A non-empty util.error from the read is shown to the user, but loading
		    	    	// goes on with whatever was read.
		    	    	if(util.error.compareTo("")!=0)
		    	    		Toast.makeText(AnadirIndicadores.this, "*** "+util.error+" *** ", Toast.LENGTH_LONG).show();
		    	    	// A named file that produced no points, no indicators and no metadata is
		    	    	// reported as faulty.
		    	    	if(vnombre.compareTo("") != 0 && mListaRecorrido.size() == 0 && mListaRecorridoPdi.size()==0
		    	    			&& mListaCoordenada.size()==0)
		    	    		Toast.makeText(AnadirIndicadores.this, "*** "+getString(R.string.incidenciafichero)+" *** ", Toast.LENGTH_LONG).show();
		    	    	if(mListaRecorrido.size()>0){
	   				       titulo1.setText(vnombrefichero);
	   				       titulo.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		    	    	}
		    	    	ficheromanual = false;
		    	    	// Only a file with track points enables editing. In control-point mode,
		    	    	// delete, move and cut become available, and CargarRutaTMP rebuilds lista,
		    	    	// the control points and their markers.
		    	    	if(mListaRecorrido.size()>0){
		    	    	  if(Estadosolopuntos){
		    	    		tbBorrar.setBackgroundResource(R.drawable.ic_menu_delete);
	   		    			tbBorrar.setEnabled(true);
	   		    			tbMover.setBackgroundResource(R.drawable.ic_media_fullscreen);
	   		    			tbMover.setEnabled(true);
	   		    			btcortati.setEnabled(true);
	   		    			btcortati.setBackgroundResource(R.drawable.cortarini0);
		    	    	  }
		    	    	  	InfoRutaCargada = false;
		    	    		lista.clear();
		    	    		
		    	    	  	if(Estadosolopuntos && vnombre.indexOf(".gpx")!=-1)
		    	    	  		Estadosolopuntos = true;
		    	    		mListaSolopuntos.clear();
		    	    		util.CargarRutaTMP(false, bd, true, getString(R.string.inicio), getString(R.string.fin), ini, fin, lista, mListaRecorrido, mListaRecorridoPdi, googleMap,Estadosolopuntos,mListaSolopuntos);
		    	    		
		    	    		//Ponemos los datos iniciales del fichero cargado
		    	    		if(Estadosolopuntos && mListaCoordenada.size()>0){
		    	    			DES_ant = mListaCoordenada.get(0).getdesc().toString();
		    	    			CMT_ant =  mListaCoordenada.get(0).getCmt().toString();
		    	    			name_ant = mListaCoordenada.get(0).getname().toString();
		    	    			vname_ra = name_ant;
		    		    		vdesc_ra = DES_ant;
		    		    		vcmt_ra = CMT_ant;
		    	    		}
		    	    		
		    	    		//Elimino los pdi
		    	    		eliminarpdi();
		    	    		util.RecuperarPdi(tipoopcionesGps, vnombre,pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_valorinterno, pdi_aviso, pdi_visible);
		    	    		//Add los marker
		    	    		util.AnadirPdi(AnadirIndicadores.this,true, googleMap, pdi, pdi_estado, false, pdi_valorinterno, pdi_texto, pdi_aviso, pdi_visible);
		    	    		//Habilitar y Cargar Boton animacion
		    	    		estadobotonesAni();
		    	    		/*************Coloca el centro del mapa en las coordenadas start****************************/
		    	    		if(lista.size()>0){
		    	    			// Zoom level 18 on the route's first point.
		    	    			CameraUpdate center= CameraUpdateFactory.newLatLngZoom(lista.get(0), 18);
		    	    		 googleMap.animateCamera(center);
		    	    		if(primeravez){
		    	    			primeravez = false;
		    	    			vista =	util.alternarVista(vista, googleMap);
		    	    		}
		    	    	  }
		    	    		// opciones offers route info only once this is back to true after a
		    	    		// load with track points.
		    	    		InfoRutaCargada = true;
		    	    	}
		    	    	if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null){
		    	    		esperar0.cancel();
		    	    		esperar0 = null;
		    	    		}
			        }
		
				 }
	    	 
	    	 
	            @Override
	            public void onMapReady(GoogleMap map) {
	                // Every map call in this class goes through this field, and the listeners in
	                // Add_Mapa are attached only once it is set.
	                googleMap = map;
	                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	                googleMap.getUiSettings().setZoomControlsEnabled(true);//Para activar los botones de zoom
	                googleMap.getUiSettings().setZoomGesturesEnabled(true);//Para activar el zoom por gestos de dedos
	        		googleMap.getUiSettings().setCompassEnabled(true);//Para mostrar la brujula con el norte
	                // Without the permission on Android M and later, the location layer stays off;
	                // no permission request is made here.
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	                	buildGoogleApiClient();
	                	googleMap.setMyLocationEnabled(true);
	            } else {
	                int permissionCheck = ContextCompat.checkSelfPermission(this,
	                        Manifest.permission.ACCESS_FINE_LOCATION);

	                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
	                	buildGoogleApiClient();
	                	googleMap.setMyLocationEnabled(true);
	                }
	            }
	            }
	        
	            protected synchronized void buildGoogleApiClient() {
	                
	            }
	            
	            /**
	             * TIPO 8 and DOSRUTAS "F" are sent to Infoall with the cached summary; climb and
	             * descent come from the totals computed by util_desnivelFicheroCargado. The RC
	             * fields come from the file's first metadata record when there is one.
	             */
	            private void inforuta(){
	  				Intent intent = new Intent(this,Infoall.class);
	  				Bundle bundle = new Bundle();
	  				
	  				bundle.putString("nomruta", vnombrefichero);
	  		        bundle.putString("horainicio", HI_infoRuta);
	                bundle.putString("horafinal", HF_infoRuta);
	                bundle.putString("Horaactual", TU_infoRuta);
	                bundle.putString("Horaparcial", TP_infoRuta);
	                bundle.putString("km", KM_infoRuta);
	                
	                bundle.putString("desp", util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp));
	                bundle.putString("desn", util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn));
	                bundle.putString("AI", AI_infoRuta);
	                bundle.putString("AF", AF_infoRuta);
	                bundle.putString("AMIN", AM_infoRuta);
	                bundle.putString("AMAX", AX_infoRuta);
	                bundle.putInt("TIPO",8);
	                bundle.putString("NOMBRERC", vnombrefichero);
	                bundle.putString("DOSRUTAS", "F");
	                bundle.putBoolean("MODIFICAR", false);
	                
	                if(mListaCoordenada.size() > 0){
	                	bundle.putString("DES_RC", mListaCoordenada.get(0).getdesc().toString());
	                	bundle.putString("CMT_RC", mListaCoordenada.get(0).getCmt().toString());
	                	bundle.putString("NAME_RC", mListaCoordenada.get(0).getname().toString());
	                    bundle.putBoolean("RUTA_RC",true);
	                }else
	                	bundle.putBoolean("RUTA_RC",false);
	                
	                
	                bundle.putString("DES","");
	                bundle.putString("CMT","");
	                bundle.putString("NAME","");
	                bundle.putString("AMINVEL","0");
	                bundle.putString("MAXVEL", VM_infoRuta);
	               	bundle.putString("AMINVEL_RC","0");
	               	bundle.putString("AMAXVEL_RC","0");
	                bundle.putInt("TIPORUTA", tipoopcionesGps);
	                
	  				intent.putExtras(bundle);
	  				startActivity(intent);
			 }
	    	 
	    	 /**
	    	  * Path the current route is saved to: set on load, by the name dialog for a new
	    	  * route, or by Connection_CargarFicheroInf.
	    	  */
	    	 String NombreficheroGrabarRuta = "";	
	    	 /**
	    	  * Suggested path for a route saved after a cut or range delete.
	    	  */
	    	 String NombreficheroCortarGrabarRuta = "";
	    	 /**
	    	  * Delete mode for control points, set by the delete toggle.
	    	  */
	    	 Boolean Eliminar_E = false;//Para boton borrar elemento
			 
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				String resultadofinal = "";
				
				// Any returned data sets the activity type, whatever the result code.
				if (requestCode == 500) {
					if (data != null) {
						tipoopcionesGps = data.getExtras().getInt("ACCION");
					}
					
				}else if (requestCode == 90) {
					if (resultCode == RESULT_OK) {
						Integer btele = data.getExtras().getInt("ACCION");
						String ruta_sele = data.getExtras().getString("nombre");
							
						// ACCION 0 confirms the name: edit modes are cleared, the route is saved
						// as a new file ("1") under the chosen name (an empty name falls back to
						// the suggested one), and that file becomes the loaded one.
						if(btele == 0){
							tbinsertar.setChecked(false);
		    	    		tbBorrar.setChecked(false);
		    	    		tbMover.setChecked(false);
		    	    		tbinsertar.setVisibility(View.INVISIBLE);
		    	    		insertaraqui = false;
		    	    		Eliminar_E = false;
		    	    		Cortar = false;
		    	    		moveraqui = false;
		    	    		btnuevo_m_pulsado = false;
					    	 if(ruta_sele.equals(""))ruta_sele = NombreficheroGrabarRuta;
					    	GuardarRutaModificada(ruta_sele,"1");
					    	// Only control-point mode keeps the chosen name as the save target for
					    	// later saves.
					    	if(Estadosolopuntos)
					    		NombreficheroGrabarRuta = ruta_sele;
	    	    			ficheromanual = false;
	    	    			NomFichero = ruta_sele;
						}
					}
				}else if (requestCode == 91) {
					if (resultCode == RESULT_OK) {
						Integer btele = data.getExtras().getInt("ACCION");
						String ruta_sele = data.getExtras().getString("nombre");
						String rutacorta = data.getExtras().getString("solonombre");
						// Saves the cut or range-reduced route as a new file. cortar is false when
						// no cut was marked, in which case the whole remaining point list is
						// written. The cut marks themselves are carried by the control points'
						// icon type set in MarcarCortar.
						if(btele == 0){
							Cortar = false;
					    	if(ruta_sele.equals(""))ruta_sele = NombreficheroCortarGrabarRuta;
					    	// The short name is recomputed from the full path, replacing the
					    	// "solonombre" extra.
					    	rutacorta = util.damesolonombre(ruta_sele);
					    	boolean cortar = true;
					    	if(cortari== -1 && cortarf ==-1)
					    		cortar = false;
					    	util.guardarficheromodificado(true,"", "", "",false,String.valueOf(tipoopcionesGps),true,this, mListaSolopuntos,ruta_sele,cortar);
						
					    	if(cortar){
						      cortari = -1;
							  cortarf = -1;
							  limpiarCortar();
								 }
					    	//Guardo la ruta
					    	try{
								// The indicators are written beside the new route, and then the
								// route is recorded in REALIZADAS under GPX/<type>/<name> with
								// zero distance and elevation and a simple detail row.
								util.grabar(false, tipoopcionesGps, false, 0, this, ruta_sele, pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_aviso,pdi_visible);
								}catch(Exception e){
									bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "funcionDespuesguardar", e.toString());
								}
			 			   long id_REALIZADAS = bd.crearEntrada_REALIZADAS(tipoopcionesGps,util.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/"+rutacorta,rutacorta,0.0,0.0,0.0,"",1,"","","","","");
			 		 	
			 			 bd.crearEntrada_detrealizadassimple(id_REALIZADAS, 0.0, 0.0);
						}
					}	
				}else if (requestCode == 333) {
					if (resultCode == RESULT_OK) {
						Bundle inforutapdi = data.getExtras();
						vname_ra = inforutapdi.getString("NAME");
						vdesc_ra =  inforutapdi.getString("DES");
						vcmt_ra = inforutapdi.getString("CMT");
						// Any difference from the baseline marks the route modified and enables
						// save.
						if(DES_ant.compareTo(vdesc_ra) != 0 || CMT_ant.compareTo(vcmt_ra) != 0 || name_ant.compareTo(vname_ra) != 0){
							modificado(true);
							btguardar_m.setBackgroundResource(R.drawable.ic_menu_save);
							btguardar_m.setEnabled(true);
						}
						}
				}else if (requestCode == 666) {
			    	 if (resultCode == RESULT_OK) {
			    		Integer btele = data.getExtras().getInt("ACCION");
			    		Boolean cambiarVentana = data.getExtras().getBoolean("ESTADO");
			    		Boolean CrearMod = data.getExtras().getBoolean("CREARMODI");
			    		// ACCION 0 switches the map view, 1 edits metadata or shows route info, 2
			    		// opens help and 3 switches between the two edit modes.
			    		switch(btele){	
			    		case 0://"Ver Herramienta de izquierda"
			    			vista =  util.alternarVista(vista, googleMap);
			    			break;
			    		case 1://"Modificar Ruta"
		    			    // In control-point mode the metadata is edited in Infoxml (result
		    			    // 333). Otherwise the summary is recomputed only when the file differs
		    			    // from the one last summarised; "TRUE" makes Connection_CargarGrafica
		    			    // show Infoall at the end.
		    			    if(CrearMod == true){
			    		       		Intent intent = new Intent(this,Infoxml.class);
			    		       		Bundle extras = new Bundle();
			    		       		
			    		    		extras.putString("DES", vdesc_ra);
			    		    		extras.putString("CMT",vcmt_ra);
			    		    		extras.putString("NAME", vname_ra);
			    		    		extras.putBoolean("PUNTOS", true);
			    		    		intent.putExtras(extras);
				    	             	startActivityForResult(intent,333);
		    		    }else if(NomFichero.compareTo(NomFichero_ant)!=0){
			    		    	try{
			    		    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)//En version mayor a android 2.3.3
				    				esperar(getString(R.string.esperardatos1));
			    		    	Connection_CargarGrafica tarea = new Connection_CargarGrafica();
			    		    	tarea.execute("TRUE","","");
			               	 }catch (Exception e){
			               		e.printStackTrace();
			               	 if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			   	       			if(esperar0!=null){
			   	       				esperar0.cancel();
			   	       				esperar0 = null;
			   	       				}
			   	       		}
			               	 }
		    		    }else{
			    	    		inforuta();
		    		    }
			    		break;	
			    		case 2://"Ayuda"
			    			ayuda();
			    		break;
			    	
			    		case 3://ESTADO SOLO PUNTO DE CONTROL
			    				// ActivarModificacionRuta clears everything and rebuilds the
			    				// screen with the other layout.
			    				Estadosolopuntos = cambiarVentana;
			    				ActivarModificacionRuta(cambiarVentana);
			    				break;
			    		}
			    	}
			    }else if (requestCode == 800) {
		    		Integer btele = null;
			      	 if (resultCode == RESULT_OK) {
			      		// Every branch acts on the indicator at list position markerPosi-1, set
			      		// when its marker was clicked.
			      		btele = data.getExtras().getInt("ACCION");
			      		String visible = data.getExtras().getString("VISIBLE");
			      		String metrosaviso = data.getExtras().getString("METROSAVISO");
			      		switch(btele){
			    			case 0://Borrar
				    			if(markerSelec != null)
				    				Elimina();
			    				break;
			    			case 1://nota
			    				if(markerSelec != null){
					            	modificado(true);
					            	// An indicator that is already a note keeps its sound; the
					            	// recorder (result 100) then opens for it.
					            	if(pdi_estado.get(markerPosi-1).toString().compareTo("N")!=0){
									        pdi_estado.set(markerPosi-1, "N");
										    pdi_sonido.set(markerPosi-1, String.valueOf(markerPosi));
									}
					            		pdi_aviso.set(markerPosi-1, metrosaviso);
	                                     	pdi_visible.set(markerPosi-1, visible);
									 pdi_texto.set(markerPosi-1, "");
						             markerSelec.setSnippet("NOTA");
	                                 markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.nota));
								llamarsonido();
			    				}
			    				break;
			    			case 2://Punto Izquierda
			    				if(markerSelec != null){
			    					modificado(true);
			    					pdi_aviso.set(markerPosi-1, metrosaviso);
	                                     	pdi_visible.set(markerPosi-1, visible);
			    					pdi_estado.set(markerPosi-1, "I");
			    					pdi_sonido.set(markerPosi-1, "-1");
						            pdi_texto.set(markerPosi-1, "");
                                     
			    				    markerSelec.setSnippet("IZQUIERDA");
						            markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.izqui));
			    				}
			    				break;
			    			case 3://Punto Derecha
			    				if(markerSelec != null){
		    			    		modificado(true);
		    			    		pdi_estado.set(markerPosi-1, "D");
		    			    		pdi_sonido.set(markerPosi-1, "-1");
		    			    		pdi_texto.set(markerPosi-1, "");
		    			    		pdi_aviso.set(markerPosi-1, metrosaviso);
	                                pdi_visible.set(markerPosi-1, visible);
		    			    		markerSelec.setSnippet("DERECHA");
		    			    		markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dere));
			    				}
			    				break;
			    			case 4://Punto Texto
		    			    		if(markerSelec != null){
		    			    			String vinformacion_pdi = "";
		    			    			String vident = "";
		    			    			boolean lanzar = true;
		    			    			// The stored text has the form
		    			    			// "<^N^>name}comment}description}". After the first "}" is
		    			    			// dropped, vident is the comment field:
		    			    			// "<^3^>Fuente}***INVISIBLE***}x}" gives
		    			    			// "***INVISIBLE***". A parse failure leaves editing
		    			    			// allowed.
		    			    			try{
			    			    			vinformacion_pdi = pdi_texto.get(markerPosi-1);
			    							if(vinformacion_pdi.indexOf("}")!=-1){
			    								vinformacion_pdi = vinformacion_pdi.substring(vinformacion_pdi.indexOf("}")+1, vinformacion_pdi.length());
			    								vident = vinformacion_pdi.substring(0, vinformacion_pdi.indexOf("}"));
			    							}else{
			    			    				vident = "";
			    							}
			    			    			// A route whose file name contains this fixed word and
			    			    			// whose comment carries the invisible mark can be
			    			    			// edited only by a root user.
			    			    			if(vnombrefichero.toUpperCase().trim().indexOf("TRANSEQUIA") !=-1 && vident.indexOf("***INVISIBLE***")!=-1){
			    			    				lanzar = false;
			    			    			}
			    		    			}catch(Exception ex){
			    		    			}
			    		    			if(lanzar == false && root == false){
		    			    				Toast.makeText(AnadirIndicadores.this, getString(R.string.sinprivilegios) , Toast.LENGTH_LONG).show();
		    			    			}else{
			    		    				modificado(true);
			    			    			// Switching to a text point starts with an empty text,
			    			    			// while an existing text point keeps its text;
			    			    			// Entrarpdi (result 200) then opens for editing.
			    			    			if(pdi_estado.get(markerPosi-1).toString().compareTo("T")!=0){
						    			    		pdi_estado.set(markerPosi-1, "T");
						    				    	pdi_texto.set(markerPosi-1, "");
			    			    			}
		    			    		    		pdi_aviso.set(markerPosi-1, "0");
		    			    		    		pdi_visible.set(markerPosi-1, "T");
						    				    pdi_sonido.set(markerPosi-1, "-1");
							    		    		markerSelec.setSnippet("TEXTO");
							                        markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pdi));
									    			llamartexto();
			    		    			}
		    			    		}
			    				 break;
			    			case 5://Punto Izquierda 2
			    				if(markerSelec != null){
			    					modificado(true);
			    					pdi_aviso.set(markerPosi-1, metrosaviso);
			    					pdi_visible.set(markerPosi-1, visible);
			    					// "I2" and "D2" are the second left and right variants, each
			    					// with its own icon.
			    					pdi_estado.set(markerPosi-1, "I2");
			    					pdi_sonido.set(markerPosi-1, "-1");
			    					pdi_texto.set(markerPosi-1, "");
			    					markerSelec.setSnippet("IZQUIERDA");
			    					markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.izqui_2));
			    				}
			    				break;
			    			case 6://Punto Derecha 2
			    				if(markerSelec != null){
			    					modificado(true);
			    					pdi_estado.set(markerPosi-1, "D2");
			    					pdi_sonido.set(markerPosi-1, "-1");
			    					pdi_texto.set(markerPosi-1, "");
			    					pdi_aviso.set(markerPosi-1, metrosaviso);
			    					pdi_visible.set(markerPosi-1, visible);
			    					markerSelec.setSnippet("DERECHA");
			    					markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dere_2));
			    				}
			    				break;
			    			default:
			    				break;
			    		  }
			    	}else if (resultCode == RESULT_FIRST_USER){
			    		// This answer changes only the warning distance and visibility of the
			    		// selected indicator.
			    		if (data.getExtras().getInt("ACCION") == -1){
			    			String visible = data.getExtras().getString("VISIBLE");
		    				String metrosaviso = data.getExtras().getString("METROSAVISO");
		    				modificado(true);
		    				pdi_aviso.set(markerPosi-1, metrosaviso);
                                     pdi_visible.set(markerPosi-1, visible);
			    		}
			    	 }
				}else if (requestCode == 850) {
	    		if (resultCode == RESULT_OK) {
					Integer btele = data.getExtras().getInt("ACCION");
					// The returned code is handled as in RealizarModificacion: 0 delete, 1 move, 2
					// insert, 3 clear, 4 save.
					RealizarModificacion(btele);
				}

			}else if (requestCode == 100) {
	    		if (resultCode == RESULT_OK) {
					String ruta = data.getExtras().getString("NOMBRE");
	
				    	    // The recorder returns the note's path, which replaces the sound slot;
				    	    // on save, funcionDespuesguardar moves notes out of the TMP folder.
				    	    pdi_sonido.set(markerPosi-1, ruta);
	            	    	modificado(true);
				}
	    	}else if (requestCode == 200) {
	    		if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					String name = extras.getString("NAME");
					String cmt = extras.getString("CMT");
					String des = extras.getString("DES");
					// This local String hides the Integer field of the same name, so the counter
					// used by anadir is not touched here.
					String num_pdi_valorinterno = extras.getString("PDI");
		    	    	String vinformacion_pdi="";
		    	    	// Rebuilds the text in the form llamartexto parses: PDI "7", name
		    	    	// "Fuente", empty comment and description "agua" give
		    	    	// "<^7^>Fuente}}agua}".
		    	    	vinformacion_pdi += "<^"+num_pdi_valorinterno+"^>"+name+"}"; 
		    	    	vinformacion_pdi += cmt+"}";
		    	    	vinformacion_pdi += des+"}"; 
		            	
			    	    pdi_texto.set(markerPosi-1, vinformacion_pdi);
			    	    
			    	    // A non-empty result means the point has an image. Numbers below
			    	    // util.maxpdi use a bundled drawable named "a0" plus the number padded to
			    	    // two digits ("7" gives "a007", "12" gives "a012"); larger numbers get the
			    	    // image resized to 100x100. Any exception falls back to the plain pdi
			    	    // icon.
			    	    resultadofinal = util.DameRutaPdi(num_pdi_valorinterno,AnadirIndicadores.this);
			    	    if(markerSelec!=null && resultadofinal.compareTo("")!=0){
	            		   	try{
	            		   		String  valor_resultadofinal = num_pdi_valorinterno;
	            		   		Integer valor_numer_resultadofinal = Integer.valueOf(valor_resultadofinal);
	            		   		if(valor_numer_resultadofinal < util.maxpdi){
				    	    	valor_resultadofinal="";
				    	    	if(num_pdi_valorinterno.length()==1)
				    	    		valor_resultadofinal ="0"+num_pdi_valorinterno;
				    	    	else
				    	    		valor_resultadofinal = num_pdi_valorinterno;
				    	    	valor_resultadofinal = "a0"+valor_resultadofinal;
		            		   		int icono = getResources().getIdentifier(valor_resultadofinal, "drawable", getPackageName());
	                                    markerSelec.setIcon(BitmapDescriptorFactory.fromResource(icono));
	            		   	}else
	            		   		markerSelec.setIcon(BitmapDescriptorFactory.fromBitmap(util.resizeMapIcons(resultadofinal,100, 100)));
	            		   	}catch(Exception e){
	            		   		markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pdi));
	            		   	}
			    	 }else//No tiene imagen 
			    		 markerSelec.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pdi));
		            	modificado(true);
			}
		  }else if (requestCode == 600) {
				// Re-enabled for either result. In control-point mode only .gpx files are loaded,
				// and cancelling clears the file names.
				btruta.setEnabled(true);
	    		if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					NomFichero = extras.getString("NOMBRE");
					tipoopcionesGps = extras.getInt("posicionactualtipo");
					if(Estadosolopuntos && NomFichero.toUpperCase().indexOf(".GPX")==-1)
						Toast.makeText(this, getString(R.string.incidenciafichero)+" *** ONLY FILE CREATED BY BTT ROUTE ***", Toast.LENGTH_LONG).show();
					else
						Cargarfichero(NomFichero);
				}else{
					NomFichero = "";
					vnombrefichero = "";
				}
	     }

			}

   
			/**
			 * Removes the selected indicator from all seven parallel lists at the same position
			 * and from the map, then clears the selection.
			 */
			private void Elimina(){
				modificado(true);
				pdi_estado.remove(markerPosi-1);
    			pdi_sonido.remove(markerPosi-1);
    			pdi_texto.remove(markerPosi-1);
	    		pdi_valorinterno.remove(markerPosi-1);
	    		pdi_aviso.remove(markerPosi-1);
	            pdi_visible.remove(markerPosi-1);
    			pdi.remove(markerPosi-1);
    			markerSelec.remove();
    			markerPosi = -1;
    			markerSelec = null;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Titles equal to the start or end text count only when they do not begin with
				// "***". "<N>" is unwrapped to N; "^N>" selects a control point in control-point
				// mode; a numeric title selects an indicator. Titles shorter than three characters
				// make substring throw, and the exception is logged.
				String titulo = marker.getTitle().toString();
	    	    Boolean checkbox = true;
        		try{
	        		if(titulo.compareTo(getString( R.string.fin)) == 0 || titulo.compareTo(getString(R.string.inicio)) == 0)
	        			checkbox = (titulo.substring(0, 3).compareTo("***") != 0);
	        		
	        		if(checkbox && titulo.substring(0, 1).equals("<"))
	            		titulo = titulo.substring(1, titulo.indexOf(">"));
	        		
	        		
	        		if(Estadosolopuntos && titulo.substring(0, 1).equals("^")){
	        			markerSelec = marker;
	        			markerSelec_valor = titulo;
		    				// With a control point selected, the action follows the first active
		    				// mode in this order: range delete, cut, delete, move, insert.
		    				if(borrar_rango)
		    					MarcarBorrarRango(marker);
		    				else if(Cortar)
		    					MarcarCortar(1, marker);
		    				else if(Eliminar_E){
		    					RealizarModificacion(0);
		    				}else if(moveraqui){
		    					RealizarModificacion(1);
		    				}else if(insertaraqui){
		    					RealizarModificacion(2);
		    				}
					}
					else if(checkbox && Utilidades.isNumerico(titulo)){
						markerSelec = marker;
						// The title is the internal number, turned here into the 1-based list
						// position of the matching entry: title "5" with internal numbers
						// ["2","5"] gives 2. Without a match, markerPosi keeps the title's number.
						markerPosi = Integer.valueOf(titulo);
						for(int i=0;i<pdi_estado.size();i++)
							if(pdi_valorinterno.get(i).compareTo( String.valueOf(markerPosi))==0){
								markerPosi = i+1;
								break;
							}
							llamarbotones();
		        		// Returning false lets the map keep its default marker behaviour, opening
		        		// the info window and moving the camera.
		        		return false;
				}
	        			}catch(Exception e){
	            			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onMarkerClick", e.toString());
	        			}
	        			return false;
				
			}
			
			
			
			/**
			 * Opens Opcanadir with the selected indicator's current visibility and warning
			 * distance; the choice comes back as result 800.
			 */
			private void llamarbotones(){
 			   Intent intent = new Intent(this, Opcanadir.class);
			   Bundle extras = new Bundle();
		       extras.putString("VISIBLE", pdi_visible.get(markerPosi-1));
               extras.putString("METROSAVISO", pdi_aviso.get(markerPosi-1));
		       intent.putExtras(extras);
			   startActivityForResult(intent, 800);
			}
			/**
			 * Removes only the first control point with that name.
			 */
			private void Eliminar_mListaSolopuntos(String titulo){
				for(int i = 0;i<mListaSolopuntos.size();i++){
					if(mListaSolopuntos.get(i).getname().toString().compareTo(titulo) == 0){
						mListaSolopuntos.remove(i);
						break;
					}
				}
			}
	    	/*Llama al texto*/
	    	private void llamartexto(){
		    		Intent intent = new Intent(this,Entrarpdi.class);
		    		Bundle extras = new Bundle();
		    		//formato: <^pdi^>nombre}comentario}descripcion}
		    		String vinformacion_pdi=pdi_texto.get(markerPosi-1);
		    		String name = "";
		    		String cmt= "";
		       		String des="";
			    	String num_pdi="";
					if(vinformacion_pdi.indexOf("}")!=-1){
						name = vinformacion_pdi.substring(0, vinformacion_pdi.indexOf("}"));
						if(name.compareTo("^>")!=0){
							num_pdi = name.substring(0, name.indexOf("^>"));
							num_pdi = num_pdi.substring(num_pdi.indexOf("<^")+2, num_pdi.length());
							name = name.substring(name.indexOf("^>")+2, name.length());
						}
						vinformacion_pdi = vinformacion_pdi.substring(vinformacion_pdi.indexOf("}")+1, vinformacion_pdi.length());
						cmt = vinformacion_pdi.substring(0, vinformacion_pdi.indexOf("}"));
						vinformacion_pdi = vinformacion_pdi.substring(vinformacion_pdi.indexOf("}")+1, vinformacion_pdi.length());
						des = vinformacion_pdi.substring(0, vinformacion_pdi.indexOf("}"));
		    		}
		    		extras.putString("PDI", num_pdi);
		    		extras.putString("NAME",name );
		    		extras.putString("CMT",cmt);
		    		extras.putString("DES",des);
		    		intent.putExtras(extras);
		    		startActivityForResult(intent, 200);
	    	}
	    	
	    	/*Llama al sonido*/
	    	private void llamarsonido(){
	    		String ruta = "";
	    		if(NomFichero.compareTo("")==0 && Estadosolopuntos){
		    			ruta = util.DameDirectorioPrincipal(AnadirIndicadores.this) + "/PDI/"+tipoopcionesGps+"/TMP";
		    		}else{
		    			File file = new File(NomFichero);
		    			ruta = util.DameDirectorioPrincipal(AnadirIndicadores.this) + "/PDI/"+tipoopcionesGps+"/" + util.quitarext(file.getName());
		    		}
	    		
	    		Intent intent = new Intent(this,Grabadora.class);
	    		Bundle extras = new Bundle();
	    		extras.putString("NOMBRE", pdi_sonido.get(markerPosi-1));
	    		extras.putString("DIRECTORIOCARPETA", ruta+"/NOTAS/");
		        intent.putExtras(extras);
	    		startActivityForResult(intent, 100);
	    	}
	   
	    	
	    	
	    	 /**
	    	  * State 2 (paused) only swaps the pause image to show whether stepping is stopped.
	    	  * State 1 enables stop, pause and speed and disables play. State 0 disables them all
	    	  * and enables play only for a loaded file with points.
	    	  */
	    	 private void estadobotonesAni(){
	             if(estado_animacion == 2){
	          	  if(!ver_animacion)
	          		  btpausa.setBackgroundResource(R.drawable.pausap);
	          	  else
	          		  btpausa.setBackgroundResource(R.drawable.pausa);
			
	             }else if(estado_animacion == 1){
	            	 btplay.setBackgroundResource(R.drawable.playd);
	            	 btstop.setBackgroundResource(R.drawable.parar);
	            	 btpausa.setBackgroundResource(R.drawable.pausa);
	            	 btdoble2.setBackgroundResource(R.drawable.velocidad);
	            	 btplay.setEnabled(false);
	            	 btstop.setEnabled(true);
	            	 btpausa.setEnabled(true);
	            	 btdoble2.setEnabled(true);
	        		}else{
	        			btstop.setBackgroundResource(R.drawable.parard);
	        			btpausa.setBackgroundResource(R.drawable.pausad);
	        			btdoble2.setBackgroundResource(R.drawable.velocidadd);
	        			if(lista.size() >0 && NomFichero.compareTo("")!=0){
	        				btplay.setBackgroundResource(R.drawable.play);
	        				btplay.setEnabled(true);
	        			}else{
	        				btplay.setBackgroundResource(R.drawable.playd);
	        				btplay.setEnabled(false);
	        			}
	            	 btstop.setEnabled(false);
	            	 btpausa.setEnabled(false);
	              	  btdoble2.setEnabled(false);
	             }
	         }
			
			@Override
			public void onBackPressed() {
				// Leaving asks first when a new route has points or a loaded file has unsaved
				// changes.
				if((btnuevo_m_pulsado && mListaSolopuntos.size() >0)||(modificado == true && NomFichero.compareTo("")!=0)){
					PreguntarSalir();
					return;
				}
							this.finish();
						}
							
			public void PreguntarSalir(){
		 		 AlertDialog.Builder BuilderGuardarSalir= new AlertDialog.Builder(this);
		 		 BuilderGuardarSalir.setTitle(getString(R.string.titulosalir));
		 		 BuilderGuardarSalir.setMessage(getString(R.string.salirg));
		 		BuilderGuardarSalir.setCancelable(false);
				BuilderGuardarSalir.setPositiveButton(getString(R.string.confirmar),new DialogInterface.OnClickListener() {
		 			 
				      // For a new route or in control-point mode, vpsalir makes the save chain
				      // finish the activity once writing ends; in indicator mode the indicators
				      // are written at once and the activity closes. Declining closes without
				      // saving.
				      public void onClick(DialogInterface dialog, int which) {
				    	  if(btnuevo_m_pulsado){
				    		  	vpsalir = true;
				    	  	RealizarModificacion(4);
				    	  }else{
				    		  if(Estadosolopuntos){
				    			  vpsalir = true;
								  GuardarRutaModificada(NomFichero,"0");
				    		  }else{
				    			  util.grabar(true, tipoopcionesGps, false, 0, AnadirIndicadores.this, NomFichero, pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_aviso,pdi_visible);
				    			  finish();
				    		  }
				    	  }
		 			      } 
		 			});
		 		 BuilderGuardarSalir.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
		 			 
		 			      public void onClick(DialogInterface dialog, int which) {
		 			    	  finish();
		 		 			}
		 			});
		 		 BuilderGuardarSalir.show();
		 	 }
			
			
			/**
			 * Confirming writes the indicators of the loaded file. Either answer clears the
			 * modified state and opens the route list.
			 */
			public void GuardarCambios(){
		 		 AlertDialog.Builder BuilderGuardar= new AlertDialog.Builder(this);
		 		 BuilderGuardar.setTitle(getString(R.string.titulosalir));
		 		 BuilderGuardar.setMessage(getString(R.string.salirg));
		 		 BuilderGuardar.setCancelable(false);
		 		 BuilderGuardar.setPositiveButton(getString(R.string.confirmar),new DialogInterface.OnClickListener() {
		 			 
				      public void onClick(DialogInterface dialog, int which) {
		    		      util.grabar(true, tipoopcionesGps, false, 0, AnadirIndicadores.this, NomFichero, pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_aviso,pdi_visible);
		    		        modificado(false);
			    	    	    cargarruta(); 
		 			      } 
		 			});
		 		 BuilderGuardar.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
		 			 
		 			      public void onClick(DialogInterface dialog, int which) {
		    		        modificado(false);
		    		        cargarruta();
		 		 			}
		 			});
		 		 BuilderGuardar.show();
		 	 }
			  
			  /**
			   * Shows an indeterminate dialog the user cannot cancel with back, after closing any
			   * previous one so that esperar0 always refers to the visible dialog.
			   */
			  private void esperar(String infoespera){
		           DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
		    	 	  };
		    		if(esperar0!=null){
		    			esperar0.cancel();
		    			esperar0 = null;
		    		}
	    		esperar0 = ProgressDialog.show(this, getString(R.string.esperardatos),infoespera,true,false,listener);
			  }
			  
			  /*Eliminar, mover, insertar puntos, limpiar el mapa o guardar la ruta*/
			  private void RealizarModificacion(Integer valor){
					switch(valor){
			    		case 0://"Eliminar"
							// Acts only in delete mode with a selected marker; the control point
							// is matched by name and its marker removed from util.mListaMarker,
							// keeping the two lists aligned.
							if(Eliminar_E && markerSelec != null){
			    				Eliminar_mListaSolopuntos(markerSelec_valor);
			    				if(util.mListaMarker.indexOf(markerSelec)!=-1)//Si existe en la otra tabla lo borro
			    					util.mListaMarker.remove(util.mListaMarker.indexOf(markerSelec));
			    				modificado(true);
		        				markerSelec.remove();
		        				markerPosi = -1;
		        				markerSelec = null;
			    			cargarlineas();
			    		}
				    break;
				    
			    		case 1://mover el marker seleccionado
			    			modificado(true);
		    				insertaraqui = false;
			    			if(markerSelec != null)
			    				moveraqui = true;
				    	break;
				    	
			    		case 2://insertar puntos en modo manual
			    			// Insert mode is allowed only for a route drawn by hand.
			    			if(ficheromanual){
			    				modificado(true);
			    				insertaraqui = true;
			    			}
				    	break;
				    	
			    		case 3://limpiar el mapa
			    			limpiarmapa();
			    		break;
			    		
			    		case 4://guardar la ruta
			    			// A hand-made route asks for a name, suggesting GPX/<type>/Ruta_<date
			    			// and time>.gpx (result 90). A loaded route is overwritten at its
			    			// current path with "0", meaning not new.
			    			if(ficheromanual){
			    				Intent intent = new Intent(this, GuardarNombre.class);
			    				Bundle extras = new Bundle();
			    				NombreficheroGrabarRuta = util.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/Ruta_"+util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss")+".gpx";
			    				extras.putString("nombre", NombreficheroGrabarRuta);
			    				intent.putExtras(extras);
			    				startActivityForResult(intent, 90);
			    			}else{
			    				NomFichero = NombreficheroGrabarRuta;
			    				GuardarRutaModificada(NomFichero,"0");
			    			}
			    		break;
				    	
			    		default:
			    			break;
					}
			  }
			  
			  /**
			   * Prepares an empty hand-made route: delete and move are enabled, save stays off
			   * until the first change, and the insert toggle is shown. ficheromanual and
			   * punto_iniciar make the next map tap create the start point "^0>".
			   */
			  private void limpiarmapa(){
				    btplay.setBackgroundResource(R.drawable.playd);
					btplay.setEnabled(false);
					
					
					tbBorrar.setBackgroundResource(R.drawable.ic_menu_delete);
		    		tbBorrar.setEnabled(true);
		    		tbMover.setBackgroundResource(R.drawable.ic_media_fullscreen);
	    			tbMover.setEnabled(true);
	    			
	    			  btguardar_m.setBackgroundResource(R.drawable.ic_menu_saved);
          			 btguardar_m.setEnabled(false);
	    			
	    			 if(solopuntos && btcortati != null){
		    			btcortati.setEnabled(false);
		    			btcortati.setBackgroundResource(R.drawable.cortarini0d);
	    			 }
	    			 tbinsertar.setVisibility(View.VISIBLE);
	    			 ficheromanual = true;
	    			punto_iniciar = true;
					
					/***************Proceso de limpiar*****************/
					LimpiarPosicion();
				  	eliminarmarker();
				  	lista.clear();
				  	parar();//Para parar la animacion
				  	titulo1.setText("");
				    vnombrefichero = "";
				    infoRuta = "";
				  	mListaRecorrido.clear();
					mListaRecorridoPdi.clear();
					mListaCoordenada.clear();
					mListaSolopuntos.clear();
					lista.clear();
			}
	    	
	    	/**
	    	 * Switches edit mode by clearing the route and the map, then removing the old map
	    	 * fragment synchronously with commitNow before the new layout is set, so that
	    	 * eventoCreate can bind the new views and request a fresh map.
	    	 */
	    	private void ActivarModificacionRuta(Boolean visible){
		    		vnombrefichero = "";
		    		NomFichero = "";
		    		
		    		LimpiarPosicion();
				  	eliminarmarker();
				  	lista.clear();
				  	parar();//Para parar la animacion
				  	titulo1.setText("");
				    infoRuta = "";
					mListaRecorrido.clear();
					mListaRecorridoPdi.clear();
					mListaCoordenada.clear();
					mListaSolopuntos.clear();
					lista.clear();
		   
		    		getSupportFragmentManager().beginTransaction().remove(mMapFragment).commitNow();
		    		if(visible){
		    			setContentView(R.layout.activity_anadir_indicadores_m);
		    		}else{
		    			setContentView(R.layout.activity_anadir_indicadores);
		    		}
					 eventoCreate();
			  }
	    	
			 /**
			  * Rebuilds lista from the control points' text coordinates and replaces the previous
			  * polyline, kept in util.rutacargada, with a green 8-pixel line. With no control
			  * points the old line is removed and none is drawn.
			  */
			 private void cargarlineas(){
				 lista.clear();
				 if(util.rutacargada!= null)
					 util.rutacargada.remove();
				  if(mListaSolopuntos.size() > 0){
					  for (int i=0;i<mListaSolopuntos.size();i++){
					   lista.add(new LatLng(Double.parseDouble(mListaSolopuntos.get(i).getlat()), Double.parseDouble( mListaSolopuntos.get(i).getlon())));
	                     }
					  if(lista.size() > 0){
						    PolylineOptions lineas = new PolylineOptions().addAll(lista).width(8.0f).color(Color.GREEN);
					        util.rutacargada = googleMap.addPolyline(lineas);
					  }
				  }
			 }
			 
			 
			 /***************GUARDAR FICHERO****************/
   			private void GuardarRutaModificada(String ruta,String nuevo){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)//En version mayor a android 2.3.3
  					esperar(getString(R.string.grabando));
				try{
               String cerrar = vpsalir ? "1" : "0";
               Connection_GuardarFicheroPuntos tarea = new Connection_GuardarFicheroPuntos();
               tarea.execute(nuevo, ruta, cerrar);
				}catch (Exception e) {
	             	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
	              		if(esperar0!=null){
	              				esperar0.cancel();
	              				esperar0 = null;
	              				}
	              		}
	  		}
	}
			 
	    		/**
	    		 * Continues a save once its parameters are set, and does nothing while no save
	    		 * target exists. In control-point mode it rewrites the route file with the current
	    		 * metadata, then moves voice notes, writes the indicators, and re-reads the saved
	    		 * file through Connection_CargarFicheroInf. hacerdespues is true when a wait
	    		 * dialog is open above Android 2.3.3.
	    		 */
	    		private void funcionDespuesguardar(){
	    			boolean hacerdespues = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null;
	                     
	    			if(NombreficheroGrabarRuta.compareTo("")!=0){
	    				// A long-press save (guardaraavituallamientos) writes only the
	    				// avituallamiento points and leaves the route file and its voice notes
	    				// untouched. The route file is rebuilt from the control points only in
	    				// control-point mode; with indicators only the .pdi is written.
	    				if(guardaraavituallamientos == false && Estadosolopuntos){
		    				if(util.guardarficheromodificado(true,vname_ra, vdesc_ra, vcmt_ra,true,String.valueOf(tipoopcionesGps),nuevo_ConecGuar,this, mListaSolopuntos,nombre_ConecGuar, false))
							modificado(false);
	    				}
						try{
							if(guardaraavituallamientos == false){
						    	if(pdi_sonido.size()>0){
						    		//Mueve las notas de voz de la carpeta temporal a la carpeta de la ruta
						    		String sonidos = "";
						    		try{
							    		for(int i = 0;i<pdi_sonido.size();i++){
							    			String sonido = pdi_sonido.get(i);
											if(sonido.compareTo("-1") !=0){
												String ruta_tmp = sonido.substring(0,sonido.indexOf("/TMP/NOTAS/"));
												sonidos = ruta_tmp + "/TMP/NOTAS/";
			    								String sono = sonido.substring(sonido.indexOf("/NOTAS/")+7, sonido.length());
			    								String ruta_tmp_solo = ruta_tmp+ "/" + Utilidades.getNombreSinExt(util.damesolonombre(nombre_ConecGuar));
			    								String ruta_tmp2 = ruta_tmp_solo + "/NOTAS";
			    								String ruta_nueva = ruta_tmp2 +"/"+ sono;
			    								util.prepareDirectory(ruta_tmp_solo);
			    								util.prepareDirectory(ruta_tmp_solo + "/NOTAS");
			    								File file = new File(sonido);
			    							    file.renameTo(new File(ruta_nueva)); 
			    								pdi_sonido.set(i, ruta_nueva);
											}
							    		}
							    		util.Eliminar(sonidos);
						    		}catch(Exception e){
						    			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "funcionDespuesguardar - pdi_sonido.size()", e.toString());
						    		}
						    	}	
			    		util.grabar(hacerdespues, tipoopcionesGps, false, 0, AnadirIndicadores.this, nombre_ConecGuar, pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_aviso,pdi_visible);
			    		new Connection_CargarFicheroInf().execute(nombre_ConecGuar);
						}else{
								// The long-press save writes only the avituallamiento data, then
								// clears its flag and closes the wait dialog itself because no
								// reload follows.
								util.grabarAvituallamiento(false, tipoopcionesGps, false, 0, AnadirIndicadores.this, nombre_ConecGuar, pdi, pdi_estado, pdi_sonido, pdi_texto,pdi_aviso,pdi_visible);
							
							guardaraavituallamientos = false;
							 if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null){
				    				esperar0.cancel();
				    				esperar0 = null;
							 }
						}
						}catch(Exception e){
							guardaraavituallamientos = false;
							bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "funcionDespuesguardar", e.toString());
						}
						// Runs on success and after a logged failure, so the save button is
						// disabled either way.
						modificado(false);
	    			}
					}
	    			
	    		/**
	    		 * Without a connection the save continues directly. Otherwise one
	    		 * Connection_Altitud task is started per control point, and the task that brings
	    		 * the finished count up to the number of points continues the save: with 3 points,
	    		 * the third completion calls funcionDespuesguardar.
	    		 */
	    		private void verificaraltitud(boolean valor){
	    			superadolimite = 0;
					if(valor){
						parar_esperar0 = true;
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){//En version mayor a android 2.3.3
							esperar(getString(R.string.esperardatos));
			    		}
					}
	    			if(!util.ExisteConexionInternet(AnadirIndicadores.this))
	    				funcionDespuesguardar();
	    			else{
	    				for(int i = 0;i<mListaSolopuntos.size();i++){
	    					new Connection_Altitud().execute(String.valueOf(i), mListaSolopuntos.get(i).getlat(), mListaSolopuntos.get(i).getlon());
	    				}
	    			}
	    		}
		    
				/**
				 * Either answer continues the save; the choice only decides whether altitudes are
				 * fetched from the web.
				 */
				public void PreguntarAltitud(){
							     AlertDialog.Builder builder = new AlertDialog.Builder(AnadirIndicadores.this);
							     builder.setTitle(getString(R.string.sincaltitud));
							     builder.setMessage(getString(R.string.textosincaltitud));
							     builder.setCancelable(false);
							     builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
							         public void onClick(DialogInterface dialog, int id) {
							        	 ActualizarAltitudweb = true;
							        	 seguirguardando();
							         }
							     });
							     builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
							         public void onClick(DialogInterface dialog, int id) {
							        	 ActualizarAltitudweb = false;
							        	 seguirguardando();
							         }
							     });
							     AlertDialog alert = builder.create();
							     alert.show();
						}
				
				/** Base URL of the elevation service; "?locations=LAT,LON&sensor=true" is appended. */
				static String urlElevacion = "http://maps.googleapis.com/maps/api/elevation/xml";

				/**
				 * Looks up the altitude of one control point. The first parameter is its index,
				 * the others its latitude and longitude as text.
				 */
				private class Connection_Altitud extends AsyncTask<String, Float, Integer> {
					String valor = "0.0";
					Integer posi = 0;
					Boolean seguir = true;
		            @Override
		            protected Integer doInBackground(String... params) {
		            	if(!isCancelled()){
			            	posi =Integer.valueOf(params[0]);
			            	Boolean conex =util.ExisteConexionInternet(AnadirIndicadores.this);
			            	// Without a connection nothing is queried. With a connection, a point
			            	// that already has an altitude while editing an existing route is
			            	// queried only when ActualizarAltitudweb is set; a point at "0.0", or
			            	// any point of a new route, is queried.
			            	if(!conex || (!btnuevo_m_pulsado && mListaSolopuntos.get(posi).getele().compareTo("0.0")!=0))
			            		seguir = ActualizarAltitudweb && conex;
			            	if(seguir && superadolimite ==0){
						            try {
						            HttpClient httpclient = new DefaultHttpClient();
						        	BasicHttpContext localContext = new BasicHttpContext();
						            
						            String url = urlElevacion + "?"; //url del servicio de elevacion de google maps
						            String latlng = "locations="+params[1]+ "," +params[2]; //latitud y longitud del punto
						            String param = "sensor=true";
						            // For example,
						            // "…/elevation/xml?locations=40.41,-3.70&sensor=true".
						            url += latlng + "&" + param;
						            HttpGet httpGet = new HttpGet(url);
						            HttpResponse response = httpclient.execute(httpGet,localContext);
						            HttpEntity entity = response.getEntity();
						                if (entity != null) {
						                    InputStream content = entity.getContent();
										                    int ch;
										                    StringBuffer sb = new StringBuffer();
										                    // Each byte read is appended as one char.
										                    while ((ch = content.read()) != -1)
										                        sb.append((char) ch);
										                    
										                    if(sb.indexOf("OVER_QUERY_LIMIT")!=-1){
										                    	superadolimite = 1;
										                    }else if(sb.indexOf("<elevation>") != -1) {
										                        // 11 is the length of "<elevation>", so the value
										                        // between the two tags is taken:
										                        // "<elevation>612.5</elevation>" gives "612.5".
										                        // valor keeps its initial "0.0" when the request
										                        // fails or the reply has no elevation.
										                        valor = String.valueOf(Double.parseDouble(sb.substring(sb.indexOf("<elevation>") + 11,sb.indexOf("</elevation>"))));
										                    }
						                    content.close();
						                    return null;
						                   }
						            }
						            catch (ClientProtocolException e) {
						            }
						            catch (IOException e) {
						            }
				        	}
		            	}
		                return null;
		            }
		             
		            @Override
		            protected void onPostExecute(Integer result){
		            	if(superadolimite ==1 ){
		            		AlertDialog.Builder builder = new AlertDialog.Builder(AnadirIndicadores.this);
						     builder.setTitle(getString(R.string.titlimite));
						     builder.setMessage(getString(R.string.textlimite));
						     builder.setCancelable(false);
						     builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						         public void onClick(DialogInterface dialog, int id) {
						         }
						     });
						
						     AlertDialog alert = builder.create();
						     alert.show();
						     superadolimite=2;
		            	}
		            	// The altitude is stored only if it was queried and no quota limit has
		            	// been hit in this save; the finished count grows for every task either
		            	// way.
		            	if(seguir && superadolimite == 0)
		            		mListaSolopuntos.get(posi).setele(valor);
		            	mListaSolopuntos_size_contador++;
		            	if(mListaSolopuntos_size_contador >=mListaSolopuntos.size() && NombreficheroGrabarRuta.compareTo("")!=0){
		             		funcionDespuesguardar();
		             		modificado(false);
		            	}
		            }
		            
		        }
		        
				
				/**
				 * The save dialog appears only for a new route or unsaved changes.
				 */
				private void seguirguardando(){
				   		if(btnuevo_m_pulsado==true ||modificado== true){
				   			PreguntarGuardarCambios();
				   		}
				}
			  
				/**
				 * The flag and the save button state change together here; the field and this
				 * method share the name.
				 */
				private void modificado(boolean valor){
					try{
					if(valor){
                        modificado = valor;
						btguardar_m.setBackgroundResource(R.drawable.ic_menu_save);
						btguardar_m.setEnabled(true);
					}else{
						modificado = valor;
						btguardar_m.setBackgroundResource(R.drawable.ic_menu_saved);
						btguardar_m.setEnabled(false);
					}
					}catch(Exception e){
						bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "modificado", e.toString());
					}
				}
				
				/**
				 * Confirming turns cut mode on and the other modes off; declining clears any cut
				 * marks.
				 */
				public void PreguntarCortarRuta(){
							     AlertDialog.Builder builder = new AlertDialog.Builder(AnadirIndicadores.this);
							     builder.setTitle(getString(R.string.titulosalir));
							     builder.setMessage(getString(R.string.cortarruta));
							     builder.setCancelable(false);
							     builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
							         public void onClick(DialogInterface dialog, int id) {
							        	 Cortar = true;
							        	 Eliminar_E = false;
							        	 insertaraqui = false;
									     moveraqui = false;
							         }
							     });
							     builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
							         public void onClick(DialogInterface dialog, int id) {
							        	 limpiarCortar();
							         }
							     });
							     AlertDialog alert = builder.create();
							     alert.show();
						}	


				/**
				 * Confirming arms range delete; the next two control-point clicks choose the
				 * range.
				 */
				public void PreguntarEliminarRangoRuta(){
				     AlertDialog.Builder builder = new AlertDialog.Builder(AnadirIndicadores.this);
				     builder.setTitle(getString(R.string.titulosalir)+" -- "+getString(R.string.borrar));
				     builder.setMessage(getString(R.string.cortarruta));
				     builder.setCancelable(false);
				     builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int id) {
				        	 borrar_rango = true;
				         }
				     });
				     builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int id) {
				        	 limpiarRango();
				         }
				     });
				     AlertDialog alert = builder.create();
				     alert.show();
				}
				/***********GUARDAR FICHERO CORTADO**********/
				private void limpiarCortar(){
					// Resets the cut flags and returns every control point's icon type to 0.
					cortarf = cortari = -1;
					Cortar= false;
					for (int i = 0;i<mListaSolopuntos.size();i++){
												mListaSolopuntos.get(i).setTipoIcono(0);
												}
				}
				private void limpiarRango(){
					borrar_rangof = borrar_rangoi = -1;
					borrar_rango = false;
				}
				
				
				/**
				 * The first click records the start index; the second counts only if it is a later
				 * point. Points are removed from the end back to the start so the lower indices
				 * stay valid, and control point and marker share each index. With points ^0> to
				 * ^5>, clicking ^1> then ^3> removes indices 3, 2 and 1, leaving three points. The
				 * result is then offered as a new file.
				 */
				private void MarcarBorrarRango(Marker marker){
					String titulo = marker.getTitle().toString();
				
		    	    	for (int i = 0;i<mListaSolopuntos.size();i++){
		    	    			if(mListaSolopuntos.get(i).getname().toString().compareTo(titulo) == 0){
		    	    				if(borrar_rangoi==-1){
		    	    					borrar_rangoi = i;
		    	    				}else if(borrar_rangof == -1 && i>borrar_rangoi){
		    	    					borrar_rangof = i;
		    	    				}
		    	    				break;
		    	    			}
		    	           }
			    	    if(borrar_rangoi>=0 && borrar_rangof>=0){
			    	    	try{
				    	    for(int i = borrar_rangof ;i>=borrar_rangoi; i--){
				    	    	mListaSolopuntos.remove(i);
				    	    	//Elimino el marker
				    	    	Marker mL = util.mListaMarker.get(i);
				    	    	util.mListaMarker.remove(i);
				    	    	mL.remove();
				    	    }
				    	    	limpiarRango();
		    	    		modificado(true);
		    	    		markerSelec.remove();
		    	    		markerPosi = -1;
		    	    		markerSelec = null;
				    	      cargarlineas();
		    	    		PreguntarGuardarRuta();
				    	    }catch(Exception e){
				    	    	limpiarRango();
				    	    }
				 		}
				}
				
				/**
				 * Marks the clicked control point with icon type inicio_final. cortari and cortarf
				 * become 0 as flags, not indices, and once both are set the route is offered for
				 * saving.
				 */
				private void MarcarCortar(Integer inicio_final,Marker marker){
					
					String titulo = marker.getTitle().toString();
					
		    	    	for (int i = 0;i<mListaSolopuntos.size();i++){
		    	    			if(mListaSolopuntos.get(i).getname().toString().compareTo(titulo) == 0){
		    	    				mListaSolopuntos.get(i).setTipoIcono(inicio_final);
		    	    				if(cortari==-1){
		    	    					cortari = 0;
		    	    				}else if(cortarf==-1){
		    	    					cortarf = 0;
		    	    				}
		    	    				break;
		    	    			}
		    	           }
			    	    if(cortari == 0 &&cortarf == 0)
			    	    	PreguntarGuardarRuta();
				}	
				
				/*Pregunta si quiere guardar la ruta*/
				public void PreguntarGuardarRuta(){
				
			 		 AlertDialog.Builder BuilderGuardarRuta= new AlertDialog.Builder(this);
			 		 BuilderGuardarRuta.setTitle(getString(R.string.titulosalir));
			 		 BuilderGuardarRuta.setMessage(getString(R.string.salirg));
			 		BuilderGuardarRuta.setCancelable(false);
					BuilderGuardarRuta.setPositiveButton(getString(R.string.confirmar),new DialogInterface.OnClickListener() {
			 			 
					      public void onClick(DialogInterface dialog, int which) {
					    		Intent intent = new Intent(AnadirIndicadores.this, GuardarNombre.class);
					    		Bundle extras = new Bundle();
					    		NombreficheroCortarGrabarRuta = util.DameDirectorioPrincipal(AnadirIndicadores.this)+"/GPX/"+tipoopcionesGps+"/" + "Ruta_"+util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss")+".gpx";
					    		extras.putString("nombre", NombreficheroCortarGrabarRuta );
					    		intent.putExtras(extras);
					    		startActivityForResult(intent, 91);
					      } 
					});
			 		 BuilderGuardarRuta.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
			 			 
			 			      public void onClick(DialogInterface dialog, int which) {
			 			    		limpiarCortar();
			 		 			}
			 			});
			 		 BuilderGuardarRuta.show();
			 	 }
				
				/**
				 * The totals go to util as ints, so 123.9 becomes 123; util.desnivelFicheroCargado
				 * then updates them from the track and they are read back.
				 */
				private void util_desnivelFicheroCargado(){
					util.vpValorGeneral_totalAltdn = (int) ValorGeneral_totalAltdn;
					util.vpValorGeneral_totalAltdp = (int) ValorGeneral_totalAltdp;
					util.desnivelFicheroCargado(mListaRecorrido, TipoDesnivel);
					ValorGeneral_totalAltdn = util.vpValorGeneral_totalAltdn;
					ValorGeneral_totalAltdp = util.vpValorGeneral_totalAltdp;
				}
				
				/**
				 * Gives "0.0" for every point; Connection_Altitud treats that value as an altitude
				 * still to be fetched.
				 */
				private String DameAltitud(Double lat, Double lon){
					return "0.0";
				}
				
				/**
				 * Reloads a just-saved file. An empty name resolves to the loaded file, then to
				 * the save target, or to a new timestamped path. Any REALIZADAS row for that type
				 * and name is deleted, the file is re-read into the route lists and infoRuta, and
				 * Connection_CargarGrafica then records the route again.
				 */
				private class Connection_CargarFicheroInf extends AsyncTask<String, Float, Integer> {
					String vnombre = "";
					Boolean saltar = false;
					
					@Override
					protected Integer doInBackground(String... params) {
						if(!isCancelled()){
							vnombre = params[0];
							if(vnombre.compareTo("")==0){
								if(NomFichero.compareTo("")!=0){
									vnombre = NomFichero;
								}else if(NombreficheroGrabarRuta.compareTo("")==0){
									NombreficheroGrabarRuta = util.DameDirectorioPrincipal(AnadirIndicadores.this)+"/GPX/"+tipoopcionesGps+"/Ruta_"+util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss")+".gpx";
									NomFichero = NombreficheroGrabarRuta;
								}else{
									NomFichero = NombreficheroGrabarRuta;
								}
								if(vnombre.compareTo("")==0)
									vnombre = NomFichero;
							}
							mListaRecorrido.clear();
							mListaRecorridoPdi.clear();
							mListaCoordenada.clear();
							// The +5 below is the length of "/GPX/" or "/gpx/".
							// ".../GPX/2/Ruta_a.gpx" gives "2/Ruta_a.gpx", type 2 and name
							// "Ruta_a.gpx". Single quotes are doubled for the SQL literal, so
							// "Ca'n.gpx" becomes "Ca''n.gpx". A path without either folder makes
							// the parse fail, and the exception is printed.
							String carpeta = vnombre.indexOf("/GPX/")==-1 ? "/gpx/" : "/GPX/";
							try{
								//tipo/nombre del fichero dentro de la carpeta GPX
								String tipoynombre = vnombre.substring(vnombre.indexOf(carpeta)+5, vnombre.length());
								Integer tipo = Integer.valueOf(tipoynombre.substring(0, tipoynombre.indexOf("/")));
								String nombre = tipoynombre.substring(tipoynombre.indexOf("/")+1, tipoynombre.length()).replace("'", "''");
								Cursor cursor = bd.Select(bd.GetSql(14)+" TIPO = "+tipo+" and NOMBRE = '"+nombre+"'");
								cursor.moveToFirst();
								if(!cursor.isAfterLast()){
									bd.borrarRegistro("REALIZADAS", "tipo = "+tipo+" and nombre = '"+nombre+"'");
								}
								infoRuta = util.leerfichero(listaparadas, 0, AnadirIndicadores.this, vnombre, mListaRecorrido, mListaRecorridoPdi, mListaCoordenada);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Integer result){
						try{
							if(!saltar && vnombre.compareTo("")!=0){
								try{
									if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
										esperar(getString(R.string.esperardatos1));
									// "FALSE" records the route instead of showing info, and "1"
									// lets that task finish the activity when the save was started
									// on leaving.
									new Connection_CargarGrafica().execute("FALSE", vnombre, "1");
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								try{
									if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null){
										esperar0.cancel();
										esperar0 = null;
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								if(cerrar_ConecGuar)
									finish();
							}
						}catch(Exception e){
						}
					}
				}
				
				/**
				 * Parameters are nuevo ("1" new file), target path and close flag ("1" finish
				 * afterwards). They are copied into fields for the rest of the chain.
				 */
				private class Connection_GuardarFicheroPuntos extends AsyncTask<String, Float, Integer> {
					@Override
					protected Integer doInBackground(String... params) {
						mListaSolopuntos_size_contador = 0;
						nombre_ConecGuar = params[1];
						nuevo_ConecGuar = Integer.valueOf(params[0]) == 1;
						cerrar_ConecGuar = Integer.valueOf(params[2]) == 1;
						if(!util.ExisteConexionInternet(AnadirIndicadores.this))
							ActualizarAltitudweb = false;
						if(ActualizarAltitudweb)
							verificaraltitud(false);
						return null;
					}
					
					@Override
					protected void onPostExecute(Integer result){
						// The save continues on the UI thread only when no web altitude update is
						// pending; otherwise Connection_Altitud continues it once every point has
						// been processed.
						if(!ActualizarAltitudweb)
							funcionDespuesguardar();
					}
				}
				
				/**
				 * Parameters: "TRUE" shows route info at the end or "FALSE" records the route; the
				 * file path; "1" to close afterwards. The summary is sent to the database as
				 * "|"-separated values, and the returned text is split back in the order KM, DP,
				 * DN, AI, AF, AM, AX, HI, HF, TU, VM.
				 */
				private class Connection_CargarGrafica extends AsyncTask<String, Float, Integer> {
					String lista = "";
					Boolean ver = true;
					String vnombre = "";
					Boolean cerrar = false;
					
					@Override
					protected Integer doInBackground(String... params) {
						if(!isCancelled()){
							cerrar = params[2].compareTo("1")==0;
							ver = params[0].compareTo("TRUE")==0;
							vnombre = params[1];
							KM_infoRuta = util.DameValorCampo("KM", infoRuta);
							DP_infoRuta = util.DameValorCampo("DP", infoRuta);
							DN_infoRuta = util.DameValorCampo("DN", infoRuta);
							AI_infoRuta = util.DameValorCampo("AI", infoRuta);
							AF_infoRuta = util.DameValorCampo("AF", infoRuta);
							AM_infoRuta = util.DameValorCampo("AM", infoRuta);
							AX_infoRuta = util.DameValorCampo("AX", infoRuta);
							HI_infoRuta = util.DameValorCampo("HI", infoRuta);
							HF_infoRuta = util.DameValorCampo("HF", infoRuta);
							TU_infoRuta = util.DameValorCampo("TU", infoRuta);
							TP_infoRuta = util.DameValorCampo("TP", infoRuta);
							VM_infoRuta = "";
							VA_infoRuta = "";
							// Moving and partial time are shown together, for example "01:30 -
							// 01:10".
							if(TP_infoRuta.compareTo("")!=0)
								TU_infoRuta = TU_infoRuta + " - " + TP_infoRuta;
							lista = KM_infoRuta+"|"+DP_infoRuta+"|"+DN_infoRuta+"|"+AI_infoRuta+"|"+AF_infoRuta+"|"+AM_infoRuta+"|"+AX_infoRuta+"|"+HI_infoRuta+"|"+HF_infoRuta+"|"+TU_infoRuta+"|";
							lista = bd.insertCargarGrafica("RUTACARGADA2", lista, mListaRecorrido, 0L);
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Integer result){
						String desnivelneg = "0.0";
						//Valores separados por "|"
						KM_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						DP_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						DN_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						AI_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						AF_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						AM_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						AX_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						HI_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						HF_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						TU_infoRuta = lista.substring(0, lista.indexOf("|"));
						lista = lista.substring(lista.indexOf("|")+1, lista.length());
						VM_infoRuta = lista.substring(0, lista.indexOf("|"));
						// Marks this file's summary as cached, so an info request can reuse it
						// without recomputing.
						NomFichero_ant = NomFichero;
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null){
							esperar0.cancel();
							esperar0 = null;
						}
						util_desnivelFicheroCargado();
						if(ver){
							inforuta();
						}else{
							// A non-numeric distance is recorded as 0.0. The route gets a
							// REALIZADAS row dated today (dd-MM-yyyy) with its distance, climb,
							// descent and time; then the RUTACARGADA table is emptied and the
							// cache mark is cleared.
							String km = KM_infoRuta;
							String tiempo = TU_infoRuta;
							try{
								Double.valueOf(km);
							}catch(Exception e){
								km = "0.0";
							}
							String desnivelpos = "0.0";
							try{
								desnivelpos = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp);
							}catch(Exception e){
							}
							try{
								desnivelneg = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn);
							}catch(Exception e){
							}
							String carpeta = vnombre.indexOf("/GPX/")==-1 ? "/gpx/" : "/GPX/";
							String tipoynombre = vnombre.substring(vnombre.indexOf(carpeta)+5, vnombre.length());
							try{
								long id_REALIZADAS = bd.crearEntrada_REALIZADAS(Integer.valueOf(tipoynombre.substring(0, tipoynombre.indexOf("/"))), vnombre, tipoynombre.substring(tipoynombre.indexOf("/")+1, tipoynombre.length()), Double.valueOf(km), Double.valueOf(desnivelpos), Double.valueOf(desnivelneg), tiempo, 1, util.DameFechaHoraActual("dd-MM-yyyy"), "", "", "", "");
								bd.crearEntrada_detrealizadassimple(id_REALIZADAS, 0.0, 0.0);
							}catch(Exception e){
							}
							bd.vaciartabla("RUTACARGADA");
							NomFichero_ant = "";
						}
						// Finishes only when the save chain was started with the close flag.
						if(cerrar){
							try{
								if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && esperar0!=null){
									esperar0.cancel();
									esperar0 = null;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							if(cerrar_ConecGuar)
								finish();
						}
					}
				}

			/******************Variables propias del mapa**************************/
	    	List<LatLng> pdi = null; //lista de PDI's
	    	/**
	    	 * The pdi lists are parallel: index i of each describes the same indicator, so every
	    	 * add, remove or set must touch all seven together.
	    	 */
	    	List<String> pdi_texto = null; //lista de pdi's -> Texto
	    	/**
	    	 * "-1" means no recording; otherwise this holds the path of the voice note.
	    	 */
	    	List<String> pdi_sonido = null; //lista de pdi's -> Sonido
	    	/**
	    	 * Type code: "D", "I", "D2", "I2", "N" or "T".
	    	 */
	    	List<String> pdi_estado = null; //lista de pdi's -> Estado
	    	List<String> pdi_valorinterno = null; //lista de pdi's -> Valor interno
	    	/**
	    	 * Warning distance as text, "0" by default.
	    	 */
	    	List<String> pdi_aviso = null; //lista de pdi's -> Metros de aviso
            /**
             * "T" by default; Opcanadir returns the new value.
             */
            List<String> pdi_visible = null;
			/***************Marker*****************/
			Marker markerSelec = null; //marker seleccionado
			/**
			 * 1-based position in the pdi lists; list index is markerPosi-1.
			 */
			Integer markerPosi = -1; //posicion del pdi seleccionado, -1 sin seleccion
			
			/*Variables ruta*/
	    	String NomFichero = "";
	    	/**
	    	 * File whose summary is cached in the _infoRuta fields.
	    	 */
	    	String NomFichero_ant = "";
    		
			Boolean modificado= false;
			 
			 /**
			  * True while a new route is being drawn and not yet saved or abandoned.
			  */
			 Boolean btnuevo_m_pulsado = false;
			Integer num_pdi_valorinterno = 0;//contador para los titulos de los pdi, distinto de markerPosi
			/**
			 * Control-point mode, set from the "PUNTOS" extra and by option 3.
			 */
			Boolean Estadosolopuntos = false;
			
			/**
			 * Base directory from the "RUTA" extra, used when preparing a loaded file's folder.
			 */
			String ruta = "";
			
			/**********************Variables Animacion**************************/
			Integer velocidadanimacion =1000;
			 
			 /**
			  * Track points read from the file.
			  */
			 ArrayList<Coordenada> mListaRecorrido = new ArrayList<Coordenada>() ;//Lista de puntos del recorrido ruta
			 /**
			  * Control points in route order; their names "^N>" match their marker titles.
			  */
			 ArrayList<Coordenada> mListaSolopuntos = new ArrayList<Coordenada>() ;//Lista de puntos de control de la ruta
		     ArrayList<Coordenada> mListaRecorridoPdi = new ArrayList<Coordenada>();//Almacena los Pdi de la Ruta
		     /**
		      * File metadata; entry 0 holds the route name, description and comment.
		      */
		     private ArrayList<Coordenada> mListaCoordenada = new ArrayList<Coordenada>();
		     Boolean InfoRutaCargada = true;
		     
		        Boolean solopuntos = false;
		        
		        /*****************************/
			     Boolean moveraqui = false;
			     Boolean insertaraqui = false; 
			     /**
			      * True for a route created on an empty map, so saving asks for a file name.
			      */
			     Boolean ficheromanual = false;
			     /**
			      * The next map tap creates the start point "^0>".
			      */
			     Boolean punto_iniciar = false;
			     /**
			      * Title of the selected control point, used to find it in mListaSolopuntos.
			      */
			     String markerSelec_valor = "";
			     Boolean borrar_rango = false;
			     /**
			      * Indices in mListaSolopuntos of the range to delete; -1 when not chosen.
			      */
			     Integer borrar_rangoi = -1;
			     Integer borrar_rangof = -1;
			     Boolean Cortar = false;
			     /**
			      * Cut flags: -1 when unmarked and 0 once a point is marked.
			      */
			     Integer cortari = -1;
			     Integer cortarf = -1;
			     /**
			      * Set by the long-press save so funcionDespuesguardar writes only avituallamiento
			      * data.
			      */
			     Boolean guardaraavituallamientos = false;
			     /**
			      * Preference "ROOT", reread in eventoCreate.
			      */
			     Boolean root = false;
}
