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

/**
 * Main screen hosting the map. It handles media completion, view clicks, map readiness and marker
 * taps itself.
 */
public class MainActivity2 extends FragmentActivity implements
        MediaPlayer.OnCompletionListener,
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {
    /**
     * Request codes for permission prompts. Each must stay distinct so the result callback can
     * tell which prompt answered.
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
    NotificationCompat.Builder mBuilder;
    PowerManager mPowerManager;
    PowerManager.WakeLock mWakelock;
    public ServicioLocalizacion mi_servicio;
    XYPlot mySimpleXYPlot;
    NotificationManager nManager1;
    LinearLayout pcirculo;
    LatLng point;
    SharedPreferences prefs;
    LinearLayout tab2;
    TextView textView1;
    LinearLayout titulo;
    TextView titulo1;
    LatLng vpoint;
    int dobleclick = 0;
    Boolean ExisteFicheroCargado = false;
    Boolean ExisteRutaaMedias = false;
    int numveces = 0;
    private int REGISTER_NOTIF_ID = 0;
    int continst = 0;
    Boolean primeravezalentrar = true;
    String HI_infoRuta = "";
    String HF_infoRuta = "";
    String TU_infoRuta = "";
    String TP_infoRuta = "";
    String VM_infoRuta = "";
    String VA_infoRuta = "";
    LatLng point_circle_map = null;
    String currentPhotoPath = "";
    Boolean esperar0_cancel = true;
    Boolean ficherosInf = true;
    Boolean compartirruta = false;
    Double MinimoGraf = -1.0;
    Boolean vchkinvertir = false;
    Integer cont_listafit_inf = 0;
    Integer Totalcont_listafit_inf = 0;
    List<Double> altitud_rc = null;
    List<Double> metros_rc = null;
    List<Double> altitud_ra = null;
    List<Double> metros_ra = null;
    List<Double> altitud_x = null;
    int valor = 2;
    int IniparentHeight = 0;
    Double latitude_g = 0.0;
    Double longitude_g = 0.0;
    int tamano_ini = -1;
    int tamano_Max = -1;
    Boolean CargarGraficaInicio = true;
    Boolean VerCargarGraficaInicio = false;
    String KM_infoRuta = "0";
    String DP_infoRuta = "0";
    String DN_infoRuta = "0";
    String AI_infoRuta = "0";
    String AF_infoRuta = "0";
    String AM_infoRuta = "0";
    String AX_infoRuta = "0";
    Integer textView1contador = 0;
    Double metros = 0.0;
    Boolean primeraverificacion = true;
    Linterna linterna = null;
    boolean encender = false;
    boolean preguntarselec = true;
    String nombrefitselec = "";
    String vname_ra = "";
    String vcmt_ra = "";
    String vdesc_ra = "";
    String diferencia = "";
    Boolean VerRuta = false;
    Integer TipoPrioridad = 1;
    String rutafoto = "";
    Integer tipoopcionesGps = 2;
    Boolean MapAdd = false;
    Location location_ant = null;
    Integer estado_boton_posicionamiento = 0;
    Integer kk = 0;
    ProgressDialog esperar0 = null;
    LinearLayout ipadre = null;
    Boolean vprimeravez = true;
    Boolean TipoDesnivel = false;
    Boolean vertutorial_estado = true;
    Boolean explorador = false;
    String estado = "";
    private int vista = 0;
    Integer EstadoGrabarRuta = 0;
    long contador = 0L;
    String NombreficheroGrabarRuta = "";
    PowerManager.WakeLock wl = null;
    LatLng latLng = new LatLng(0.0, 0.0);
    String NomFichero = "";
    String NomFichero_ant = "";
    String infoRuta = "";
    String NomFicheroAnt = "";
    Utilidades util = new Utilidades();
    int horaant = 0;
    int horaact = 0;
    double ValorGeneral_totalAltdp = 0.0;
    double ValorGeneral_totalAltdn = 0.0;
    Boolean primeravez = true;
    Boolean vertutorial = true;
    Integer Velocidad = 5;
    Integer vmetrosdefecto = 80;
    Boolean ActivarPararPosicionamiento = true;
    Boolean VerImagen = true;
    Integer vtipoverificargps = 0;
    Boolean existeYopng = false;
    String error = "this";
    /**
     * Built during field initialization, before onCreate runs.
     */
    Db_route bd = new Db_route(this);
    Boolean verlinterna = false;
    Integer vistamapa = 3;
    String estadoevento = "";
    /**
     * ARGB int: -16711936 is 0xFF00FF00, which is fully opaque green.
     */
    Integer colorrutagra = -16711936;
    Boolean InfoRutaCargada = true;
    private ArrayList<Coordenada> mListaRecorrrido = new ArrayList<>();
    private ArrayList<Coordenada> mListaRecorrridoPdi = new ArrayList<>();
    private ArrayList<Coordenada> mListaCoordenada = new ArrayList<>();
    Boolean salir = false;
    Boolean sinservicio = false;
    boolean mas = true;
    ArrayList<String> listafit_inf = new ArrayList<>();
    ArrayList<String> listaparadas = new ArrayList<>();
    Boolean instalando = false;
    Boolean enviarmail = false;
    public Boolean root = false;
    public Boolean iniciaralabrir = false;
    View viewToBeCaptured = null;
    String FICHEROEXTERNO = "";
    Float valorAutopause = -1.0F;
    Float valorParadatecnica = -1.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the last lifecycle step reached.
        estadoevento = "onCreate";

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTAMOS LA BARRA DE TÍTULO
        setContentView(R.layout.activity_main);
        // Runtime permission requests exist only from API 23, so older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            checkLocationPermission();
        }

        // The activity_main layout must hold a SupportMapFragment with id mapa for getMapAsync to
        // be reached.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.mapa);


        // The map arrives later through onMapReady, so nothing below may use it yet.
        mapFragment.getMapAsync(this);



        prefs = getSharedPreferences("Valoresbtt", Activity.MODE_PRIVATE);
        root= prefs.getBoolean("ROOT", false);
        Utilidades.Vermunicipio = prefs.getBoolean("VERMUNICIPIO", false);
        Utilidades.Vermunicipioavisar = prefs.getBoolean("VERMUNICIPIOAVISAR", false);
        SharedPreferences.Editor editor = prefs.edit();
        // The circle notice flag is cleared on every creation. commit writes it synchronously,
        // before the code below runs.
        editor.putBoolean("AVISOCIRCULO", false);
        editor.commit();


        // The launching intent must carry extras. getBoolean yields false when INSTALANDO is
        // absent, and getString yields null for a missing FICHEROEXTERNO.
        Bundle objetoEnviado = getIntent().getExtras();
        // This only ever raises instalando. A missing or false extra leaves it at its default of
        // false.
        if(objetoEnviado.getBoolean("INSTALANDO")==true){instalando=true;}
        FICHEROEXTERNO=objetoEnviado.getString("FICHEROEXTERNO");


        crear();
        Utilidades.ConteDespertar=null;
        CrearNotificacionApp();

    }
}
