/*
 * Help menu screen. Six buttons each open Tutorialn with an int "tipo" from 1 to 6 that picks a
 * help page. A checkbox stores whether to show the tutorial, under "VERTUTORIAL" in the
 * "Valoresbtt" preference file also used by Sos. Tapping the exit image or pressing back first
 * saves the checkbox and then asks for confirmation; only the exit image also hands the checkbox
 * value back as the activity result.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

public class Tutorial extends Activity implements View.OnClickListener {

	ImageView imsalir;
	CheckBox chktutorial;
	SharedPreferences prefs;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tutorial0);
		
		imsalir = (ImageView) findViewById(R.id.imsalir);
		chktutorial = (CheckBox) findViewById(R.id.chktutorial);

		imsalir.setOnClickListener(this);

		
		prefs = getSharedPreferences("Valoresbtt", MODE_PRIVATE);
		// Defaults to checked when nothing has been saved yet.
		chktutorial.setChecked(prefs.getBoolean("VERTUTORIAL", true));
		
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button)findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button)findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button)findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (Button)findViewById(R.id.button6);
		button6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imsalir:
			// The preference is written before the dialog appears, so the choice is kept even if
			// the user stays on this screen.
			guardar();
			
			Bundle bundle = new Bundle();
	    	bundle.putBoolean("VERTUTORIAL", chktutorial.isChecked());
	        Intent intent = new Intent();
	        intent.putExtras(bundle);
	        // The result is set before asking, so it is already in place when the dialog's cancel
	        // button finishes the activity.
	        setResult(RESULT_OK, intent);
	        PreguntarSalir();
		
			break;		
		case R.id.button1:
			// Buttons 1 to 6 differ only in the "tipo" value; Tutorialn picks its layout from it,
			// so a new button needs a matching case there.
			Intent  i1 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b1 = new Bundle();
			b1.putInt("tipo", 1);
			i1.putExtras(b1);
			startActivity(i1);
			break;
		case R.id.button2:
			Intent  i2 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b2 = new Bundle();
			b2.putInt("tipo", 2);
			i2.putExtras(b2);
			startActivity(i2);
			break;
		case R.id.button3:
			Intent  i3 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b3 = new Bundle();
			b3.putInt("tipo", 3);
			i3.putExtras(b3);
			startActivity(i3);
			break;
		case R.id.button4:
			Intent  i4 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b4 = new Bundle();
			b4.putInt("tipo", 4);
			i4.putExtras(b4);
			startActivity(i4);
			break;
		case R.id.button5:
			Intent  i5 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b5 = new Bundle();
			b5.putInt("tipo", 5);
			i5.putExtras(b5);
			startActivity(i5);
			break;
		case R.id.button6:
			Intent  i6 = new Intent(Tutorial.this, Tutorialn.class);
			Bundle b6 = new Bundle();
			b6.putInt("tipo", 6);
			i6.putExtras(b6);
			startActivity(i6);
			break;
		}
		
		
	}

	@Override
	public void onBackPressed() {
		// No setResult here, so the caller gets whatever result was set earlier, RESULT_CANCELED
		// by default.
		guardar();
		PreguntarSalir();
	}

	private void guardar() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("VERTUTORIAL", chktutorial.isChecked());
		editor.commit();
	}
	
	public void PreguntarSalir()
	{
		AlertDialog.Builder Dialog = new AlertDialog.Builder(this);
		  Dialog.setTitle(this.getString(R.string.titulosalir));
		  Dialog.setMessage(this.getString(R.string.primeravez));
		  // Not cancelable: back or a tap outside does not dismiss it, so one of the two buttons
		  // must be chosen.
		  Dialog.setCancelable(false);
		  
		  // The confirm button only closes the dialog and leaves the user on this screen.
		  Dialog.setPositiveButton(this.getString(R.string.confirmar),new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		 
		   }
		  });
		 
		  // The cancel button is the one that ends the activity.
		  Dialog.setNegativeButton(this.getString(R.string.cancelar),new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    finish();
		   }
		  });
		 
		  Dialog.show();
	}
	
}
