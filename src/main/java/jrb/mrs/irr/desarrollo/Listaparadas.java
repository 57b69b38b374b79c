/*
 * Shows a list of stops read from the route database. onCreate reads the launching extras, binds
 * an Adaptador over the shared datos list, fills datos through Connection_Cargar and then notifies
 * the adapter. Adaptador builds each row from the InfoListaParadas entry at its position. Which
 * query runs depends on the v0 and nomruta extras.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Listaparadas extends Activity {
    Adaptador adaptador;
    Button btfto;
    ListView lvlista;
    ImageView imtvcalle;
    TextView textView0;
    Button btgrafica, btbuscar, btsort;
    Spinner spdeporte;
    Utilidades util = new Utilidades();
    SharedPreferences prefs;
    String NombreArchivo = "";
    File path;
    String vDirectorioCarpeta;
    String vIDMax = "";
    String solonombre = "";
    Boolean invertir = false;
    /**
     * Created with this activity as context while the fields initialise; Connection_Cargar opens
     * and closes it around each load.
     */
    Db_route bd = new Db_route(this);
    /**
     * Adaptador is given this same list, so filling it and calling notifyDataSetChanged updates
     * the screen without a new adapter.
     */
    ArrayList<InfoListaParadas> datos = new ArrayList<InfoListaParadas>();
    Integer posicionactual = -1;
    Integer posicionactualtipo = 0;
    Boolean verconfig = false;
    Boolean exploradorpropio = false;
    Boolean propio = false;
    Boolean ASC = false;
    Integer tiposort = 5;
    double metros = 0.0, latitud = 0.0, longitud = 0.0;
    String vpnombreficheroselec = "";
    Boolean primeravez = true;
    Integer vtipo = 0;
    Boolean mostrarTodas = false;
    /**
     * Row counter for the number shown in each entry: it starts at 0 and Connection_Cargar adds 1
     * before each row, so the first entry is "1".
     */
    Integer posi = 0;
    String vnombreruta = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listaparadas);
        lvlista = (ListView) findViewById(R.id.lvlista);
        prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
        // getExtras() must be non-null, so the launching intent has to carry these extras.
        vtipo = getIntent().getExtras().getInt("TIPO");
        vnombreruta = getIntent().getExtras().getString("nomruta");
        mostrarTodas = getIntent().getExtras().getBoolean("v0");

        //Añade los elementos a la lista
        adaptador = new Adaptador(this);
        lvlista.setAdapter(adaptador);
        datos.clear();
        Connection_Cargar();
        // The adapter was bound before the data arrived, so it has to be told that datos changed.
        adaptador.notifyDataSetChanged();
    }

    /**
     * An error while opening is only logged. Any exception while reading is logged and leaves
     * datos with the rows added so far, and bd.cerrar runs either way.
     */
    private void Connection_Cargar() {
        ArrayList<BD_LatLng> varray = new ArrayList<BD_LatLng>();
        varray.clear();
        datos.clear();
        try {
            bd.abrir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Query 19 runs only when v0 is true and nomruta is empty; every other case uses query
            // 17.
            if (mostrarTodas && vnombreruta.compareTo("") == 0) {
                Cursor cursor = bd.Select(bd.GetSql(19));
                cursor.moveToFirst();
                // An empty cursor is after its last row straight away, so no entry is added.
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        posi = posi + 1;
                        datos.add(new InfoListaParadas(String.valueOf(posi),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(5), cursor.getString(4),
                                cursor.getString(3)));
                        cursor.moveToNext();
                    }
                }

            } else {
                Cursor cursor = bd.Select(bd.GetSql(17));
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        posi = posi + 1;
                        String mensaje = cursor.getString(1);
                        // A message containing <TPS> keeps only the text after the first '>'. For
                        // example, "<TPS>Fuente" gives inp1 = 4, and the substring from 5 is
                        // "Fuente".
                        if (mensaje.indexOf("<TPS>") != -1) {
                            int inp1 = mensaje.indexOf(">");
                            int inp2 = mensaje.length();
                            mensaje = mensaje.substring(inp1 + 1, inp2);
                        }
                        // Both branches pass the same columns in the same order, so rows from
                        // either query are shown the same way.
                        datos.add(new InfoListaParadas(String.valueOf(posi),
                                mensaje, cursor.getString(2),
                                cursor.getString(5), cursor.getString(4),
                                cursor.getString(3)));
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        bd.cerrar();
    }

    class Adaptador extends ArrayAdapter {
        Activity context;

        Adaptador(Activity context) {
            // Passing datos makes the adapter's count and items follow that list.
            super(context, R.layout.listitem_listaparadas, datos);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Each call inflates a fresh row from listitem_listaparadas.
            View item = inflater.inflate(R.layout.listitem_listaparadas, null);

            TextView lblTitulo = (TextView) item.findViewById(R.id.tvtitulo);
            TextView tvfinicio = (TextView) item.findViewById(R.id.tvfinicio);
            TextView tvffin = (TextView) item.findViewById(R.id.tvffin);
            TextView tvtiempo = (TextView) item.findViewById(R.id.tvtiempo);
            TextView tvkm = (TextView) item.findViewById(R.id.tvkm);
            TextView tvvel = (TextView) item.findViewById(R.id.tvvel);

            // The title gets a trailing "-" before the other fields are filled.
            lblTitulo.setText(datos.get(position).gettitulo() + "-");
            tvfinicio.setText(datos.get(position).getfechai());
            tvffin.setText(datos.get(position).getfechaf());
            tvtiempo.setText(datos.get(position).gettiempo());
            tvkm.setText(datos.get(position).getkm());
            tvvel.setText(datos.get(position).getvel());

            return (item);
        }
    }

}
