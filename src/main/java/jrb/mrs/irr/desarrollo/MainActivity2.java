/*
 * Runs the main map screen of a route tracker. It shows a Google map, records a GPS route through
 * the ServicioLocalizacion object held in mi_servicio, loads route files in background AsyncTasks
 * and draws their elevation profile with androidplot. Most actions start another activity with
 * startActivityForResult, and onActivityResult dispatches on the returned request code to continue
 * each flow, for example options (50), file choice (600), save name (90) or circle radius (155).
 * Recording state is kept both in fields and in the "Valoresbtt" SharedPreferences, so
 * verificarrutaanterior can rebuild a route left half recorded. Nearly every step catches its own
 * exceptions and logs them through bd.crearincidencia instead of letting them reach the caller.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.view.MotionEvent;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.File;
import java.util.concurrent.TimeUnit;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;
import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import android.content.ContentResolver;
import android.location.LocationManager;
import com.google.android.gms.location.LocationRequest;
import android.annotation.SuppressLint;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import java.text.DecimalFormat;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import android.app.NotificationChannel;
import com.google.android.gms.maps.model.CircleOptions;
import java.util.Collections;


public class MainActivity2 extends FragmentActivity implements
        MediaPlayer.OnCompletionListener,
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {
    /**
     * Request codes passed to ActivityCompat.requestPermissions. onRequestPermissionsResult acts
     * on the fine-location, call-phone and both camera codes; the storage, second-location and
     * background codes only label the request.
     */
    public static final int PETICION_PERMISO_CALL_PHONE = 90;
    public static final int PETICION_PERMISO_CAMERA = 105;
    public static final int PETICION_PERMISO_CAMERA2 = 109;
    public static final int PETICION_PERMISO_LOCALIZACION = 101;
    public static final int PETICION_PERMISO_LOCALIZACION2 = 121;
    public static final int PETICION_PERMISO_LOCALIZACION_BACKGROUND = 120;
    public static final int PETICION_PERMISO_READ_EXTERNAL_STORAGE = 107;
    public static final int PETICION_PERMISO_SEND_SMS = 102;
    public static final int PETICION_PERMISO_WRITE_EXTERNAL_STORAGE = 106;
    /**
     * Left and right bars. Lifting a finger on the left one opens the route info (VerInfoRutas)
     * and on the right one the options screen (LlamarOpciones), through touch listeners set in
     * crear.
     */
    LinearLayout ibarrad;
    LinearLayout ibarrai;
    ImageButton imbbuscar;
    ImageButton imbcirculo;
    ImageButton imbconfi;
    /**
     * Record button: starts a recording, or toggles pause once one is running. botones() picks its
     * image from EstadoGrabarRuta, and it is disabled while the profile choice or GPS check is
     * pending.
     */
    ImageButton imbgrabar;
    /**
     * Stop button: disabled while nothing is recorded. A tap also disables it until GuardarNombre
     * returns, and it is re-enabled when that screen or the discard dialog is left without ending
     * the route.
     */
    ImageButton imbparar;
    ImageView imicono;
    ImageView imvcompartire;
    /**
     * Signal icon: made visible by _Changed while recording, while a file is loaded or while a
     * circle is set, and hidden when location updates are stopped.
     */
    ImageView imvconec;
    /**
     * Save icon: shown while recording and hidden while paused and after the route is saved or
     * discarded.
     */
    ImageView imvguardar;
    /**
     * Off-route sound toggle. It is visible only when AvisoFueraRuta is "T" and a route is loaded,
     * and its image follows AvisoFueraRuta_Sonido_ACT.
     */
    ImageView imvsonido;
    NotificationCompat.Builder mBuilder;
    /**
     * Used in onPause to create the partial wake lock kept in wl.
     */
    PowerManager mPowerManager;
    PowerManager.WakeLock mWakelock;
    /**
     * Service object shared with the whole screen. The map, marker lists, chronometers, recording
     * state and polylines live in its fields and are read and written here directly. Many paths
     * check it for null first, and onStart and resume treat a null value as having no service.
     */
    public ServicioLocalizacion mi_servicio;
    /**
     * Elevation profile shown above the map. preparar fills it from the database and cargargrafico
     * redraws it together with the current-position marker.
     */
    XYPlot mySimpleXYPlot;
    /**
     * Notification manager used only below API 26, where CrearNotificacionApp posts the ongoing
     * notification with id 666999.
     */
    NotificationManager nManager1;
    /**
     * Panel holding the circle button. posicionarse makes it visible once the map has been
     * positioned the first time.
     */
    LinearLayout pcirculo;
    LatLng point;
    // preferencias de la aplicación
    SharedPreferences prefs;
    LinearLayout tab2;
    /**
     * Status label. A tap alternates the map type, a long press toggles the service's debug flag,
     * and with contador at 6 or more _Changed writes debug text into it.
     */
    TextView textView1;
    LinearLayout titulo;
    /**
     * Shows the loaded file name. A tap opens the file's own name, comment and description through
     * infofichero, and the info screens take their route title from its text.
     */
    TextView titulo1;
    LatLng vpoint;
    /**
     * Counts map taps. Every second tap shows the distance toast and resets it to 0.
     */
    int dobleclick = 0;
    // Muestra si se ha cargado una ruta o no
    Boolean ExisteFicheroCargado = false;
    /**
     * Set in verificarrutaanterior when the query from GetSql(0) returns rows, that is, when
     * stored points of an unfinished recording exist. While true, posicionarse does not auto-start
     * a new recording.
     */
    Boolean ExisteRutaaMedias = false;
    int numveces = 0;
    private int REGISTER_NOTIF_ID = 0;
    /**
     * Progress count shown in the "( n .. 8 )" toast while images are still installing; it is
     * capped at 7.
     */
    int continst = 0;
    /**
     * Lets posicionarse run its one-time step: showing the circle panel and deciding between
     * auto-start and drawing the municipality layer and circle.
     */
    Boolean primeravezalentrar = true;
    /**
     * Fields of the loaded route summary. CargarGrafica first reads them from the tagged text in
     * infoRuta and then overwrites them from the reply of bd.insertCargarGrafica; the info screens
     * read them.
     */
    String HI_infoRuta = "";
    String HF_infoRuta = "";
    String TU_infoRuta = "";
    String TP_infoRuta = "";
    String VM_infoRuta = "";
    String VA_infoRuta = "";
    /**
     * Point of the last long press made while not recording. llamarcirculo uses it as the circle
     * center in preference to any other, then clears it.
     */
    LatLng point_circle_map = null;
    /**
     * Absolute path of the temporary image created by createImageFile. The camera result (request
     * 120) copies that file into rutafoto.
     */
    String currentPhotoPath = "";
    /**
     * False while Verificar_Inf's import chain runs, so CargarGrafica leaves the progress dialog
     * open between files; the chain sets it back to true when it finishes or fails.
     */
    Boolean esperar0_cancel = true;
    /**
     * Read from CONFIGURARINF. The folder import chain writes false to that key once its queue is
     * empty.
     */
    Boolean ficherosInf = true;
    /**
     * From the COMPARTIR preference. When true, a saved route with a name is passed to Listaftp
     * for upload if there is an internet connection.
     */
    Boolean compartirruta = false;
    /**
     * Lowest altitude of the loaded profile; -1 means not computed yet. preparar sets it, and
     * posicionarGrafica uses it as the bottom of the position marker line.
     */
    Double MinimoGraf = -1.0;
    /**
     * The invert choice returned by the file list (request 600). alertboxInvertir reads it to
     * decide whether the route is followed in reverse.
     */
    Boolean vchkinvertir = false;
    /**
     * Position of the file being imported and the queue length at the start, shown in the progress
     * dialog as "n ... total".
     */
    Integer cont_listafit_inf = 0;
    Integer Totalcont_listafit_inf = 0;
    /**
     * altitud_rc and metros_rc hold the whole loaded profile, rounded to two decimals. altitud_ra
     * and metros_ra hold the two points of the current-position marker.
     */
    List<Double> altitud_rc = null;
    List<Double> metros_rc = null;
    List<Double> altitud_ra = null;
    List<Double> metros_ra = null;
    /**
     * Holds one value, the highest altitude plus an eighth of the altitude range, plotted as a
     * point so the chart's range reaches above the profile.
     */
    List<Double> altitud_x = null;
    int valor = 2;
    /**
     * Height of the parent of R.id.suelo, measured when a file finishes loading. The graph sizes
     * and the map area are derived from it.
     */
    int IniparentHeight = 0;
    /**
     * Position of the last fix that moved the camera. vergrafica uses it to place the marker when
     * the graph is shown.
     */
    Double latitude_g = 0.0;
    Double longitude_g = 0.0;
    /**
     * Graph height in pixels and its upper limit. Both stay -1 until vergrafica first sets them to
     * a quarter and a half of IniparentHeight.
     */
    int tamano_ini = -1;
    int tamano_Max = -1;
    /**
     * True means the next vergrafica must rebuild the profile through preparar rather than redraw
     * the cached series.
     */
    Boolean CargarGraficaInicio = true;
    // Indica si se ha de volver a mostrar la gráfica al iniciar la APP
    Boolean VerCargarGraficaInicio = false;
    /**
     * Summary values of the loaded route as text; "0" until CargarGrafica fills them.
     */
    String KM_infoRuta = "0";
    String DP_infoRuta = "0";
    String DN_infoRuta = "0";
    String AI_infoRuta = "0";
    String AF_infoRuta = "0";
    String AM_infoRuta = "0";
    String AX_infoRuta = "0";
    /**
     * Long-press counter on textView1, used only for root users. At 3 or more _Changed also writes
     * the speed into the label.
     */
    Integer textView1contador = 0;
    Double metros = 0.0;
    /**
     * Makes Inicializar_Mapa restore the previously open file name only once per activity
     * instance.
     */
    Boolean primeraverificacion = true;
    /**
     * Flash helper used only below API 23; API 23 and up use CameraManager torch mode instead.
     */
    Linterna linterna = null;
    /**
     * Desired torch state, flipped on each Linterna call.
     */
    boolean encender = false;
    /**
     * From "Preguntarsiempre". When true, the record button first opens Selectconfig and loading a
     * file goes through alertboxInvertir.
     */
    boolean preguntarselec = true;
    // cargar el nombre del fichero seleccionado
    String nombrefitselec = "";
    /**
     * Name, comment and description of the route being recorded. They are cleared when recording
     * starts, set from the Infoall result (request 111) and written into the saved GPX by
     * util.GuardarFichero.
     */
    String vname_ra = "";
    String vcmt_ra = "";
    String vdesc_ra = "";
    /**
     * Appears only in the debug text that _Changed writes when contador is 6 or more.
     */
    String diferencia = "";
    /**
     * From VERGRABACION. When true, each fix during recording extends the recorded polyline on the
     * map.
     */
    Boolean VerRuta = false;
    /**
     * Location priority choice; datostecnicos maps 1 to 4 to LocationRequest priorities.
     */
    Integer TipoPrioridad = 1;
    /**
     * Folder where photos and videos go: FOTOS under the main directory, or a subfolder named
     * after the loaded file.
     */
    String rutafoto = "";
    /**
     * Profile number used in preference keys and folder names such as GPX/<n> and PDI/<n>. Folders
     * are created for 1 to 19, and datostecnicos reads element n-1 of the profile list.
     */
    Integer tipoopcionesGps = 2;
    Boolean MapAdd = false;
    /**
     * Previous fix, used to compute the camera bearing. Starting a recording resets it to null, so
     * the first bearing is 0.
     */
    Location location_ant = null;
    /**
     * 0 while location is stopped, 1 once a fix has moved the camera. LlamarOpciones turns it,
     * together with ActivarPararPosicionamiento, into the imbparar value 0, 1 or 2.
     */
    Integer estado_boton_posicionamiento = 0;
    Integer kk = 0;
    // Aviso mientras carga el fichero
    ProgressDialog esperar0 = null;
    LinearLayout ipadre = null;
    /**
     * True until posicionarse succeeds. verificargps sets the map view and starts positioning only
     * while it is true.
     */
    Boolean vprimeravez = true;
    /**
     * Chooses which gain and loss figures are reported: true uses the plain values from the
     * service, false the accumulated ones.
     */
    Boolean TipoDesnivel = false;
    /**
     * Makes crear start the tutorial at most once per activity instance.
     */
    Boolean vertutorial_estado = true;
    Boolean explorador = false;
    String estado = "";
    /**
     * Current map type index. It is changed through util.alternarVista and saved as VISTAMAPA on
     * exit after VerificaVista clamps it.
     */
    private int vista = 0;
    /**
     * Drives botones(): 2 and 1 get their own button looks, and any other value shows the idle
     * state with the stop button disabled.
     * 0 means nothing is being recorded. Any other value is treated as a recording in progress.
     */
    Integer EstadoGrabarRuta = 0;
    /**
     * Debug level returned by the options menu (code 50); 6 or more shows errors as toasts.
     * Error toasts are shown only when this is 6 or more.
     */
    long contador = 0L;
    /**
     * Path of the GPX being recorded. It is mirrored into mi_servicio and into the
     * "NombreficheroGrabarRuta" preference so an interrupted recording can resume.
     */
    String NombreficheroGrabarRuta = "";
    // Para tener la pantalla siempre encendida
    PowerManager.WakeLock wl = null;
    /**
     * Last distinct fix position. _Changed moves the camera only when a new fix differs from it,
     * and a long press copies it into the service's posicionactual.
     */
    LatLng latLng = new LatLng(0.0, 0.0);
    // Muestra el nombre del fichero
    String NomFichero = "";
    /**
     * File whose chart data was built last. VerInfoRutas and preparar rebuild the data only when
     * NomFichero differs from it.
     */
    String NomFichero_ant = "";
    // Almacenara el texto a mostrar
    String infoRuta = "";
    /**
     * Copy of the "NomFicheroAnt" preference, which holds the open file across restarts. resume
     * falls back to it when NomFichero is empty.
     */
    String NomFicheroAnt = "";
    Utilidades util = new Utilidades();
    /**
     * HHMMSS value from getCurrentTime, refreshed on every fix in _Changed.
     */
    int horaant = 0;
    int horaact = 0;
    // Variables de variables generales por fichero cargado
    double ValorGeneral_totalAltdp = 0.0;
    /**
     * Together with ValorGeneral_totalAltdp, the two totals that util_desnivelFicheroCargado
     * exchanges with util. They are formatted by util.Dame_Desnivel_infoRuta for the info screens
     * and the database.
     */
    double ValorGeneral_totalAltdn = 0.0;
    Boolean primeravez = true;
    Boolean vertutorial = true;
    /**
     * Read per profile in datostecnicos.
     */
    Integer Velocidad = 5;
    Integer vmetrosdefecto = 80;
    /**
     * When true, each new fix recenters and rotates the camera; option 3 of the options menu flips
     * it.
     */
    Boolean ActivarPararPosicionamiento = true;
    Boolean VerImagen = true;
    /**
     * Pending action after the GPS check: 1 loads NomFichero, 2 starts a new recording. Request 80
     * reads it again after the user returns from the location settings.
     */
    Integer vtipoverificargps = 0;
    /**
     * True when IMAGE/yo.png exists under the main directory at startup.
     */
    Boolean existeYopng = false;
    /**
     * Text of the last caught exception.
     */
    String error = "this";
    /**
     * Database helper built at field initialisation with this activity as context; crear opens it
     * and contenido_PreguntarSalir closes it.
     */
    Db_route bd = new Db_route(this);
    Boolean verlinterna = false;
    /**
     * Map view saved as VISTAMAPA; read back as 3 when the preference is missing.
     */
    Integer vistamapa = 3;
    String estadoevento = "";
    /**
     * Colour of the recorded-route polyline.
     */
    Integer colorrutagra = Color.GREEN;
    /**
     * False while repintarruta draws a route. LlamarOpciones enables the clear and info options
     * only when it is true.
     */
    Boolean InfoRutaCargada = true;
    // variables para cargar el fichero
    private ArrayList<Coordenada> mListaRecorrido = new ArrayList<>();
    /**
     * mListaRecorrido holds the loaded track points, mListaRecorridoPdi its points of interest and
     * mListaCoordenada the file-level entries, whose first element supplies name, comment and
     * description. leerfichero fills all three; Cerrar clears the first and the last.
     */
    private ArrayList<Coordenada> mListaRecorridoPdi = new ArrayList<>();
    private ArrayList<Coordenada> mListaCoordenada = new ArrayList<>();
    /**
     * Set true when the user confirms leaving the app.
     */
    Boolean salir = false;
    /**
     * True when onStart or Add_Mapa finds no service. Back then exits without asking, and resume
     * shows a memory toast and exits.
     */
    Boolean sinservicio = false;
    boolean mas = true;
    /**
     * Queue of GPX paths without extension found by Verificar_Inf. Each
     * Connection_CargarFicheroInf run handles the head and removes it.
     */
    ArrayList<String> listafit_inf = new ArrayList<>();
    /**
     * Lines "a|b|c|d|rest" produced by util.leerfichero; Cargarlistaparadas copies them into the
     * PARADAS_V table.
     */
    ArrayList<String> listaparadas = new ArrayList<>();
    /**
     * From the INSTALANDO launch extra. While true and images are pending, the search and options
     * buttons show an installing toast instead of opening.
     */
    Boolean instalando = false;
    Boolean enviarmail = false;
    /**
     * From the ROOT preference. Enables the long-press sequence on textView1 that opens the
     * Incidencia screen.
     */
    public Boolean root = false;
    /**
     * Per-profile "cbiniciaralabrir" preference. posicionarse starts a recording automatically
     * when it is set and no unfinished route exists.
     */
    public Boolean iniciaralabrir = false;
    View viewToBeCaptured = null;
    /**
     * File path passed in the launch intent. resume loads it only when no file was open before,
     * and cargarficheroexterno clears it so it is loaded only once.
     */
    String FICHEROEXTERNO = "";
    /**
     * Cached per-profile values; -1 means read the preference on the next dameautopause or
     * dameParadatecnica call. datostecnicos resets both to -1.
     */
    Float valorAutopause = -1.0F;
    Float valorParadatecnica = -1.0F;

    /**
     * Sets up the screen: loads the layout, asks for fine location on API 23 and up, requests the
     * map asynchronously so onMapReady continues later, reads a few global flags from
     * "Valoresbtt", reads the launch extras, runs crear and posts the app notification.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        estadoevento = "onCreate";

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects feature requests
        // once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTAMOS LA BARRA DE TÍTULO
        setContentView(R.layout.activity_main);
        // A denied fine-location request (code 101) finishes the activity in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            checkLocationPermission();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.mapa);


        // The map arrives later through onMapReady, which stores it in the service and installs
        // the map listeners.
        mapFragment.getMapAsync(this);



        prefs = getSharedPreferences("Valoresbtt", Activity.MODE_PRIVATE);
        // Utilidades.Vermunicipio and Vermunicipioavisar are static, so the municipality layer
        // settings are shared with other code that reads Utilidades.
        root= prefs.getBoolean("ROOT", false);
        Utilidades.Vermunicipio = prefs.getBoolean("VERMUNICIPIO", false);
        Utilidades.Vermunicipioavisar = prefs.getBoolean("VERMUNICIPIOAVISAR", false);
        SharedPreferences.Editor editor = prefs.edit();
        // AVISOCIRCULO starts false on every launch; the circle result (request 155) reads it back
        // to decide whether the circle stays.
        editor.putBoolean("AVISOCIRCULO", false);
        editor.commit();


        // The launching intent is expected to carry extras. INSTALANDO sets instalando, and
        // FICHEROEXTERNO names a file that resume loads once.
        Bundle objetoEnviado = getIntent().getExtras();
        if(objetoEnviado.getBoolean("INSTALANDO")==true){instalando=true;}
        FICHEROEXTERNO=objetoEnviado.getString("FICHEROEXTERNO");


        crear();
        // Null while the activity is in the foreground; onStop stores this activity there.
        Utilidades.ConteDespertar=null;
        CrearNotificacionApp();

    }

	/**
	 * Does the bulk of the setup: opens the database, reads preferences, binds views and
	 * listeners, creates the working folders, checks Play services, prepares the service's lists
	 * and sound pool and may start the tutorial. When the tutorial is not shown it checks the
	 * database right away and starts the GPX folder import if it finds no rows.
	 */
	private void crear(){
		// Set false when the tutorial is started; the database check below is then skipped, and
		// the tutorial result (request 40) runs the same check instead.
		Boolean correcto=true;

		try{
			// Each step has its own try so one failure does not stop the rest; every catch logs a
			// timestamped incident with a label naming the step.
			try { bd.abrir( );} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss") ,"onCreate-abrir", e.toString()  );e.printStackTrace();}

			// setUpdateListener is called on the class, so the listener registration is shared
			// rather than tied to mi_servicio.
			try{ServicioLocalizacion.setUpdateListener(this);
			}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss") ,"onCreate-ServicioLocalizacion.setUpdateListener(this);", e.toString() ); }

			try{	if (mi_servicio!=null){RecuperarConfiguracion();}
			}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-7", e.toString()  );}
			enviarmail=prefs.getBoolean("ACTIVARCOMPARTIR", false);
			compartirruta=prefs.getBoolean("COMPARTIR", false);
			ficherosInf=prefs.getBoolean("CONFIGURARINF",true);
			vertutorial	=prefs.getBoolean("VERTUTORIAL",true);
			VerRuta=prefs.getBoolean("VERGRABACION",true);
			TipoDesnivel=prefs.getBoolean("DESNIVEL",false);
			// Chart rows from an earlier session are discarded; CargarGrafica writes them again
			// for the next file.
			bd.vaciartabla("RUTACARGADA");

			mPowerManager= (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			imicono= (ImageView) findViewById(R.id.imicono);
			imicono.setOnClickListener(this);

			titulo= (LinearLayout) findViewById( R.id.titulo);
			titulo1= (TextView) findViewById( R.id.titulo1);
			titulo1.setOnClickListener(this);
			// A fresh PolylineOptions starts the recorded-route line empty.
			if(mi_servicio!=null){	mi_servicio.polylineOptions= new PolylineOptions();}
			estado="Create";

			tab2= (LinearLayout) findViewById(R.id.tab2);
			ibarrai= (LinearLayout) findViewById(R.id.ibarrai);
			ibarrad= (LinearLayout) findViewById(R.id.ibarrad);
			ibarrai.setOnClickListener(this);
			ibarrad.setOnClickListener(this);


			// Returning false lets the view go on handling the touch normally after the action
			// runs on ACTION_UP.
			ibarrai.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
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
					// The service's debug flag is flipped on every long press, for any user.
					mi_servicio.depurar=!mi_servicio.depurar;

					if (root==true ) {
						textView1contador=textView1contador+1;
						// At 2 and 3 the label text changes; at 5 the counter resets to 0 and the
						// Incidencia screen opens, so five long presses are needed each time.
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
				// prepareDirectory is called for each working folder under the main directory on
				// every start.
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
				// When GPX/2 does not exist yet, the files in GPX are moved into GPX/2. existe
				// stays true afterwards, so the same case also triggers the PDI move below.
				nombarch=util.DameDirectorioPrincipal(this)+"/GPX/2";
				f = new File( nombarch );
				if (!f.exists()) {
					existe=true;
				}
				if (existe) {
					util.moverficheros(false,util.DameDirectorioPrincipal(this)+"/GPX",util.DameDirectorioPrincipal(this)+"/GPX/2");
				}
				int tp;
				// A missing PDI/2 sets existe as well. Folders PDI/1 to PDI/19 are created before
				// the move, so PDI/2 exists by the time moverficheros runs.
				nombarch=util.DameDirectorioPrincipal(this)+"/PDI/2";
				f = new File( nombarch );
				if (!f.exists()) {
					existe=true;
				}
				// Creates one folder per profile number, 1 to 19, matching the range used for
				// tipoopcionesGps.
				for (tp= 1;tp<20;tp++){util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/PDI/"+String.valueOf(tp));}

				if (existe) {
					util.moverficheros(true,util.DameDirectorioPrincipal(this)+"/PDI",util.DameDirectorioPrincipal(this)+"/PDI/2");
				}
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/TEMPORAL");
				util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/TEMPORAL/NOTAS");


				rutafoto=util.DameDirectorioPrincipal(this)+"/FOTOS/";
				// Photos default to FOTOS until a file is loaded, after which they go to a
				// subfolder named after it.
				nombarch=util.DameDirectorioPrincipal(this)+"/IMAGE/yo.png";
				f = new File( nombarch );
				if ( f.exists() ) {existeYopng=true;	}


				// When Play services are missing or outdated, their error dialog is shown (request
				// code 10) and the service's client is not connected.
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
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


				if (	mi_servicio!=null ){
					// The service's marker lists start empty; repintarruta and the marker methods
					// fill them later.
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



			// Add_Mapa is reached only with a service; otherwise sinservicio stays as onStart left
			// it.
			try { if (	mi_servicio!=null ){Add_Mapa() ;}
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-5", e.toString()  ); }

			try { botones() ;
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-4", e.toString()  ); }

			Intent intent;
			// The tutorial opens only when VERTUTORIAL is set and it has not been shown by this
			// instance; its result comes back as request 40.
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
					// A sound pool of 20 streams with the beep sample loaded for the service's
					// alarms.
					mi_servicio.sP = new SoundPool(5*4,AudioManager.STREAM_MUSIC,0);
					mi_servicio.miAudioAlarm = mi_servicio.sP.load(this,  R.raw.beep, 1);
				}
			} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate-1", e.toString()  );}

		}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate0", e.toString()  ); }

		try {
			if (correcto==true){
				// When either query returns no rows, Verificar_Inf scans the GPX folders and
				// imports their files in the background.
				String sql=bd.GetSql(14) +  " id >= 0 ";
				Cursor   misdatos = bd.Select(sql);
				misdatos.moveToFirst();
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
			// Ensures GPX/19 exists even if the earlier folder step failed.
			util.prepareDirectory(util.DameDirectorioPrincipal(this)+"/GPX/19");
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral1", e.toString()  ); }
	}

	// Asks for confirmation, then calls or texts the emergency contact with the current position
	public void PreguntarSos() {
		// The dialog cannot be dismissed with back. Confirming gathers the current position and,
		// when "avisodirecto" is on, places a call or prepares an SMS from the SOS preferences.
		try {
			final android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(this);
			alt_bld.setTitle(getString(R.string.titulosalir));
			alt_bld.setMessage(getString(R.string.sos));
			alt_bld.setCancelable(false);


			alt_bld.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both start at 0 so a missing map location falls through to the service
					// position below.
					Double milatitud = 0.0;
					Double milongitud=0.0;

					// Before the first fix the map has no location and both stay 0. A coordinate
					// that reads exactly 0 is replaced separately from posicionactual.
					Location milocalizacion= mi_servicio.googleMap.getMyLocation();
					if (milocalizacion!=null){
						milatitud= milocalizacion.getLatitude();
						milongitud=milocalizacion.getLongitude();
					}
					if (milatitud==0){	milatitud=mi_servicio.posicionactual.latitude;
					}
					if (milongitud==0){milongitud=mi_servicio.posicionactual.longitude;}
					prefs = getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

					// Nothing is sent unless "avisodirecto" is on, even after the user confirms.
					if ((prefs.getBoolean("avisodirecto", false)) ){
						Boolean enviado=false;
						if (prefs.getString("telefono","").compareTo("")!=0){
							// A call is tried first; when it cannot be placed, enviado goes back to
							// false and the SMS below is composed instead.
							if ((prefs.getBoolean("llamarsos", true)) ){
								enviado=true;
								try{
									// The stored number gets a "+" prefix, so it is expected
									// without one. ACTION_CALL needs CALL_PHONE, and a failure
									// here sends the flow to the SMS branch.
									Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:+"+prefs.getString("telefono","")));
									startActivityForResult(intent,45);
									// Blocks this thread for two seconds after starting the call.
									TimeUnit.SECONDS.sleep(2);
								}catch (Exception e) { enviado=false; bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Preguntarpdi()", e.toString()  ); }
							}
						}


						if (!enviado){
							if (prefs.getString("telefonosms","").compareTo("")!=0){
								if (prefs.getBoolean("enviarsms", true)){
									// Message format: the stored SOS text, " ... ", then
									// "lat,lng".
									String texto= prefs.getString("textosms", "");
									texto=texto + " ... "+milatitud.toString() +"," +milongitud.toString();

									String link="https://www.google.es/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q=" +milatitud.toString() + "%2C"+milongitud.toString();
									// The link is appended only if the message still fits in one SMS
									Boolean smscorto=true;
									// Example: a 30-character text and a 120-character link give
									// 152, below 160, so both go in one message; a 50-character
									// text gives 172 and only the link is sent.
									if (link.length()+texto.length()+2 <160){texto=texto + "  "+link;smscorto=false;}
									try {
										final Uri SMS_URI = Uri.parse("smsto:"+prefs.getString("telefonosms",""));
										final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, SMS_URI);
										// smscorto still true means the text did not fit, so the
										// body is the link alone.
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

	/**
	 * Wraps iniciargrabarruta with an incident log; nuevaruta true starts a new file, false
	 * resumes the one stored in the service.
	 */
	private void grabarruta(Boolean nuevaruta){
		try {
			iniciargrabarruta(nuevaruta);
		} catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "grabarruta", e.toString()  ); }

	}

	/**
	 * Puts the screen into recording state 1, saves that state, clears the route's name fields,
	 * sets up or recovers the GPX file name, shows the save icon and updates the buttons.
	 */
	private  void iniciargrabarruta(Boolean nuevaruta){
		try {

			// A null previous fix makes the first bearing 0.
			location_ant=null;
			EstadoGrabarRuta=1;
			SetEstadoGrabarRuta();
			vname_ra="";
			vcmt_ra= "";
			vdesc_ra= "";

			// A new recording empties the stop tables and builds a name like
			// GPX/<profile>/Ruta_yyyy_MM_dd_HH_mm_ss.gpx, then resets the service's counters and
			// hands it the name.
			if (nuevaruta==true) {
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("PARADAS_V");
				NombreficheroGrabarRuta= util.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/" +"Ruta_"+util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss") +  ".gpx";
				if(mi_servicio!=null){
					mi_servicio.iniciarVariables();
					mi_servicio.EstadoGrabarRuta=1;
					mi_servicio.empezaraguardar=0;
					mi_servicio.NombreficheroGrabarRuta=NombreficheroGrabarRuta;
				}
			}else{
				// Resuming keeps the service's existing file name so recorded points continue in
				// the same file.
				if(mi_servicio!=null){NombreficheroGrabarRuta=mi_servicio.NombreficheroGrabarRuta;}
			}
			// The name is saved so verificarrutaanterior can find it after a restart.
			SetNombreficheroGrabarRuta();
			imvguardar.setVisibility(View.VISIBLE);
			botones();
		}catch (Exception e) { bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egeneral4", e.toString()  ); }

	}

	/**
	 * Sets button images and enabled state from EstadoGrabarRuta.
	 */
	private void botones() {
		try {
			if (EstadoGrabarRuta==2){
				// State 2 changes only the record button; the stop button keeps its state-1 look
				// and stays enabled.
				imbgrabar.setBackgroundResource(R.drawable.pausap);
			}else{
				if (EstadoGrabarRuta==1){
					// grabard is overwritten by pausa right after, so in state 1 the record button
					// shows the pause image.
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

	/**
	 * Waits 9.5 seconds off the main thread, then runs inicioautomatico on the main thread;
	 * posicionarse starts it for automatic recording.
	 */
	private class Connection_Inicioautomatico extends AsyncTask<String, Float, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Thread.sleep(9500);
			} catch (InterruptedException e) {
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer state) {
			inicioautomatico();		
		}
	}

 	/**
 	 * Toggles between recording (1) and paused (2); the record button calls it only when the state
 	 * is 1 or more.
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
			  // The service and the activity keep their own copies of the state, so both are
			  // updated and the activity's copy is saved.
			  if (mi_servicio!=null) mi_servicio.EstadoGrabarRuta = 2;
			  EstadoGrabarRuta =2;
              SetEstadoGrabarRuta();	
              // The save icon is hidden during the pause and shown again on resume.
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
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral6", e.toString());
		}

	}

	/**
	 * Pauses all chronometers and opens GuardarNombre with the current file name. Request 90 then
	 * saves on RESULT_OK, offers to discard on result 1, and otherwise re-enables the stop button.
	 */
	private void parar(){
		try {
			if (mi_servicio!=null) mi_servicio.cronometro.PausarCrono();
			if (mi_servicio!=null){
			   if (mi_servicio.cronoparcial!=null) mi_servicio.cronoparcial.PausarCrono();
			   if (mi_servicio.cronobici!=null) mi_servicio.cronobici.PausarCrono();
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
	 * Saves the current tutorial flag before opening Info; request 65 reads the flag back in case
	 * that screen changed it.
	 */
	private void ayuda(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("VERTUTORIAL",vertutorial);
 	    editor.commit(); 
		Intent intent = new Intent(this, Info.class);
		startActivityForResult(intent, 65);		  
	}

	/**
	 * Removes the service's map fragment in a fragment transaction.
	 */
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

	/**
	 * With no service, sinservicio is set so resume exits and back skips the confirmation dialog.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utilidades.ConteDespertar = null;
		if (mi_servicio == null)
           sinservicio = true;
	}

 	/**
 	 * Requests the map again through the service's fragment reference; with no service only
 	 * sinservicio is set.
 	 */
 	private void Add_Mapa(){//ponemos el mapa
 	   
 	    if (mi_servicio==null){ 
 	    	sinservicio = true;
 	    } else { 
 	    try {      
 	    	sinservicio = false;
 	        mi_servicio.mMapFragment= ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa));
        	mi_servicio.mMapFragment.getMapAsync(this);
 	        MapAdd = true;
    	  
 	    } catch (Exception e) {
	      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Add_Mapa", e.toString());
	      error = e.toString();
	    }
 		   
 		}
 	}

 	   /**
 	    * Installs the map listeners once the service has a map, then restores a previously open
 	    * file and, the first time, the stored file name.
 	    */
 	   protected void Inicializar_Mapa(Boolean recuperandoDatos){
 		   
 		   if ((mi_servicio != null)&&(mi_servicio.googleMap!=null)) {  
 	           try {	  
 	        	  MapAdd = true;  
 	        	  mi_servicio.googleMap.getUiSettings().setCompassEnabled(true);
 	              mi_servicio.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            	     public void onMapClick(LatLng arg0) {
                        // Any two taps count as a double tap, however far apart in time.
                        dobleclick++;
                        if (dobleclick>=2) { 
                    	   dobleclick = 0;
                    	   try {
                    		   // With nothing loaded or recorded the tap shows nothing.
                    		   if 	 ((EstadoGrabarRuta==0)&&(NombreficheroGrabarRuta.compareTo("")==0)&&(!mi_servicio.RutaCargada)&&(mListaRecorrido.size()<=0)){
                    			   //no hay ruta ni grabando
                    		   } else {
                    			   // Recording with a loaded route shows the recorded distance
                    			   // followed by the loaded route's KM_infoRuta; otherwise only
                    			   // the service's distance.
                    			   if ((EstadoGrabarRuta!=0)&&(mListaRecorrido.size()>0)){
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
                    	
                         // While idle a long press only picks a circle center; while recording it
                         // opens the marker menu, but only once a position other than 0,0 is
                         // known.
                         if (EstadoGrabarRuta==0) {
                        	  point_circle_map = point;   
                         } else {
	                         if ((mi_servicio.posicionactual.latitude!=0.0)&&(mi_servicio.posicionactual.longitude!=0.0)){
				   		          llamarPdi();
		 		              }
	                     }
                         
                         prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);	
                         // SOS is offered only when "avisodirecto" is on and either an SMS number
                         // with "enviarsms" or a phone number with "llamarsos" is set.
                         if (prefs.getBoolean("avisodirecto",false)) {
                           	   if ( (((prefs.getString("telefonosms","").compareTo("")!=0)&&(prefs.getBoolean("enviarsms", true)))|| // hay numero y activado
                           			 ((prefs.getString("telefono","").compareTo("")!=0)&&(prefs.getBoolean("llamarsos", true))))		// hay numero y activado		  
              			      ) {	
		                         PreguntarSos();  
		                   	   }
                         }	       
            	     
                     }
                   });
                    
	              
	              mi_servicio.googleMap.setOnMarkerClickListener(this);
 
	              // A file name lost from NomFichero but kept in NomFicheroAnt is loaded again,
	              // activating location first when the service has no client.
	              if ((NomFichero.equals(""))&&(!NomFicheroAnt.equals(""))){
	                  if (mi_servicio.apiClient==null)
	            	     mi_servicio.activarlocation();
	            	  NomFichero = NomFicheroAnt;
	            	  asignanombre();
	            	  Cargarfichero(NomFichero);
	             }  
	              				  
				  // Runs once per activity instance: activates location and reads the stored
				  // open-file name so ExisteFicheroCargado reflects it.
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

	/**
	 * Opens Microdirecto to record a voice note in PDI/<profile>/TEMPORAL/NOTAS/; request 30 adds
	 * the returned name as an "NGR" mark.
	 */
	private void llamarsonido(){
		try {			  
			Intent intent = new Intent(this, Microdirecto.class);
			Bundle miBundle = new Bundle();
			String directorio = Utilidades.DameDirectorioPrincipal(this) + "/PDI/" + tipoopcionesGps + "/TEMPORAL" ;
			miBundle.putString("DIRECTORIOCARPETA", directorio + "/NOTAS/");
			intent.putExtras(miBundle);    	
			startActivityForResult(intent, 30);
			      
		   } catch (Exception e) {
	         bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Egeneral10", e.toString());
		   }
   }

	/**
	 * Request 20 maps the chosen action 0 to 5 to a voice note, a text mark or one of four mark
	 * types.
	 */
	private void llamarPdi(){
		//abrir activity para seleccionar pdi	
		Intent intent = new Intent(this, Opcenruta.class);
		startActivityForResult(intent, 20);    
	 }

	/**
	 * Opens Entrarpdi with empty fields and point id "0"; request 35 turns the result into a text
	 * mark.
	 */
	private void llamartexto(){
		//abrir activity para introducir texto
		Intent intent = new Intent(this, Entrarpdi.class);
		Bundle miBundle = new Bundle();      
		miBundle.putString("PDI","0");
		miBundle.putString("NAME", "");
		miBundle.putString("CMT", "");
		miBundle.putString("DES", "");
		intent.putExtras(miBundle);    	
		startActivityForResult(intent, 35);    
	 }

	/**
	 * Keeps only the file name, so "/x/GPX/2/ruta.gpx" gives "ruta.gpx"; an empty NomFichero gives
	 * "".
	 */
	private void asignanombre(){
	 	if (NomFichero.compareTo("")==0){
	 		nombrefitselec="";
	 	} else {
	 		nombrefitselec =  (new File(NomFichero)).getName(); 		 
        }	
    }

	private void pararconexion(){
		try {			  
			 final Handler handler = new Handler();
		     // Waits 2 seconds, then disconnects only if still idle, so a recording recovered
		     // meanwhile keeps its positions.
		     handler.postDelayed(new Runnable() {public void run() {
		    	 desconectar_locationManager(false);
		     }}, 2000);   
    
		 } catch (Exception e) {
	         bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"pararconexion", e.toString());
		 }

	}

	/**
	 * Reschedules itself every two seconds until util.menu_animar reports the map animated to the
	 * view in vistamapa, then runs the one-time first-entry step.
	 */
	private void posicionarse(){
		try {			  
			 final Handler handler = new Handler();
		     handler.postDelayed(new Runnable() {public void run() {
		    	  if (!util.menu_animar(mi_servicio.googleMap,vistamapa)) posicionarse();
		    	  else {
		    		  vprimeravez = false;
		    		  if (primeravezalentrar){
		    		    pcirculo.setVisibility(android.view.View.VISIBLE);
		    		    primeravezalentrar = false;	
		    		    // Automatic recording starts only with no unfinished route and
		    		    // iniciaralabrir set; otherwise the municipality layer and circle are
		    		    // drawn.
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

    /**
     * Stops location updates and hides the signal icon. With salir false this happens only when
     * nothing is recording, no route is loaded and no circle is set; salir true skips those
     * checks.
     */
    private void desconectar_locationManager(Boolean salir){
    	if (mi_servicio!=null){	    		         	  
           	 try {				 
   		       if  ((salir)||(( EstadoGrabarRuta==0 ) 
   		    		  && (!mi_servicio.RutaCargada)&&(mi_servicio.point_circle == null))) { 
   			    		
   				 imvconec.setVisibility(android.view.View.INVISIBLE);
   				 // paramos gps			    
   				 if ((mi_servicio!=null)&&(mi_servicio.apiClient!=null)&&(mi_servicio.apiClient.isConnected()))  mi_servicio._disableLocationUpdates();
   			     // Marks positioning as stopped for the options screen.
   			     estado_boton_posicionamiento = 0;
   				    			
   			    }
	   			 
   			   } catch (Exception e) {
   		          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"desconectar_locationManager", e.toString());
	   	 	   }
    	}
    		
   }

   /**
    * Shows a progress dialog and starts Connection_CargarFichero for the given path; tablallena
    * goes false until the loaded route's table is filled again.
    */
   public void Cargarfichero(String nombre_name){
   	 try {			  
   		if (Build.VERSION.SDK_INT > 10){
   		   esperar(getString(R.string.esperardatos2));
   		}
   		mi_servicio.tablallena = false;
		new  Connection_CargarFichero().execute(nombre_name);
	 } catch (Exception e) {
		 bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"Cargarfichero", e.toString());
		  e.printStackTrace();
	       // The dialog only exists on API above 10, so it is cancelled only there.
	       if (Build.VERSION.SDK_INT > 10)
		      esperar0.cancel();
	   }

   }

   /**
    * Each coordinate is read in its own try, so a missing map location leaves 0.0 instead of
    * stopping; the Sos screen then receives both values.
    */
   private void EnviarSms(){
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
    	miBundle.putDouble("latitud",LatActual);
    	miBundle.putDouble("longitud",LongActual);
    	intent.putExtras(miBundle);    	
		startActivity(intent);
	}

    /**
     * Continues every flow started with startActivityForResult, choosing the branch by request
     * code. Each branch reads the result extras and updates fields, the service or preferences;
     * exceptions are logged, and shown when contador is 6 or more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datos) {

        try {

            // Camera result: the temporary photo is announced to the media scanner and copied into
            // rutafoto under a timestamped name.
            if (requestCode == REQUEST_CAPTURE_IMAGE  && resultCode == RESULT_OK) {
                try {
                    boolean resultado=true;

                    Intent myMediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    File f=new File(currentPhotoPath);
                    Uri contenuri = Uri.fromFile(f);
                    myMediaScanIntent.setData(contenuri);
                    sendBroadcast(myMediaScanIntent);

                    try {
                        Path filePath = Paths.get(currentPhotoPath);

                        String vfecha=util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss");

                        String fileName = "foto_"+vfecha+".jpeg";
                        // The file goes inside the rutafoto folder. The name follows the pattern
                        // "foto_yyyy_MM_dd_HH_mm_ss.jpeg", so two photos within the same second
                        // share a name, and REPLACE_EXISTING lets the second overwrite the first.
                        File newFile = new File(rutafoto, fileName);
                        Uri nuri;
                        if (Build.VERSION.SDK_INT < 24) { // from Build.VERSION_CODES.N
                            nuri = Uri.fromFile(newFile);
                        } else { //Build.VERSION_CODES.N (24)
                            // On API 24 and up the path is parsed as a Uri, so getPath() below
                            // returns the plain file path.
                            nuri = Uri.parse(newFile.getPath());
                        }

                        Path newFilePath = null;
                        // The copy uses java.nio.file, which needs API 26, so on older versions
                        // the photo stays only in the temporary file.
                        if (Build.VERSION.SDK_INT >= 26) {
                            newFilePath = Paths.get(nuri.getPath());
                        }
                        if (Build.VERSION.SDK_INT >= 26) {
                            Files.copy(filePath, newFilePath, StandardCopyOption.REPLACE_EXISTING); //Copiar la foto al directorio indicado.
                        }
                    } catch (IOException e) {
                        resultado = false;
                    }

                } catch (Exception e) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", e.toString());
                    if (contador>=6) {
                        Toast.makeText(this, "onActivityResult" + e.toString(), Toast.LENGTH_SHORT).show();
                    };
                    error = e.toString();
                }

            }
            else {
                // A missing result or an empty distance leaves the circle unchanged.
                if (requestCode == 155) { //  Para colocar el circulo de radio en la posición abordo
                    if (datos==null) {
                        return;
                    }

                    try {
                        Utilidades.avisocirculo = prefs.getBoolean("AVISOCIRCULO", false); //Colocar y borrar el Circulo.
                        Bundle extras = datos.getExtras();

                        String distancia = extras.getString("distancia");
                        if (distancia.compareTo("") == 0) {
                            return;
                        }

                        int cont_distaccia = 0; // 0 = borrarlo y >0 = cargarlo con ese radio de circle.

                        // radius_circle is zeroed before parsing, so text that is not a number
                        // leaves radius 0; "500" sets a 500 m radius and "0" removes the circle
                        // center.
                        try {
                            mi_servicio.radius_circle=0; //Destruimos el circle

                            cont_distaccia = Integer.parseInt(distancia);
                            mi_servicio.radius_circle=cont_distaccia;
                        } catch (Exception epos1) {
                        }

                        if (cont_distaccia==0){
                            mi_servicio.point_circle=null;
                        }

                        // The circle flag stays on while a positive radius updates an existing
                        // circle, and turns off when the radius is 0.
                        if (Utilidades.avisocirculo==true) { //Hay Circle cargado y borramos
                            if (cont_distaccia > 0) //actualización del mismo
                            {
                                Utilidades.avisocirculo = true;
                            } else {
                                Utilidades.avisocirculo = false; //Borrar Circle
                            }
                        }

                        // Forced redraw: the old circle is removed, and a new one is drawn only
                        // when the radius is above 0.
                        Cargar_Circle(true);

                    } catch (Exception epos) {
                        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", epos.toString());
                        if (contador>=6) {
                            Toast.makeText(this, "onActivityResult" + epos.toString(), Toast.LENGTH_SHORT).show();
                        };
                        error = epos.toString();
                    }
                } else {
                    if (requestCode == 230 || requestCode == 231) {
                        // Leaving the indicators screen for routes or points switches the
                        // off-route sound back on.
                        mi_servicio.AvisoFueraRuta_Sonido_parar = false;
                    } else {

                        if (requestCode == 111) { //Recoger el nombre de la Ruta

                            // Name, comment and description edited in Infoall are kept for the GPX
                            // written by guardarruta.
                            if (datos!=null){
                                Bundle extras = datos.getExtras();

                                vname_ra=extras.getString("NAME");
                                vcmt_ra=extras.getString("CMT");
                                vdesc_ra=extras.getString("DES");
                            }
                        } else {

                            if (requestCode == 65) { //Vemos si cancelamos o no el tutorial de inicio.
                                prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                vertutorial = prefs.getBoolean("VERTUTORIAL",true);
                            } else {
                                // Profile chosen again for a loaded file: sets the profile and the
                                // invert flag, reloads the profile settings and then loads
                                // NomFichero.
                                if (requestCode == 550) {
                                    Bundle extras = datos.getExtras();
                                    tipoopcionesGps = extras.getInt("ACCION");
                                    mi_servicio.InvertirIndicaciones = extras.getBoolean("invertir", false);

                                    prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                    datostecnicos(tipoopcionesGps);

                                    boolean observ = false;
                                    // Without a location client the service is told to load the
                                    // file itself (TipoAccion 1) after activarlocation; otherwise
                                    // it is loaded here.
                                    if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                                            (mi_servicio != null)) {
                                        if (mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                                            observ = true;
                                            mi_servicio.valor_TipoAccion = NomFichero;
                                            mi_servicio.TipoAccion = 1; // Cargar fichero a partir del fichero seleccionado
                                            mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                                        }
                                    }

                                    if (observ == false) { //Se estaba grabando ruta o ya se está posicionado.
                                        Cargarfichero(NomFichero);
                                    }

                                } else {
                                    if (requestCode == 500) {
                                        // Cancelled profile choice: the record button, disabled by
                                        // the tap, is enabled again.
                                        if (datos == null) {
                                            imbgrabar.setEnabled(true);
                                            return;
                                        }
                                        Bundle extras = datos.getExtras();
                                        // A non-negative ACCION is the chosen profile;
                                        // verificargps2 with type 2 checks GPS and starts a new
                                        // recording, and the profile is saved for later sessions.
                                        if (extras.getInt("ACCION") >= 0) {
                                            tipoopcionesGps = extras.getInt("ACCION");


                                            prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                            datostecnicos(tipoopcionesGps);

                                            vtipoverificargps = 2; //Nos indica que vamos a iniciar una grabación.

                                            verificargps2();

                                            SharedPreferences.Editor guardar = prefs.edit();
                                            guardar.putInt("tipoopcionesGps", tipoopcionesGps);
                                            guardar.commit();


                                        } else {
                                            imbgrabar.setEnabled(true);
                                        }
                                    } else {
                                        if (requestCode == 12) {
                                        } else {
                                            if (requestCode == 20) { // Marcas incorporadas a la ruta
                                                if (resultCode == RESULT_OK) {
                                                    Bundle extras = datos.getExtras();
                                                    // ACCION 0 records a voice note, 3 asks for a text
                                                    // mark, and 1, 2, 4 and 5 add marks of types "I",
                                                    // "D", "I2" and "D2" at the current position through
                                                    // the service.
                                                    int valor = extras.getInt("ACCION");
                                                    //añadir una marca en el mapa.
                                                    switch (valor) {
                                                        case 0:
                                                            llamarsonido();
                                                            break;
                                                        case 1:
                                                            mi_servicio.anadir("I", "-1", "", "", "0", this);
                                                            break;
                                                        case 2:
                                                            mi_servicio.anadir("D", "-1", "", "", "0", this);
                                                            break;
                                                        case 3:
                                                            llamartexto();
                                                            break;
                                                        case 4:
                                                            mi_servicio.anadir("I2", "-1", "", "", "0", this);
                                                            break;
                                                        case 5:
                                                            mi_servicio.anadir("D2", "-1", "", "", "0", this);

                                                            break;
                                                    }
                                                }
                                            } else {
                                                if (requestCode == 30) { // Añadir en las coorenadas actuales una marca de interes, dando un nombre.

                                                    if (resultCode == RESULT_OK) {
                                                        Bundle extras = datos.getExtras();
                                                        String NombreMarca = extras.getString("NOMBRE");
                                                        if (NombreMarca.compareTo("") != 0) // Si el nombre esta vacio  entonces no ponemos la marca.
                                                            mi_servicio.anadir("NGR", NombreMarca, "", "", "0", this);
                                                    }

                                                } else {
                                                    if (requestCode == 35) { // Añadir en las coorenadas actuales una marca de interes, dando un nombre.

                                                        if (resultCode == RESULT_OK) {
                                                            Bundle extras = datos.getExtras();
                                                            String vn=extras.getString("NAME");
                                                            // Builds the text that llamarpdiT and onMarkerClick
                                                            // parse back. Example: PDI "3", NAME "Fuente", CMT
                                                            // "a", DES "b" give "<^3^>Fuente}a}b}".
                                                            String vdes="<^"+extras.getString("PDI")+"^>";
                                                            vdes=vdes+extras.getString("NAME")+"}";
                                                            vdes=vdes+extras.getString("CMT")+"}";
                                                            vdes=vdes+extras.getString("DES")+"}";
                                                            mi_servicio.anadir("T",vn, vdes, "", extras.getString("PDI"), this);
                                                        }

                                                    } else {
                                                        if (requestCode == 40) { //Pantalla activity del Tutorial que habilita si deseamos ver como estado por defecto la pantalla del Tutorial
                                                            if (resultCode == RESULT_OK) {
                                                                // The shadowing local only carries the returned flag
                                                                // into the preference; the field vertutorial is not
                                                                // changed here.
                                                                Bundle extras = datos.getExtras();
                                                                Boolean vertutorial = extras.getBoolean("VERTUTORIAL", false);
                                                                SharedPreferences.Editor guardar = prefs.edit();
                                                                guardar.putBoolean("VERTUTORIAL", vertutorial);
                                                                guardar.commit();

                                                            }

                                                            // The same empty-database check crear skips while
                                                            // the tutorial is open.
                                                            Cursor rtcpuntos = bd.Select(bd.GetSql(14)+" id >= 0 ");
                                                            rtcpuntos.moveToFirst();
                                                            if (rtcpuntos.isAfterLast()== true){ //Si no hay registros
                                                                // lanzar información
                                                                Verificar_Inf();
                                                            }else{
                                                                Cursor rutas = bd.Select(bd.GetSql(16)+" where id >= 0 ");
                                                                rutas.moveToFirst();
                                                                if (rutas.isAfterLast() == true){ //Si no existe Listado de Rutas
                                                                    Verificar_Inf();
                                                                }
                                                            }

                                                        } else {
                                                            if (requestCode == REQUEST_LOAD) { //Menú de opciones.
                                                                if (resultCode == RESULT_OK) {
                                                                    Bundle extras = datos.getExtras();
                                                                    // Options result: contador is the debug level picked
                                                                    // there; 20 and 10 show a mode toast, and 6 or more
                                                                    // also turns on error toasts in the catches.
                                                                    contador= extras.getInt("contador");
                                                                    if (contador >= 20) {
                                                                        Toast.makeText(this, "*** VERY LOCATION ***", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        if (contador >= 10) {
                                                                            Toast.makeText(this, "*** DEBUGER ***", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                    int valor = extras.getInt("ACCION");
                                                                    switch (valor) {
                                                                        case 0:
                                                                            // Alternates the map type and keeps the new index.
                                                                            vista = util.alternarVista(vista,mi_servicio.googleMap);
                                                                            break;
                                                                        case 1:

                                                                            Intent lanzaractivityconfiguracion = new Intent(this, Configuracion.class);
                                                                            Bundle parametros = new Bundle();
                                                                            // Solo lectura si hay una ruta en grabación o datos de ruta.
                                                                            parametros.putBoolean("LECTURA", !(EstadoGrabarRuta == 0
                                                                                    && NombreficheroGrabarRuta.compareTo("") == 0
                                                                                    && mListaRecorrido.size() == 0));

                                                                            // Configuracion's result comes back as request 300,
                                                                            // which reloads the configuration.
                                                                            lanzaractivityconfiguracion.putExtras(parametros);

                                                                            startActivityForResult(lanzaractivityconfiguracion, 300);

                                                                            break;
                                                                        case 2:
                                                                            LimpiarRuta();
                                                                            break;
                                                                        case 3: {
                                                                            // Flips whether each fix moves the camera.
                                                                            if (ActivarPararPosicionamiento) {
                                                                                ActivarPararPosicionamiento = false;
                                                                            } else {
                                                                                ActivarPararPosicionamiento = true;
                                                                            }
                                                                        }

                                                                        break;
                                                                        case 4:
                                                                            VerInfoRutas(true);
                                                                            break;
                                                                        case 5: { //Añadir indicadores en una ruta
                                                                            // The off-route sound is muted while the indicators
                                                                            // screen is open; requests 230 and 231 unmute it.
                                                                            mi_servicio.AvisoFueraRuta_Sonido_parar = true;
                                                                            Intent galeria = new Intent(this, AnadirIndicadores.class);
                                                                            Bundle enviardatos = new Bundle();
                                                                            enviardatos.putInt("posicionactualtipo", tipoopcionesGps);
                                                                            enviardatos.putString("fichero", NomFichero);
                                                                            enviardatos.putString("RUTA",Utilidades.DameDirectorioPrincipal(this) + "/PDI/");
                                                                            enviardatos.putBoolean("PUNTOS", false); //Enviamos que queremos trabajar con las rutas

                                                                            galeria.putExtras(enviardatos);

                                                                            startActivityForResult(galeria, 230);
                                                                            break;
                                                                        }
                                                                        case 6:
                                                                            ayuda();
                                                                            break;
                                                                        case 7: {
                                                                            // Photo: without camera permission it is requested
                                                                            // under code 105, whose grant calls CapturarFoto;
                                                                            // with it the capture starts now.
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CAMERA)) {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PETICION_PERMISO_CAMERA);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PETICION_PERMISO_CAMERA);
                                                                                }
                                                                            } else {
                                                                                CapturarFoto();
                                                                            }
                                                                            break;
                                                                        }
                                                                        // Video: same pattern with code 109 leading to
                                                                        // CapturarVideo.
                                                                        case 8: {
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CAMERA)) {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PETICION_PERMISO_CAMERA2);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PETICION_PERMISO_CAMERA2);

                                                                                }
                                                                            } else {
                                                                                CapturarVideo();
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 9:
                                                                            Linterna();
                                                                            break;
                                                                        case 10:
                                                                            vergrafica();
                                                                            break;
                                                                        case 11: { //Añadir indicadores en unos determinados puntos.
                                                                            mi_servicio.AvisoFueraRuta_Sonido_parar = true;
                                                                            Intent galeria = new Intent(this, AnadirIndicadores.class);
                                                                            Bundle enviardatos = new Bundle();
                                                                            enviardatos.putInt("posicionactualtipo", tipoopcionesGps);
                                                                            enviardatos.putString("fichero", NomFichero);
                                                                            enviardatos.putString("RUTA",Utilidades.DameDirectorioPrincipal(this) + "/PDI/");
                                                                            enviardatos.putBoolean("PUNTOS", true); //Enviamos que queremos trabajar con los puntos

                                                                            galeria.putExtras(enviardatos);

                                                                            startActivityForResult(galeria, 231);
                                                                            break;
                                                                        }
                                                                        case 12: {
                                                                            if (mi_servicio != null ) {
                                                                                // Searches routes within 100 of the map's current
                                                                                // location; without a location the call throws and
                                                                                // the outer catch logs it.
                                                                                buscarruta(false, 100, mi_servicio.googleMap.getMyLocation().getLatitude(), mi_servicio.googleMap.getMyLocation().getLongitude()); //100 = Distancia de busqueda.
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 13: { //Enviar SMS con la ubicación actual.
                                                                            // CALL_PHONE is asked under code 90, whose grant
                                                                            // opens the Sos screen.
                                                                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                                                                                    != PackageManager.PERMISSION_GRANTED) {
                                                                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                        Manifest.permission.CALL_PHONE)) {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PETICION_PERMISO_CALL_PHONE);
                                                                                } else {
                                                                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PETICION_PERMISO_CALL_PHONE);

                                                                                }
                                                                            } else {
                                                                                EnviarSms();
                                                                            }

                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (requestCode == 700) {


                                                                } else { // Enviar sms a la persona prefijada
                                                                    // Return from the SOS call: an SMS with the position
                                                                    // follows when an SMS number is stored and
                                                                    // "enviarsms" is on.
                                                                    if (requestCode == 45) {
                                                                        Double vlat = 0.0, vlng = 0.0;
                                                                        Location milocalizacion = mi_servicio.googleMap.getMyLocation();
                                                                        if (milocalizacion != null) {
                                                                            vlat = milocalizacion.getLatitude();
                                                                            vlng = milocalizacion.getLongitude();
                                                                        }
                                                                        // A latitude or longitude of exactly 0 (or no
                                                                        // location yet) is taken as
                                                                        // "no fix from the map" and replaced, axis by axis,
                                                                        // with the service's last known position.
                                                                        if (vlat == 0) {
                                                                            // Example: a map fix of 0.0 latitude but a valid
                                                                            // longitude takes the latitude from the service and
                                                                            // keeps its own longitude.
                                                                            vlat = mi_servicio.posicionactual.latitude;
                                                                        }

                                                                        if (vlng==0){
                                                                            vlng=mi_servicio.posicionactual.longitude;
                                                                        }

                                                                        prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
                                                                        if ((prefs.getString("telefonosms", "").compareTo("") != 0) //Tenemos añadido el número de teléfono de persona que deseamos enviar el sms.
                                                                                &&  (prefs.getBoolean("enviarsms", true)== true) //Tenemos seleccionado si deseamos enviar SMS.
                                                                        ) {
                                                                            String vmensaje =prefs.getString("textosms", "") + " ... "+vlat.toString() +","+vlng.toString();
                                                                            String dir="https://www.google.es/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q="+vlat.toString() +"%2C"+vlng.toString();
                                                                            Boolean addmarcador=true;
                                                                            // auxlon is text, two spaces and link; 60 + 2 + 110
                                                                            // = 172 is not below 160, so addmarcador stays true
                                                                            // and only dir is sent.
                                                                            Integer auxlon=vmensaje.length();
                                                                            auxlon=auxlon+2+dir.length();
                                                                            if (auxlon< 160) { //Solo lo agregaremos si es posible, si no, se enviará solo la url.
                                                                                vmensaje= vmensaje +"  "+dir;
                                                                                addmarcador=false;
                                                                            }
                                                                            try {
                                                                                //Vamos a enviar un mensaje
                                                                                String Stcadena="smsto:" + prefs.getString("telefonosms", "");
                                                                                Uri uri = Uri.parse(Stcadena);
                                                                                Intent itsms = new Intent(Intent.ACTION_SENDTO, uri);
                                                                                if (addmarcador==true){
                                                                                    itsms.putExtra("sms_body", dir);

                                                                                } else {
                                                                                    itsms.putExtra("sms_body", vmensaje);
                                                                                }

                                                                                startActivity(itsms);
                                                                            } catch (Exception e) {
                                                                                Toast.makeText(this, "onCreate"  + e.toString(), Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }

                                                                    } else {
                                                                        if (requestCode == 90) { //Fichero de Puntos

                                                                            // RESULT_OK passes the chosen action and name to
                                                                            // Connection_GuardarFicheroPuntos, which saves on
                                                                            // action 0 and discards otherwise.
                                                                            if (resultCode == RESULT_OK) {
                                                                                Bundle extras = datos.getExtras();
                                                                                Integer pos = extras.getInt("ACCION");
                                                                                String vname=extras.getString("nombre");
                                                                                new Connection_GuardarFicheroPuntos().execute(String.valueOf(pos),vname);

                                                                            } else {
                                                                                // Result 1 asks whether to drop the recording
                                                                                // (verificar); any other result just re-enables the
                                                                                // stop button.
                                                                                if (resultCode == 1) {
                                                                                    if (EstadoGrabarRuta != 0) {
                                                                                        verificar();
                                                                                    }
                                                                                } else {
                                                                                    imbparar.setEnabled(true);
                                                                                }
                                                                            }

                                                                        } else {
                                                                            if (requestCode == 300) { //recuperamos la configuración.
                                                                                // The configuration screen may have changed profile
                                                                                // settings, map view or sound mode, so all of them
                                                                                // are read again.
                                                                                RecuperarConfiguracion();
                                                                            } else {

                                                                                if (requestCode == 100 ){
                                                                                    // Return from the location settings asked for by
                                                                                    // alertbox(100): location is activated or restarted
                                                                                    // before verificargps checks again.
                                                                                    if (mi_servicio == null) { //No se ha activado posicionamiento

                                                                                    } else {
                                                                                        if (mi_servicio.apiClient==null){ //No activado
                                                                                            mi_servicio.activarlocation();
                                                                                        } else { //Reiniciar la ubicación.
                                                                                            mi_servicio.disableLocationUpdates();
                                                                                            mi_servicio.activarlocation();
                                                                                        }
                                                                                    }
                                                                                    verificargps(false,ExisteRutaaMedias, ExisteFicheroCargado);
                                                                                } else {
                                                                                    if (requestCode == 80) { // Volvemos de activar el GPS.
                                                                                        // Return from the location settings asked for before
                                                                                        // loading or recording: when GPS is now on the
                                                                                        // pending action in vtipoverificargps runs;
                                                                                        // otherwise nothing happens.
                                                                                        Boolean vposactivada=displayGpsStatus();
                                                                                        if (vposactivada==true) {

                                                                                            if (mi_servicio != null) {

                                                                                                if (mi_servicio.apiClient==null){ //no está activo el posicionamiento.
                                                                                                    mi_servicio.activarlocation();
                                                                                                }
                                                                                            }

                                                                                            if (vtipoverificargps==1) {
                                                                                                cargarfichero();
                                                                                            } else {
                                                                                                if (vtipoverificargps==2) {
                                                                                                    grabarruta(true);
                                                                                                }
                                                                                            }
                                                                                        } //else, no se ha activado el GPS después de la llamada.
                                                                                    } else {
                                                                                        if (requestCode == REQUEST_GPX) { // Selección de fichero o KMZ etc.

                                                                                            // File chosen from the list: the current route is
                                                                                            // closed first, then the new name, invert flag and
                                                                                            // profile are applied and the file is loaded through
                                                                                            // the GPS check.
                                                                                            if (resultCode == RESULT_OK) {

                                                                                                Bundle extras = datos.getExtras();
                                                                                                NomFichero = extras.getString("NOMBRE");
                                                                                                vchkinvertir = extras.getBoolean("INVERTIR");

                                                                                                if (NomFichero.compareTo("")!=0) {
                                                                                                    //primero es necesario cerrar todo
                                                                                                    Cerrar();

                                                                                                }

                                                                                                // Read again because Cerrar empties NomFichero.
                                                                                                NomFichero = extras.getString("NOMBRE");
                                                                                                tipoopcionesGps = extras.getInt("posicionactualtipo");

                                                                                                if (NomFichero.compareTo("")!=0) {
                                                                                                    mi_servicio.RutaCargada=true;
                                                                                                }

                                                                                                vtipoverificargps = 1; //Recargar fichero.

                                                                                                verificargps2();
                                                                                                SharedPreferences.Editor guardar = prefs.edit();
                                                                                                guardar.putInt("tipoopcionesGps", tipoopcionesGps);
                                                                                                guardar.commit();

                                                                                                //rutafoto = directorio + "/FOTOS/" + nombre del fichero sin extensión.

                                                                                                File fichero=new File(NomFichero);
                                                                                                rutafoto = Utilidades.DameDirectorioPrincipal(this)  + "/FOTOS/" + util.quitarext(fichero.getName());
                                                                                                util.prepareDirectory(rutafoto );

                                                                                                try {
                                                                                                    //Verificamos que no este grabado.
                                                                                                    String vnuevofich=util.damesolonombre(NomFichero);
                                                                                                    Cursor fichconogpx=null;
                                                                                                    // The quote doubling keeps names with apostrophes
                                                                                                    // valid in the SQL text; a file with no row for this
                                                                                                    // profile and name is imported first.
                                                                                                    fichconogpx = bd.Select(bd.GetSql(14)+" TIPO = " + tipoopcionesGps  + " and NOMBRE = '" + String.valueOf(vnuevofich).replace("'", "''") + "'");
                                                                                                    fichconogpx.moveToFirst();
                                                                                                    if (fichconogpx.isAfterLast() == true) {
                                                                                                        //Importar el fichero.
                                                                                                        importarfichero(fichero);
                                                                                                    }
                                                                                                } catch (Exception e) {
                                                                                                    Toast.makeText(this, e.toString(),  Toast.LENGTH_SHORT).show();
                                                                                                }

                                                                                            } else {
                                                                                                // Cancelled choice: photos go back to the general
                                                                                                // FOTOS folder.
                                                                                                rutafoto = Utilidades.DameDirectorioPrincipal(this) +  "/FOTOS/" ;
                                                                                            }

                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    }


                }
            }
        } catch (Exception e) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onActivityResult", e.toString());
            if (contador>=6) {
                Toast.makeText(this, "onActivityResult" + e.toString(), Toast.LENGTH_SHORT).show();
            };
            error = e.toString();
        }
    }

    /**
     * Loads NomFichero when nothing is recording or a name is set. With preguntarselec the invert
     * choice is applied first; otherwise a missing location client makes the service load the file
     * after activation.
     */
    private void cargarfichero(){
        try {
            asignanombre();

            if (EstadoGrabarRuta == 0 || NomFichero.compareTo("") != 0) { //Podemos abrir cualquier fichero
                if (preguntarselec) {
                    alertboxInvertir();
                } else {
                    boolean observ = false;
                    if (mi_servicio != null && mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                        observ = true;
                        mi_servicio.TipoAccion = 1;
                        mi_servicio.valor_TipoAccion = NomFichero;
                        mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                    }

                    if (observ == false) {
                        Cargarfichero(NomFichero);
                    }
                }
            }
        } catch (Exception e) {

            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera20", e.toString());
        }
    }

    /**
     * Applies the invert choice from the file list without showing a dialog, saves it as
     * "InvertirIndicaciones", reloads the profile settings and then loads the file, either
     * directly or through the service once location is active.
     */
    private void alertboxInvertir() {
        try {
            if (vchkinvertir) { //Marcado cuando lo elegimos en carga ruta.
                // Only when not recording are the RUTA and PDI tables emptied, so a recording's
                // stored points survive loading an inverted route.
                if (EstadoGrabarRuta==0){ //No se está grabando ruta
                    //Borramos tabla ruta y PI para recuperar todos los elementos del fichero.
                    bd.vaciartabla("RUTA");
                    bd.vaciartabla("PDI");
                }
                mi_servicio.InvertirIndicaciones = true;
                SharedPreferences.Editor guardar = prefs.edit();
                guardar.putBoolean("InvertirIndicaciones",mi_servicio.InvertirIndicaciones);
                guardar.commit();
                datostecnicos(tipoopcionesGps);
                boolean observ = false;
                // As without inversion, the service loads the file only when location is not yet
                // active (it does so once connected); otherwise it is loaded directly below.
                if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                        (mi_servicio != null) && (mi_servicio.apiClient == null)) {
                    observ = true;

                    mi_servicio.TipoAccion = 1;
                    mi_servicio.valor_TipoAccion = NomFichero;
                    mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                }

                if (observ == false) {
                    Cargarfichero(NomFichero);
                }

            } else {
                mi_servicio.InvertirIndicaciones = false;
                SharedPreferences.Editor guardar2 = prefs.edit();
                guardar2.putBoolean("InvertirIndicaciones",mi_servicio.InvertirIndicaciones);
                guardar2.commit();
                boolean observ = false;
                datostecnicos(tipoopcionesGps);
                if (((EstadoGrabarRuta == 0) || (EstadoGrabarRuta == 1)) && //1=Grabando ruta. 0=No grabando
                        (mi_servicio != null)) {
                    if (mi_servicio.apiClient == null) { //no está activo el posicionamiento.
                        observ = true;

                        mi_servicio.TipoAccion = 1;
                        mi_servicio.valor_TipoAccion = NomFichero;
                        mi_servicio.activarlocation(); //Activar según el tipo Elegido.
                    }

                }

                if (observ == false) { //Se estaba grabando ruta o ya se está posicionado.
                    Cargarfichero(NomFichero);
                }

            }
        } catch (Exception e) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera22", e.toString());
        }
    }

    /**
     * GPS-off dialog that cannot be dismissed with back. Activate opens the location settings and
     * returns as request 100 when tipo is 100, or 80 otherwise; the negative button removes the
     * notification and finishes the activity.
     */
    protected void alertbox(final Integer tipo, String vtitulo, String vmensaje){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gpsparado))
                .setCancelable(false)
                .setTitle(getString(R.string.estadogps))
                .setPositiveButton(getString(R.string.activargps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                if (tipo == 100) { //Obtener posicionamiento.
                                    startActivityForResult(intent, 100);
                                } else { // recargar fichero
                                    startActivityForResult(intent, 80);
                                }

                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.cerraraplicacion),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                BorrarNotificacionApp();
                                dialog.cancel();
                                finish(); // Cerrar la actividad
                            }
                        });



        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Same dialog as alertbox, but it always returns as request 80 and the negative button only
     * closes it.
     */
    protected void alertbox2(final Integer tipo, String vtitulo, String vmensaje){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gpsparado))
                .setCancelable(false)
                .setTitle(getString(R.string.estadogps))
                .setPositiveButton(getString(R.string.activargps),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                startActivityForResult(intent, 80);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.seguir),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });



        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Reads whether the GPS provider is enabled in the system settings; any error counts as off.
     */
    private Boolean displayGpsStatus() {
        try {
            ContentResolver contentResolver = getBaseContext()
                    .getContentResolver();
            boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                    contentResolver, LocationManager.GPS_PROVIDER);
            if (gpsStatus) {
                return true;

            } else {
                return false;
            }
        }
        catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Egenera23", e.toString() );

            return false;
        }
    }

    /**
     * Checks GPS, re-activates location when something depends on it, sets up the map the first
     * time, and stops location after two seconds when nothing needs it. noinfo and esabrirruta,
     * when true, keep location running.
     */
    private void verificargps( Boolean ver, Boolean noinfo,  Boolean esabrirruta)
    {

        try {
            Boolean gpsok=displayGpsStatus();

            if (gpsok == false )
            {

                // The alert is shown but the method goes on with the steps below.
                alertbox(100,getString(R.string.gpsoff),"");
            }


            // hay que volver a ubicar a la persona
            if (EstadoGrabarRuta != 0 || mi_servicio.RutaCargada || mi_servicio.point_circle!=null)
            {
                if (mi_servicio!=null) mi_servicio.activarlocation();

            }



            // The view is applied and positioning starts only on the first call; later calls with
            // ver true only reach the stop check.
            if (ver || vprimeravez) {
                if (vprimeravez)
                {

                    vista=vistamapa;
                    VerificaVista(vista);

                    posicionarse();
                }
                if (!noinfo && !esabrirruta && !Utilidades.Vermunicipio && mi_servicio.point_circle==null) {

                    pararconexion();
                }
            }

        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Egenera24", e.toString() );

            error=e.toString();
        }



    }

    /**
     * Wraps the map type index by one step: -1 gives 3 and 4 gives 0, so 7 also gives 0 and -5
     * gives 3; 0 to 3 pass unchanged.
     */
    private Integer VerificaVista( Integer vmapa) {

        Integer nvmapa=vmapa;
        if (vmapa < 0) {
            nvmapa = 3;
        } else {
            if (vmapa > 3) {
                nvmapa = 0;
            }
        }

        return nvmapa;
    }

    /**
     * Runs the pending action when GPS is on: 1 loads the file, 2 activates location when no route
     * is loaded and starts a new recording. With GPS off alertbox2 lets the user enable it, and
     * the return through request 80 resumes the action.
     */
    private void verificargps2()
    {
        try {
            Boolean gpsok=displayGpsStatus();

            if (gpsok == true)
            {
                if (vtipoverificargps==1) {
                    cargarfichero();
                }else
                {
                    if (vtipoverificargps==2)
                    {
                        if (!mi_servicio.RutaCargada) {
                            if (mi_servicio != null)
                                mi_servicio.activarlocation();
                        }
                        grabarruta(true);
                    }
                }
            }else
            {

                alertbox2(80,getString(R.string.gpsoff),"");
            }



        } catch (Exception e)
        {
            if (contador>=6) Toast.makeText(this, "verificargps2" + e.toString(), Toast.LENGTH_SHORT).show();



            error=e.toString();
        }



    }

    @Override
    public void onBackPressed()
    {

        Boolean ok=true;

        // While PDI images are still downloading and there is an internet connection, the user is
        // shown the progress and asked before leaving.
        if (Utilidades.totalimgpdi!=0)
        {
            if (Utilidades.totalimgpdiOK1<Utilidades.totalimgpdi && util.ExisteConexionInternet(this))
            {
                ok=false;
                Toast.makeText(this,getString(R.string.instalando)+"  ( "+String.valueOf(Utilidades.totalimgpdiOK1)+".."+String.valueOf(Utilidades.totalimgpdi)+" )" ,    Toast.LENGTH_LONG).show();
                PreguntarSalirsinterminar();

            }
        }


        if (ok) {

            // Without a service the app closes at once, without the confirmation dialog.
            if (sinservicio)
            {
                contenido_PreguntarSalir();
            }else {

                PreguntarSalir();
            }
        }
    }

    public   void PreguntarSalirsinterminar()
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titulosalir));
        builder.setMessage(getString(R.string.salirm));
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              contenido_PreguntarSalir();

            }
        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // si se pulsa no, no se sale de la app

            }
        });

        builder.show();

    }

    /**
     * Shuts the screen down in order: closes the loaded route, saves the map view, saves a route
     * still being recorded, stops location, turns the torch off, closes the database, removes the
     * notification, stops the service and finishes.
     */
    private void contenido_PreguntarSalir() {
        salir = true;
        Cerrar();          //salir
        // The index is clamped to 0 to 3 before it is saved.
        vistamapa = VerificaVista(vista);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VISTAMAPA", vistamapa);
        editor.commit();

        // The save has to come before bd.cerrar because guardarruta writes to the database.
        if (!sinservicio && EstadoGrabarRuta != 0) { // para que si hubiera marcas en curso de estar grabando o cargada ruta se guarden
            guardarruta(NombreficheroGrabarRuta);

        }

        if (mi_servicio!=null) {
            if (mi_servicio.apiClient!=null) mi_servicio._disableLocationUpdates();
        }

        apagarLinterna();
        bd.cerrar();

        BorrarNotificacionApp();
        CerrarServicio();

        finish();
    }

    public void PreguntarSalir() { // para que me salga pregunta si desea realmente salir de la app


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titulosalir));
        builder.setMessage(getString(R.string.salir));
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                contenido_PreguntarSalir();


            }


        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // si se pulsa no, no se sale de la app

            }
        });

        builder.show();

    }

    /**
     * Reloads preferences into fields and the service. When nothing is recorded or loaded it also
     * picks the default profile and its settings; at the end it shows or hides the sound toggle
     * and reads the per-profile auto-start flag.
     */
    private void RecuperarConfiguracion() {

        try {

            Boolean Inicio=false;

            // Inicio marks the idle case, the only one in which the profile may change.
            if  (EstadoGrabarRuta == 0 && NombreficheroGrabarRuta.compareTo("")==0 && mListaRecorrido.size()==0 )
            {
                Inicio=true;
            }


            prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);

            // preguntar siempre
            preguntarselec = prefs.getBoolean("Preguntarsiempre", true);


            if (Inicio)
            {
                // Picks the first profile marked as default: with cbpordefecto1 false and
                // cbpordefecto4 true, profile 4 is chosen; if none is marked the profile is kept.
                for (int i = 1; i < 20; i++) {
                    Boolean datoboolean = prefs.getBoolean("cbpordefecto" + String.valueOf(i), false);
                    if (datoboolean) {
                        tipoopcionesGps = i;


                        break;
                    }
                }
            }



            if (mi_servicio!=null) {

                Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);



                Cargar_Circle( false);



                // Off-route distance for the profile, 100 when not set.
                mi_servicio.MetrosSalirRuta = prefs.getInt("MetrosSalirRuta" + tipoopcionesGps, 100);
                mi_servicio.PdiParadavisible  = prefs.getBoolean("PdiParadaVisible2" + tipoopcionesGps, false);



            }







            compartirruta = prefs.getBoolean("COMPARTIR", false);


            vistamapa = prefs.getInt("VISTAMAPA", 3);


            verlinterna = prefs.getBoolean("LINTERNA", false);


            if (Inicio) {

                datostecnicos(tipoopcionesGps );

                if (mi_servicio != null)
                {
                    mi_servicio.LEDDER = prefs.getInt("eledder", Color.BLUE);
                    mi_servicio.LEDIZQ = prefs.getInt("eledizq", Color.RED);
                }
                TipoDesnivel = prefs.getBoolean("DESNIVEL", false);




            }

            vertutorial = prefs.getBoolean("VERTUTORIAL", true);
            VerRuta = prefs.getBoolean("VERGRABACION", true);




            if (mi_servicio!=null)
            {
                mi_servicio.AvisoFueraRuta=prefs.getString("FUERARUTA", "F");

            }



            String vexplorador=prefs.getString("EXPLORADOR", "");

            // EXPLORADOR is written only when empty: "T" while the tutorial is on, "F" otherwise.
            if (vertutorial && vexplorador.compareTo("") ==0)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("EXPLORADOR", "T");
                editor.commit();

            } else
            {
                if (vexplorador.compareTo("")==0)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("EXPLORADOR", "F");
                    editor.commit();

                }

            }







        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "RecuperarConfiguracion", e.toString() );

            if (contador>=6) Toast.makeText(this, "RecuperarConfiguracion" + e.toString(), Toast.LENGTH_SHORT).show();

            error=e.toString();

        }

       try
       {

           if (mi_servicio!=null)
           {

               // With off-route warnings set to "T" and a route loaded, the route info is prepared
               // without opening a screen and the sound toggle is shown.
               if (mi_servicio.AvisoFueraRuta.compareTo("T") == 0 && mi_servicio.RutaCargada) {

                   try {
                       VerInfoRutas(false);
                       mi_servicio.tablallena=true;
                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "RecuperarConfiguracion-12", e.toString() );
                   }

                   try {
                       imvsonido.setVisibility(View.VISIBLE);

                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "RecuperarConfiguracion-11", e.toString() );
                   }

               }else
               {
                   try {

                       if (mi_servicio.AvisoFueraRuta.compareTo("T") != 0) {
                           if (imvsonido != null)
                               imvsonido.setVisibility(View.INVISIBLE);
                       }

                   } catch (Exception e) {
                       bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "RecuperarConfiguracion-13", e.toString() );
                   }
               }
           }


           iniciaralabrir=prefs.getBoolean("cbiniciaralabrir"+tipoopcionesGps, false); // depende del tipo de deporte





       } catch (Exception e)
       {
           bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss") , "Egenera53", e.toString() );

       }


    }

    /**
     * Loads the settings of one profile into the service and fields. Every key is the setting name
     * plus the profile number, with the default from listadeporte element number minus one; for
     * profile 3 that means keys like "MetrosGPS3" and element 2.
     */
    private void datostecnicos(Integer tipodeporte)
    {
        try {
            // Resetting the caches makes dameautopause and dameParadatecnica read the new
            // profile's values.
            valorAutopause = -1.0F;
            valorParadatecnica = -1.0F;

            List<TipoDeporte> listadeporte;
            listadeporte=util.Damelistadeporte(this);

            if (mi_servicio != null) {
                mi_servicio.MetrosGPS = prefs.getInt("MetrosGPS" + tipodeporte, listadeporte.get(tipodeporte - 1).getMetrosGPS());
                mi_servicio.VelocidadGPS = prefs.getInt("VelocidadGPS" + tipodeporte, listadeporte.get(tipodeporte - 1).getVelocidadGPS());
                mi_servicio.metrosaviso = prefs.getInt("MetrosAviso" + tipodeporte, listadeporte.get(tipodeporte - 1).getMetrosAviso());
                mi_servicio.MetrosSalirRuta = prefs.getInt("MetrosSalirRuta" + tipodeporte, listadeporte.get(tipodeporte - 1).getMetrosSalirRuta());
                mi_servicio.PdiParadavisible = prefs.getBoolean("PdiParadaVisible2" + tipodeporte, listadeporte.get(tipodeporte - 1).getPdiParadaVisible());
            }

            TipoPrioridad = prefs.getInt("TipoPrioridad" + tipodeporte, listadeporte.get(tipodeporte - 1).getTipoPrioridad());
            Velocidad = prefs.getInt("Velocidad" + tipodeporte, listadeporte.get(tipodeporte - 1).getVelocidad());

            verlinterna = prefs.getBoolean("LINTERNA", false);

            if (TipoPrioridad == 0 || TipoPrioridad > 4)
            {
                TipoPrioridad = LocationRequest.PRIORITY_HIGH_ACCURACY; // en los casos en que el tipo de prioridad no es válido doy el valor de la de mayor precisión
            }

            // TipoPrioridad 1 to 4 map to high accuracy, balanced power, low power and no power;
            // any other value leaves ValorPrioridad as it was.
            switch (TipoPrioridad)
            {



                case 1:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;

                case 2:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;

                case 3:
                    if (mi_servicio != null) mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_LOW_POWER;
                    break;

                case 4:
                    if (mi_servicio != null)mi_servicio.ValorPrioridad = LocationRequest.PRIORITY_NO_POWER;
                    break;

            }





        } catch (Exception e) {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "datostecnicos", e.toString() );

        }

    }

    /**
     * Saves the open file name as "NomFicheroAnt", or "" when closed; resume, Inicializar_Mapa and
     * verificarrutaanterior read it back.
     */
    private void GuardarFicheroCargado(Boolean cargado) {
        SharedPreferences.Editor editor = prefs.edit();
        if (cargado) {
            editor.putString("NomFicheroAnt", NomFichero);
        } else {
            editor.putString("NomFicheroAnt", "");
        }

        editor.commit();

    }

    /**
     * Resets the service's mark counters to -1 only when not recording, so a recording keeps its
     * mark numbering.
     */
    private void eliminarpdi_gr() {

        if   (EstadoGrabarRuta == 0) {
            mi_servicio.vpcontador_gr=-1;
            mi_servicio.markerPosi_ini=-1;
        }

    }

    /**
     * Drops the service's markers and clears everything drawn on the map; while recording, the
     * recording's own marks are drawn again.
     */
    private  void eliminarmarker()
    {
        try {

            mi_servicio.eliminarpdi();
            eliminarpdi_gr();
            mi_servicio.googleMap.clear();
            if (EstadoGrabarRuta != 0)
            {
                mi_servicio.CargarMarcasRutaencurso();
            }

        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "eliminarmarker", e.toString() );

            if (contador>=6) Toast.makeText(this, "eliminarmarker" + e.toString(), Toast.LENGTH_SHORT).show();


            error=e.toString();
        }


    }

    /**
     * Unloads the current route in separate steps, each logged on its own failure: geofences and
     * the id-1 notification, markers and file name, saved file name and lists, location updates,
     * the loaded polyline and the wake lock.
     */
    private void Cerrar() // quitar track
    {
        try
        {

            if (mi_servicio != null) {
                if (mi_servicio.pendingIntent != null) {
                    if (mi_servicio.apiClient != null) {
                        mi_servicio.removeGeofences(); // antes de parar el servicio borro las geocercas
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= 26) {
                 // On API 26 and up notification 1 belongs to the service's manager.
                 if (mi_servicio!=null) mi_servicio.nManager.cancel(1);
            }



        }catch(Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar", e.toString() );
            if (contador>=6) Toast.makeText(this, "Cerrar-1 " + e.toString(), Toast.LENGTH_SHORT).show();


            error=e.toString();
        }


        if (mi_servicio!=null) {
            try {
                mi_servicio.markerPosi_ini = -1;

                eliminarmarker();

                mi_servicio.RutaCargada = false;
                // NomFichero is emptied here, so callers that load a new file set it again after
                // Cerrar.
                NomFichero = "";
                titulo1.setText("");


            } catch (Exception e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar2", e.toString() );

                if (contador>=6) Toast.makeText(this, "Cerrar-2 " + e.toString(), Toast.LENGTH_SHORT).show();



                error=e.toString();
            }


        }


        if (mi_servicio != null) {

            try {

                NomFicheroAnt = "";
                // Clearing "NomFicheroAnt" keeps a closed route from reopening on the next start.
                GuardarFicheroCargado(false);
                infoRuta = "";
                asignanombre(); // para que desaparezca su titulo

                mi_servicio.lista.clear(); // vacio la lista del servicio
                mListaRecorrido.clear(); // vacio el array
                mListaCoordenada.clear();

            } catch (Exception e) {

                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar3", e.toString() );

                if (contador>=6) Toast.makeText(this, "Cerrar-4 " + e.toString(), Toast.LENGTH_SHORT).show();



                error=e.toString();
            }


        }


        try {


            // This call stops location only when idle; the block below stops updates whenever the
            // client exists, without those checks.
            desconectar_locationManager(false);

            if (EstadoGrabarRuta ==0 &&  mi_servicio.point_circle==null)
            {

                imvconec.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar4", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-5 " + e.toString(), Toast.LENGTH_SHORT).show();
            error=e.toString();
        }




        try {
            if (mi_servicio!=null)
            {

                if (mi_servicio.apiClient!=null)
                {
                    mi_servicio._disableLocationUpdates();
                }

                if (mi_servicio.poly_rutacargada!=null)
                {
                    mi_servicio.poly_rutacargada.remove();
                }



            }
        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar5", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-6 " + e.toString(), Toast.LENGTH_SHORT).show();
            error=e.toString();
        }

        try {

            // Releases the partial wake lock taken in onPause.
            if (wl!=null) {
                wl.release(); // para liberar la pantalla

                wl = null;
            }
        } catch (Exception e)
        {
            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "Cerrar6", e.toString() );

            if (contador>=6) Toast.makeText(this, "Cerrar-7" + e.toString(), Toast.LENGTH_SHORT).show();



            error=e.toString();
        }


    }

    /**
     * A new MediaPlayer is created for each call, with this activity as its completion listener,
     * which releases it. A failed setDataSource or prepare is logged and start() is still
     * attempted, so its error ends in the outer catch, which releases the player.
     */
    public void reproducir( String fichero)
    {

        // A new player is created for each call.
        MediaPlayer m = null;
        try {
            m = new MediaPlayer();
            m.setOnCompletionListener(this);


            try {
                m.setDataSource(fichero);
            } catch (IOException e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion", e.toString() );
                e.printStackTrace();
            }

            try {
                m.prepare();
            } catch (IOException e) {
                bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion1", e.toString() );
                e.printStackTrace();
            }

            // The player releases itself in onCompletion when playback ends.
            m.start();

        } catch (Exception e)
        {

            bd.crearincidencia( util.DameFechaHoraActual("yyyyMMdd_HHmmss")       , "onCompletion2", e.toString() );
            error=e.toString();
            if (m!=null) m.release();

        }


    }

    /**
     * Shows a dialog titled "create" whose only button closes it.
     */
    public void Preguntarentrar() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("create");
        builder.setMessage("create");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }

    /**
     * Shows a dialog titled "limpiar" whose only button closes it.
     */
    public void avisolimpiar() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("limpiar");
        builder.setMessage("limpiar");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }

    /**
     * Shows a dialog titled "stop" whose only button closes it.
     */
    public void PreguntarStop() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("stop");
        builder.setMessage("stop");
        builder.setCancelable(false); // importante para que no se cierre al pulsar el boton de atras


        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }


        });



        builder.show();

    }

	@Override				
	public void onClick(View view) 
	{						
		// Dispatches taps on the views registered with this activity as click listener.
		switch (view.getId()){
			case R.id.imicono:
			{
				vergrafica();


				break;
			}

			case R.id.imbcirculo:
			{
				llamarcirculo();
				break;

			}
			case R.id.imvsonido:
			{
				// The sound flag always flips; the icon changes only when off-route warnings are
				// set to "T".
				mi_servicio.AvisoFueraRuta_Sonido_ACT =!mi_servicio.AvisoFueraRuta_Sonido_ACT;
				if (mi_servicio.AvisoFueraRuta.compareTo("T")==0){
					if (mi_servicio.AvisoFueraRuta_Sonido_ACT){

						imvsonido.setBackgroundResource(R.drawable.sonido);
					}else{
						imvsonido.setBackgroundResource(R.drawable.sonidon);
					}

				}
				break;

			}
			case R.id.textView1:
			{
				if (mi_servicio!=null)
					if (mi_servicio.googleMap!=null){
						vista = util.alternarVista(vista, mi_servicio.googleMap);
					}

				break;
			}

			case R.id.imvcompartire:
			{
				String vtexto= getString(R.string.rutasrealizadas);
				String Nombre= titulo1.getText().toString();
				// The old capture is deleted first so the share sends the image captureScreen
				// writes next.
				String sfile = Utilidades.DameDirectorioPrincipal(this) + "/FOTOS/";
				File f2 = new File(sfile, "bttroute_captura.jpg");
				// borramos el fichero
				if (f2.exists()){
					f2.delete();
				}

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");


				share.putExtra(Intent.EXTRA_SUBJECT, "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				share.putExtra(Intent.EXTRA_TEXT, "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				share.putExtra(Intent.EXTRA_TITLE,  "(Btt-route) (" +vtexto + " ) ... " + Nombre);
				// Below API 24 a file Uri is shared; from 24 on a FileProvider content Uri with a
				// read grant.
				if (Build.VERSION.SDK_INT < 24) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f2));
				} else {
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "jrb.mrs.irr.fileprovider", f2));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// The chooser is sent by the capture once the new image is written.
				captureScreen(share);
				break;
			}

			case R.id.imbparar:
			{
				// pedirPermisosAlmacenamiento returns true on every path, so the stop flow always
				// proceeds.
				if (pedirPermisosAlmacenamiento()){
					imbparar.setEnabled(false);
					parar();
				}

				break;
			}
			case R.id.imbinfor:
			{

				// Info is shown only while recording or paused; otherwise a "no route loaded"
				// notice appears.
				if (EstadoGrabarRuta>=1){
					inforuta();
				}else{
					aviso2();
				}
				break;
			}				
			case R.id.imbgrabar:  
			{
				// Both checks must pass: Accesolectura and pedirPermisosAlmacenamiento.
				if (Accesolectura()){
					if (pedirPermisosAlmacenamiento()){
						// A running recording toggles pause. Otherwise the button is disabled and
						// a new recording starts, through Selectconfig (request 500) when no route
						// is loaded and preguntarselec is set, or directly through the GPS check.
						if (EstadoGrabarRuta>=1){
							pausar();
						}else{
							imbgrabar.setEnabled(false);
							if (!mi_servicio.RutaCargada){
								if (preguntarselec){

									Intent sel = new Intent(this, Selectconfig.class);
									Bundle b = new Bundle();
									b.putBoolean("visibleinvertir",false);
									sel.putExtras(b);
									startActivityForResult(sel,500);
								}else{
									vtipoverificargps=2;
									verificargps2();
								}
							}else{
								vtipoverificargps=2;
								verificargps2();
							}
						}
					}
				}		
				break;
			}
			case R.id.imbbuscar:
			{
				if (Accesolectura()){
					boolean vacceso=pedirPermisosAlmacenamiento();
					if (vacceso){
						// While images are installing and there is internet, the list opens only
						// once at least one image is in; e.g. with 40 pending and 0 done it is
						// blocked and the toast counts up, with 1 done instalando is cleared and
						// the list opens.
						if ((instalando || (Utilidades.totalimgpdi!=0 && Utilidades.totalimgpdiOK1 < Utilidades.totalimgpdi)) && util.ExisteConexionInternet(this)){
							if (Utilidades.totalimgpdiOK1 >= 1 && Utilidades.totalimgpdi>=1){
								instalando=false;
							}else{
								vacceso=false;
							}
							if (instalando){
								continst=continst+1;

								if (continst>=8){
									continst=7;
								}
								Toast.makeText(this, getString(R.string.instalando)+"  ( " + String.valueOf(continst) +".. 8 )" , Toast.LENGTH_LONG).show();
							}

						}
						// Opens the route list with no distance filter.
						if (vacceso)
							buscarruta(false, 0.0, 0.0,0.0);
					}
				}
				break;
			}						
			case R.id.imbconfi:
			{
				if (Accesolectura()){
					boolean vacceso=false;
					// Options open at once when not installing and all images are in, or when
					// there is no internet; otherwise the same rule as the search button applies.
					if (!instalando && (Utilidades.totalimgpdi==0 || Utilidades.totalimgpdiOK1 >= Utilidades.totalimgpdi) || !util.ExisteConexionInternet(this)){
						vacceso=true;
					}else{
						if (Utilidades.totalimgpdiOK1 >= 1 && Utilidades.totalimgpdi>=1){
							instalando=false;
							vacceso=true;
						}else{
							vacceso=false;
						}
						if (instalando){
							continst=continst+1;
							if (continst>=8){
								continst=7;
							}
							Toast.makeText(this,  getString(R.string.instalando)+"  ( " + String.valueOf(continst) +".. 8 )", Toast.LENGTH_LONG).show();
						}
					}
					if (vacceso){
						LlamarOpciones(false);
					}
				}
				break;
			}
			case R.id.titulo1:
			{
				 infofichero();
				break;
			}
			
			case R.id.mySimpleXYPlot:
			{
				// Each tap grows the graph by 10 px; passing the maximum sets it back to half, so
				// with a maximum of 400 a height of 395 becomes 405 and then 200.
				tamano_ini=tamano_ini + 10;
				if (tamano_Max<tamano_ini){
					tamano_ini=tamano_Max/2;
				}
				HacerVisibleInvisible(1);
				break;
			}
		}
	}

	/**
	 * Opens Infoall with the recorded route's times, distance, gains and altitudes from the
	 * service, as TIPO 7 and editable. Request 111 returns the edited name, comment and
	 * description.
	 */
	private void inforuta(){

		Intent sel = new Intent(this, Infoall.class);
		
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		b.putString("horainicio",mi_servicio.cronometro.DameFechaInicio());
		b.putString("horafinal",mi_servicio.cronometro.DameFechaFin());
		b.putString("Horaparcial",mi_servicio.cronobici.DameTiempo());
		b.putString("Horaactual",mi_servicio.cronometro.DameTiempo());
		b.putString("km",mi_servicio.DameKm(false));
		b.putString("NOMBRE","");
		b.putString("desp",desnivelpositivo());
		b.putString("desn",desnivelnegativo());
		b.putString("AMIN",mi_servicio.DameAlturaMinima());
		b.putString("AMAX",mi_servicio.DameAlturaMaxima());
		b.putString("AI",mi_servicio.Damealtitud(mi_servicio.Altitud_ini));
		b.putString("AF",mi_servicio.Damealtitud(mi_servicio.Altitud_fin));
		b.putInt("TIPO", 7);

		b.putString("DES_RC","");
		b.putString("CMT_RC","");
		b.putString("NAME_RC","");

		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));
		b.putString("DOSRUTAS","F");
		b.putBoolean("MODIFICAR",true);
		b.putBoolean("RUTA_RC",false);

		b.putString("AMINVEL","0");
		b.putString("MAXVEL",mi_servicio.DameVelocidadMaxima());

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC","0");
		
		b.putInt("TIPORUTA", tipoopcionesGps);
		sel.putExtras(b);
		startActivityForResult(sel,111);
	}

	/**
	 * Opens Infoall comparing the recording with the loaded route: the plain keys carry the
	 * service's values and the "_rc" keys the loaded file's summary.
	 */
	private void infodosrutas(){
		util_desnivelFicheroCargado();
		Intent sel = new Intent(this, Infoall.class);
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		b.putString("horainicio",mi_servicio.cronometro.DameFechaInicio());
		b.putString("horafinal",mi_servicio.cronometro.DameFechaFin());
		b.putString("Horaparcial",mi_servicio.cronobici.DameTiempo());
		b.putString("Horaactual",mi_servicio.cronometro.DameTiempo());
		b.putString("km",mi_servicio.DameKm(false));
		b.putString("desp",desnivelpositivo());
		b.putString("desn",desnivelnegativo());
		b.putString("AMIN",mi_servicio.DameAlturaMinima());
		b.putString("AMAX",mi_servicio.DameAlturaMaxima());
		b.putInt("TIPO",7);
		b.putString("AI",mi_servicio.Damealtitud(mi_servicio.Altitud_ini));
		b.putString("AF",mi_servicio.Damealtitud(mi_servicio.Altitud_fin));
		b.putString("NOMBRE","");
		b.putString("DOSRUTAS","T");
		b.putBoolean("MODIFICAR",true);
		b.putString("horainicio_rc",HI_infoRuta);
		b.putString("horafinal_rc",HF_infoRuta);

		String htotal="";

		htotal=util.DameValorCampo("TP",infoRuta);
		if (htotal.compareTo("")!=0){

			b.putString("Horaactual_rc",TU_infoRuta+ " - " + util.DameValorCampo("TP",infoRuta));
		}else{
			b.putString("Horaactual_rc",TU_infoRuta);
		}
		b.putString("km_rc",KM_infoRuta);
		b.putString("desp_rc",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp));
		b.putString("desn_rc",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn));
		b.putString("AI_rc",AI_infoRuta);
		b.putString("AF_rc",AF_infoRuta);
		b.putString("AMIN_rc",AM_infoRuta);
		b.putString("AMAX_rc",AX_infoRuta);
		b.putString("NOMBRERC",nombrefitselec);
		b.putString("AMINVEL","0");
		b.putString("MAXVEL",mi_servicio.DameVelocidadMaxima());

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC",VM_infoRuta);
		b.putInt("TIPORUTA", tipoopcionesGps);
		if (mListaCoordenada.size() > 0) {

			b.putString("DES_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getname().toString()));
		}
		b.putBoolean("RUTA_RC",true);
		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));
		sel.putExtras(b);
		startActivityForResult(sel,111);
	}

	/**
	 * Opens Infoall read-only for the loaded route, using the summary fields and totals.
	 * RUTACARGADA is true only when nothing is recording, and no result is expected.
	 */
	private void inforutacargada(){
		util_desnivelFicheroCargado();
		Intent sel = new Intent(this, Infoall.class);
		
		Bundle b = new Bundle();
		b.putString("nomruta",titulo1.getText().toString());
		b.putBoolean("RUTACARGADA",EstadoGrabarRuta==0);
		b.putString("horainicio",HI_infoRuta);
		b.putString("horafinal",HF_infoRuta);

		b.putString("Horaactual",TU_infoRuta);
		b.putString("Horaparcial",util.DameValorCampo("TP",infoRuta));
		b.putString("km",KM_infoRuta);
		b.putString("desp",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp));
		b.putString("desn",util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn));
		b.putString("AI",AI_infoRuta);
		b.putString("AF",AF_infoRuta);
		b.putString("AMIN",AM_infoRuta);
		b.putInt("TIPO", 7);
		b.putString("AMAX",AX_infoRuta);
		b.putString("NOMBRERC",nombrefitselec);
		b.putString("DOSRUTAS","F");
		b.putBoolean("MODIFICAR",false);

		if (mListaCoordenada.size() > 0) {

			b.putString("DES_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME_RC",util.DameTextoIdioma(this,mListaCoordenada.get(0).getname().toString()));
		}
		b.putBoolean("RUTA_RC",true);
		b.putString("DES",util.DameTextoIdioma(this,vdesc_ra));
		b.putString("CMT",util.DameTextoIdioma(this,vcmt_ra));
		b.putString("NAME",util.DameTextoIdioma(this,vname_ra));

		b.putString("AMINVEL","0");
		b.putString("MAXVEL",VM_infoRuta);

		b.putString("AMINVEL_RC","0");
		b.putString("AMAXVEL_RC","0");
		
		b.putInt("TIPORUTA", tipoopcionesGps);
		sel.putExtras(b);
		startActivity(sel);

	}

	/**
	 * Rebuilds the chart data when the file changed since the last build; CargarGrafica then opens
	 * the info when bclick is true. For an unchanged file the info opens directly on a click.
	 */
	private void VerInfoRutas(Boolean bclick){
		if (NomFichero.compareTo(NomFichero_ant)!=0){
			try {
				if (Build.VERSION.SDK_INT > 10) {
					esperar(getString(R.string.esperardatos1));
				}
				CargarGrafica(bclick, 0L);

			} catch (Exception ex) {
				ex.printStackTrace();
				if (Build.VERSION.SDK_INT > 10) {
					esperar0.cancel();
				}
			}

		}else{
			if (bclick){
				VerInformacionRutas();
			}
		}
	}

	/**
	 * Chooses the info screen: a notice when nothing is loaded or recorded, the comparison when
	 * recording with a loaded route, the recording alone, or the loaded route alone.
	 */
	private void VerInformacionRutas(){
		boolean bsalir=false;
		if (EstadoGrabarRuta==0 && NombreficheroGrabarRuta.compareTo("")==0 && !mi_servicio.RutaCargada){
			bsalir=false;
			if (mListaRecorrido.size()<=0){
				aviso2();
				bsalir=true;
			}
		}
		if (EstadoGrabarRuta!=0 && mListaRecorrido.size() > 0){
			infodosrutas();
			bsalir=true;
		}
		if (!bsalir){
			if (EstadoGrabarRuta!=0){

				inforuta();
			}else{
				inforutacargada();
			}
		}

	}

	/**
	 * Opens Infoxml with the first file entry's name, comment and description; nothing happens
	 * when the file had no entries.
	 */
	private void infofichero(){
		if (mListaCoordenada.size()>0) {
			Intent sel = new Intent(this, Infoxml.class);
			Bundle b = new Bundle();

			b.putString("DES", util.DameTextoIdioma(this, mListaCoordenada.get(0).getdesc().toString()));
			b.putString("CMT",  util.DameTextoIdioma(this, mListaCoordenada.get(0).getCmt().toString()));
			b.putString("NAME",  util.DameTextoIdioma(this, mListaCoordenada.get(0).getname().toString()));

			sel.putExtras(b);
			startActivity(sel);
		}
	}

	/**
	 * Saves the route being recorded: builds the summary values, finds an unused file name, adds
	 * the row of done routes and copies the stops, writes the GPX, saves markers and cleans the
	 * map. Nothing runs unless the state is 1 or 2 and a file name is set.
	 */
	private void guardarruta(String vtes){
		try {
			String 		tiemposerfijo = "";
			String 		vkm = "";
			String 		vtiempo = "";
			String 		vhoratotal = "";
			String 		desniveldpOK = "0";
			String 		desniveldnOK = "0";
			String	 	desniveldp = "0.0";
			String 		desniveldn = "0.0";
			String 		vhorasinicio="";
			String 		vhorasfin="";
			String 		vhoratotal_gpx="";
			String 		vkm_gpx="";
			String 		vtiempo_gpx="";
			String 		vdescp="";
			String 		vdescn="";
			String 		vaminima="";
			String 		vamaxima="";
			String 		vai="";
			String 		vaf="";
			Integer tipoRuta=1;
		if ((EstadoGrabarRuta==1  || EstadoGrabarRuta==2) && NombreficheroGrabarRuta.compareTo("")!=0){

			if (mi_servicio!=null && mi_servicio.cronometro!=null){
				vkm = mi_servicio.DameKm(false);
				if (mi_servicio.cronobici!=null) {
					vtiempo = mi_servicio.cronobici.DameTiempo();
				}
				vhoratotal=mi_servicio.cronometro.DameTiempo();

				desniveldp = desnivelpositivo();
				desniveldn = desnivelnegativo();

				tiemposerfijo = "<HI>" + mi_servicio.cronometro.DameFechaInicio() + "</HI>\n" +
						"<HF>" + mi_servicio.cronometro.DameFechaFin() + "</HF>\n" +
						"<TU>" + vhoratotal + "</TU>\n" +
						"<KM>" + vkm + "</KM>\n" +
						"<DP>" + desniveldp + "</DP>\n" +
						"<DN>" + desniveldn + "</DN>\n" +
						"<AI>" + mi_servicio.Damealtitud(mi_servicio.Altitud_ini) + "</AI>\n" +
						"<AF>" + mi_servicio.Damealtitud(mi_servicio.Altitud_fin) + "</AF>\n" +
						"<AM>" + mi_servicio.DameAlturaMinima() + "</AM>\n" +
						"<AX>" + mi_servicio.DameAlturaMaxima() + "</AX>\n" +
						"<TP>"+vtiempo+"</TP>";
			}

			// Values that do not parse as numbers are replaced by zeros before the database
			// insert; "12,5", for example, becomes "0.0".
			try {
				double d = Double.valueOf(vkm);
			} catch (Exception e) {
				vkm = "0.0";
			}
			try {
				double d = Double.valueOf(desniveldp);
				desniveldpOK = desniveldp;
			} catch (Exception e) {
				desniveldpOK = "0";
			}


			try {
				double d = Double.valueOf(desniveldn);
				desniveldnOK = desniveldn;
			} catch (Exception e) {
				desniveldnOK = "0";
			}

			String fic=vtes;
			if (vtes.compareTo("") == 0) {
				fic=NombreficheroGrabarRuta;
			}
			File f2 = new File(fic);

			// primero comprobamos la existencia del fichero...
			Integer vencontrado=0;
			String nomfichsinext=util.quitarext(f2.getName());

			// Never overwrites: if Ruta_x.gpx exists, Ruta_x1.gpx, Ruta_x2.gpx and so on are tried
			// in GPX/<profile>/ until a free name is found.
			while (f2.exists()){
				vencontrado++;
				fic = Utilidades.DameDirectorioPrincipal(this) + "/GPX/"+tipoopcionesGps+"/" + nomfichsinext + vencontrado.toString() + ".gpx";
				f2 = new File(fic);
			}
			// en la base de datos el tiempo total lleva tambien el tiempo parcial
			String vhoratotal_db=vhoratotal;
			if (mi_servicio!=null) {
				vhorasinicio=mi_servicio.cronometro.DameFechaInicio();
				vhorasfin=mi_servicio.cronometro.DameFechaFin();
				vkm_gpx=mi_servicio.DameKm(false);
				vdescp=desnivelpositivo();
				vdescn=desnivelnegativo();
				vai=mi_servicio.Damealtitud(mi_servicio.Altitud_ini);
				vaf=mi_servicio.Damealtitud(mi_servicio.Altitud_fin);
				vaminima=mi_servicio.DameAlturaMinima();
				vamaxima=mi_servicio.DameAlturaMaxima();
				// The database duration joins total and partial time, for example "01:20:00 -
				// 01:05:00", when the partial time is set and not zero.
				if (vtiempo.compareTo("") != 0 && vtiempo.compareTo("00:00:00")!=0) vhoratotal_db=vhoratotal + " - " + vtiempo;
				vhoratotal_gpx=vhoratotal;
				vtiempo_gpx=vtiempo;
			}
			Long id_route=null;
			if (fic.compareTo("")!=0){
				// The stop tables are copied under the new row's id so they stay linked to this
				// route.
				id_route=bd.crearEntrada_REALIZADAS(tipoopcionesGps,  Utilidades.DameDirectorioPrincipal(this) + "/GPX/"+tipoopcionesGps+"/" + f2.getName(),f2.getName(),Double.valueOf(vkm),Double.valueOf(desniveldpOK),Double.valueOf(desniveldnOK),vhoratotal_db,tipoRuta,"","","","",vtiempo);

				bd.duplicartablas_PARADAS(id_route);
			}
			boolean bgrabado=util.GuardarFichero(vtiempo_gpx,vhorasinicio,vhorasfin,vhoratotal_gpx,vkm_gpx,vdescp,vdescn,vai,vaf,vaminima,vamaxima,bd, fic, this.vname_ra, this.vcmt_ra,this.vdesc_ra,id_route);
			if (fic.compareTo("")!=0){
				// A non-negative marker start means marks were added, so they are saved under
				// PDI/<profile>/<name>.
				if (mi_servicio.markerPosi_ini >= 0) {
					String vpdi_file = Utilidades.DameDirectorioPrincipal(this) + "/PDI/" +tipoopcionesGps +"/" + util.quitarext(f2.getName());
					util.grabarPdi(bd, vpdi_file,this,util.quitarext(f2.getName()));
				}
				limpiarrutagrabada();
			}
			// The working tables are emptied only when the GPX was written.
			if (bgrabado){
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("RUTA");
				bd.vaciartabla("PDI");
			}
			if (Build.VERSION.SDK_INT > 10) {
				if  (esperar0!=null){
					esperar0.cancel();
				}
			}
		}
		}catch (Exception ei){
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"guardarruta",ei.toString());
		}
	}

	/**
	 * Request codes for the options screen, the route file list and the camera capture.
	 */
	static private final int REQUEST_LOAD = 50;

	static private final int REQUEST_GPX = 600;

	static private final int REQUEST_CAPTURE_IMAGE = 120;

	/**
	 * Opens Listagpx. While recording it passes the current profile, otherwise -1; METROS with
	 * latitude and longitude is the search radius and center, and the choice returns as request
	 * 600.
	 */
	private void buscarruta(Boolean indicadores, double metros, double latitud,double longitud) {
		Intent intent = new Intent(MainActivity2.this, Listagpx.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("INDICADORES", true);
		if (EstadoGrabarRuta != 0) bundle.putInt("tipoopcionesGps", tipoopcionesGps);
		else bundle.putInt("tipoopcionesGps", -1);
		bundle.putDouble("METROS", metros);
		bundle.putDouble("LATITUD", latitud);
		bundle.putDouble("LONGITUD", longitud);
		bundle.putString("DIRECTORIOCARPETA", Utilidades.DameDirectorioPrincipal(MainActivity2.this)+"/GPX/");

		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_GPX);
	}

	/**
	 * Opens Opciones with flags for the options that apply: imbparar 0, 1 or 2 for the positioning
	 * state, configuration only when nothing is recorded or loaded, clear only with a loaded
	 * track, info whenever something is recorded or loaded.
	 */
	private void LlamarOpciones(Boolean simple){
		Intent intent = new Intent(MainActivity2.this, Opciones.class);
		Bundle bundle = new Bundle();

		if(estado_boton_posicionamiento==0) bundle.putInt("imbparar",0);
		else
			if(ActivarPararPosicionamiento) bundle.putInt("imbparar",1);
			else bundle.putInt("imbparar",2);
		 
		Boolean b1,b2;
		b1= (EstadoGrabarRuta == 0 && NombreficheroGrabarRuta.compareTo("")==0 && mListaRecorrido.size()==0);
		b2=  InfoRutaCargada && (EstadoGrabarRuta != 0 || NombreficheroGrabarRuta.compareTo("") != 0 || mi_servicio.RutaCargada || mListaRecorrido.size() >0);

        bundle.putBoolean("SOS", true);
        bundle.putBoolean("LINTERNA", verlinterna);
		bundle.putBoolean("simple", simple);
		bundle.putBoolean("imbconfigurar",b1);
		bundle.putBoolean("imblimpiar",mListaRecorrido.size() > 0 && InfoRutaCargada);
		bundle.putBoolean("imbinfor",b2);
 
		intent.putExtras(bundle);
		startActivityForResult(intent ,REQUEST_LOAD );
	}

	/**
	 * Notice that a route is loaded; its button only closes it.
	 */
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

	/**
	 * Notice that no route is loaded; its button only closes it.
	 */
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

	/**
	 * Parses "<^id^>title}comment}description}" and shows it in Infopdi; "<^3^>Fuente}a}b}" gives
	 * title "Fuente", comment "a" and description "b". Text without "}" opens the screen with
	 * empty fields.
	 */
	private void llamarpdiT(String pCMT){
		Intent intent = new Intent(MainActivity2.this, Infopdi.class);
		Bundle bundle = new Bundle();
		String titulo="";
		String cmt="";
		String des="";
		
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

	/**
	 * Handles a marker tap. Start, end and own-position markers get the default behaviour. Titles
	 * starting with "(" are looked up by title in the database; the rest hold a number that
	 * selects a stored mark or an entry in the service's lists, which is played or shown.
	 */
	@Override
	public boolean onMarkerClick(Marker markerSelec) {
		try {
			Cursor c;
			mi_servicio.markerSelec = markerSelec;
			if (markerSelec.getTitle().toString().equals(getString(R.string.fin)) || markerSelec.getTitle().toString().equals(getString(R.string.inicio)) || markerSelec.getTitle().toString().equals("Estas aqu\u00ed")) return false;
			else
			if (markerSelec.getTitle().toString().substring(0, 1).equals("(")) {
				String dlb = markerSelec.getTitle().toString();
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
					// "<12>" gives 12; a title without "<" must be the number itself.
					mi_servicio.markerPosi = Integer.valueOf(marker.substring(1, marker.indexOf(">")));
				} else mi_servicio.markerPosi = Integer.valueOf(markerSelec.getTitle().toString());
				// Buscamos el dato en la base de datos o en el array.
				if (mi_servicio.markerPosi >= 10000) {
					// Numbers of 10000 and above are looked up in the database by title, then
					// reduced by 10000, so "10003" ends as 3; type "N" plays the file and "T"
					// opens the text.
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
					// Smaller numbers count from 1, so 12 reads index 11 of the service's lists.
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

						if (linea.indexOf("}") != -1) {
							titulo = linea.substring(0, linea.indexOf("}"));
							if (titulo.compareTo("^>") != 0) {
								try {
									String singpx = titulo.substring(0, titulo.indexOf("^>"));
									pdi = singpx.substring(singpx.indexOf("<^") + 2, singpx.length());
								} catch (Exception e) {
									e.printStackTrace();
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
			if (contador >= 6)
				Toast.makeText(this, "onMarkerClick" + e.toString(), Toast.LENGTH_SHORT).show();
			error = e.toString();
		}
		// Returning false lets the map also apply its default marker behaviour.
		return false;
	}

	/**
	 * Appends a point to the shared PolylineOptions and replaces the map polyline with one built
	 * from all points so far.
	 */
	private void pintar_ruta_grabacion(double ALATITUD, double ALONGITUD) {
		try {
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
	 * super.onResume is called inside resume's try, which the lint check does not see.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onResume() {
		resume();
	}

	/**
	 * Refreshes the recording display flag and open-file name, releases the pause wake lock while
	 * a route is active, resets the map listeners, loads a file passed from outside when none was
	 * open before, and exits when there is no service.
	 */
	private void resume() {
		try {
			estadoevento = "onResume";
			super.onResume();
			VerRuta = prefs.getBoolean("VERGRABACION", true);
			NomFicheroAnt = prefs.getString("NomFicheroAnt", NomFichero);
			// An empty NomFichero takes the stored name, so a file open before a restart stays
			// open.
			if (NomFichero.compareTo("") == 0) NomFichero = NomFicheroAnt;

			if (mi_servicio != null) {
				if (EstadoGrabarRuta != 0 || mi_servicio.RutaCargada || !NomFichero.equals("")) {
					// Liberamos el WakeLock adquirido al pausar
					try {
						if (wl != null) {
							wl.release();
							wl = null;
						}
					} catch (Exception e) {
						bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onResume0", e.toString());
						if (contador >= 6)
							Toast.makeText(this, "onResume1" + e.toString(), Toast.LENGTH_SHORT).show();
						error = e.toString();
					}
					// Location listeners are re-armed only when the service already has a client.
					if (mi_servicio != null) if (mi_servicio.apiClient != null) mi_servicio.Activar_vlistener();
				}
			}
			if (mi_servicio != null) Inicializar_Mapa(true);

			if (NomFicheroAnt.compareTo("") == 0 && FICHEROEXTERNO.compareTo("") != 0)
				cargarficheroexterno(FICHEROEXTERNO);

			// sinservicio with no service means the activity cannot work, so it shows a memory
			// toast and exits.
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

	/**
	 * Stops location when nothing needs it, and while recording takes a partial wake lock so the
	 * CPU keeps running with the screen off.
	 */
	@Override
	protected void onPause(){
	try {
		super.onPause(); 
		estadoevento = "onPause";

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
		// Lets other code reach this activity while it is stopped.
		Utilidades.ConteDespertar = this;
	}

	/**
	 * Encodes the wall-clock time as HHMMSS, so 14:05:09 gives 140509.
	 */
	public int getCurrentTime() {
		Calendar ahora = Calendar.getInstance();

		return ahora.get(Calendar.HOUR_OF_DAY) * 10000 + ahora.get(Calendar.MINUTE) * 100 + ahora.get(Calendar.SECOND);
	}

	/**
	 * Handles a new location: sets the signal icon, turns speed into km/h, moves and rotates the
	 * camera when the position changed, moves the graph marker and extends the recorded line while
	 * recording. Debug letters collected in info show in textView1 when contador is 6 or more.
	 */
	public void _Changed(Location location) {
		String info="";
		Boolean reemplazar=false;
		Double _Mts=-1.0;
		try{
			if (location != null) {
				if (mi_servicio.primeravez) {
					imvconec.setBackgroundResource(R.drawable.senal0);
					// On the service's first fix, a recording with no loaded route calls
					// addProximityAlert(true).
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
				// Speed in m/s times 3.6 gives km/h, so 5 m/s becomes 18.0.
				_Mts = location.getSpeed() * 3.6;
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

					// The first fix and repeated positions do not move the camera or extend the
					// line.
					if (!reemplazar && mi_servicio.primeravez == false && (latLng.latitude != latitude || latLng.longitude != longitude)) {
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
									// bearingTo returns -180 to 180; negatives are turned into 0
									// to 360, so -90 becomes 270.
									if (bearing < 0) bearing = 360 + bearing;
									else if (bearing > 360) bearing = 360;
								}

								CameraPosition anterior_cp = mi_servicio.googleMap.getCameraPosition();
								// Keeps the user's zoom and tilt and changes only the center and
								// bearing.
								CameraPosition updated_cp = new CameraPosition(latLng, anterior_cp.zoom, anterior_cp.tilt, bearing);
								mi_servicio.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(updated_cp));
							}

							mi_servicio.markerSelec = mi_servicio.ultimomarcador;
							mi_servicio.markerPosi = 0;
							estado_boton_posicionamiento = 1;

							if (primeravez) {
								primeravez = false;
							}

							latitude_g = latitude;
							longitude_g = longitude;

							// The graph marker follows the position only while the graph is shown.
							if (VerCargarGraficaInicio) posicionarGrafica(latitude, longitude);

							// Only state 1 draws, so fixes during a pause do not extend the line.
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

	/**
	 * Turns the torch off before handing the camera to the capture app.
	 */
	private void CapturarFoto(){
		apagarLinterna();
		dispatchTakePictureIntent();
    }

	/**
	 * Starts a camera app only when one can handle the intent and the temporary file was created;
	 * the photo is written to that file through its FileProvider Uri and returns as
	 * REQUEST_CAPTURE_IMAGE.
	 */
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
				Uri photoURI = FileProvider.getUriForFile(this,
						"jrb.mrs.irr.fileprovider",
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
			}
		}
	}

	/**
	 * Creates a uniquely named temporary JPEG in the app's pictures folder and remembers its path
	 * for the camera result.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Save a file: path for use with ACTION_VIEW intents
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Starts a video capture named video_<timestamp>.mp4 in rutafoto when external storage is
	 * mounted. The output path is passed only below API 24; on later versions the capture app
	 * chooses where to save.
	 */
	protected void CapturarVideo(){
		apagarLinterna();
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String fich="video_" + util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss")+".mp4";
			File file = new File(rutafoto, fich);

			Uri outuri;
			// En «Nougat» (versión 7) file:// debe compartirse mediante «FileProvider» si no está relajada la seguridad VM.
			if (Build.VERSION.SDK_INT < 24) outuri = Uri.fromFile(file);
			else outuri = Uri.parse(file.getPath());

			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (Build.VERSION.SDK_INT < 24) intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
			startActivity(intent);
		}
		else Toast.makeText(this, "SD un error" , Toast.LENGTH_SHORT).show();

	}

	/**
	 * Resets the recorded line and clears the map, then draws the loaded route again or, with
	 * none, the municipality layer and circle.
	 */
	private void limpiarrutagrabada() {
		try {
			if ((VerRuta) && (mi_servicio.poly_ruta_grabada != null)) {
				mi_servicio.polylineOptions = new PolylineOptions();
				mi_servicio.poly_ruta_grabada.remove();
				mi_servicio.poly_ruta_grabada = mi_servicio.googleMap.addPolyline(mi_servicio.polylineOptions);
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

    /**
     * Draws the loaded track and circle, reloads the marker lists from the stored marks for the
     * profile and file, and adds them to the map; InfoRutaCargada is false while this runs.
     */
    private void repintarruta(String tipo){
        try {
            InfoRutaCargada = false;

            if (mListaRecorrido.size() > 0) {

                util.CargarRutaTMP(true, bd, false, getString(R.string.inicio),
                        getString(R.string.fin),  mi_servicio.ini, mi_servicio.fin, mi_servicio.lista,
                        mListaRecorrido, mListaRecorridoPdi,
                        mi_servicio.googleMap, false, null);

                Cargar_Circle(false );
            }
            mi_servicio.pdi.clear();
            mi_servicio.pdi_estado.clear();
            mi_servicio.pdi_sonido.clear();
            mi_servicio.pdi_texto.clear();
            mi_servicio.pdi_valorinterno.clear();
            mi_servicio.pdi_aviso.clear();
            mi_servicio.pdi_visible.clear();

            util.RecuperarPdi(tipoopcionesGps, tipo, mi_servicio.pdi,mi_servicio.pdi_estado,mi_servicio.pdi_sonido,mi_servicio.pdi_texto
                    ,mi_servicio.pdi_valorinterno,mi_servicio.pdi_aviso,mi_servicio.pdi_visible);

            util.AnadirPdi(this, false, mi_servicio.googleMap,mi_servicio.pdi,mi_servicio.pdi_estado,mi_servicio.InvertirIndicaciones,
                    mi_servicio.pdi_valorinterno,mi_servicio.pdi_texto,mi_servicio.pdi_aviso,mi_servicio.pdi_visible);

            InfoRutaCargada=true;

        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera30", ex.toString());
        }
    }

    /**
     * Reads the summary tags from infoRuta, sends them as a "|"-joined string to
     * bd.insertCargarGrafica with the track, and takes back the values it returns. With recargar
     * true it then opens the route info.
     */
    private void CargarGrafica( Boolean recargar, long contador_km){

        KM_infoRuta=util.DameValorCampo("KM",infoRuta);
        DP_infoRuta=util.DameValorCampo("DP",infoRuta);
        DN_infoRuta=util.DameValorCampo("DN",infoRuta);
        AI_infoRuta=util.DameValorCampo("AI",infoRuta);
        AF_infoRuta=util.DameValorCampo("AF",infoRuta);
        AM_infoRuta=util.DameValorCampo("AM",infoRuta);
        AX_infoRuta=util.DameValorCampo("AX",infoRuta);
        HI_infoRuta=util.DameValorCampo("HI",infoRuta);
        HF_infoRuta=util.DameValorCampo("HF",infoRuta);
        TU_infoRuta=util.DameValorCampo("TU",infoRuta);
        TP_infoRuta=util.DameValorCampo("TP",infoRuta);
        if (TP_infoRuta.compareTo("")!=0){
            // A partial time is appended to the total, so "02:00:00" and "01:45:00" give "02:00:00
            // - 01:45:00".
            TU_infoRuta=TU_infoRuta + " - "+ TP_infoRuta;
        }
        VM_infoRuta="";
        VA_infoRuta="";

        String inforuta2= KM_infoRuta + "|" +DP_infoRuta+ "|" +DN_infoRuta+ "|" +AI_infoRuta+ "|" +AF_infoRuta
                + "|" +AM_infoRuta+ "|" +AX_infoRuta+ "|" + HI_infoRuta+ "|" +HF_infoRuta+ "|" +TU_infoRuta+ "|";

        String inforuta3=bd.insertCargarGrafica("RUTACARGADA",inforuta2,mListaRecorrido,contador_km);

        // The reply must hold at least eleven "|"-terminated fields in this order: km, the two
        // gains, start, end, minimum and maximum altitude, start and end time, duration and top
        // speed.
        KM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        DP_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        DN_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AI_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AF_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        AX_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        HI_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        HF_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        TU_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));
        inforuta3= inforuta3.substring(inforuta3.indexOf("|")+1,inforuta3.length());
        VM_infoRuta=inforuta3.substring(0,inforuta3.indexOf("|"));


        // Recording which file was built lets VerInfoRutas and preparar skip rebuilding.
        NomFichero_ant=NomFichero;
        try {
            // During the folder import the dialog stays open for the next file.
            if (esperar0_cancel && Build.VERSION.SDK_INT  > 10){
                esperar0.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (recargar) {
            VerInformacionRutas();
        }
    }

    /**
     * Toggles the torch: through CameraManager on API 23 and up when the device reports a flash,
     * through the Linterna helper below that, switching it off when the helper finds no flash.
     */
    private void Linterna(){

        if (Build.VERSION.SDK_INT >= 23) {
            if (Siquetieneflash()) {
                try {
                    encender = (!encender) ;
                    toggleFlashLight(encender);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (linterna == null) {
                linterna = new Linterna(this);
                encender=false;
            }
            // Método que cambia el flash al contrario de como se encuentra
            encender = !encender;

            if (linterna.Tieneflash()) {
                linterna.activarSiNo(encender);
            }else{
                apagarLinterna();
            }
        }
    }

    private boolean Siquetieneflash() {
        try {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }catch(Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera31", ex.toString());
            return false;
        }
    }

    /**
     * Uses the first camera id the device lists.
     */
    private void toggleFlashLight(boolean encender) throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, encender);
            }catch(Exception ex) {
                bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera33", ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns the torch off: torch mode off on API 23 and up, or releasing the Linterna helper below
     * that.
     */
    private void apagarLinterna(){
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    toggleFlashLight(false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (linterna != null) {
                    try {
                        linterna.finalize();
                        linterna = null;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }catch(Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera35", ex.toString());
        }
    }

    /**
     * Restores state after a restart. With stored points of an unfinished recording it reloads any
     * open file, recovers the file name and state, resumes recording, replays the points into
     * distance, altitude and the drawn line, and resets the chronometers to the first point's
     * time. Without them it only reloads a previously open file. Both cases end with verificargps.
     */
    public void verificarrutaanterior(){


        NomFichero = prefs.getString("NomFicheroAnt",NomFichero);

        try {
            Cursor cursor = bd.Select(bd.GetSql(0));

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                ExisteRutaaMedias=true;

                prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

                tipoopcionesGps= prefs.getInt("tipoopcionesGps",tipoopcionesGps);

                if (!NomFichero.equals("")) {
                    Cargarfichero(NomFichero);
                }

                if (mi_servicio != null){
                    // A missing stored name is replaced by a new timestamped one, so the replayed
                    // points still have a file.
                    NombreficheroGrabarRuta=GetNombreficheroGrabarRuta();
                    if (NombreficheroGrabarRuta.compareTo("")==0){
                        NombreficheroGrabarRuta = util.DameDirectorioPrincipal(this) + "/GPX/" + tipoopcionesGps + "/Ruta_" + util.DameFechaHoraActual("yyyy_MM_dd_HH_mm_ss") + ".gpx";
                    }
                    mi_servicio.NombreficheroGrabarRuta=NombreficheroGrabarRuta;
                    EstadoGrabarRuta = GetEstadoGrabarRuta();
                    mi_servicio.EstadoGrabarRuta=EstadoGrabarRuta;
                }

                if (mi_servicio != null && mi_servicio.apiClient == null) {
                    mi_servicio.activarlocation();
                }


                // false resumes with the recovered name instead of starting a new file.
                grabarruta(false);


                cursor.moveToFirst();

                Double lat=-1.0;
                Double lon=-1.0;
                String fechacorta="";

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // Columns: 2 latitude, 3 longitude, 4 altitude, 5 time text from the first row
                    // only.
                    Double lat2=cursor.getDouble(2);
                    Double lon2=cursor.getDouble(3);

                    if (fechacorta.compareTo("")==0){
                        fechacorta= cursor.getString(5);
                    }

                    Double alt2=cursor.getDouble(4);

                    // The previous point starts at -1,-1, so the first row adds no distance.
                    if (lat !=-1 || lon!=-1) {
                        mi_servicio.CalculoMetros( lat2,  lon2,  lat, lon);
                    }

                    // Altitudant of -1 means no altitude has been seen yet. The first one seeds
                    // both the plain and the accumulated references, and counts for the start,
                    // lowest and highest altitude.
                    if (mi_servicio.Altitudant == -1.0){
                        mi_servicio.calculaAltitudes(alt2, -1.0, -1.0);
                        mi_servicio.Altitudant =alt2;
                        mi_servicio.AltitudantAcum =alt2;
                    }else {
                        mi_servicio.calculaAltitudes(alt2, mi_servicio.Altitudant, mi_servicio.AltitudantAcum);
                    }

                    pintar_ruta_grabacion(lat2, lon2);



                    cursor.moveToNext();

                    lat=lat2;
                    lon=lon2;

                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

                SimpleDateFormat sdfhora = new SimpleDateFormat("HH:mm:ss");
                try {
                    // The time is padded with zeros and cut to 15 characters, so a short
                    // "yyyyMMdd_HH" value reads as minute and second 0.
                    Date mDate= sdf.parse((fechacorta + "000000").substring(0,15));

                    mi_servicio.cronometro.SetFechaInicio(sdfhora.format(mDate));

                    mi_servicio.cronometro.ReasignaCrono(mDate);
                    if (mi_servicio.cronobici == null) {
                        mi_servicio.cronobici=new Crono2(MainActivity2.this);
                    }
                    if (mi_servicio.cronoparcial == null) {
                        mi_servicio.cronoparcial=new Crono2(MainActivity2.this);
                    }
                    // The partial and bike chronometers are started, moved back to the first
                    // point's time and paused, so they hold that start time until the user
                    // resumes.
                    mi_servicio.cronoparcial.IniciarCrono();
                    mi_servicio.cronoparcial.SetFechaInicio(sdfhora.format(mDate));
                    mi_servicio.cronoparcial.ReasignaCrono(mDate);
                    mi_servicio.cronoparcial.PausarCrono();

                    mi_servicio.cronobici.IniciarCrono();
                    mi_servicio.cronobici.SetFechaInicio(sdfhora.format(mDate));
                    mi_servicio.cronobici.ReasignaCrono(mDate);
                        mi_servicio.cronobici.PausarCrono();
                }catch (Exception ex) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior3", ex.toString());
                    ex.printStackTrace();
                }

                mi_servicio.CargarPdi();
            } else {
                ExisteRutaaMedias=false;

                if (!NomFichero.equals("")) {

                    mi_servicio.InvertirIndicaciones = prefs.getBoolean("InvertirIndicaciones", false);

                    tipoopcionesGps = prefs.getInt("tipoopcionesGps", tipoopcionesGps);

                    ExisteFicheroCargado=true;

                    Cargarfichero(NomFichero);
                    if (mi_servicio != null && mi_servicio.apiClient == null) {
                        mi_servicio.activarlocation();
                    }
                }
            }
        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior", ex.toString());
        }


        try {
            verificargps(true,ExisteRutaaMedias,ExisteFicheroCargado);
        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior2", ex.toString());
        }

    }

    /**
     * TipoDesnivel true gives the service's plain gain, false its accumulated one.
     */
    public String desnivelpositivo(){
        if (TipoDesnivel) {
            return mi_servicio.DameDesnivelp();
        }else{
            return mi_servicio.DameDesnivelpAcum();
        }
    }

    public String desnivelnegativo(){
        if (TipoDesnivel) {
            return mi_servicio.DameDesniveln();
        }else{
            return mi_servicio.DameDesnivelnAcum();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled by the user, closing any earlier one first.
     */
    private void esperar(String texto) {

        try {
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            if (esperar0 != null){
                esperar0.cancel();
            }
            esperar0 = ProgressDialog.show(this, getString(R.string.esperardatos), texto, true, false, cancelListener);

        }catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "esperar", ex.toString());
            ex.printStackTrace();
            esperar0.cancel();
        }
    }

    /**
     * Returns true when the top task belongs to another package; getRunningTasks(1) reads only the
     * top task.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Android O and up the service is sent a start intent with action "1" instead of being
     * stopped with stopService.
     */
    private void CerrarServicio(){
        try {
            Intent intentbd = new Intent(MainActivity2.this, ServicioLocalizacion.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentbd.setAction("1");
                startService(intentbd);
            } else {
                stopService(intentbd);
            }
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera39", ex.toString());
        }
    }

    /**
     * The four methods below keep the recording state and file name in "Valoresbtt" so a restart
     * can find them.
     */
    private void SetEstadoGrabarRuta(){

        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("EstadoGrabarRuta", EstadoGrabarRuta);

        editor.commit();

    }

    private void SetNombreficheroGrabarRuta(){

        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("NombreficheroGrabarRuta", NombreficheroGrabarRuta);

        editor.commit();

    }

    private Integer GetEstadoGrabarRuta(){
        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        // With no stored value the current field value is returned.
        return prefs.getInt("EstadoGrabarRuta", EstadoGrabarRuta);
    }

    private String GetNombreficheroGrabarRuta(){
        prefs =getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);

        return prefs.getString("NombreficheroGrabarRuta", NombreficheroGrabarRuta);
    }

    /**
     * Builds the elevation profile from the rows of GetSql(7): column 4 altitude and column 6
     * distance, each rounded to two decimals, plus a headroom point. The chart data is rebuilt
     * first when the file changed.
     */
    private void preparar() {
        MinimoGraf=-1.0;
        if (NomFichero.compareTo(NomFichero_ant) != 0){
            try {
                if (Build.VERSION.SDK_INT  > 10){
                    esperar(getString(R.string.esperardatos1));
                }
                CargarGrafica(false, 0);
            }catch (Exception ex) {
                ex.printStackTrace();
                if (Build.VERSION.SDK_INT  > 10){
                    esperar0.cancel();
                }
            }
        }
        try {

            Double altura;
            Double altura_maxima = 0.;

            mySimpleXYPlot.clear();
            this.altitud_rc=new ArrayList<Double>();
            this.metros_rc=new ArrayList<Double>();

            this.altitud_ra=new ArrayList<Double>();
            this.metros_ra=new ArrayList<Double>();

            this.altitud_x=new ArrayList<Double>();


            if (mListaRecorrido.size() > 0) {

                try {
                    bd.abrir();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Cursor cursor = bd.Select(bd.GetSql(7));

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        altura = cursor.getDouble(4);
                        Double metros_len = cursor.getDouble(6);
                        // MinimoGraf takes the first row's altitude and then any lower one.
                        if (MinimoGraf == -1){
                            MinimoGraf =altura;
                        }else{
                            if (altura < MinimoGraf){
                                MinimoGraf =altura;
                            }
                        }
                        if (altura > altura_maxima) {
                            altura_maxima=altura;
                        }
                        // Redondeo a dos decimales
                        altura = (double) (int) ((altura * 100) + .5);

                        // Adding 0.5 to the value times 100 and truncating rounds to two decimals:
                        // 123.456 gives 12346 and then 123.46.
                        this.altitud_rc.add(altura / 100);
                        metros_len = (double) (int) ((metros_len * 100) + .5);
                        this.metros_rc.add(metros_len / 100);
                        cursor.moveToNext();

                    }
                    SimpleXYSeries series1 = new SimpleXYSeries(
                            this.metros_rc, this.altitud_rc, "");

                    // aplicar formatoy añadir serie a la grafica:
                    LineAndPointFormatter laf =  new LineAndPointFormatter(Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), null,null);
                    mySimpleXYPlot.addSeries(series1,  laf);
                }



                if (altura_maxima > 0){
                    // Headroom point: with a range from 400 to 800 the extra is 50 and the point
                    // sits at 850.
                    Double ancho= altura_maxima-MinimoGraf ;
                    ancho = ancho / 8;
                    altura = altura_maxima + ancho;
                    altitud_x.add(altura);
                    SimpleXYSeries seriex = new SimpleXYSeries(altitud_x, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"");
                    LineAndPointFormatter lafx =  new LineAndPointFormatter(Color.rgb(0, 0, 0), Color.rgb(0, 0, 0), Color.rgb(0, 0, 0),null);
                    mySimpleXYPlot.addSeries(seriex,  lafx);

                }
            } else {
                return;
            }
            mySimpleXYPlot.refreshDrawableState();
            mySimpleXYPlot.setLegendWidget(null);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private void posicionarGrafica(double lati, double longi) {


		boolean indicaciones = false; 

		try {

			// String.valueOf(0.0002f) is "2.0E-4", six characters, so four decimals are used and
			// the pattern is "#.0000".
			Integer ndecimal=String.valueOf((float) 0.0002).length() - 2;

			String decimal="";
			for (int i=0; i< ndecimal;i++) {
				decimal+="0";
			}

			DecimalFormat formateador = new DecimalFormat("#."+decimal);
			DecimalFormat formatearSoloDecimales = new DecimalFormat("#."+decimal);

			String ilatitud=formateador.format(lati);
			String ilongitud=formateador.format(longi);

			// DecimalFormat uses the default locale, which may print a comma, so commas are turned
			// into dots for parsing and SQL.
			ilatitud=Utilidades.reemplazar(ilatitud, ",", ".");
			ilongitud=Utilidades.reemplazar(ilongitud, ",", ".");

			// recuadro alrededor de la posicion para buscar el punto de la ruta cargada
			Double latitud_m= Double.valueOf(ilatitud);
			// Each bound is the rounded coordinate shifted by 0.0002 and cut back to the rounded
			// text's length; 41.123456 is first formatted to 41.1235.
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

			// The bounds end in an appended digit 1, turning the box into a text range for the
			// query on the loaded route's points.
			wh+="((latitud >= "+Utilidades.reemplazar(formatearSoloDecimales.format(latitud_m), ",", ".")+"1)";
			wh+=" and (latitud <= "+Utilidades.reemplazar(formatearSoloDecimales.format(latitud_mas), ",", ".")+"1)";
			wh+=" and (longitud >= "+Utilidades.reemplazar(formatearSoloDecimales.format(longitud_m), ",", ".")+"1)";
			wh+=" and (longitud <= "+Utilidades.reemplazar(formatearSoloDecimales.format(longitud_mas), ",", ".")+"1))";


			String consulta = bd.GetSql(12)+ wh;

			Cursor c;

			// With the route inverted the points are scanned newest first, so the first match lies
			// in the travel direction.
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
				// Two points from MinimoGraf up to the point's altitude, 0.01 apart in distance,
				// draw the position as a near-vertical line.
				altitud_ra.add(MinimoGraf);
				metros_ra.add(Double.valueOf(c.getDouble(2)));

				altitud_ra.add(Double.valueOf(c.getDouble(1)));
				metros_ra.add(Double.valueOf(c.getDouble(2)+0.01));
			}else {
				indicaciones=false;
			}

		} catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "dentrodelaruta",e.toString());
			indicaciones=false;
		}

		if (indicaciones) {
			cargargrafico();

			// The height alternates one pixel up and down on each call.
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

	/**
	 * Redraws the cached profile, the position marker and the headroom point without reading the
	 * database.
	 */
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
	 * 0 hides the graph and gives the map area the whole IniparentHeight; 1 shows it at tamano_ini
	 * and gives the rest to the area, so 800 and 200 leave 600.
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

	/**
	 * Toggles the graph for a loaded route. The first time sizes are set to a quarter and a half
	 * of the area, 200 and 400 for 800; the profile is built once and reused while the file stays
	 * the same.
	 */
	private void vergrafica() {


		if (mi_servicio.RutaCargada) {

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

	/**
	 * Collects GPX file paths from GPX/1 to GPX/19, skipping names with "indice.txt" and stored
	 * without extension, then starts the background import. A name counts when ".GPX" appears
	 * after its first character, in any case.
	 */
	public void Verificar_Inf() {

		String directorio_raiz="";
		String directorio="";
		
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
			
			// Keeps the progress dialog open across the chain of imports.
			esperar0_cancel=false;
			cont_listafit_inf=1;
			Totalcont_listafit_inf=listafit_inf.size();
			
			if (Build.VERSION.SDK_INT > 10) {
				esperar(getString(R.string.configruta)+"\n"+String.valueOf(cont_listafit_inf)+" ... "+Totalcont_listafit_inf);
			}


			new Connection_CargarFicheroInf().execute();
		}
		
	}

	/**
	 * Closes the loaded route, keeps the recorded line when recording, empties the chart table and
	 * hides the graph, then draws the municipality layer and circle.
	 */
	public void LimpiarRuta() {
		try {
			Cerrar();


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
			VerCargarGraficaInicio=false;
			CargarGraficaInicio=true;

		} catch (final Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera40", e.toString());
		}

		if (mi_servicio!=null) {
			Utilidades.Cargar_Municipio(mi_servicio.googleMap, bd);
			Cargar_Circle(false);

		}
	}

	/**
	 * Passes the totals to util as whole numbers, so 123.9 becomes 123, lets
	 * util.desnivelFicheroCargado update them from the loaded track, and reads them back.
	 */
	private void util_desnivelFicheroCargado() {


		util.vpValorGeneral_totalAltdn=(int) ValorGeneral_totalAltdn;
		util.vpValorGeneral_totalAltdp=(int) ValorGeneral_totalAltdp;

		util.desnivelFicheroCargado(mListaRecorrido,TipoDesnivel);

		ValorGeneral_totalAltdn= util.vpValorGeneral_totalAltdn;
		ValorGeneral_totalAltdp= util.vpValorGeneral_totalAltdp;
	}

	public void reproducir2(String rutafrase) {
		MediaPlayer mpfp = null;
		try {
			// Any failure is ignored and nothing is played. The player is released when the
			// phrase ends (onCompletion) or when it fails.
			mpfp = new MediaPlayer();
			mpfp.setOnCompletionListener(this);
			mpfp.setDataSource(rutafrase);
			mpfp.prepare();
			mpfp.start();
		}
		catch (Exception e) {
			if (mpfp!=null) mpfp.release();
		}
	}

	/**
	 * Copies a GPX into GPX/<profile>/ unless it is already there and, if the database has no row
	 * for that name and profile, adds one with zero values and stores its chart rows under the new
	 * id.
	 */
	private void importarfichero(File fichero) {

		if (fichero.getName().toUpperCase().indexOf(".GPX")>0) {

			String nombre=util.damesolonombre(fichero.getAbsoluteFile().toString());
			String rutadestino=Utilidades.DameDirectorioPrincipal(this)+"/GPX/"+tipoopcionesGps+"/"+nombre;

			if (!fichero.getAbsoluteFile().equals(new File(rutadestino))) {
				util.copyFile(fichero.getAbsoluteFile().toString(), rutadestino);
			}

			try {
				Cursor c = bd.Select(bd.GetSql(14)+" TIPO = "+tipoopcionesGps+" and NOMBRE = '"+nombre.replace("'", "''")+"'");
				c.moveToFirst();

				if (c.isAfterLast()) {
					Double distancia=0.0;
					Double velmedia=0.0;
					Double velmaxima=0.0;
					Integer valoracion=1;

					// The zero values are filled in later by Connection_CargarFichero when the
					// file is opened.
					long idRealizada = bd.crearEntrada_REALIZADAS(tipoopcionesGps.intValue(), rutadestino, nombre, distancia,
							velmedia, velmaxima, "00:00:00", valoracion, "", "", "", "", "");

					try {
						ArrayList<Coordenada> listaRecorrido = new ArrayList<>();
						ArrayList<Coordenada> listaAux1 = new ArrayList<>();
						ArrayList<Coordenada> listaAux2 = new ArrayList<>();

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

	/**
	 * Removes the app notification (666999) and, on API 26 and up, the service's notification 1
	 * too.
	 */
	private void BorrarNotificacionApp() {
		try {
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

	/**
	 * Posts an ongoing notification below API 26 that opens NotificationView.
	 */
	private void CrearNotificacionApp() {
		try {
			Intent notificationIntent = new Intent(getApplicationContext(), NotificationView.class);
			notificationIntent.putExtra("content", "");
			notificationIntent.putExtra("tipo", "APP");
			// The time in the data makes each intent distinct, since PendingIntent matching
			// compares data.
			notificationIntent.setData(Uri.parse("tel:/" + (int) System.currentTimeMillis()));

			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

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

	/**
	 * Loads a file passed from outside like a choice from the list: closes the current route, sets
	 * the file, loads it through the GPS check, and imports it when the database has no row for
	 * it.
	 */
	private void cargarficheroexterno(String fichero) {

		NomFichero=fichero;

		if (NomFichero.compareTo("")!=0) {
			Cerrar();
		}

		// Cleared so resume does not load it again.
		FICHEROEXTERNO="";
		NomFichero=fichero;

		if (NomFichero.compareTo("")!=0) {
			mi_servicio.RutaCargada=true;
		}

		vtipoverificargps=1;
		verificargps2();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tipoopcionesGps", tipoopcionesGps);
		editor.commit();

		File ficheroCargado = new File(NomFichero);

		rutafoto=Utilidades.DameDirectorioPrincipal(this)+"/FOTOS/"+util.quitarext(ficheroCargado.getName());
		util.prepareDirectory(rutafoto);

		try {
			String nombre=util.damesolonombre(NomFichero);
			Cursor c = bd.Select(bd.GetSql(14)+" TIPO = "+tipoopcionesGps+" and NOMBRE = '"+nombre.replace("'", "''")+"'");
			c.moveToFirst();

			if (c.isAfterLast()) {
				importarfichero(ficheroCargado);
			}
		}
		catch (Exception e) {
			Toast.makeText(this, "*1*- "+e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	 /**
	  * Es la mediacion de la aplicacion con respecto a los valores de la velocidad de autopausa
	  * 
	  */
	 public Float dameautopause() {
		 // Read once per profile, with 1.0 when unset; datostecnicos resets the cache.
		 if (valorAutopause==-1) {
			 valorAutopause=prefs.getFloat("Autopausa2"+tipoopcionesGps, (float) 1.0);
		 }
		 
		 return valorAutopause;
	 }

	 /**
	  * Cached like dameautopause: read once per profile from "Paradatecnica<n>", with 1.0 when
	  * unset.
	  */
	 public Float dameParadatecnica() {
		 if (valorParadatecnica==-1) {
			 valorParadatecnica=prefs.getFloat("Paradatecnica"+tipoopcionesGps, (float) 1.0);
		 }
		 
		 return valorParadatecnica;
	 }

	public void captureScreen(final Intent compartir) {

		// The map is taken from the snapshot and the window content is drawn over it at the
		// origin. The canvas takes the size of the parent of R.id.suelo. Once the image is written,
		// compartir is sent through the chooser.
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				try {
			 View v1 = getWindow().getDecorView().findViewById(android.R.id.content);

			 // Turns on the content view's drawing cache so getDrawingCache returns its current
			 // image.
			 v1.setDrawingCacheEnabled(true);
			 Bitmap realbmap = getWindow().getDecorView().findViewById(android.R.id.content).getDrawingCache();

			 LinearLayout contrfoto = (LinearLayout)findViewById(R.id.suelo);

			 Bitmap realbmap_grafica = Bitmap.createBitmap(  ((View) contrfoto.getParent()).getWidth(), ((View) contrfoto.getParent()).getHeight(), realbmap.getConfig());
			 Canvas comboImage = new Canvas(realbmap_grafica);

			 comboImage.drawBitmap(bitmap, new Matrix(), null);
			 comboImage.drawBitmap(realbmap, 0f, 0f, null);

					String fi = Utilidades.DameDirectorioPrincipal(MainActivity2.this) + "/FOTOS/";

					File fileimage = new File(fi, "bttroute_captura.jpg");

			 OutputStream fout = null;
			 try {
				 fout = new FileOutputStream(fileimage);
				 // Saved as JPEG at quality 80 before the chooser opens, so the share finds the
				 // file written.
				 realbmap_grafica.compress(Bitmap.CompressFormat.JPEG, 80, fout);

				 fout.flush();
				 fout.close();
				 startActivity(Intent.createChooser(compartir, getString(R.string.compartir)));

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

		// The snapshot comes back asynchronously; the share happens only inside the callback.
		mi_servicio.googleMap.snapshot(callback);


	 
	}

	/**
	 * Automatic start after the delay: disables the record button and, when no route is loaded,
	 * checks GPS and starts a new recording.
	 */
	public void inicioautomatico() {
		
			imbgrabar.setEnabled(false);

			if (!mi_servicio.RutaCargada) {
				vtipoverificargps=2;
				verificargps2(); 
			}
			
	}

	/**
	 * Asks whether to drop the recording. Continue discards it through GuardarFicheroPuntos(1,
	 * ""); the other button keeps recording and re-enables stop.
	 */
	protected void verificar() {
		 
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity2.this);
		ad.setMessage(getString(R.string.cancelarruta))   
		   .setCancelable(false)
		   .setTitle(getString(R.string.tituloincidencia))
	        .setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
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

	/**
	 * Ends a recording: opciones 0 saves it under rutanombre or the current file name, any other
	 * value empties the tables and deletes the file. The service and activity are then reset to
	 * idle and the map is redrawn; after a save with sharing on and internet, Listaftp opens.
	 */
	private void GuardarFicheroPuntos(Integer opciones, String rutanombre) {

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


		// A discard passes an empty name, so only saves are uploaded.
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

        // Recording has ended, so the partial wake lock is released.
        if (wl!=null){
				wl.release();
			wl=null;
        }



	}

    private void  Cargarlistaparadas() {


        // vacía la tabla PARADAS_V
        bd.vaciartabla("PARADAS_V");


        // Example: "A|B|C|D|x|y" stores "A", "B", "C", "D" and, as the rest, "x|y"; a line with
        // fewer than four "|" is logged and skipped.
        if (listaparadas.size()>=1) {



            for (int n=0; n < listaparadas.size(); n++) {
                try {
                    // cuatro campos separados por "|" y el resto de la línea
                    String listaparcial = listaparadas.get(n).toString();
                    String zona = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String haba = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String sentido = listaparcial.substring(0, listaparcial.indexOf("|"));
                    listaparcial = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());
                    String la = listaparcial.substring(0, listaparcial.indexOf("|"));
                    String resto = listaparcial.substring(listaparcial.indexOf("|") + 1, listaparcial.length());

                    bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_V", zona, haba, sentido, la, resto);


                } catch (Exception al) {

                    al.printStackTrace();
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Cargarlistaparadas", al.toString());
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {



        try {


            // The map is stored in the service, which the rest of the screen reads it from.
            mi_servicio.googleMap=googleMap;
            mi_servicio.googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
            mi_servicio.googleMap.getUiSettings().setZoomControlsEnabled(true);
            mi_servicio.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            mi_servicio.googleMap.getUiSettings().setCompassEnabled(true);


            // The my-location layer needs fine location, so on API 23 and up it is enabled only
            // once granted.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
                {
                    buildGoogleApiClient();
                    mi_servicio.googleMap.setMyLocationEnabled(true);

                }
            }
            else {
                buildGoogleApiClient();
                mi_servicio.googleMap.setMyLocationEnabled(true);
            }
            // With the map here it is set up. Location is stopped only when nothing needs it: no
            // half-finished route, no loaded file, no municipality view and no circle point.
            Inicializar_Mapa(false);
            // Location is stopped after two seconds when no unfinished route, loaded file,
            // municipality view or circle needs it.
            if ((!ExisteRutaaMedias)&&(!ExisteFicheroCargado)&&(!Utilidades.Vermunicipio)&&(mi_servicio.point_circle==null))
                pararconexion();
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera42", ex.toString());
        }

    }

    /**
     * Returns whether fine location is granted; when not, it asks under code 101, whose denial
     * finishes the activity.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PETICION_PERMISO_LOCALIZACION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PETICION_PERMISO_LOCALIZACION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same as checkLocationPermission for background location, asked under code 120.
     */
    public boolean checkLocationPermissionQ() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        PETICION_PERMISO_LOCALIZACION_BACKGROUND);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        PETICION_PERMISO_LOCALIZACION_BACKGROUND);
            }
            return false;
        } else {
            return true;
        }
    }

///////////////////////////////////////////////////////////////
    private boolean  pedirPermisosAlmacenamiento(){

        // Asks for write and read storage only when missing and no rationale is due. The result is
        // true on every path; the requests do not hold the caller back.
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PETICION_PERMISO_WRITE_EXTERNAL_STORAGE); //ESCRIBIR
            }


            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PETICION_PERMISO_READ_EXTERNAL_STORAGE); //LEER
            }


        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera44", ex.toString());
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PETICION_PERMISO_LOCALIZACION: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }

                return;
            }

            case PETICION_PERMISO_CALL_PHONE:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EnviarSms();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

            case PETICION_PERMISO_CAMERA:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CapturarFoto();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

            case PETICION_PERMISO_CAMERA2:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CapturarVideo();
                } else {
                    Toast.makeText(this, "not accepted permission", Toast.LENGTH_LONG).show();
                }

            } break;

        }
    }

///////////////////////////////////////////////////////////////
    private Boolean  Accesolectura(){

        // Returns true only when both storage permissions are granted; otherwise it asks for both
        // under code 107 and returns false, so the tap has to be repeated after granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PETICION_PERMISO_READ_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PETICION_PERMISO_READ_EXTERNAL_STORAGE);
            }
        }

        return false;
    }

    /**
     * Creates a low-importance channel with lights and vibration and posts notification 1 on it;
     * NotificationChannel needs API 26.
     */
    private void noti()  {
        // primero recibimos el manejador de notificaciones
        try
        {
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationChannel canalsusuarios = new NotificationChannel("some_channel_id",  "Some Channel", NotificationManager.IMPORTANCE_LOW);
            // parametros de configuracion del canal, puedes ver mas opciones en la api
            canalsusuarios.enableLights(true);
            canalsusuarios.setLightColor(Color.RED);
            canalsusuarios.enableVibration(true);
            canalsusuarios.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(canalsusuarios);
            // Ahora creamos con el constructor super sencillo y usando el ya existente canal
            Notification noti = new Notification.Builder(this)
                    .setContentTitle("Some Message")
                    .setContentText("You've received new messages!")
                    .setSmallIcon(R.drawable.dere2)
                    .setChannelId("some_channel_id")
                    .build();
            manager.notify(1, noti);
        } catch (Exception ex) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Egenera49", ex.toString());
        }

    }

    // redibuja el círculo del servicio si existe o si se fuerza
    private void Cargar_Circle(boolean forzar) {

        // Nothing happens unless a circle exists or forzar is set. A radius of 0 only removes the
        // old circle.
        if (mi_servicio.circle != null || forzar) {

            if (mi_servicio.circle != null) {
                mi_servicio.circle.remove();
            }

            if (mi_servicio.radius_circle > 0) {
                mi_servicio.circle = mi_servicio.googleMap.addCircle(new CircleOptions()
                        .center(mi_servicio.point_circle)
                        .radius(mi_servicio.radius_circle)
                        .strokeWidth(2)
                        .strokeColor(Color.RED)
                        .fillColor(Color.parseColor("#2271cce7")));

                try {
                    // With a circle drawn, location is kept running.
                    verificargps(true, false, false);
                } catch (Exception ex) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "verificarrutaanterior2", ex.toString());
                }
            }
        }
    }

    // abre la pantalla del círculo con el centro y la distancia actuales
    private void llamarcirculo() {

        // The center comes from the last idle long press, else the existing center, else the map's
        // current location; without one the call throws before the screen opens.
        if (point_circle_map != null) {
            mi_servicio.point_circle = point_circle_map;
        } else if (mi_servicio.point_circle == null) {
            mi_servicio.point_circle = new LatLng(mi_servicio.googleMap.getMyLocation().getLatitude(),
                    mi_servicio.googleMap.getMyLocation().getLongitude());
        }

        Intent intent = new Intent(this, Circulo.class);
        Bundle parametros = new Bundle();

        // With no radius yet the circle screen starts at 1000.
        if (mi_servicio.radius_circle == 0) {
            parametros.putInt("distancia", 1000);
        } else {
            parametros.putInt("distancia", mi_servicio.radius_circle);
        }

        intent.putExtras(parametros);
        startActivityForResult(intent, 155);
        point_circle_map = null;
    }

    private void buildGoogleApiClient() {
    }

    /**
     * Releases each player once its sound has finished.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
    }

    /**
     * Imports the head of listafit_inf and then starts a new task for the next one until the queue
     * is empty. Files already in the database only get their detail rows added when those are
     * missing; new files get a full row, chart data and totals.
     */
    private class Connection_CargarFicheroInf extends
            AsyncTask<String, Float, Integer> {

        /**
         * State shared by the background and UI halves: the row id, what to do with the file, and
         * its path without extension and relative to the GPX folder.
         */
        long idrealizada = 0;
        Boolean creardetalle = false;
        Boolean saltar = false;
        Boolean cargarfit = false;
        String vnombre = "";
        String relativePath = "";

        protected Integer doInBackground(String... f_url) {

            if (!isCancelled()) {

                try {
                    vnombre = listafit_inf.get(0).toString();

                    String bus = "/GPX/";
                    if (vnombre.indexOf("/GPX/") == -1)  bus = "/gpx/";



                    // Adding 5, the length of "/GPX/", turns ".../GPX/3/ruta" into "3/ruta", read
                    // as profile 3 and name "ruta.gpx".
                    relativePath = vnombre.substring(vnombre.indexOf(bus) + 5, vnombre.length());

                    Cursor ultimodato = bd.Select(bd.GetSql(14) + " TIPO = " + Integer.valueOf(relativePath.substring(0, relativePath.indexOf("/"))) + " and NOMBRE = '" + relativePath.substring(relativePath.indexOf("/") + 1, relativePath.length()).replace("'", "''") + ".gpx'");
                    ultimodato.moveToFirst();
                    // A row already exists, so saltar skips creating it; it is re-read only when
                    // the detail query finds nothing.
                    if (!( ultimodato.isAfterLast())  ) {
                        saltar = true;

                        try {
                            idrealizada = ultimodato.getLong(0);

                            Cursor cArea1 = bd.Select(bd.GetSql(16)  + " where ID_DETREALIZADAS = " + idrealizada);
                            cArea1.moveToFirst();

                            if  ( cArea1.isAfterLast())  creardetalle = true;
                        } catch (Exception ex) {
                            creardetalle = false; }

                        // Nothing is left to do for it, so it leaves the queue here.
                        if (!creardetalle) listafit_inf.remove(0);
                    }
                    else cargarfit = true;

                    if ((cargarfit) || (creardetalle)) {
                        try {
                             util.recalcularinfo = true;

                            // Reads into the activity's own lists, which the UI half then uses.
                            infoRuta  = util.leerfichero(listaparadas, 0,
                                    MainActivity2.this, vnombre  + ".gpx",mListaRecorrido,mListaRecorridoPdi,mListaCoordenada);



                        }


                        catch (Exception ex) {
                            saltar=true;
                            creardetalle=false;
                            util.recalcularinfo = false;
                            // The head is dropped here so a file that cannot be read does not stop
                            // the chain; with creardetalle cleared it is not dropped again, nor its
                            // partial points saved, in onPostExecute.
                            listafit_inf.remove(0);
                        }

                    }
                } catch (Exception ex) {
                    saltar=true;
                    creardetalle=false;
                    listafit_inf.remove(0);
                }
            }

            return null;
        }


        /**
         * Runs on the main thread: writes rows and chart data for a new file, or detail rows for a
         * known one, closes the route, then starts the next file or ends the chain.
         */
        protected void onPostExecute(Integer unused) {


            util.recalcularinfo = false;

            String vfecha = "2013-01-01";
            try {


                if (!saltar) {


                    String ValorKm = KM_infoRuta;
                    String ValorDuracion = TU_infoRuta;
                    String ValortipoVia = TP_infoRuta;

                    String vnombregpx = vnombre + ".gpx";


                    try {

                        String vfechacrea = util.fechacrea;

                        if (vfechacrea.compareTo("") != 0)
                            vfecha = vfechacrea;
                    } catch (Exception ex) {

                    }



                    // The row is inserted with zero distance and altitude. The update further down
                    // fills them in once CargarGrafica and util_desnivelFicheroCargado have run,
                    // so those calls must stay between the insert and the update.
                    idrealizada = bd.crearEntrada_REALIZADAS(
                            Integer.valueOf(relativePath.substring(0, relativePath.indexOf("/"))),
                            vnombregpx,
                            relativePath.substring(relativePath.indexOf("/") + 1, relativePath.length()) + ".gpx",
                            0.0, 0.0, 0.0,
                            ValorDuracion, Integer.valueOf("1"), vfecha, "", "", "", ValortipoVia);

                    // The row id lets CargarGrafica store the chart rows under this route.
                    CargarGrafica(false, idrealizada);



                    util_desnivelFicheroCargado();

                    // Totals that do not parse as numbers become zero before the update.
                    String valctotaltdp = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp);
                    String valctotaltdn = util.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn);

                    String ValorVelocidad =  TU_infoRuta ;

                    ValorKm = KM_infoRuta;

                    try {
                        Double.valueOf(ValorKm);
                    } catch (Exception ex) {
                        ValorKm = "0.0";
                    }

                    try {
                        Double.valueOf(valctotaltdp);
                    } catch (Exception ex) {
                        valctotaltdp = "0";
                    }

                    try {
                        Double.valueOf(valctotaltdn);
                    } catch (Exception ex) {
                        valctotaltdn = "0";
                    }

                    bd.Update_REALIZADAS(Double.valueOf(ValorKm), Double.valueOf(valctotaltdp), Double.valueOf(valctotaltdn), ValorVelocidad, Integer.valueOf("1"), vfecha, idrealizada,"","","", ValortipoVia);



                    // The head leaves the queue only after its data is stored.
                    listafit_inf.remove(0);

                    // Closing leaves the screen free for the next file.
                    Cerrar();
                    bd.vaciartabla("RUTACARGADA");

                    NomFichero_ant = "";
                    ExisteFicheroCargado = false;
                    VerCargarGraficaInicio = false;
                    CargarGraficaInicio = true;

                } else {

                    if (creardetalle) {
                        listafit_inf.remove(0);

                        // Stores the track points as detail rows of the existing route.
                        bd.crear_detrealizadasbd(idrealizada, mListaRecorrido);


                    }

                }

                if (Build.VERSION.SDK_INT > 10) {

                    esperar0.cancel();

                }


                // Each file runs in its own task, started only after the previous one finished, so
                // the progress text counts one at a time.
                if (listafit_inf.size() > 0) {

                    cont_listafit_inf = cont_listafit_inf + 1;
                    if (Build.VERSION.SDK_INT > 10)
                        esperar(getString(R.string.configruta) + "\n" +
                                cont_listafit_inf + " ... " + Totalcont_listafit_inf + "\n" + vnombre);


                    new Connection_CargarFicheroInf().execute();


                } else {

                    cont_listafit_inf=  0;

                    // With the queue empty the import is marked done in CONFIGURARINF.
                    SharedPreferences.Editor pref_log = prefs.edit();   // Abrimos la sesión de escritura
                    pref_log.putBoolean("CONFIGURARINF",false);
                    pref_log.commit();


                    if (Build.VERSION.SDK_INT > 10) {

                        esperar0.cancel();
                        esperar0_cancel =true;
                    }

                }


            } catch (Exception ex) {
                // On failure the head is dropped and the screen reset so the next start does not
                // stop on the same file.
                esperar0_cancel =true;

                if (listafit_inf.size()>0)   listafit_inf.remove(0);

                Cerrar();
                bd.vaciartabla("RUTACARGADA");

                NomFichero_ant = "";
                ExisteFicheroCargado = false;
                VerCargarGraficaInicio = false;
                CargarGraficaInicio = true;

                if (Build.VERSION.SDK_INT > 10) {

                    esperar0.cancel();

                }
                    ex.printStackTrace();
            }
        }

    }

	/*########################################################################
	 * Clase para guardar las rutas
	 *#########################################################################
	 */
	private class Connection_guardarruta extends
			AsyncTask<String, Float, Integer> {

		@Override
		protected Integer doInBackground(String... param) {

			if (isCancelled())
				return null;

			return null;

		}

		@Override
		protected void onPostExecute(Integer bytes) {}
	}

	/*########################################################################
	  Clase: Connection_GuardarFicheroPuntos
	 *#########################################################################
	 */	
	private class Connection_GuardarFicheroPuntos extends
			AsyncTask<String, Float, Integer> {

		/**
		 * Carries the action and name from the background half to onPostExecute.
		 */
		Integer tipo = 0;
		String nombre = "";

		/**
		 * Only parses the parameters; all saving or discarding runs in onPostExecute on the main
		 * thread.
		 */
		protected Integer doInBackground(String... param) {

			tipo = Integer.valueOf(param[0]);
			nombre = param[1];

			return null;
		}

		/**
		 * Same end-of-recording steps as GuardarFicheroPuntos, but the discard also empties
		 * PARADAS_I and the map is redrawn only with a service.
		 */
		protected void onPostExecute(Integer bytes) {

			if (tipo == 0) {
				if (nombre.equals("")) {
					nombre = NombreficheroGrabarRuta;
				}
				guardarruta(nombre);

			} else {
				bd.vaciartabla("RUTA");
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("PDI");
				File f = new File(NombreficheroGrabarRuta);
				if (f.exists()) {
					f.delete();
				}
				limpiarrutagrabada();
			}

			if (mi_servicio != null)
				mi_servicio.cronometro = null;
			if (mi_servicio != null)
				mi_servicio.cronobici = null;
			if (mi_servicio != null)
				mi_servicio.cronoparcial = null;
			if (mi_servicio != null) {
				mi_servicio.EstadoGrabarRuta = 0;
				mi_servicio.NombreficheroGrabarRuta = "";
			}
			ExisteRutaaMedias = false;
			EstadoGrabarRuta = 0;
			SetEstadoGrabarRuta();
			NombreficheroGrabarRuta = "";
			SetNombreficheroGrabarRuta();
			eliminarpdi_gr();
			imvguardar.setVisibility(View.INVISIBLE);
			botones();
			if (ExisteFicheroCargado) {
				Cargarfichero(NomFichero);
			} else {
				desconectar_locationManager(false);
				if (!nombrefitselec.equals("")) {
					Cargarfichero(NomFichero);
				} else {
					if (!Utilidades.Vermunicipio && mi_servicio != null) {
						mi_servicio.googleMap.clear();
						Cargar_Circle(false);
					}
				}
			}

			if (compartirruta) {
				if (nombre.compareTo("") != 0) {
					if (util.ExisteConexionInternet(MainActivity2.this)) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("subirftp", true);
						bundle.putInt("posicionactualtipo", tipoopcionesGps);
						bundle.putString("NOMBRE", util.damesolonombre(nombre));
						bundle.putString("RUTA", nombre);
						bundle.putString("tipofichero",
								String.valueOf(tipoopcionesGps));
						bundle.putString("PAISFTP",
								prefs.getString("PAISFTP" + tipoopcionesGps, ""));
						bundle.putString("PROVINCIAFTP",
								prefs.getString("PROVINCIAFTP" + tipoopcionesGps,
										""));
						bundle.putString("POBLACIONFTP",
								prefs.getString("POBLACIONFTP" + tipoopcionesGps,
										""));
						Intent intent = new Intent(MainActivity2.this, Listaftp.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

			if (wl != null) {
				wl.release();
				wl = null;
			}
		}
	}

	/*########################################################################
	* Clase Connection_CargarFichero()
	*#########################################################################
	*/
	private class Connection_CargarFichero extends
			AsyncTask<String, Float, Integer> {

		File filetmp;
		String vnombre = "";
		Boolean noexiste = false;
		String nombreArchivo = "";

		/**
		 * Reads the file in the background into the activity's lists and the summary text; a
		 * missing file sets noexiste and an empty vnombre.
		 */
		protected Integer doInBackground(final String... param) {
			if (isCancelled()) {
				return null;
			}

			util.error = "";
			vnombre = param[0];
			filetmp = new File(vnombre);
			// Cargo el fichero externamente
			if (filetmp.exists()) {
				nombreArchivo = util.quitarext(filetmp.getName());
				util.prepareDirectory(Utilidades
						.DameDirectorioPrincipal(MainActivity2.this)
						+ "/PDI/"
						+ tipoopcionesGps
						+ "/"
						+ nombreArchivo);

				infoRuta = util.leerfichero(listaparadas,
						prefs.getInt("MetrosSalirRuta" + tipoopcionesGps,
								100), MainActivity2.this, vnombre,
						mListaRecorrido, mListaRecorridoPdi,
						mListaCoordenada);
			} else {
				noexiste = true;
				vnombre = "";
			}
			return null;
		}

		/**
		 * Runs on the main thread after reading: copies the stops, measures the map area, draws
		 * the route and markers, sets sound and graph state, copies the route's SOS contacts into
		 * preferences, fills in zero totals, and resets everything when the file was missing.
		 */
		protected void onPostExecute(Integer bytes) {

			// Fecha por defecto si el fichero no indica la de creación
			String cadena = "2013-01-01";
			String Str_desnivel_pro = "0";

			if (vnombre.compareTo("") != 0) {
				Cargarlistaparadas();
				if (VerCargarGraficaInicio) {
					if (NomFichero_ant.compareTo(vnombre) != 0) {
						HacerVisibleInvisible(0);
						CargarGraficaInicio = true;
					}
				}

				// Obtenemos la altura del contenedor (LinearLayout)
				final LinearLayout lLayout = (LinearLayout) findViewById(R.id.suelo);
				// Measured here so the graph sizes used later match the current layout.
				IniparentHeight = ((View) lLayout.getParent()).getHeight();

				try {
					if (mi_servicio != null) {
						// The service's counters are reset only when nothing is recording, so
						// loading a file during a recording keeps its data.
						if (mi_servicio.EstadoGrabarRuta != 1
								&& mi_servicio.EstadoGrabarRuta != 2) {
							mi_servicio.iniciarVariables();
						}
					}
				} catch (Exception e) {
					bd.crearincidencia(
							util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
							"jajija", e.toString());
				}

				if (util.error.compareTo("") != 0) {
					Toast.makeText(MainActivity2.this, "*** " + util.error + " *** ",
							Toast.LENGTH_LONG).show();
				}

				if (mListaRecorrido.size() == 0
						&& mListaRecorridoPdi.size() == 0
						&& mListaCoordenada.size() == 0) {
					Toast.makeText(
							MainActivity2.this,
							"*** " + getString(R.string.incidenciafichero) + " *** ",
							Toast.LENGTH_LONG).show();
				} else {
					if (mListaRecorrido.size() > 0) {
						if (mi_servicio != null) {
							// With the route inverted, the points and file entries are reversed so
							// the route is followed from its end.
							if (mi_servicio.InvertirIndicaciones) {
								Collections.reverse(mListaRecorrido);
							}
						}
						titulo1.setText(util.damesolonombre(vnombre));

					}
					// Para la información del desnivel
					if (mi_servicio != null) {
						if (mi_servicio.InvertirIndicaciones) {
							if (mListaCoordenada.size() > 0) {
								Collections.reverse(mListaCoordenada);
							}
						}
					}
					datostecnicos(tipoopcionesGps);
					if (mi_servicio != null) {
						mi_servicio.LEDDER = prefs.getInt("eledder", Color.BLUE);
						mi_servicio.LEDIZQ = prefs.getInt("eledizq", Color.RED);
						mi_servicio.AvisoFueraRuta = prefs.getString("FUERARUTA",
								"F");
						mi_servicio.metrosaviso = prefs.getInt(
								"MetrosAviso" + tipoopcionesGps, 80);
						mi_servicio.RutaCargada = true;
						repintarruta(vnombre);
						mi_servicio.addProximityAlert(false);
					}

				}

			} else {
				desconectar_locationManager(false);
			}
			// Saved even for a missing file; the noexiste branch below clears it again through
			// Cerrar.
			GuardarFicheroCargado(true);

			if (VerRuta) {
				// Drawing the route cleared the map, so the recorded line is added back while
				// recording.
				if (EstadoGrabarRuta != 0) {
					if (mi_servicio != null) {
						mi_servicio.poly_ruta_grabada = mi_servicio.googleMap
								.addPolyline(mi_servicio.polylineOptions);
					}
				}
			}
			try {
				if (Build.VERSION.SDK_INT > 10) {
					esperar0.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mi_servicio != null) {
				if (mi_servicio.AvisoFueraRuta.compareTo("T") == 0) {
					if (mi_servicio.RutaCargada) {
						VerInfoRutas(false);
						mi_servicio.tablallena = true;
						imvsonido.setVisibility(View.VISIBLE);
					}
				} else {
					if (mi_servicio.AvisoFueraRuta.compareTo("T") != 0) {
						imvsonido.setVisibility(View.INVISIBLE);
					}
				}
			}

			if (vnombre.compareTo("") != 0) {
				if (VerCargarGraficaInicio) {
					if (NomFichero_ant.compareTo(vnombre) != 0) {
						CargarGraficaInicio = true;
						VerCargarGraficaInicio = false;
						vergrafica();
					}
				}
			}

			// The database row for this file supplies the SOS phone, SMS number and SMS text,
			// copied into the preferences used by PreguntarSos.
			if (vnombre.toUpperCase().indexOf(".GPX") > 0) {
				Cursor c = bd.Select(bd.GetSql(14) + " TIPO = " + tipoopcionesGps
						+ " and NOMBRE = '" + filetmp.getName().replace("'", "''") + "'");
				c.moveToFirst();
				String telefono = "";
				String telefonosms = "";
				String textosms = "";
				if (!c.isAfterLast()) {
					telefono = c.getString(11);
					telefonosms = c.getString(12);
					textosms = c.getString(13);

					SharedPreferences.Editor edito = prefs.edit();
					edito.putString("telefono", telefono);
					edito.putString("telefonosms", telefonosms);
					edito.putString("textosms", textosms);
					edito.commit();

					// Rows whose distance and both totals are 0, as importarfichero creates them,
					// get their values computed now and written back.
					if (c.getDouble(4) == 0.0 && c.getDouble(5) == 0.0
							&& c.getDouble(6) == 0.0) {

						Integer id_ruta = c.getInt(0);
						// Cargar la gráfica
						CargarGrafica(false, 0);
						// Obtener desnivel
						util_desnivelFicheroCargado();
						// Cargar variables
						String Str_km = KM_infoRuta;
						String Str_tu = TU_infoRuta;
						String Str_tp = TP_infoRuta;
						String Str_desnivel_posi = util
								.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp);
						String Str_desnivel_nega = util
								.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn);
						try {
							Double.valueOf(Str_km);
						} catch (Exception e) {
							Str_km = "0.0";
						}
						try {
							Double.valueOf(Str_desnivel_posi);
						} catch (Exception e) {
							Str_desnivel_posi = "0";
						}
						try {
							Double.valueOf(Str_desnivel_nega);
							Str_desnivel_pro = Str_desnivel_nega;
						} catch (Exception e) {
							Str_desnivel_pro = "0";
						}
						try {
							String fecha = util.fechacrea;
							if (fecha.compareTo("") != 0) {
								cadena = fecha;
							}
						} catch (Exception e) {
						}
						bd.Update_REALIZADAS(Double.valueOf(Str_km),
								Double.valueOf(Str_desnivel_posi),
								Double.valueOf(Str_desnivel_pro), Str_tu,
								Integer.valueOf("1"), cadena, id_ruta, "", "",
								"", TP_infoRuta);
					}
				}
			}

			// A missing file shows a notice and closes everything, including the name saved above.
			if (noexiste) {
				Toast.makeText(MainActivity2.this, getString(R.string.fitnoexiste),
						Toast.LENGTH_LONG).show();
				Cerrar();
				imvsonido.setVisibility(View.INVISIBLE);
				NomFichero_ant = "";
				ExisteFicheroCargado = false;
				VerCargarGraficaInicio = false;
				CargarGraficaInicio = true;
			}
		}
	}

	/*########################################################################
	  Clase Connection_Cargartmp para cargar las ruta
	 *#########################################################################
	 */
	private class Connection_Cargartmp extends
			AsyncTask<String, Float, Integer> {

		/**
		 * Returns without doing any work.
		 */
		protected Integer doInBackground(final String... param) {
			if (isCancelled()) {
				return null;
			}
			final int totalprogressTime = 5;
			for (int progressTime = 0; progressTime < totalprogressTime; progressTime++) {
			}
			return null;
		}

		protected void onPostExecute(Integer bytes) {
		}
	}
}
