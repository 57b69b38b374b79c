/*
 * Shows the NAME, CMT and DES strings in three EditTexts and, on Back, returns their current text
 * to the caller as RESULT_OK. The PUNTOS flag decides whether the fields are editable with a grey
 * background, or disabled with the soft keyboard kept hidden.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class Infoxml extends Activity {
	EditText etvname,etvcmt,etvdes,etvname_rc,etvcmt_rc,etvdes_rc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.infoxml);
		etvdes=(EditText) findViewById(R.id.etvdes);
		etvcmt=(EditText) findViewById(R.id.etvcmt);
		etvname=(EditText) findViewById(R.id.etvname);
		etvdes.setText(getIntent().getExtras().getString("DES"));
		etvcmt.setText(getIntent().getExtras().getString("CMT"));
		etvname.setText(getIntent().getExtras().getString("NAME"));
		try {
			// getBoolean returns false when PUNTOS is absent, so a caller that omits it, such as
			// Inforuta, gets read-only fields.
			Boolean esxml=getIntent().getExtras().getBoolean("PUNTOS");
			if (esxml==false){
				etvdes.setEnabled(false);
				etvcmt.setEnabled(false);
				etvname.setEnabled(false);
				this.getWindow().setSoftInputMode(
				        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}else {
				etvname.setBackgroundColor(Color.parseColor("#D8D8D8"));
				etvdes.setBackgroundColor(Color.parseColor("#D8D8D8"));
				etvcmt.setBackgroundColor(Color.parseColor("#D8D8D8"));
			}
		} catch (Exception e){
			// Any exception while reading the flag leaves all three fields disabled.
			etvdes.setEnabled(false);
			etvcmt.setEnabled(false);
			etvname.setEnabled(false);
		}
	}
	@Override
	public void onBackPressed() {
		// Back always returns the texts, edited or not, with RESULT_OK, in place of the default
		// cancelled result.
		Bundle b = new Bundle();
		b.putString("NAME", etvname.getText().toString());
		b.putString("CMT", etvcmt.getText().toString());
		b.putString("DES",etvdes.getText().toString());
	    Intent nueva = new Intent();
		nueva.putExtras(b);
	    setResult(RESULT_OK,nueva);  
	    finish();
	}

}
