/*
 * Shows the figures of two routes side by side, taken from string extras of the launching intent.
 * The first route has start and end times, current time, km, desp, desn, AI, AF and min/max. The
 * second route has the same under "_rc" keys plus the title "NOMBRERC", but no start and end
 * times. NAME, CMT and DES are kept and handed to Infoxml when the enlarge image is tapped.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Infodosrutas extends Activity{

	TextView thorainicio;
	TextView thorafinal;
	TextView tHoraactual;
	TextView ttitulo_rc;
	TextView tkm;
	TextView textView0;
	TextView tdesp;
	TextView tdesn;
	TextView tdai;
	TextView tdaf;
	TextView tamin;
	TextView tamax;
	TextView tamin_rc;
	TextView tamax_rc;
	TextView tHoraactual_rc;
	TextView tkm_rc;
	TextView tdesp_rc;
	TextView tdesn_rc;
	TextView tdai_rc;
	TextView tdaf_rc;
	
	ImageView imtampliar;
	
	
	/**
	 * Read from the extras only so that infofichero can forward them.
	 */
	String name;
	String cmt;
	String des;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la aplicaion
		setContentView(R.layout.infodosrutas);
		
		// Must run before the extras are read, because every setText below needs its view already
		// found.
		CapturarTodosLosControlesVisuales();
		
		
		Bundle  pasamosdatos= getIntent().getExtras();
		
		//INFO DE LA PRIMERA RUTA
		thorainicio.setText(pasamosdatos.getString("horainicio"));
		thorafinal.setText(pasamosdatos.getString("horafinal"));
		tHoraactual.setText(pasamosdatos.getString("Horaactual"));
		tkm.setText(pasamosdatos.getString("km"));
		tdesp.setText(pasamosdatos.getString("desp"));
		tdesn.setText(pasamosdatos.getString("desn"));
		tdai.setText(pasamosdatos.getString("AI"));
		tdaf.setText(pasamosdatos.getString("AF"));
		tamin.setText(pasamosdatos.getString("AMIN"));
		tamax.setText(pasamosdatos.getString("AMAX"));
		
		//INFO SEGUNDA RUTA
		tamin_rc.setText(pasamosdatos.getString("AMIN_rc"));
		tamax_rc.setText(pasamosdatos.getString("AMAX_rc"));
		ttitulo_rc.setText(pasamosdatos.getString("NOMBRERC"));
		tHoraactual_rc.setText(pasamosdatos.getString("Horaactual_rc"));
		tkm_rc.setText(pasamosdatos.getString("km_rc"));
		tdesp_rc.setText(pasamosdatos.getString("desp_rc"));
		tdesn_rc.setText(pasamosdatos.getString("desn_rc"));
		tdai_rc.setText(pasamosdatos.getString("AI_rc"));
		tdaf_rc.setText(pasamosdatos.getString("AF_rc"));
		
		
		name=pasamosdatos.getString("NAME");
		cmt=pasamosdatos.getString("CMT");
		des=pasamosdatos.getString("DES");
	}
	
	/**
	 * Opens Infoxml with the three file values kept from the extras, under the same keys they
	 * arrived with.
	 */
	private void infofichero() {
		Intent miIntent = new Intent(this, Infoxml.class);
		
		Bundle b = new Bundle();
		
		b.putString("DES", des);
		b.putString("CMT", cmt);
		b.putString("NAME", name);
		
	    miIntent.putExtras(b);
	    startActivity(miIntent); 	     
	           
	}
		
	public void CapturarTodosLosControlesVisuales() {
		
		thorainicio=(TextView)findViewById(R.id.thorainicio);
		thorafinal=(TextView)findViewById(R.id.thorafinal);
		tHoraactual=(TextView)findViewById(R.id.tHoraactual);
		ttitulo_rc=(TextView)findViewById(R.id.ttitulo_rc);
		textView0=(TextView)findViewById(R.id.textView0);
		tkm=(TextView)findViewById(R.id.tkm);
		tdesp=(TextView)findViewById(R.id.tdesp);
		tdesn=(TextView)findViewById(R.id.tdesn);
		tdai=(TextView)findViewById(R.id.tdai);
		tdaf=(TextView)findViewById(R.id.tdaf);
		tamin=(TextView)findViewById(R.id.tamin);
		tamax=(TextView)findViewById(R.id.tamax);
		tamin_rc=(TextView)findViewById(R.id.tamin_rc);
		tamax_rc=(TextView)findViewById(R.id.tamax_rc);
		tHoraactual_rc=(TextView)findViewById(R.id.tHoraactual_rc);
		tkm_rc=(TextView)findViewById(R.id.tkm_rc);
		tdesp_rc=(TextView)findViewById(R.id.tdesp_rc);
		tdesn_rc=(TextView)findViewById(R.id.tdesn_rc);
		tdai_rc=(TextView)findViewById(R.id.tdai_rc);
		tdaf_rc=(TextView)findViewById(R.id.tdaf_rc);
		
		imtampliar=(ImageView)findViewById(R.id.imtampliar);
		

		// Tapping the enlarge image opens the file details screen through infofichero.
		imtampliar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				infofichero();
			}
		});

	}


}
