/*
 * Fills a read-only summary screen from string extras, copying each one unchanged into its own
 * TextView. A RUTACARGADA flag collapses the lyinicio block, and touching lysuelo closes the
 * screen. When NAME is non-empty, the imtampliar image opens Infoxml with the NAME, CMT and DES
 * values kept in fields.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Inforuta extends Activity  {
	LinearLayout lyinicio, lysuelo;
	TextView textView0, textView15,thorafinal, thorainicio,tkm,tdesp,
	tdesn,tdai,tdaf,tamin,tamax,tHoraactual,tvrutaactual;
	String name,cmt,des;
	ImageView imtampliar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.inforuta);		       
		CapturarTodosLosControlesVisuales();
		
    	// The flag defaults to false, so lyinicio keeps its layout height unless the caller sets
    	// it.
    	if(getIntent().getExtras().getBoolean("RUTACARGADA", false)){
    		lyinicio.getLayoutParams().height=0;
    	}
		thorainicio.setText(getIntent().getExtras().getString("horainicio"));
		thorafinal.setText(getIntent().getExtras().getString("horafinal"));
		tHoraactual.setText(getIntent().getExtras().getString("Horaactual"));
		tkm.setText(getIntent().getExtras().getString("km"));
		tdesp.setText(getIntent().getExtras().getString("desp"));
		tdesn.setText(getIntent().getExtras().getString("desn"));
		tdai.setText(getIntent().getExtras().getString("AI"));
		tdaf.setText(getIntent().getExtras().getString("AF"));
		tamin.setText(getIntent().getExtras().getString("AMIN"));
		tamax.setText(getIntent().getExtras().getString("AMAX"));
		tvrutaactual.setText(getIntent().getExtras().getString("NOMBRERC"));
		name=getIntent().getExtras().getString("NAME");
		cmt=getIntent().getExtras().getString("CMT");
		des=getIntent().getExtras().getString("DES");
		// NAME must be present, because compareTo on null throws. An empty name shrinks the image
		// to one pixel wide instead of hiding it, so it stays in the layout but can hardly be
		// tapped.
		if (name.compareTo("")!=0)
			imtampliar.setVisibility(View.VISIBLE);
		else
			imtampliar.getLayoutParams().width=1;
	}
	/**
	 * Passes the three stored strings to Infoxml through startActivity, not for a result, so the
	 * values Infoxml returns on Back never reach this screen.
	 */
	private void infofichero(){
		Intent nueva = new Intent(this,Infoxml.class);
		Bundle b = new Bundle();
		b.putString("DES", des);
		b.putString("CMT", cmt);
		b.putString("NAME", name);
		nueva.putExtras(b);
		startActivity(nueva);
	}						
			
			
	
	public void CapturarTodosLosControlesVisuales(){
		lyinicio = (LinearLayout) findViewById(R.id.lyinicio);
		lysuelo = (LinearLayout) findViewById(R.id.lysuelo);
		textView0= (TextView)findViewById(R.id.textView0);
		// Any touch on lysuelo closes the screen; returning false leaves the event unconsumed.
		lysuelo.setOnTouchListener(new View.OnTouchListener() {
			@Override
					public boolean onTouch(View v, MotionEvent event) {
					finish();
					return false;
					}
		}); 
	    imtampliar=(ImageView) findViewById(R.id.imtampliar);
	    imtampliar.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 infofichero() ;
	           }
	       }); 
		textView15= (TextView)findViewById(R.id.textView15);
		thorainicio= (TextView)findViewById(R.id.thorainicio);
		thorafinal= (TextView)findViewById(R.id.thorafinal);
		tHoraactual= (TextView)findViewById(R.id.tHoraactual);
		tvrutaactual= (TextView)findViewById(R.id.tvrutaactual);
		
		tkm= (TextView)findViewById(R.id.tkm);
		tdesp= (TextView)findViewById(R.id.tdesp);
		tdesn= (TextView)findViewById(R.id.tdesn);
		tdai= (TextView)findViewById(R.id.tdai);
		tdaf= (TextView)findViewById(R.id.tdaf);
		tamin= (TextView)findViewById(R.id.tamin);
		tamax= (TextView)findViewById(R.id.tamax);
	}
	}
