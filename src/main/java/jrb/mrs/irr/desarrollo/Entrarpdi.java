/*
 * Form for a point's name, description, comment and type, where the type is chosen in a spinner.
 * The fields are prefilled from the NAME, DES, CMT and PDI extras. Pressing back returns the
 * edited values and the spinner position to the caller with RESULT_OK.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class Entrarpdi extends Activity implements View.OnClickListener{
	
	EditText etvname, etvdes, etvcmt;
	Spinner sppdi;
	Utilidades util=new Utilidades();	
	Integer posicionactual=0;
	ImageView imtvcalle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		setContentView(R.layout.entrarpdi);
		etvdes  =(EditText)findViewById(R.id.etvdes);
		etvcmt  =(EditText)findViewById(R.id.etvcmt);
		etvname =(EditText)findViewById(R.id.etvname);
		imtvcalle =(ImageView)findViewById(R.id.imtvcalle);
		imtvcalle.setOnClickListener(this);
        etvdes.setText(getIntent().getExtras().getString("DES"));
        etvcmt.setText(getIntent().getExtras().getString("CMT"));
        etvname.setText(getIntent().getExtras().getString("NAME"));
		sppdi = (Spinner) findViewById(R.id.sppdi);
         if (sppdi!=null) {
        	 // PDI carries the spinner position as a decimal string; an empty string keeps
        	 // position 0, and non-numeric text makes Integer.valueOf throw.
        	 String vposactual=getIntent().getExtras().getString("PDI");
			 if (vposactual.compareTo("")!=0)
                posicionactual = Integer.valueOf(vposactual);

			 sppdi.setVisibility(View.VISIBLE);
			 AdaptadorTipoPdi adaptadorpdi =new AdaptadorTipoPdi(this, util.DamelistaPdi(this));
			 sppdi.setAdapter(adaptadorpdi);
			 sppdi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	               public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
	            	   // The latest selection is kept here and sent back by onBackPressed.
	            	   posicionactual = position;
				}
	               public void onNothingSelected(AdapterView<?> adapterView) {
	               }
	        });


			 // If setting the stored position throws, the selection falls back to the first entry.
			 try {
				 sppdi.setSelection(posicionactual);
			 } catch (Exception e) {
				 sppdi.setSelection(0);
				 e.printStackTrace();
			 }


		 }
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the data instead of cancelling. PDI is sent as a string in the same form
		// that onCreate parses.
		Intent i = new Intent();
		Bundle extras = new Bundle();
		extras.putString("NAME", etvname.getText().toString());
		extras.putString("CMT", etvcmt.getText().toString());
		extras.putString("DES", etvdes.getText().toString());
		extras.putString("PDI", String.valueOf(posicionactual));
		i.putExtras(extras);
		setResult(RESULT_OK, i);
		finish();
	}
	
	
	public void onClick(View v) {
		// Tapping the image reads the view id but starts no action.
		v.getId();
	}

}
