/*
 * Lets the user pick a sport type from a spinner and returns its 1-based position as "ACCION". At
 * start it preselects the first type whose "cbpordefecto<n>" preference is set in "Valoresbtt",
 * otherwise the second type. Choosing a type shows its name, the select button returns it with
 * RESULT_OK, and Back returns RESULT_OK with -1.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class Selectconfig extends Activity implements View.OnClickListener {
    TextView tvnombre;
    Spinner spdeporte;
    Utilidades util = new Utilidades();
    /**
     * Holds the 1-based position of the selected type; it is updated by the spinner's selection
     * callback.
     */
    int posicionactual = -1;
    Button btselec;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selectconfig);
        CapturarTodosLosControlesVisuales();
        // Setear el por defecto
        Boolean salir = false;
        prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
        int per = 1;
        // Checks the flags cbpordefecto1 to cbpordefecto19 in order and stops at the first one
        // set; e.g. cbpordefecto3 selects spinner index 2.
        while (per < 20 && !salir) {
            if (prefs.getBoolean("cbpordefecto" + String.valueOf(per), false)) {
                salir = true;
                spdeporte.setSelection(per - 1);
                tvnombre.setText(util.listadeporte.get(per - 1).getNombre());
            }
            per++;
        }
        // With no default flag set, index 1, the second type, is selected.
        if (!salir) {
            spdeporte.setSelection(1);
            tvnombre.setText(util.listadeporte.get(1).getNombre());
        }
    }

    private void CapturarTodosLosControlesVisuales() {
        prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
        tvnombre = (TextView) findViewById(R.id.tvnombre);
        btselec = (Button) findViewById(R.id.btselec);
        spdeporte = (Spinner) findViewById(R.id.spdeporte);
        spdeporte.setAdapter(new AdaptadorTipoDeporte(this, util
                .Damelistadeporte(this)));
        spdeporte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                // The spinner position is 0-based and the returned value 1-based, so index 2 is
                // sent as 3; the shown name comes from util.listadeporte at the same index.
                posicionactual = position + 1;
                tvnombre.setText(util.listadeporte.get(position).getNombre());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        btselec.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns the current selection under "ACCION" and closes; the caller stores it as its
        // option type.
        if (id == R.id.btselec) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("ACCION", posicionactual);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Back still returns RESULT_OK, with -1 as ACCION; MainActivity2 then keeps its sport type.
        bundle.putInt("ACCION", -1);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
