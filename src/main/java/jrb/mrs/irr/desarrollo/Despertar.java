/*
 * Full-screen alert that shows over the lock screen and turns the screen on. It displays a text
 * and an icon chosen from the TIPO extra, with INVERTIR selecting the alternate icon set. The
 * screen closes when any of three areas is tapped, or by itself after retardo milliseconds. The
 * delay drops to 0 when the time in extra "h" has already passed, and onStart closes the screen at
 * once when Utilidades.ConteDespertar is null.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class Despertar extends Activity implements View.OnClickListener{

	LinearLayout lyvolver1, lyvolver2, lyvolver3;

	TextView ttitulo;
	ImageView imttipo;

	String Tipo=""; // N=nota, I= izquierda, I2= dos izquierda, D2= dos derecha, otro= derecha
	String accion="";
	/**
	 * When true, the alternate drawable of each pair is used for the icon.
	 */
	Boolean invertir= false;
	/**
	 * hora is a time of day encoded as HHMMSS, and retardo is the auto-close delay in milliseconds.
	 */
	Integer hora=0,retardo=10000,tipoicon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window win = getWindow();
		// These flags let the screen appear above the keyguard and wake the display.
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		setContentView(R.layout.despertar);
		
		Tipo = getIntent().getExtras().getString("TIPO");
		invertir= getIntent().getExtras().getBoolean("INVERTIR");
		// Bundle.getInt gives 0 when "h" is absent, so any time after midnight counts as past and
		// the delay becomes 0.
		hora= getIntent().getExtras().getInt("h");

		// Hora actual como HHMMSS
		Calendar c = Calendar.getInstance();
		// For example, 14:05:09 becomes 140509, so numeric comparison orders times within the same
		// day.
		int horaactual= ((10000*c.get(Calendar.HOUR_OF_DAY))+(100*c.get(Calendar.MINUTE))+c.get(Calendar.SECOND));

		// If hora has already passed, the screen closes right away instead of after 10 seconds.
		if (horaactual>hora)
			retardo=0;           // despues de la hora

		imttipo = (ImageView) findViewById(R.id.imttipo);
		ttitulo = (TextView) findViewById(R.id.ttitulo);
		lyvolver1 = (LinearLayout) findViewById(R.id.lyvolver1);
		lyvolver2 = (LinearLayout) findViewById(R.id.lyvolver2);
		lyvolver3 = (LinearLayout) findViewById(R.id.lyvolver3);

		lyvolver1.setOnClickListener(this);
		lyvolver2.setOnClickListener(this);
		lyvolver3.setOnClickListener(this);

		if (Tipo.compareTo("N")==0) {
			accion= getString(R.string.NOTA);
			if (invertir)
				tipoicon=R.drawable.notai;
			else
				tipoicon=R.drawable.nota;
		}
		else if (Tipo.compareTo("I2")==0) {
			// A double turn shows the direction text twice, joined by a comma.
			accion= getString(R.string.izquierda )+ " , "+ getString(R.string.izquierda);
			if (invertir)
				tipoicon=R.drawable.izquii_2;
			else
				tipoicon=R.drawable.izqui_2;
		}
		else if (Tipo.compareTo("I")==0) {
			accion= getString(R.string.izquierda);
			if (invertir)
				tipoicon=R.drawable.izquii;
			else
				tipoicon=R.drawable.izqui;
		}
		else if (Tipo.compareTo("D2")==0) {
			accion= getString(R.string.derecha) + " , "+ getString(R.string.derecha);
			if (invertir)
				tipoicon=R.drawable.derei_2;
			else
				tipoicon=R.drawable.dere_2;
		}
		else {
			if (invertir)
				tipoicon=R.drawable.derei;
			else
				tipoicon=R.drawable.dere;
			accion= getString(R.string.derecha);
		}
			
		ttitulo.setText(accion);
		imttipo.setBackgroundResource(tipoicon);


	}
	
	public void onClick(View v) {
		// All three areas do the same thing and close the screen.
		switch (v.getId()) {
		case R.id.lyvolver1:
			finish();
			break;
		case R.id.lyvolver2:
			finish();
			break;
		case R.id.lyvolver3:
			finish();
			break;
		}
	}
	@Override
    protected void onStart() {
		super.onStart();
		
		// onStart runs each time the activity comes to the foreground, so each return schedules
		// another delayed close.
		if (Utilidades.ConteDespertar==null)
		    finish();
		else
			parar();
			
	}



	private void parar() {
		// The Handler is created on the UI thread, so finish runs on the main looper after retardo
		// ms, or at once when retardo is 0.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				finish();
			}
		}, retardo);
	}


	public  String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Uses the same HHMMSS encoding as onCreate but returns it as a string without leading
		// zeros, so 09:05:03 gives "90503".
		return  String.valueOf((10000*c.get(Calendar.HOUR_OF_DAY))+(100*c.get(Calendar.MINUTE))+c.get(Calendar.SECOND));
	}





}
