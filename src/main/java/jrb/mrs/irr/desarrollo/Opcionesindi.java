/*
 * Shows a smaller options menu and returns the choice to the caller as an ACCION code. onCreate
 * reads four boolean extras, then CapturarTodosLosControlesVisuales wires the controls and uses
 * those flags to hide the modify and help entries or disable the info entry. onClick packs the
 * code, a CREARMODI flag and, for modify, an ESTADO flag into the result Intent and finishes.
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
import android.widget.TextView;

public class Opcionesindi extends Activity implements OnClickListener{

	
	ImageButton imbinfor,imbmapa,imbayuda,imbmodificar;
	TextView textView6,textView41,textView4,tvmodificar;
	LinearLayout lyvolver;
	
	/**
	 * Copied from the extras in onCreate. ver shows the modify controls, and crearmodi hides help
	 * and is echoed back by info. Estadosolopuntos is returned inverted by modify and keeps info
	 * enabled.
	 */
	Boolean estado_imbinfor=true,ver=false,crearmodi=false,Estadosolopuntos=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opcionesindi);
		estado_imbinfor=getIntent().getExtras().getBoolean("imbinfor", true);
		ver=getIntent().getExtras().getBoolean("VER", false);
		crearmodi=getIntent().getExtras().getBoolean("CREARMODI", false);
		Estadosolopuntos=getIntent().getExtras().getBoolean("ESTADO", false);
		
		CapturarTodosLosControlesVisuales();
		
	}
	
	private void CapturarTodosLosControlesVisuales() {
		imbmodificar=(ImageButton)findViewById(R.id.imbmodificar);
		tvmodificar=(TextView)findViewById(R.id.tvmodificar);
		imbmodificar.setOnClickListener(this);
		tvmodificar.setOnClickListener(this);
		// INVISIBLE keeps the controls' space in the layout. Invisible views receive no clicks, so
		// the listeners set above do not fire while ver is false.
		if(ver){
			imbmodificar.setVisibility(View.VISIBLE);
			tvmodificar.setVisibility(View.VISIBLE);
		}
		else{
			imbmodificar.setVisibility(View.INVISIBLE);
			tvmodificar.setVisibility(View.INVISIBLE);
		}
		
		
		textView6=(TextView)findViewById(R.id.textView6);				//Textview Para hacer clic
		textView6.setOnClickListener(this);
		
		textView41=(TextView)findViewById(R.id.textView41);
		textView41.setOnClickListener(this);
		
		textView4=(TextView)findViewById(R.id.textView4);
		textView4.setOnClickListener(this);
		
		imbayuda=(ImageButton)findViewById(R.id.imbayuda);
		imbayuda.setOnClickListener(this);
		
		
		imbmapa=(ImageButton)findViewById(R.id.imbmapa);
		imbmapa.setOnClickListener(this);
		
		imbinfor=(ImageButton)findViewById(R.id.imbinfor);
		imbinfor.setOnClickListener(this);		

		lyvolver=(LinearLayout)findViewById(R.id.lyvolver);
		lyvolver.setOnClickListener(this);
		
		
		
		// Info is disabled only when both flags are false. For example, imbinfor=false with
		// ESTADO=true keeps it enabled.
		if(!estado_imbinfor&&!Estadosolopuntos){
			imbinfor.setBackgroundResource(R.drawable.info2d);
			imbinfor.setEnabled(false);
		}
		// Both the help button and its label are hidden, so neither can deliver a click.
		if(crearmodi){
			imbayuda.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
		}
		
	}
	/**
	 * Codes here are 0 for map, 1 for info, 2 for help and 3 for modify, independent of the
	 * numbering in Opciones. CREARMODI is returned as false everywhere except info, which passes
	 * crearmodi back unchanged.
	 */
	@Override
	public void onClick(View v) {
		Bundle datos;
		Intent iMapa;
		
		switch(v.getId()){					//Usar Switch, para limpiar mas el código
		
		case R.id.imbmapa:
			
			datos = new Bundle();											
			datos.putInt("ACCION",0);
			datos.putBoolean("CREARMODI", false);	
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;					

		case R.id.textView6:
			
			datos = new Bundle();											
			datos.putInt("ACCION",0);
			datos.putBoolean("CREARMODI", false);											
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;	
			
		case R.id.imbayuda:
			
			datos = new Bundle();											
			datos.putInt("ACCION",2);
			datos.putBoolean("CREARMODI", false);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.textView4:
			
			datos = new Bundle();											
			datos.putInt("ACCION",2);
			datos.putBoolean("CREARMODI", false);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			break;
		
		// Closes with no result set, so the caller receives RESULT_CANCELED and no data.
		case R.id.lyvolver:
			finish();
			break;
	
		case R.id.imbmodificar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",3);
			datos.putBoolean("CREARMODI", false);	
			// Returns the inverse of the received ESTADO, so each modify toggles it; for example,
			// true in gives false out.
			datos.putBoolean("ESTADO",!Estadosolopuntos);											
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.tvmodificar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",3);
			datos.putBoolean("CREARMODI", false);	
			datos.putBoolean("ESTADO",!Estadosolopuntos);											
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;	
		case R.id.imbinfor:
			if (imbinfor.isEnabled())
			{				
				datos = new Bundle();											
				datos.putInt("ACCION",1);
				datos.putBoolean("CREARMODI", this.crearmodi);	
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}		
			break;
			
		case R.id.textView41:
			// The label is gated on the image button, which is disabled by the flag check in
			// CapturarTodosLosControlesVisuales.
			if (imbinfor.isEnabled())
			{				
				datos = new Bundle();											
				datos.putInt("ACCION",1);
				datos.putBoolean("CREARMODI", this.crearmodi);	
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}		
			break;
		}
	}
}
