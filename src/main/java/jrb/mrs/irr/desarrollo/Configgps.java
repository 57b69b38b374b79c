/*
 * Per-sport GPS settings screen. A Spinner lists the sports from Utilidades.Damelistadeporte.
 * Selecting a sport first saves the fields of the sport shown before (GuardarCambios), then loads
 * the new one (RestaurarValores). Every preference key is a base name plus the 1-based sport
 * number held in posicionactual, and values not yet stored fall back to that sport's defaults from
 * the list. The "cbpordefecto" and "cbiniciaralabrir" flags are kept exclusive across sport
 * numbers 1 to 19, and results from the FTP list and name screens are written to the same
 * preferences.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class Configgps extends Activity implements android.view.View.OnClickListener{

	EditText etm1,etv1,eta1,ett1,etve1,etapie,etvautopausa,etvparadatecnica,etvmetrosavisono1;
	TextView tparadatecnica;
	CheckBox cbpordefecto1,cbiniciaralabrir,cbiconoparada,cbpreguntarsiempre;
	/**
	 * Field texts captured right after a sport is loaded. GuardarCambios uses them to refill
	 * whole-number fields left blank.
	 */
	String etm1a,etv1a,eta1a,ett1a,etve1a,etapiea,etvmetrosavisono1a;
	Boolean cbpordefecto1a,cbiniciaralabrira,cbiconoparadaa,cbpreguntarsiemprea;
	Spinner spdeporte;
	
	LinearLayout lyautopausa;
	
	ImageView imbftp,imtvcalle;
	
	/**
	 * -1 means no sport is loaded yet, so the first selection event saves nothing. After that it
	 * holds the spinner position plus 1.
	 */
	int posicionactual = -1;
	
	Utilidades util=new Utilidades();
	SharedPreferences prefs; 
	/**
	 * Taps on imtvcalle since the name screen last opened.
	 */
	Integer contador=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.configgps);
		prefs = super.getSharedPreferences("Valoresbtt", MODE_PRIVATE);
		

		
    	CapturarTodosLosControlesVisuales();
    	
    	boolean pordefecto = false;
    	// Selects the first sport number from 1 to 19 whose "cbpordefecto" flag is set. For
    	// example, cbpordefecto3 true gives setSelection(2).
    	for(int i=1;i<20;i++)
    	{
    		if(prefs.getBoolean("cbpordefecto"+String.valueOf(i), false))
    		{
    			pordefecto = true;
    			spdeporte.setSelection(i-1);
    			break;
    		}
    		
    	}
    	// With no default flagged, spinner position 1 is shown, which is sport number 2.
    	if(pordefecto == false)
			spdeporte.setSelection(1);
   
    	
	}
	 
	
	private void CapturarTodosLosControlesVisuales() {
		
		imtvcalle = (ImageView) findViewById(R.id.imtvcalle);
		etm1=(EditText) findViewById(R.id.etm1);
		etv1=(EditText) findViewById(R.id.etv1);
		eta1=(EditText) findViewById(R.id.eta1);
		ett1=(EditText) findViewById(R.id.ett1);
		etve1=(EditText) findViewById(R.id.etve1);
		etapie= (EditText) findViewById(R.id.etapie);
		
		tparadatecnica = (TextView) findViewById(R.id.tparadatecnica);
		etvparadatecnica = (EditText) findViewById(R.id.etvparadatecnica);
		
		etvautopausa= (EditText) findViewById(R.id.etvautopausa);
		
		
		etvmetrosavisono1= (EditText) findViewById(R.id.etvmetrosavisono1);

		cbpreguntarsiempre=(CheckBox) findViewById(R.id.cbpreguntarsiempre);
		cbiconoparada=(CheckBox) findViewById(R.id.cbiconoparada);
		
		
		cbpordefecto1=(CheckBox) findViewById(R.id.cbpordefecto1);
		cbiniciaralabrir=(CheckBox) findViewById(R.id.cbiniciaralabrir);
		imbftp = (ImageButton) findViewById(R.id.imbftp);
		imbftp.setOnClickListener(this);
		// Enabled only if a connection exists when the screen is built; the state is not refreshed
		// later.
		imbftp.setEnabled(util.ExisteConexionInternet(Configgps.this));
		

		lyautopausa = (LinearLayout) findViewById(R.id.lyautopausa);

        // Restaurar las preferencias
         prefs = super.getSharedPreferences("Valoresbtt", MODE_PRIVATE);

 		lyautopausa.setVisibility(View.VISIBLE);
 		cbiconoparada.setOnClickListener(this);
		cbpreguntarsiempre.setOnClickListener(this);
		cbpordefecto1.setOnClickListener(this);
		cbiniciaralabrir.setOnClickListener(this);
		imtvcalle.setOnClickListener(this);
		

		spdeporte = (Spinner) findViewById(R.id.spdeporte);
		// The adapter and RestaurarValores each get a list from Damelistadeporte, so both must
		// come back in the same order for position n-1 to match sport number n.
		spdeporte.setAdapter(new AdaptadorTipoDeporte(Configgps.this, util.Damelistadeporte(Configgps.this)));
		
		
		
		spdeporte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Save the values of the previously selected sport before loading the new one
				if( posicionactual >= 0)
				{
					GuardarCambios();
				}
				// Must be set before RestaurarValores, which indexes the defaults list with
				// posicionactual-1.
				posicionactual = position+1;
				RestaurarValores(posicionactual);


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		
	}

	private void RestaurarValores(int numdeporte) {

		// An empty title means none was saved, so the sport's name from the list is shown instead.
		String titulo = prefs.getString("titulo"+String.valueOf(numdeporte), "");

		
	
		
		List<TipoDeporte> datospanel = util.Damelistadeporte(Configgps.this);
		// Keys use numdeporte while defaults use posicionactual-1. The only caller passes
		// posicionactual, so both refer to the same sport.
		if(titulo.compareTo("")==0)
			titulo = datospanel.get(posicionactual-1).getNombre();
			
		etapie.setText(titulo);
		
		etm1.setText(String.valueOf(prefs.getInt("MetrosGPS"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getMetrosGPS())));
		etv1.setText(String.valueOf(prefs.getInt("VelocidadGPS"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getVelocidadGPS())));
		eta1.setText(String.valueOf(prefs.getInt("MetrosAviso"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getMetrosAviso())));
		ett1.setText(String.valueOf(prefs.getInt("TipoPrioridad"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getTipoPrioridad())));
		etve1.setText(String.valueOf(prefs.getInt("Velocidad"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getVelocidad())));
		// Floats are shown through String.valueOf, so a stored 2 appears as "2.0".
		etvautopausa.setText(String.valueOf(prefs.getFloat("Autopausa2"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getAutopausa())));
		etvparadatecnica.setText(String.valueOf(prefs.getFloat("Paradatecnica"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getParadatecnica())));
		etvmetrosavisono1.setText(String.valueOf(prefs.getInt("MetrosSalirRuta"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getMetrosSalirRuta())));
		cbiconoparada.setChecked(prefs.getBoolean("PdiParadaVisible2"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getPdiParadaVisible()));
		// A single global key, not per sport, that defaults to true.
		cbpreguntarsiempre.setChecked(prefs.getBoolean("Preguntarsiempre", true));/* true- por defecto */
		
		// Enables the technical-stop fields to match the checkbox that was just loaded.
		enabledcbiconoparada(cbiconoparada.isChecked());
		
		cbpordefecto1.setChecked(prefs.getBoolean("cbpordefecto"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getcbpordefecto()));
		cbiniciaralabrir.setChecked(prefs.getBoolean("cbiniciaralabrir"+String.valueOf(numdeporte), datospanel.get(posicionactual-1).getcbiniciaralabrir()));
		
	
		// Snapshot taken only after every field is filled, so it matches what the user first saw.
		etapiea = etapie.getText().toString();
		etm1a = etm1.getText().toString();
		etv1a = etv1.getText().toString();
		eta1a = eta1.getText().toString();
		ett1a = ett1.getText().toString();
		etve1a = etve1.getText().toString();
		etvmetrosavisono1a = etvmetrosavisono1.getText().toString();
		cbiconoparadaa = cbiconoparada.isChecked();
		cbpreguntarsiemprea = cbpreguntarsiempre.isChecked();
		cbpordefecto1a = cbpordefecto1.isChecked();
		cbiniciaralabrira = cbiniciaralabrir.isChecked();
		
		
	}
	
	/**
	 * Writes the current screen to the keys of posicionactual. A blank whole-number field keeps the
	 * value it showed when the sport was loaded; blank float fields become 0.
	 */
	private void GuardarCambios() {
	
    	SharedPreferences.Editor editor = prefs.edit();

		// Blank whole-number fields get back their loaded value, because Integer.valueOf("") throws.
		if(etm1.getText().toString().compareTo("")==0) etm1.setText(etm1a);
		if(etv1.getText().toString().compareTo("")==0) etv1.setText(etv1a);
		if(eta1.getText().toString().compareTo("")==0) eta1.setText(eta1a);
		if(ett1.getText().toString().compareTo("")==0) ett1.setText(ett1a);
		if(etve1.getText().toString().compareTo("")==0) etve1.setText(etve1a);
		if(etvmetrosavisono1.getText().toString().compareTo("")==0) etvmetrosavisono1.setText(etvmetrosavisono1a);

    	editor.putString("titulo"+String.valueOf(this.posicionactual), etapie.getText().toString());
    	// Keys use posicionactual, so this must run before posicionactual changes, which is the
    	// order onItemSelected keeps. The text must parse as a whole number for Integer.valueOf to
    	// succeed.
    	editor.putInt("MetrosGPS"+String.valueOf(this.posicionactual), Integer.valueOf(etm1.getText().toString()));
		editor.putInt("VelocidadGPS"+String.valueOf(this.posicionactual), Integer.valueOf(etv1.getText().toString()));
		
		editor.putInt("MetrosAviso"+String.valueOf(this.posicionactual), Integer.valueOf(eta1.getText().toString()));
        
		// Blank float fields become "0" before parsing, and negative values are clamped to 0
		// below. For example, "-1.5" is saved as 0.
		if(etvautopausa.getText().toString().compareTo("")==0) etvautopausa.setText("0");

        if(etvparadatecnica.getText().toString().compareTo("")==0) etvparadatecnica.setText("0");
        
        if(Float.valueOf(etvparadatecnica.getText().toString())< (float) 0.00) etvparadatecnica.setText("0");
        
        if(Float.valueOf(etvautopausa.getText().toString())< (float) 0.00) etvautopausa.setText("0");
        
        editor.putFloat("Paradatecnica"+String.valueOf(this.posicionactual), Float.valueOf(etvparadatecnica.getText().toString()));
        
        editor.putFloat("Autopausa2"+String.valueOf(this.posicionactual), Float.valueOf(etvautopausa.getText().toString()));
    	
    	editor.putInt("TipoPrioridad"+String.valueOf(this.posicionactual), Integer.valueOf(ett1.getText().toString()));
		editor.putInt("Velocidad"+String.valueOf(this.posicionactual), Integer.valueOf(etve1.getText().toString()));
		editor.putInt("MetrosSalirRuta"+String.valueOf(this.posicionactual), Integer.valueOf(etvmetrosavisono1.getText().toString()));

		editor.putBoolean("Preguntarsiempre", cbpreguntarsiempre.isChecked());
		editor.putBoolean("PdiParadaVisible2"+String.valueOf(this.posicionactual), cbiconoparada.isChecked());
		
		editor.putBoolean("cbpordefecto" + String.valueOf(this.posicionactual), cbpordefecto1.isChecked());
		editor.putBoolean("cbiniciaralabrir" + String.valueOf(this.posicionactual), cbiniciaralabrir.isChecked());

        
        // All values from the screen are written in a single commit.
        editor.commit();
		 

        
	}
	
    /**
     * Clears "cbiniciaralabrir" for every sport number from 1 to 19 except the current one. The
     * current sport's checked state is stored only by the next GuardarCambios.
     */
    private void quitarinicializarabrir() {

    	SharedPreferences.Editor editor = prefs.edit();
    	for(int i=1;i<20;i++)
    	{
	    	if(this.posicionactual != i)
	    	{
	    		editor.putBoolean("cbiniciaralabrir"+String.valueOf(i), false);
	    	}
    	}
    	editor.commit();
	}
    /**
     * Same pattern for "cbpordefecto", which leaves at most the current sport flagged as default.
     */
    private void quitarpordefecto() {

    	SharedPreferences.Editor editor = prefs.edit();
    	for(int i=1;i<20;i++)
    	{
	    	if(this.posicionactual != i)
	    	{
	    		editor.putBoolean("cbpordefecto"+String.valueOf(i), false);
	    	}
    	}
    	editor.commit();
	}

	@Override
	public void onBackPressed() {
	    	
		// The back key saves the visible sport before closing.
		GuardarCambios();
		this.finish();
	}


	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imbftp:
			
			
			Bundle b = new Bundle();
			// Starting values for Listaftp: the current sport number, also passed as text in
			// tipofichero, and the country, province and town last stored for that sport.
			b.putBoolean("PORDEFECTO", true);
			b.putInt("posicionactualtipo",posicionactual);
			b.putBoolean("subirftp", false);
			b.putString("NOMBRE", "");
			b.putString("RUTA", "");
			b.putString("tipofichero", String.valueOf(posicionactual));
			b.putString("PAISFTP", prefs.getString("PAISFTP"+String.valueOf(posicionactual), ""));
			b.putString("PROVINCIAFTP", prefs.getString("PROVINCIAFTP" + String.valueOf(posicionactual), ""));
			b.putString("POBLACIONFTP", prefs.getString("POBLACIONFTP" + String.valueOf(posicionactual), ""));
			
			Intent iftp = new Intent(this,Listaftp.class);
			
			iftp.putExtras(b);
			// Request code 300 leads to the onActivityResult branch that stores PAIS, PROVINCIA
			// and POBLACION under this sport's keys.
			startActivityForResult(iftp, 300);
			
			break;

		case R.id.imtvcalle:

			// After 20 taps, open the name dialog
			contador++;

   			// The counter is a plain field, so it goes back to 0 whenever the activity is
   			// recreated.
   			if (contador >= 20)
        	{
    			Intent intent = new Intent(this,GuardarNombre.class);
    			b = new Bundle();
				b.putString("nombre", "");
				intent.putExtras(b);
				startActivityForResult(intent, 1);
				contador=0;

        	}
       			
			break;

			
		case R.id.cbiconoparada:
			
			enabledcbiconoparada(cbiconoparada.isChecked());
			
			break;
			
		case R.id.cbpordefecto1:

			

			// Tapping this checkbox cannot clear it: it is forced on, and the default flag is
			// removed from every other sport.
			cbpordefecto1.setChecked(true);
			
			quitarpordefecto();
			
			
			break;

		case R.id.cbiniciaralabrir:
			
			// While "ask always" is checked, start-on-open cannot be set. Otherwise it is forced
			// on and cleared for the other sports.
			if(cbpreguntarsiempre.isChecked())
			{
				cbiniciaralabrir.setChecked(false);
			}
			else
			{
		
				cbiniciaralabrir.setChecked(true);
				quitarinicializarabrir();
			}
			
			
			break;
			
		case R.id.cbpreguntarsiempre:
			
			// Turning "ask always" on clears start-on-open here and in the stored flags of the
			// other sports.
			if(cbpreguntarsiempre.isChecked())
			{
				cbiniciaralabrir.setChecked(false);
				quitarinicializarabrir();
			}


			break;

			
			
		}
		
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){           

		super.onActivityResult(requestCode, resultCode, data);
		Bundle b;

    	switch (requestCode) {
    	
    		case 300:
    	    			
    	   			// Any non-null result is stored, whatever the result code, under the sport
    	   			// that is current when the result arrives.
    	   			if (data!=null){
    	   				b=data.getExtras();
    	   				SharedPreferences.Editor editor = prefs.edit();
    	   				editor.putString("PAISFTP"+String.valueOf(posicionactual), b.getString("PAIS"));
    	   				editor.putString("PROVINCIAFTP"+String.valueOf(posicionactual), b.getString("PROVINCIA"));
    	   				editor.putString("POBLACIONFTP"+String.valueOf(posicionactual), b.getString("POBLACION"));
    	   				editor.commit();
    	   				
    	   				
    	   			}
    	    		
    	    		break;

    	case 1:
    		
    		if (data!=null){
    			
    			b=data.getExtras();
    			String nombre = b.getString("nombre");

    			// The expected name is the literal "null", a slash, today's date as yyyyMMdd and a
    			// fixed suffix. Only an exact match returned with ACCION 0 sets the global "ROOT"
    			// flag.
    			String n = "null" + "/" + util.DameFechaHoraActual("yyyyMMdd") + "091274.gpx";
        		
    			if(b.getInt("ACCION")==0 &&  nombre.compareTo(n) ==0)
    			{
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putBoolean("ROOT", true);
    				editor.commit();
    			}
    			
    		}
    	}
		
	}
	
    /**
     * The technical-stop label and field follow the stop-icon checkbox and are enabled only while
     * it is checked.
     */
    public void enabledcbiconoparada(Boolean enable)
    {
    	tparadatecnica.setEnabled(enable);
    	etvparadatecnica.setEnabled(enable);

 
    }
    
    
    

}
