/*
 * Shows three media actions and returns the choice. Each image button sets a result Intent whose
 * ACCION is 0, 1 or 2 with RESULT_OK and finishes. Tapping either lyvolver layout finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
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

public class Opcmultimedia extends Activity implements OnClickListener{
	
	ImageButton imbreproducir,imbeliminar,imbaceptar;
	LinearLayout lyvolver,lyvolver1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opcmultimedia);
		CapturarTodosLosControlesVisuales();
		
		
	}

	/**
	 * Must run after setContentView, because findViewById resolves against the inflated layout.
	 * All five views are routed to onClick.
	 */
	public void CapturarTodosLosControlesVisuales() {
		imbreproducir=(ImageButton) findViewById(R.id.imbreproducir);
		imbeliminar=(ImageButton) findViewById(R.id.imbeliminar);
		imbaceptar=(ImageButton) findViewById(R.id.imbaceptar);
		lyvolver=(LinearLayout)findViewById(R.id.lyvolver);
		lyvolver1=(LinearLayout)findViewById(R.id.lyvolver1);
		
		imbreproducir.setOnClickListener(this);
		imbeliminar.setOnClickListener(this);
		imbaceptar.setOnClickListener(this);
		lyvolver.setOnClickListener(this);
		lyvolver1.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		Bundle datos;
		Intent iMapa;
		switch (v.getId()) {
	
		// Both layouts close the screen the same way, with no result set.
		case R.id.lyvolver:
			finish();
			break;		
			
		case R.id.lyvolver1:
			finish();
			break;		
			
		case R.id.imbreproducir:
			
			datos = new Bundle();											
			datos.putInt("ACCION",0);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;					

		case R.id.imbeliminar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",1);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;	
			
		case R.id.imbaceptar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",2);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		}
			

		
	}

}
