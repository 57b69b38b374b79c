/*
 * Offers the actions available while a route is being followed and returns the chosen one to the
 * calling activity as an integer "ACCION" result. onCreate only inflates the layout and registers
 * this activity as the click listener for six buttons and two "volver" layouts. onClick then maps
 * the clicked view's id to a code, sets RESULT_OK and closes. The two "volver" areas close without
 * setting a result.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Opcenruta extends Activity implements OnClickListener {
	ImageButton btnota;
	ImageButton btpdi;
	ImageButton btizquierda;
	ImageButton btderecha;
	ImageButton btizquierda2_2;
	ImageButton btderecha2_2;
	/**
	 * Both layouts act only as close areas and carry no action code.
	 */
	LinearLayout lyvolver;
	LinearLayout lyvolver1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opcenruta);
		CapturarTodosLosControlesVisuales();
		
	
		
	}
	
	private void CapturarTodosLosControlesVisuales() {
		
	
		btnota = (ImageButton) findViewById(R.id.btnota);
		btnota.setOnClickListener(this);
		
		btizquierda = (ImageButton) findViewById(R.id.btizquierda);
		btizquierda.setOnClickListener(this);
		
		btderecha = (ImageButton) findViewById(R.id.btderecha);
		btderecha.setOnClickListener(this);
	
		btizquierda2_2 = (ImageButton) findViewById(R.id.btizquierda2_2);
		btizquierda2_2.setOnClickListener(this);
		btderecha2_2 = (ImageButton) findViewById(R.id.btderecha2_2);
		btderecha2_2.setOnClickListener(this);
		
		btpdi = (ImageButton) findViewById(R.id.btpdi);
		btpdi.setOnClickListener(this);
		
		lyvolver = (LinearLayout) findViewById(R.id.lyvolver);
		lyvolver1 = (LinearLayout) findViewById(R.id.lyvolver1);
		
		lyvolver.setOnClickListener(this);
		lyvolver1.setOnClickListener(this);
		
		
		
	
	
	}
	
	/**
	 * Each case ends in finish(), so at most one result is sent each time the screen is shown.
	 */
	@Override
	public void onClick(View v) {
		
		// Codes sent back are nota 0, izquierda 1, derecha 2, pdi 3, izquierda2_2 4 and derecha2_2
		// 5. These differ from the codes Opcanadir gives to similarly named buttons: there nota is
		// 1 and derecha is 3. A receiver cannot read results from both screens with one mapping.
		switch (v.getId()) {
		
		case R.id.btderecha:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("ACCION", 2);
	
			Intent intentRespuesta2 = new Intent();
			intentRespuesta2.putExtras(bundle2);
			setResult(RESULT_OK, intentRespuesta2);
			finish();
			break;
			
		case R.id.btderecha2_2:
			Bundle bundle_2d = new Bundle();
			bundle_2d.putInt("ACCION", 5);
	
			Intent intentRespuesta_2d = new Intent();
			intentRespuesta_2d.putExtras(bundle_2d);
			setResult(RESULT_OK, intentRespuesta_2d);
			finish();
			break;
		
		case R.id.btizquierda:
			Bundle bundle0 = new Bundle();
			bundle0.putInt("ACCION", 1);
	
			Intent intentRespuesta0 = new Intent();
			intentRespuesta0.putExtras(bundle0);
			setResult(RESULT_OK, intentRespuesta0);
			finish();
			break;
				
		case R.id.btizquierda2_2:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("ACCION", 4);
	
			Intent intentRespuesta1 = new Intent();
			intentRespuesta1.putExtras(bundle1);
			setResult(RESULT_OK, intentRespuesta1);
			finish();
			break;
			
		case R.id.btpdi:
			Bundle bundle3 = new Bundle();
			bundle3.putInt("ACCION", 3);
	
			Intent intentRespuesta3 = new Intent();
			intentRespuesta3.putExtras(bundle3);
			setResult(RESULT_OK, intentRespuesta3);
			finish();
			break;
		
			
		case R.id.btnota:
			Bundle bundle = new Bundle();
			bundle.putInt("ACCION", 0);

			Intent intentRespuesta = new Intent();
			intentRespuesta.putExtras(bundle);
			setResult(RESULT_OK, intentRespuesta);
			finish();
			break;
			
		// Closing without setResult leaves the default RESULT_CANCELED. This lets the caller tell
		// a dismissal apart from an action.
		case R.id.lyvolver:
			finish();
			break;
			
		case R.id.lyvolver1:
			finish();
			break;


			
		}
	}
}
