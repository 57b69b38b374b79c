/*
 * Shows an options menu over the calling screen and reports the chosen entry back to it. onCreate
 * reads flags from the launching Intent's extras and picks either the simple layout or the full
 * one. CapturarTodosLosControlesVisuales then registers this activity as click listener on every
 * control, and greys out, collapses or restyles controls according to those flags. onClick maps
 * the clicked view to an integer ACCION code, puts it in a result Intent with RESULT_OK and
 * finishes, so the caller reads the choice in its activity-result callback.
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

public class Opciones extends Activity implements OnClickListener{

	/**
	 * Image buttons and their labels come in pairs, and clicking either member of a pair returns
	 * the same ACCION code. imbconfigurar, imblimpiar, imbayuda, imbconfiruta, imbinfor, imbcerca,
	 * imbgrafi and imbmodificar, with their labels, are looked up only for the full layout and
	 * stay null when simple is true.
	 */
	ImageButton imbmapa, imbparar, imbconfigurar, imbinfor, imbconfiruta, imblimpiar,imbayuda,imbgrafi,imbmodificar;
	ImageButton imbfoto, imbvideo,imblinterna,imbcerca,imbsos;
	TextView tvvistamapa,tvparar,tvconfigurar,tvinfor,tvconfiruta,tvlimpiar,tvayuda,tvgrafi,tvmodificar;
	TextView textfoto,textvideo,textView14,tvcerca,textlinterna,textsos;
	
	LinearLayout lyvolver;
	
	/**
	 * Copied from the extras in onCreate. estado_imbparar selects the positioning button's look: 0
	 * disables it, 1 and 2 pick other drawables, and any other value leaves the layout's default
	 * enabled button.
	 */
	Integer estado_imbparar=0;
	Boolean estado_imbconfigurar=true, estado_imblimpiar=true, estado_imbinfor=true, simple=false;
	/**
	 * Counts taps on textView14 for this activity instance only; it starts at 0 on each creation,
	 * so the first tap reports 1.
	 */
	int contador =0;
	/**
	 * Decide whether the flashlight and SOS controls are shown or collapsed to zero size.
	 */
	Boolean linternavisible=false,sosvisible=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		// Each getter below supplies a default, so a key missing from the extras yields that
		// default, for example true for the three enable flags.
		Bundle recibe= this.getIntent().getExtras();
		simple=recibe.getBoolean("simple", false);

		// The control lookup branches on the same flag, so the chosen layout and the set of
		// looked-up views always agree.
		if(simple){
			setContentView(R.layout.opcionesi);
		}
		else
			setContentView(R.layout.opciones);
		

		sosvisible=getIntent().getExtras().getBoolean("SOS", false);
		linternavisible=getIntent().getExtras().getBoolean("LINTERNA", false);

		estado_imbparar=recibe.getInt("imbparar", 0);		
		estado_imbconfigurar=recibe.getBoolean("imbconfigurar", true);
		estado_imblimpiar=recibe.getBoolean("imblimpiar", true);
		estado_imbinfor=recibe.getBoolean("imbinfor", true);
		
			
		
		// Runs last because the setup reads simple, both visibility flags and the estado_ values
		// set above.
		CapturarTodosLosControlesVisuales();
		
	}
	
	/**
	 * Looks up each control, registers this activity as its listener, then applies the flags read
	 * in onCreate to enable, disable, restyle or collapse controls.
	 */
	private void CapturarTodosLosControlesVisuales() {	
		
		if (!simple)
		{
			imbconfigurar=(ImageButton) findViewById(R.id.imbconfigurar);	
			imbconfigurar.setOnClickListener(this);
			
			imblimpiar=(ImageButton) findViewById(R.id.imblimpiar);	
			imblimpiar.setOnClickListener(this);
			
			imbayuda=(ImageButton) findViewById(R.id.imbayuda);	
			imbayuda.setOnClickListener(this);
			
			imbconfiruta=(ImageButton) findViewById(R.id.imbconfiruta);	
			imbconfiruta.setOnClickListener(this);
			
			imbinfor=(ImageButton) findViewById(R.id.imbinfor);	
			imbinfor.setOnClickListener(this);
			
			imbcerca=(ImageButton) findViewById(R.id.imbcerca);	
			imbcerca.setOnClickListener(this);
			
			tvcerca=(TextView) findViewById(R.id.tvcerca);	
			tvcerca.setOnClickListener(this);
			
			tvlimpiar=(TextView) findViewById(R.id.tvlimpiar);				//TEXTVIEW
			tvlimpiar.setOnClickListener(this);
			tvparar=(TextView) findViewById(R.id.tvparar);	
			tvparar.setOnClickListener(this);
			
			tvconfigurar=(TextView) findViewById(R.id.tvconfigurar);	
			tvconfigurar.setOnClickListener(this);
			
			tvinfor=(TextView) findViewById(R.id.tvinfor);	
			tvinfor.setOnClickListener(this);
			
			
			
			tvconfiruta=(TextView) findViewById(R.id.tvconfiruta);	
			tvconfiruta.setOnClickListener(this);
			
			tvayuda=(TextView) findViewById(R.id.tvayuda);	
			tvayuda.setOnClickListener(this);
		
			imbgrafi=(ImageButton) findViewById(R.id.imbgrafi);
			imbgrafi.setOnClickListener(this);
			
			tvgrafi=(TextView) findViewById(R.id.tvgrafi);	
			tvgrafi.setOnClickListener(this);
			
			imbmodificar=(ImageButton) findViewById(R.id.imbmodificar);
			imbmodificar.setOnClickListener(this);
			
			tvmodificar=(TextView)findViewById(R.id.tvmodificar);
			tvmodificar.setOnClickListener(this);
			
			
			// Limpiar and modificar are mutually exclusive. With estado_imblimpiar false, limpiar
			// and grafi are greyed and disabled while modificar stays active. With it true, the
			// default, modificar and its label are disabled instead.
			if(!estado_imblimpiar){
				imblimpiar.setBackgroundResource(R.drawable.limpiard);
				imblimpiar.setEnabled(false);
				// Only the image buttons are disabled. tvlimpiar and tvgrafi are gated by
				// imblimpiar.isEnabled() and imbgrafi.isEnabled() in onClick instead.
				imbgrafi.setBackgroundResource(R.drawable.grafid);
				imbgrafi.setEnabled(false);
			}
			else{
				// The label is disabled as well because the tvmodificar case in onClick has no
				// enabled check of its own.
				imbmodificar.setBackgroundResource(R.drawable.modificard);
				imbmodificar.setEnabled(false);
				tvmodificar.setEnabled(false);
			}
			// Disabling the button also blocks tvinfor, since its onClick case tests
			// imbinfor.isEnabled().
			if (!estado_imbinfor){
				imbinfor.setBackgroundResource(R.drawable.info2d);
				imbinfor.setEnabled(false);
			}
			
			
		}
		// Controls from here on exist in both layouts and are wired whatever simple is.
		textView14=(TextView)findViewById(R.id.textView14);
		textView14.setOnClickListener(this);
		
		textvideo=(TextView)findViewById(R.id.textvideo);
		textvideo.setOnClickListener(this);
		
		textfoto=(TextView)findViewById(R.id.textfoto);
		textfoto.setOnClickListener(this);
		
		textsos=(TextView)findViewById(R.id.textsos);
		textsos.setOnClickListener(this);
		
		textlinterna=(TextView)findViewById(R.id.textlinterna);
		textlinterna.setOnClickListener(this);
		
		tvvistamapa=(TextView)findViewById(R.id.tvvistamapa);
		tvvistamapa.setOnClickListener(this);		

		imbparar=(ImageButton) findViewById(R.id.imbparar);
		imbparar.setOnClickListener(this);		
		
		imbmapa=(ImageButton) findViewById(R.id.imbmapa);
		imbmapa.setOnClickListener(this);
		

		lyvolver=(LinearLayout)findViewById(R.id.lyvolver);
		lyvolver.setOnClickListener(this);
		

		
		
		imbfoto=(ImageButton) findViewById(R.id.imbfoto);
		imbfoto.setOnClickListener(this);
		
		imbvideo=(ImageButton) findViewById(R.id.imbvideo);
		imbvideo.setOnClickListener(this);

		imblinterna=(ImageButton) findViewById(R.id.imblinterna);
		imblinterna.setOnClickListener(this);
		
		imbsos=(ImageButton) findViewById(R.id.imbsos);
		imbsos.setOnClickListener(this);

		// Hidden controls are shrunk to zero width and height rather than made GONE. The params
		// change in onCreate, before the first layout pass, so the views are measured at zero size
		// from the start.
		if(this.linternavisible){
			imblinterna.setVisibility(View.VISIBLE);
			textlinterna.setVisibility(View.VISIBLE);
		}
		else{
			imblinterna.getLayoutParams().width=0;
			imblinterna.getLayoutParams().height=0;
			textlinterna.getLayoutParams().width=0;
			textlinterna.getLayoutParams().height=0;
			
		}
		if (this.sosvisible){
			imbsos.setVisibility(View.VISIBLE);
			textsos.setVisibility(View.VISIBLE);
		}
		else{
			imbsos.getLayoutParams().width=0;
			imbsos.getLayoutParams().height=0;
			textsos.getLayoutParams().width=0;
			textsos.getLayoutParams().height=0;
		}
		
		// For example, an extra imbparar=2 gives the posicionar_p background and leaves the button
		// enabled.
		switch (estado_imbparar) 
		{
			// Disabling here also blocks tvparar, because its onClick case tests
			// imbparar.isEnabled().
			case 0: imbparar.setBackgroundResource(R.drawable.posicionar);		//si vale cero
					imbparar.setEnabled(false);	
				
			break;
			
			case 1: imbparar.setBackgroundResource(R.drawable.posicionar_a);		//si vale uno
				
				break;
			case 2: imbparar.setBackgroundResource(R.drawable.posicionar_p);		//si vale dos
				
				break;
			
		}
		
	}

	/**
	 * Each action builds a fresh Bundle holding ACCION, attaches it to an empty Intent with
	 * setResult(RESULT_OK) and finishes. Disabled image buttons receive no clicks, but labels stay
	 * enabled, so the label cases that must respect a disabled state test their partner button's
	 * isEnabled().
	 */
	@Override
	public void onClick(View v) {
		//0=mapa, 1=configurar, 2=limpiar, 3=parar, 4=informacion, 5=confiruta, 6=ayuda
		//7=foto, 8=video, 9=linterna, 10=grafi, 11=modificar, 12=cerca, 13=sos
		
		Bundle datos;
		Intent iMapa;
		
		switch(v.getId()){					//Usar Switch, para limpiar mas el código
		case R.id.textfoto:
			
			datos = new Bundle();											//variable para manejar datos
			datos.putInt("ACCION",7);
			iMapa = new Intent();											//variaable tipo Intent
			iMapa.putExtras(datos);													//Pasando los datos
			setResult(RESULT_OK,iMapa);
			finish();
			
			break;

		case R.id.imbfoto:
			
			datos = new Bundle();											
			datos.putInt("ACCION",7);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();
			
			break;
			
		case R.id.textvideo:
			
			datos = new Bundle();											
			datos.putInt("ACCION",8);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;

		case R.id.imbvideo:
			
			datos = new Bundle();											
			datos.putInt("ACCION",8);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;

		case R.id.textlinterna:
			
			datos = new Bundle();											
			datos.putInt("ACCION",9);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;

		case R.id.imblinterna:
			
			datos = new Bundle();											
			datos.putInt("ACCION",9);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;
			
		case R.id.textsos:
			datos = new Bundle();											
			datos.putInt("ACCION",13);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;
		case R.id.imbsos:
			datos = new Bundle();											
			datos.putInt("ACCION",13);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;
		case R.id.imbcerca:
			datos = new Bundle();											
			datos.putInt("ACCION",12);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;
		case R.id.tvcerca:
			datos = new Bundle();											
			datos.putInt("ACCION",12);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);												
			finish();																
			
			break;
		
		// Finishes without setting a result here. The caller gets whatever was set last:
		// RESULT_CANCELED with no data by default, or the contador Intent if textView14 was
		// tapped.
		case R.id.lyvolver:
			finish();
			break;
			
		case R.id.imbconfigurar:
			if (imbconfigurar.isEnabled())
			{				
				datos = new Bundle();											
				datos.putInt("ACCION",1);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}
	
			break;
			
		case R.id.tvconfigurar:
			if (imbconfigurar.isEnabled())
			{
				datos = new Bundle();											
				datos.putInt("ACCION",1);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}

			break;
		case R.id.imbparar:
			if (imbparar.isEnabled())
			{
				
				datos = new Bundle();											
				datos.putInt("ACCION",3);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();						
			}

			
			break;
			
		case R.id.tvparar:
			if (imbparar.isEnabled())
			{
				datos = new Bundle();											
				datos.putInt("ACCION",3);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();						
			}

			
			break;
		case R.id.tvvistamapa:
			
			datos = new Bundle();											
			datos.putInt("ACCION",0);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;

			case R.id.imbmapa:
				
				datos = new Bundle();											
				datos.putInt("ACCION",0);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
				
				break;					
		
		case R.id.imbayuda:
			
			datos = new Bundle();											
			datos.putInt("ACCION",6);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.tvayuda:
			
			datos = new Bundle();											
			datos.putInt("ACCION",6);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			break;
			
		case R.id.imbconfiruta:
			
			datos = new Bundle();											
			datos.putInt("ACCION",5);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.tvconfiruta:
			
			datos = new Bundle();											
			datos.putInt("ACCION",5);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.imbinfor:
			if (imbinfor.isEnabled()){
				datos = new Bundle();											
				datos.putInt("ACCION",4);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();				
			}

			
			
			break;
			
		case R.id.tvinfor:
			if (imbinfor.isEnabled())
			{
				datos = new Bundle();											
				datos.putInt("ACCION",4);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}

			
			break;
		case R.id.imblimpiar:
			if (imblimpiar.isEnabled())
			{
				
				datos = new Bundle();											
				datos.putInt("ACCION",2);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}

	
			break;
			
		case R.id.tvlimpiar:
			if (imblimpiar.isEnabled())
			{
				datos = new Bundle();											
				datos.putInt("ACCION",2);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();								
			}

			
			break;
			
		// No check is needed because the framework does not deliver clicks to a disabled imbgrafi;
		// only its label, which stays enabled, needs the test below.
		case R.id.imbgrafi:
			
			datos = new Bundle();											
			datos.putInt("ACCION",10);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;
		case R.id.tvgrafi:
			if (imbgrafi.isEnabled())
			{
				datos = new Bundle();											
				datos.putInt("ACCION",10);
				iMapa = new Intent();											
				iMapa.putExtras(datos);													
				setResult(RESULT_OK,iMapa);
				finish();					
			}
			break;
			
		case R.id.imbmodificar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",11);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;

		case R.id.tvmodificar:
			
			datos = new Bundle();											
			datos.putInt("ACCION",11);
			iMapa = new Intent();											
			iMapa.putExtras(datos);													
			setResult(RESULT_OK,iMapa);
			finish();					
			
			break;	
		// The only branch that does not finish. Each tap replaces the pending result, so after
		// three taps the caller receives contador=3 once the activity closes through lyvolver. Any
		// later action replaces it with an ACCION result that has no contador.
		case R.id.textView14:
			contador++;
			datos= new Bundle();
			datos.putInt("contador", this.contador);
			iMapa=new Intent();
			iMapa.putExtras(datos);
			setResult(RESULT_OK,iMapa);
			break;

		}
		
	}
	
}
