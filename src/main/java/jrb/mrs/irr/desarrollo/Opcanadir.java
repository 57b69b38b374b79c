/*
 * Lets the user pick one action for a point being added and returns it to the calling activity as
 * an integer "ACCION" result. The caller passes a visibility flag ("VISIBLE", "T" or "F") and an
 * alert distance ("METROSAVISO"), which onCreate puts into the checkbox and text field. Every
 * action except delete sends the edited values back with its code. Pressing back returns only the
 * edited settings, with code -1 and RESULT_FIRST_USER, and only when they differ from the starting
 * ones.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

public class Opcanadir extends Activity implements OnClickListener{
	ImageButton bteliminar;
	ImageButton btnota;
	ImageButton btepdi;
	ImageButton btizquierda;
	ImageButton btderecha;
	ImageButton btizquierda2;
	ImageButton btderecha2;
	EditText emetrosaviso;
	CheckBox chkvisible;
	/**
	 * Holds the distance exactly as received, so guardar() can tell whether the user edited it.
	 */
	String metrosini="";
	/**
	 * Records the checkbox state set in onCreate. It starts true and becomes false only when the
	 * caller passes "F".
	 */
	boolean visi=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opcanadir);
		
		// The controls must be looked up before the extras are written into them, because the
		// fields are null until then.
		CapturarTodosLosControlesVisuales();
		String visible  = getIntent().getExtras().getString("VISIBLE");
		 metrosini = getIntent().getExtras().getString("METROSAVISO");
		
		 emetrosaviso.setText(metrosini);
		// Any value other than exactly "F" leaves the checkbox untouched and visi true.
		if (visible.compareTo("F")==0){
			
			chkvisible.setChecked(false);
			visi=false;
		}
		
	}
	
	private void CapturarTodosLosControlesVisuales() {
		
		 bteliminar = (ImageButton) findViewById(R.id.bteliminar);
		 bteliminar.setOnClickListener(this);
		
		btnota = (ImageButton) findViewById(R.id.btnota);
		btnota.setOnClickListener(this);
		
		btepdi = (ImageButton) findViewById(R.id.btepdi);
		btepdi.setOnClickListener(this);
		
		btizquierda = (ImageButton) findViewById(R.id.btizquierda);
		btizquierda.setOnClickListener(this);
		
		btderecha = (ImageButton) findViewById(R.id.btderecha);
		btderecha.setOnClickListener(this);
		
		btizquierda2 = (ImageButton) findViewById(R.id.btizquierda2);
		btizquierda2.setOnClickListener(this);

		btderecha2 = (ImageButton) findViewById(R.id.btderecha2);
		btderecha2.setOnClickListener(this);

		emetrosaviso = (EditText) findViewById(R.id.emetrosaviso);
		chkvisible = (CheckBox) findViewById(R.id.chkvisible);
	
	}
	
	@Override
	public void onClick(View v) {
		
		// Codes sent back are eliminar 0, nota 1, izquierda 2, derecha 3, epdi 4, izquierda2 5 and
		// derecha2 6. Each case sets the result before finish(), so it is delivered when the
		// activity closes.
		switch (v.getId()) {
		
		
		case R.id.btderecha:
			Bundle bundlea = new Bundle();
			bundlea.putInt("ACCION", 3);
			
			bundlea.putString("VISIBLE",DameVisible());
			bundlea.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestaa = new Intent();
			intentRespuestaa.putExtras(bundlea);
			setResult(RESULT_OK, intentRespuestaa);
			finish();
			break;
			
		case R.id.btderecha2:
			Bundle bundlee = new Bundle();
			bundlee.putInt("ACCION", 6);
			
			bundlee.putString("VISIBLE",DameVisible());
			bundlee.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestae = new Intent();
			intentRespuestae.putExtras(bundlee);
			setResult(RESULT_OK, intentRespuestae);
			finish();
			break;

		
		case R.id.bteliminar:
			Bundle bundle = new Bundle();
			// Delete sends only the action code, with no visibility or distance values.
			bundle.putInt("ACCION", 0);
			
			Intent intentRespuesta = new Intent();
			intentRespuesta.putExtras(bundle);
			setResult(RESULT_OK, intentRespuesta);
			finish();
			break;
			
				
		case R.id.btepdi:
			Bundle bundleb = new Bundle();
			bundleb.putInt("ACCION", 4);
			
			bundleb.putString("VISIBLE",DameVisible());
			bundleb.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestab = new Intent();
			intentRespuestab.putExtras(bundleb);
			setResult(RESULT_OK, intentRespuestab);
			finish();
			break;
			
		case R.id.btizquierda:
			Bundle bundlec = new Bundle();
			bundlec.putInt("ACCION", 2);
			
			bundlec.putString("VISIBLE",DameVisible());
			bundlec.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestac = new Intent();
			intentRespuestac.putExtras(bundlec);
			setResult(RESULT_OK, intentRespuestac);
			finish();
			break;
			
		case R.id.btizquierda2:
			Bundle bundled = new Bundle();
			bundled.putInt("ACCION", 5);
			
			bundled.putString("VISIBLE",DameVisible());
			bundled.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestad = new Intent();
			intentRespuestad.putExtras(bundled);
			setResult(RESULT_OK, intentRespuestad);
			finish();
			break;
			
		case R.id.btnota:
			Bundle bundlee1 = new Bundle();
			bundlee1.putInt("ACCION", 1);
			
			bundlee1.putString("VISIBLE",DameVisible());
			bundlee1.putString("METROSAVISO",Damemetrosaviso());
			
			Intent intentRespuestae1 = new Intent();
			intentRespuestae1.putExtras(bundlee1);
			setResult(RESULT_OK, intentRespuestae1);
			finish();
			break;


			
		}
	}
	
	@Override
	public void onBackPressed(){
		// When nothing changed, no result is set, so the caller receives the default
		// RESULT_CANCELED with no data.
		if (guardar()){
			Bundle bundle = new Bundle();
			bundle.putInt("ACCION", -1);
			bundle.putString("VISIBLE",DameVisible());
			bundle.putString("METROSAVISO",Damemetrosaviso());
			Intent intentRespuesta = new Intent();
			intentRespuesta.putExtras(bundle);
			setResult(RESULT_FIRST_USER, intentRespuesta);
		}
	
		finish();
		
	}
	/**
	 * Compares the raw field text with the received distance, and the checkbox with visi. Text is
	 * compared as strings, so "50" against "050" counts as a change, and so does an emptied field
	 * against a received "0".
	 */
	private boolean guardar() {
		boolean guardar=false;
		if (metrosini.compareTo(emetrosaviso.getText().toString())!=0)
			guardar=true;
		if (visi!=chkvisible.isChecked())
			guardar=true;
		return guardar;
	}

	/**
	 * Encodes the checkbox in the same "T"/"F" form the caller sends in "VISIBLE".
	 */
	private String DameVisible() {
		if (chkvisible.isChecked())
			return "T";
		else
			return "F";
	}
	
	/**
	 * An empty field is returned as "0", so the caller never gets an empty distance. Any other
	 * text, such as "120", passes through unchanged.
	 */
	private String Damemetrosaviso() {
			String t= emetrosaviso.getText().toString();
			if (t.compareTo("")==0)
				t="0";
			return t;
				
	}
}
