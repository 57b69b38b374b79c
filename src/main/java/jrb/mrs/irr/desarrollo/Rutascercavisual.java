/*
 * Shows a list of routes with their km, dp and time next to a map, and lets the user overlay the
 * stored track of each checked route as a coloured polyline. onCreate opens the database and asks
 * for the map asynchronously. Add_Mapa then polls until onMapReady has stored the map, shows a
 * wait dialog and starts a chain of Connection_CargarFichero tasks. Each task takes one
 * "|"-separated entry from NomFichero into listarutavisual, and the last one closes the dialog.
 * Checking a row loads that route's points once through dameruta, and repintarrutas redraws every
 * checked route; a long click on a title returns that route name to the caller.
 */
package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity that owns the route list, the map and the wait dialog; the adapter, the loader task and
 * the map callbacks all read and write its fields.
 */
public class Rutascercavisual extends FragmentActivity implements
        View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    LatLng posicionactual;
    List<PolylineOptions> listarutas = null;
    /**
     * Backing list of the adapter: the load tasks append to it, and the checkbox listener updates
     * the loaded and checked flags of its entries.
     */
    List<Listarutacercavisual> listarutavisual = new ArrayList<Listarutacercavisual>();
    private int vista = 1;
    /**
     * Set from the "posicionactualtipo" extra, the "ACCION" result of Selectconfig or a request
     * 600 result.
     */
    Integer tipoopcionesGps = 2;
    Adaptador adaptador;
    Db_route bd = new Db_route(this);
    Utilidades util = new Utilidades();
    /**
     * Stays null until onMapReady; the polling runnable in Add_Mapa waits for it to be set.
     */
    GoogleMap googleMap = null;
    SupportMapFragment mMapFragment;
    ListView lvlista;
    TextView textView1;
    PolylineOptions polylineOptions;
    /**
     * Count of entries created so far; it picks the palette slot in colorlista and, after the
     * increment, becomes the entry's number.
     */
    Integer posilist = 0;
    Integer posicionlista = 0;
    /**
     * Holds the unparsed remainder of the entry string; each load task cuts one entry off its
     * front and passes the rest to the next task.
     */
    String NomFichero = "";
    /**
     * Makes sure the camera is moved to the device location only once, on the first route load
     * that has a location fix.
     */
    Boolean primeravez = true;
    /**
     * The wait dialog currently on screen; it is nulled when closed so the other paths can tell
     * whether one is still open.
     */
    ProgressDialog esperar0 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rutascercavisual);
        eventoCreate();
    }

    /**
     * The database is opened before the adapter and map are set up, because both the map loading
     * and the route queries go through bd.
     */
    private void eventoCreate() {
        Bundle bundle = getIntent().getExtras();
        NomFichero = bundle.getString("fichero");
        try {
            bd.abrir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setOnClickListener(this);
        adaptador = new Adaptador(this);
        lvlista = (ListView) findViewById(R.id.lvlista);
        lvlista.setAdapter(adaptador);
        Add_Mapa();
        listarutas = new ArrayList<PolylineOptions>();
        posicionactual = new LatLng(0, 0);
        Bundle bundle1 = getIntent().getExtras();
        tipoopcionesGps = bundle1.getInt("posicionactualtipo");
    }

    private void Add_Mapa() {
        try {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapa);
            mMapFragment.getMapAsync(this);
            final Handler handler = new Handler();
            // The map listeners are attached once the asynchronous map load has finished; until
            // onMapReady has stored the map this waits another 200 ms.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (googleMap == null) {
                        if (!getSupportFragmentManager().isDestroyed()) handler.postDelayed(this, 200);
                        return;
                    }
                    googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng point) {
                            // A long press only stores the pressed point; nothing else in this
                            // class reads posicionactual afterwards.
                            posicionactual = point;
                        }
                    });
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng point) {

                        }
                    });

                    // The same permission check as onMapReady.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                            Rutascercavisual.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                    try {
                        if (Build.VERSION.SDK_INT > 10) {
                            // The dialog is opened here and closed by the last load task's
                            // onPostExecute, or by the catch below if starting the chain fails.
                            esperar(getString(R.string.esperardatos2));
                        }
                        Cargarfichero(NomFichero);
                    } catch (Exception e) {
                        // If the dialog was not opened before the failure, esperar0 is still null
                        // here.
                        esperar0.cancel();
                        esperar0 = null;
                    }
                }
            }, 200);
        } catch (Exception e) {
            // A failure while finding the fragment or requesting the map is written to the
            // database incident log with a timestamp, not rethrown.
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
                    "Add_Mapa indicadores", e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anadir_indicadores, menu);
        return true;
    }

    /**
     * Only textView1 is handled; util.alternarVista receives the current view value and the map,
     * and its result becomes the new value of vista.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView1) {
            vista = util.alternarVista(vista, googleMap);
        }
    }

    /**
     * Adapter over listarutavisual that builds a row with the colour swatch, name, km, dp, time
     * and a checkbox for each route.
     */
    class Adaptador extends ArrayAdapter {
        Activity context;

        Adaptador(Activity context) {
            super(context, R.layout.listitem_listarutascerca, listarutavisual);
            this.context = context;
        }

        /**
         * Inflates a fresh row on every call instead of reusing convertView, so the listeners set
         * here always belong to this row's position.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            final View item = inflater.inflate(
                    R.layout.listitem_listarutascerca, null);
            final TextView tvtitulo = (TextView) item
                    .findViewById(R.id.tvtitulo);
            ImageView imcolor = (ImageView) item.findViewById(R.id.imvcolor);
            CheckBox cbselec = (CheckBox) item.findViewById(R.id.cbselec);
            posicionlista = position;
            // The position is kept in the tag so the listeners read the entry of their own row,
            // not the last value written to posicionlista.
            cbselec.setTag(new Integer(position));
            tvtitulo.setTag(new Integer(position));
            cbselec
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton compoundButton, boolean b) {
                            // The previous checked state is kept so the map is redrawn only on a
                            // real change; setChecked at the end of getView fires this listener
                            // with an unchanged value.
                            Boolean vpin = false;

                            posicionlista = (Integer) compoundButton.getTag();
                            vpin = listarutavisual.get(posicionlista)
                                    .getpulsado();

                            listarutavisual.get(posicionlista).setpulsado(b);

                            // The route's points are queried only the first time it is checked;
                            // later toggles reuse the stored polyline, coloured with the entry's
                            // colour.
                            if (!listarutavisual.get(posicionlista)
                                    .getcargada()) {
                                List<LatLng> puntos = dameruta(listarutavisual.get(
                                        posicionlista).getruta());
                                PolylineOptions polylineOptions = new PolylineOptions()
                                        .addAll(puntos);

                                listarutavisual.get(posicionlista)
                                        .setcoordenadas(
                                                polylineOptions
                                                        .color(listarutavisual
                                                                .get(posicionlista)
                                                                .getcolor()));
                                listarutavisual.get(posicionlista).setcargada(
                                        true);

                                // Centres on the device location at zoom 18 with bearing 100 and
                                // keeps the current tilt, once there is a location to centre on.
                                if (primeravez && googleMap.getMyLocation() != null) {
                                    primeravez = false;
                                    CameraPosition recogida = googleMap
                                            .getCameraPosition();
                                    CameraPosition nuevo = new CameraPosition(
                                            new LatLng(googleMap
                                                    .getMyLocation()
                                                    .getLatitude(), googleMap
                                                    .getMyLocation()
                                                    .getLongitude()), 18,
                                            recogida.tilt, 100);
                                    googleMap
                                            .moveCamera(CameraUpdateFactory
                                                    .newCameraPosition(nuevo));
                                }
                            }
                            // Example: checking an unchecked row gives vpin false and b true, so
                            // the map is cleared and every checked route is drawn again.
                            if (vpin != b) {
                                repintarrutas();
                            }
                        }
                    });
            tvtitulo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returns the route name under "FICHERO" with RESULT_OK and closes the
                    // activity; the long click is reported as not consumed.
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    posicionlista = (Integer) v.getTag();
                    bundle.putString("FICHERO", listarutavisual.get(
                            posicionlista).getruta().toString());
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();

                    return false;
                }
            });
            tvtitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            TextView tvdp = (TextView) item.findViewById(R.id.tvdp);
            TextView tvkm = (TextView) item.findViewById(R.id.tvkm);
            TextView tvtiempo = (TextView) item.findViewById(R.id.tvtiempo);
            tvkm.setText(listarutavisual.get(position).getkm());
            tvdp.setText(listarutavisual.get(position).getdp());
            tvtiempo.setText(listarutavisual.get(position).gettiempo());

            imcolor.setBackgroundColor(listarutavisual.get(position).getcolor());
            tvtitulo.setText(listarutavisual.get(position).getnombre());
            // Called after the listener is attached, so restoring a checked row runs the listener;
            // the route is already loaded and vpin equals b, so nothing is redrawn.
            cbselec.setChecked(listarutavisual.get(position).getpulsado());
            return (item);
        }
    }

    /**
     * Asks for confirmation; on confirm it clears NomFichero and opens Selectconfig under request
     * code 500 with "visibleinvertir" false, and cancel does nothing.
     */
    public void PreguntarNuevo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.titulosalir));
        alert.setMessage(getString(R.string.crearruta));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.confirmar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        NomFichero = "";

                        Intent lanzar = new Intent(
                                Rutascercavisual.this,
                                Selectconfig.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("visibleinvertir", false);
                        lanzar.putExtras(bundle);
                        startActivityForResult(lanzar, 500);
                    }
                });
        alert.setNegativeButton(getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        alert.show();
    }

    /**
     * Starts one load task; each task starts the next while entries remain in NomFichero.
     */
    private void Cargarfichero(String fich) {
        new Connection_CargarFichero().execute(fich);
    }

    /**
     * Returns the palette colour for slot posilist out of 20 fixed colours; callers only use it
     * while posilist is below 20, e.g. the first route gets red and the second blue.
     */
    private Integer colorlista() {
        Integer[] mylist = new Integer[]{Color.rgb(255, 0, 0),
                Color.rgb(0, 43, 255), Color.rgb(179, 0, 255),
                Color.rgb(0, 255, 239), Color.rgb(0, 255, 60),
                Color.rgb(255, 179, 0), Color.rgb(247, 255, 0),
                Color.rgb(255, 137, 0), Color.rgb(111, 255, 0),
                Color.rgb(255, 85, 0), Color.rgb(255, 0, 255),
                Color.rgb(188, 255, 0), Color.rgb(102, 0, 255),
                Color.rgb(255, 0, 128), Color.rgb(0, 196, 255),
                Color.rgb(94, 68, 35), Color.rgb(255, 201, 129),
                Color.rgb(28, 87, 38), Color.rgb(94, 14, 94),
                Color.rgb(0, 0, 0)};

        return mylist[posilist];
    }

    /**
     * Reads the latitude and longitude rows of the route named ar by joining REALIZADAS with
     * DETREALIZADAS, and returns the points in cursor order under a wait dialog.
     */
    private ArrayList<LatLng> dameruta(String ar) {
        Cursor c = null;
        String ruta = "";
        ArrayList<LatLng> puntos = new ArrayList<LatLng>();
        puntos.clear();

        try {
            if (Build.VERSION.SDK_INT > 10) {
                esperar(getString(R.string.esperardatos2));
            }
            // Quotes are doubled so the route name cannot break the SQL literal
            ruta = String.valueOf(ar).replace("'", "''");
            c = bd.Select("Select DETREALIZADAS.LATITUD,DETREALIZADAS.LONGITUD from REALIZADAS inner join DETREALIZADAS on DETREALIZADAS.ID_DETREALIZADAS = REALIZADAS.id where REALIZADAS.ruta = '"
                    + ruta + "'");
            c.moveToFirst();

            c.moveToFirst();
            // An empty result leaves the cursor after the last row, so the list stays empty.
            while (!c.isAfterLast()) {
                puntos.add(new LatLng(c.getDouble(0), c.getDouble(1)));
                c.moveToNext();
            }
            // Returns without closing anything when no dialog was opened; otherwise the block
            // after the try closes it.
            if (Build.VERSION.SDK_INT <= 10 || esperar0 == null) {
                return puntos;
            }
        } catch (Exception e) {
            // On any query or cursor error the dialog is closed and the points read so far are
            // returned.
            if (Build.VERSION.SDK_INT > 10) {
                if (esperar0 != null) {
                    esperar0.cancel();
                    esperar0 = null;
                }
            }
            return puntos;
        }
        try {
            esperar0.cancel();
            esperar0 = null;
        } catch (Exception e) {
        }
        return puntos;
    }

    /**
     * True when no entry in listarutavisual already has colour col, so each route keeps a colour
     * of its own.
     */
    private Boolean colorcorrecto(Integer col) {
        Boolean valor = false;
        for (int recor = 0; recor < listarutavisual.size(); recor++) {
            if (listarutavisual.get(recor).getcolor() == col) {
                valor = true;
                break;
            }
        }
        return !valor;
    }

    /**
     * Each of red, green and blue is drawn uniformly from 0 to 255.
     */
    int randomColor() {

        int range = 256;

        // Get r, g, b
        Random random = new Random();
        int r = random.nextInt(range);
        int g = random.nextInt(range);
        int b = random.nextInt(range);

        // set color
        return Color.rgb(r, g, b);

    }

    /**
     * Request 500 comes from PreguntarNuevo; request 600 brings a new list of routes to load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500) { // Cambio la opcion
            if (data != null) {
                Bundle bundle = data.getExtras();
                // Selectconfig returns the 1-based sport position, or -1 when left with Back.
                tipoopcionesGps = bundle.getInt("ACCION");
            }
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The new entry string replaces NomFichero and its load chain starts with a wait
                // dialog, like the first load in Add_Mapa.
                NomFichero = bundle.getString("NOMBRE");
                tipoopcionesGps = bundle.getInt("posicionactualtipo");
                try {
                    if (Build.VERSION.SDK_INT > 10) {
                        esperar(getString(R.string.esperardatos2));
                    }
                    Cargarfichero(NomFichero);
                } catch (Exception e) {
                    bd.crearincidencia(
                            util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
                            "onActivityResult", e.toString());
                    if (Build.VERSION.SDK_INT > 10) {
                        try {
                            esperar0.cancel();
                            esperar0 = null;
                        } catch (Exception e1) {
                        }
                    }
                }
            } else {
                // Any result other than RESULT_OK for request 600 drops the pending entry string.
                NomFichero = "";
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        String auxtexto = marker.getTitle().toString();
        Boolean comilla = true;
        Boolean intentar = true;
        try {

            // comilla stays true only when the title equals the start or end string.
            if (auxtexto.compareTo(getString(R.string.fin)) != 0
                    && auxtexto.compareTo(getString(R.string.inicio)) != 0) {
                comilla = false;
            }

            if (comilla) {
                if (auxtexto.substring(0, 3).compareTo("***") == 0) {
                    intentar = false;
                }
            }

            if (intentar) {
                // For a title such as "<Bar> x", the scan stops at the first ">" at index 4 and
                // the category is the text between, "Bar".
                if (auxtexto.substring(0, 1).equals("<")) {
                    int guardar = 0;
                    int i = 0;
                    String Nomcategoria = "";
                    for (i = 1; i < auxtexto.length(); i++) {
                        if (auxtexto.substring(i, i + 1).equals(">")) {
                            guardar = i;
                            break;
                        }
                    }
                    Nomcategoria = auxtexto.substring(1, guardar);

                }
            }
        } catch (Exception h) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
                    "onMarkerClick", h.toString());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller gets the default cancelled result.
        finish();
    }

    /**
     * Clearing the map removes every shape, so all checked routes are redrawn from their stored
     * polylines, not only the one that changed.
     */
    private void repintarrutas() {
        googleMap.clear();
        for (int recor = 0; recor < listarutavisual.size(); recor++) {
            if (listarutavisual.get(recor).getpulsado()) {
                googleMap.addPolyline(listarutavisual.get(recor)
                        .getcoordenadas());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        // From Android M on, the location layer is turned on only once fine location is granted;
        // earlier versions grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                this.googleMap.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            this.googleMap.setMyLocationEnabled(true);
        }

    }

    protected synchronized void buildGoogleApiClient() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows an indeterminate wait dialog that the user cannot cancel, and keeps it in esperar0 so
     * the code that ends the work can close it.
     */
    private void esperar(String opcion) {

        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        esperar0 = ProgressDialog.show(this,
                getString(R.string.esperardatos), opcion, true, false,
                listener);
    }

    /**
     * Loads one route entry per run: it parses in doInBackground and adds to the list on the UI
     * thread in onPostExecute.
     */
    private class Connection_CargarFichero extends
            AsyncTask<String, Float, Integer> {
        String vnombre = "";
        String km = "";
        String dp = "";
        String dn = "";
        String tiempo = "";
        /**
         * True when the remainder left in NomFichero still has a "|", meaning another entry must
         * be loaded.
         */
        Boolean seguir = false;
        // The entry made in the background; onPostExecute adds it to the adapter's list.
        Listarutacercavisual nueva = null;

        @Override
        protected Integer doInBackground(String... params) {

            if (!isCancelled()) {

                vnombre = params[0];
                // The entry is "name|km|dp|dn|time|rest"; the rest is loaded by the next task
                if (vnombre.indexOf("|") != -1) {
                    // Example: "A|5|100|90|60|B|6|80|70|45|" gives name A, km 5, dp 100, dn 90,
                    // time 60 and leaves "B|6|80|70|45|" in NomFichero; the next task leaves "".
                    NomFichero = vnombre.substring(
                            vnombre.indexOf("|") + 1, vnombre.length());
                    vnombre = vnombre.substring(0, vnombre.indexOf("|"));
                    km = NomFichero.substring(0, NomFichero.indexOf("|"));
                    NomFichero = NomFichero.substring(
                            NomFichero.indexOf("|") + 1, NomFichero.length());
                    dp = NomFichero.substring(0, NomFichero.indexOf("|"));
                    NomFichero = NomFichero.substring(
                            NomFichero.indexOf("|") + 1, NomFichero.length());
                    dn = NomFichero.substring(0, NomFichero.indexOf("|"));
                    NomFichero = NomFichero.substring(
                            NomFichero.indexOf("|") + 1, NomFichero.length());
                    tiempo = NomFichero.substring(0, NomFichero.indexOf("|"));
                    NomFichero = NomFichero.substring(
                            NomFichero.indexOf("|") + 1, NomFichero.length());
                    // A string without "|" is taken whole as the name, with empty km, dp, dn and
                    // time and no further task.
                    if (NomFichero.indexOf("|") != -1) {
                        seguir = true;
                    }

                }

                if (vnombre.compareTo("") != 0) {
                    ArrayList<LatLng> puntos = null;
                    PolylineOptions polylineOptions;
                    // The first 20 routes take palette colours in order and later ones take random
                    // colours; either is redrawn until no existing entry uses it.
                    Integer aleatorio = randomColor();
                    if (posilist < 20) {
                        aleatorio = colorlista();
                    }

                    while (!colorcorrecto(aleatorio)) {
                        aleatorio = randomColor();
                    }
                    puntos = new ArrayList<LatLng>();
                    puntos.clear();
                    polylineOptions = new PolylineOptions().addAll(puntos);
                    polylineOptions = polylineOptions.color(aleatorio);
                    // posilist is raised before the entry is built, so the first route gets number
                    // 1 while it took palette slot 0.
                    posilist = posilist + 1;
                    nueva = new Listarutacercavisual(posilist,
                            aleatorio, vnombre,
                            util.damesolonombre(vnombre), false,
                            polylineOptions, false, km, dp, dn, tiempo);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The list is changed only here, on the UI thread, so the adapter sees the new row
            // together with the notification.
            if (nueva != null) {
                listarutavisual.add(nueva);
                adaptador.notifyDataSetChanged();
            }
            // The next task starts only after this entry is in the list, so entries appear in
            // string order and the colour check sees every earlier one.
            if (seguir) {
                Cargarfichero(NomFichero);
            } else {
                // The dialog is closed only after the last entry is loaded.
                adaptador.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT > 10) {
                    if (esperar0 != null) {
                        esperar0.cancel();
                        esperar0 = null;
                    }
                }
            }

        }

    }

}
