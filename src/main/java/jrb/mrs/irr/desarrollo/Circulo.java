/*
 * Small screen that edits a distance and an "AVISOCIRCULO" warning flag. It opens with the
 * "distancia" extra (100 when the key is absent) in the text field, and with the flag read from
 * the "Valoresbtt" preferences. Each of the three buttons returns a Bundle with "ACCION" and
 * "distancia" through setResult and then finishes. Accept stores the checkbox state and clear
 * stores false.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

public class Circulo extends Activity implements android.view.View.OnClickListener {

	EditText etvalor;	
	ImageButton imbacepat,imbcancelar,imbborrar;
	CheckBox chkaviso;
	

	SharedPreferences prefs;


	    
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same preferences file that Configgps uses.
		prefs = super.getSharedPreferences("Valoresbtt", super.MODE_PRIVATE);

		setContentView(R.layout.circulo);
		CapturarTodosLosControlesVisuales();
		// The default of 100 covers only a missing key; the starting intent itself must carry
		// extras.
		etvalor.setText(String.valueOf(getIntent().getExtras().getInt("distancia",100)));
		
    	

	}
	

	public void CapturarTodosLosControlesVisuales(){
		
		etvalor = (EditText) findViewById(R.id.etvalor);
		imbacepat= (ImageButton) findViewById(R.id.imbacepat);
		imbcancelar = (ImageButton) findViewById(R.id.imbcancelar);
		imbborrar = (ImageButton) findViewById(R.id.imbborrar);
		chkaviso = (CheckBox) findViewById(R.id.chkaviso);
	    imbacepat.setOnClickListener(this);
	    imbcancelar.setOnClickListener(this);
	    imbborrar.setOnClickListener(this);


	    chkaviso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}


		    });
		chkaviso.setChecked(prefs.getBoolean("AVISOCIRCULO", false));
		



	 	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		 Bundle b;
		 Intent i;
		 
		if (id == R.id.imbacepat)
		{
			
			// The checkbox is read only here, at accept time.
			guardaraviso(chkaviso.isChecked());
			b = new Bundle();
			b.putInt("ACCION", 0);
			// The distance goes back as trimmed text, not as a number, so the caller does the
			// parsing.
			b.putString("distancia", etvalor.getText().toString().trim());
	
			i = new Intent();
			i.putExtras(b);
			setResult(RESULT_OK,i);
		    finish(); 
			
		} else if (id == R.id.imbcancelar)
		{

			 b = new Bundle();
			 b.putString("distancia", "");
			 b.putInt("ACCION", 1);
			 i = new Intent();
			 i.putExtras(b);
			 // Result code 1 with ACCION 1 and an empty distance sets cancel apart from accept and
			 // clear, which both return RESULT_OK with ACCION 0.
			 setResult(1,i);
			 finish(); 
			
		} else if (id == R.id.imbborrar)
		{

			// Clear switches the warning off and returns "0" as the distance.
			guardaraviso(false);
			b = new Bundle();
			b.putInt("ACCION", 0);
			b.putString("distancia", "0");
			
			i = new Intent();
			i.putExtras(b);
			setResult(RESULT_OK,i);
		    finish();
		    
		}
		
	}

    private void guardaraviso(boolean b) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("AVISOCIRCULO", b);
    	// commit writes synchronously, so the flag is stored before finish runs.
    	editor.commit();
    }

}
