/*
 * Shows one text field and returns its text to the caller as a result, with the mode chosen by
 * extras. "nombre" is a path whose parent folder is kept in ruta; "METROS" makes it a numeric
 * value prefilled from "valor" (default 100); "NOMBRESIMLE" returns the text as typed. Accept
 * returns ACCION 0 with RESULT_OK, and cancel returns ACCION 1 with RESULT_FIRST_USER and the raw
 * text.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

public class GuardarNombre extends Activity implements View.OnClickListener{

	 TextView   tvtitulo;
	 EditText etvalor;
	 ImageButton imbacepat;
	 ImageButton imbcancelar;
	 
	 String nom="";
	 String ruta="";
	 
	    Boolean pidemetros=false;
	    Boolean nombresimple=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la aplicaion
		setContentView(R.layout.guardarnombre);
		
		
		CapturarTodosLosControlesVisuales();
		
		
		Bundle  pasamosdatos= getIntent().getExtras();

	    nom=pasamosdatos.getString("nombre");
	    nombresimple=pasamosdatos.getBoolean("NOMBRESIMLE",false);
	    

	    pidemetros=pasamosdatos.getBoolean("METROS",false);
	    
	    File dir = new File(nom);
	    // For example, "/a/b/x.gpx" gives ruta "/a/b"; a name with no folder part makes getParent
	    // return null.
	    ruta=dir.getParent();

	 
	    if(pasamosdatos.getBoolean("password",false)){
	    	tvtitulo.setText("*****");
	    }
	    
	    // Runs after the password check, so in metros mode the metros title replaces the masked
	    // one.
	    if(pidemetros){
	    	tvtitulo.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	tvtitulo.setText(getString(R.string.metrosbuscar));
	    	etvalor.setText(String.valueOf(pasamosdatos.getInt("valor",100)));
	    }else{
	    	etvalor.setText("");
	    }
	    

	}
	
	public void CapturarTodosLosControlesVisuales() {
		tvtitulo=(TextView)findViewById(R.id.tvtitulo);
		etvalor=(EditText)findViewById(R.id.etvalor);
		imbacepat=(ImageButton)findViewById(R.id.imbacepat);
		imbcancelar=(ImageButton)findViewById(R.id.imbcancelar);
		
		imbacepat.setOnClickListener(this);
		imbcancelar.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.imbacepat:
				
				Bundle b = new Bundle();
				
				b.putInt("ACCION", 0);
				
				String valor=etvalor.getText().toString().trim();
				
				// Checked before pidemetros, so when both flags are set the simple branch is
				// taken.
				if(nombresimple){
					b.putString("nombre", valor);
				}else if(pidemetros){
					//metros
					b.putString("nombre", valor);
				}else{
					// With ruta "/a/b" and valor "ruta1", this returns nombre "/a/b/ruta1.gpx",
					// directorio "ruta1" and solonombre "ruta1.gpx". Empty text gives empty nombre
					// and directorio, but solonombre ".gpx".
					if(valor.equals("")){
						b.putString("nombre",  "");
						b.putString("directorio",  "");
					}else{
						b.putString("directorio",  valor);
						b.putString("nombre",  ruta+ "/" + valor +".gpx");
					}
					b.putString("solonombre",   valor +".gpx");
				}
				
				
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				GuardarNombre.this.finish();
					
			break;
					
			case R.id.imbcancelar:
						Bundle b1 = new Bundle();
						
						b1.putInt("ACCION", 1);
						
						// Unlike accept, cancel returns the text without trimming.
						b1.putString("solonombre", etvalor.getText().toString());
						b1.putString("nombre", etvalor.getText().toString());
						
						
						Intent intent1 = new Intent();
						intent1.putExtras(b1);
						setResult(GuardarNombre.RESULT_FIRST_USER, intent1);
			    		 
			    		 finish();
						
			break;
			
		}
	}
}
