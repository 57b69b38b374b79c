/*
 * Lets the user pick a sort key and direction and hands them back to the caller. The radio buttons
 * choose the key, which dametipo turns into a number. btsort flips ASC and swaps its icon. btselec
 * returns TIPOSORT and ORDERBY with RESULT_OK and closes. Back also closes with RESULT_OK but
 * sends only TIPOSORT.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class Listasort extends Activity implements View.OnClickListener {
    Button btselec, btsort;
    Spinner spdeporte;
    TextView tvtitulo;
    TextView tvnombre;
    Utilidades util=new Utilidades();
    SharedPreferences prefs;
    RadioButton rbnombre, rbkm, rbdp, rbdn, rbfecha, rbtiempo;
    int posicionactual = -1;
    /**
     * Starts false, matching the sort2 icon set in onCreate; each btsort click flips it.
     */
    Boolean ASC = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ordenar);
        CapturarTodosLosControlesVisuales();
        btsort.setBackgroundResource(R.drawable.sort2);
    }

    private void CapturarTodosLosControlesVisuales() {
        prefs = getSharedPreferences("Valoresbtt",Context.MODE_PRIVATE);
        btselec = (Button) findViewById(R.id.btselec);
        btsort = (Button) findViewById(R.id.btsort);
        rbnombre = (RadioButton) findViewById(R.id.rbnombre);
        rbkm = (RadioButton) findViewById(R.id.rbkm);
        rbdp = (RadioButton) findViewById(R.id.rbdp);
        rbdn = (RadioButton) findViewById(R.id.rbdn);
        rbfecha = (RadioButton) findViewById(R.id.rbfecha);
        rbtiempo = (RadioButton) findViewById(R.id.rbtiempo);
        tvtitulo = (TextView) findViewById(R.id.tvtitulo);

        btselec.setOnClickListener(this);

        // tvtitulo sends its clicks here too, but onClick falls to default for it and does
        // nothing.
        tvtitulo.setOnClickListener(this);
        btsort.setOnClickListener(this);
        // Fecha is preselected, so returning without changes gives TIPOSORT 5.
        rbfecha.setChecked(true);
    }

    //    0 = km ; 1 = tiempo ; 2 = desnivel positivo; 3 = desnivel negativo
    //    4 = nombre ; 5 = fecha

    private Integer dametipo() {
        // The buttons are tested in this order, so if several were checked the first match wins;
        // with none checked the result is 0, the same as km.
        if (rbkm.isChecked()) { return 0; }
        if (rbtiempo.isChecked()) { return 1; }
        if (rbdp.isChecked()) { return 2; }
        if (rbdn.isChecked()) { return 3; }
        if (rbnombre.isChecked()) { return 4; }
        if (rbfecha.isChecked()) { return 5; }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btselec:
                // codigo del boton 1
                Bundle bundle = new Bundle();
                bundle.putInt("TIPOSORT", dametipo());
                bundle.putBoolean("ORDERBY", ASC);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // RESULT_OK followed by finish delivers the bundle to the activity that started
                // this one for a result.
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.btsort:
                ASC = !ASC;
                if (ASC) {
                    btsort.setBackgroundResource(R.drawable.sort);
                } else {
                    btsort.setBackgroundResource(R.drawable.sort2);
                }
                // codigo del boton 2
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // ORDERBY is not put here, so leaving with back reports the key without the direction.
        Bundle bundle = new Bundle();
        bundle.putInt("TIPOSORT", dametipo());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

}
