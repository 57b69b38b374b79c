/*
 * Shows the summary of a route (title, date, distance, times and two further figures from "DP" and
 * "DN") and returns the user's chosen action to the caller as an "ACCION" result. The
 * "INDICADORES" extra picks between two layouts. The settings button, invert checkbox and upload
 * button are looked up and used only when it is true. "SINBOTONES" instead resizes a container to
 * match a few known screen heights. Sharing sends the file named in "RUTA" through the system
 * chooser. Uploading returns code 4 only with a connection and when Utilidades.terminadacargaftp
 * is true.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Opcindicadores  extends Activity implements OnClickListener  {
	ImageButton imbeliminar;
	ImageButton imbconfig;
	ImageButton imbaceptar;
	ImageButton imbsubirftp;
	Button imbcompartire;
	TextView tvtitulo;
	TextView tvfecha;
	TextView tvkm;
	TextView tvtiempo;
	TextView tvdp;
	TextView tvdn;
	CheckBox chkinvertir;
	
	Boolean verconfig=false;
	
	Utilidades util=new Utilidades();
	Boolean sinbotones=false;
	String ruta="";
	/**
	 * Read from the "ROOT" entry of the "Valoresbtt" preferences. For titles containing
	 * "_Transequia_", it decides whether the upload button stays visible.
	 */
	Boolean root=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This must be read before setContentView, because it selects the layout. It defaults to
		// true when the extra is absent, overriding the field's initial false.
		verconfig = getIntent().getExtras().getBoolean("INDICADORES",true);
		
		Bundle bun = getIntent().getExtras();
		sinbotones=bun.getBoolean("SINBOTONES",false);
		
		
		
		
		
		if (verconfig)
			setContentView(R.layout.opcindicadores_1);
		else 
			setContentView(R.layout.opcindicadores2_1);
		SharedPreferences pref = getSharedPreferences("Valoresbtt",0);
		root=pref.getBoolean("ROOT",false);
		CapturarTodosLosControlesVisuales();
		ruta  = getIntent().getExtras().getString("RUTA");
		String titulo = getIntent().getExtras().getString("TITULO");
		String fecha = getIntent().getExtras().getString("FECHA");
		String km = getIntent().getExtras().getString("KM");
		String tiempo = getIntent().getExtras().getString("TIEMPO");
		String tiempo2 = getIntent().getExtras().getString("TIEMPO2");
		String dp = getIntent().getExtras().getString("DP");
		String dn = getIntent().getExtras().getString("DN");
		// A non-empty second time is appended after a dash, so "1:20" and "0:15" show as "1:20 -
		// 0:15". An empty one adds nothing.
		if (tiempo2.compareTo("")!=0)
			tiempo2=" - "+tiempo2;
				
		tvtitulo.setText(titulo);
		tvfecha.setText(fecha);
		tvkm.setText(km);
		tvtiempo.setText(tiempo+tiempo2);
		tvdp.setText(dp);
		tvdn.setText(dn);
		if (sinbotones){
			
			
			final LinearLayout lyvolver0 = (LinearLayout)findViewById(R.id.lyvolver0);
			// The parent's size is known only after the first layout pass, so it is read then.
			lyvolver0.post(new Runnable() {
				public void run() {
					int alto = ((View) lyvolver0.getParent()).getHeight();
					int ancho = ((View) lyvolver0.getParent()).getWidth();
					int y=0;
					// Known parent heights map to a fixed height: 480→315, 700→515, 800→540. Any other
					// height leaves y at 0 and the area keeps its own size.
					if (alto==480)
						y=315;
					else
						if (alto==700)
							y=515;
						else	
					if (alto==800)
						y=540;
					// The width always becomes the parent's full width, but the new size is
					// applied only when one of the known heights matched.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ancho,y);
					if (y>0)
						lyvolver0.setLayoutParams(params);
				}
			});
				
		}else{
			// Only in the full layout, a title containing "_Transequia_" hides the upload button
			// unless ROOT is set. The value 4 is View.INVISIBLE, so the button still keeps its
			// space.
			if (verconfig)
				
				if (titulo.indexOf("_Transequia_")!=-1)
					if (!root)
						imbsubirftp.setVisibility(4);
		}

		
	}
	
	public void CapturarTodosLosControlesVisuales() {
		
		imbeliminar= (ImageButton) findViewById(R.id.imbeliminar);
		imbaceptar= (ImageButton) findViewById(R.id.imbaceptar);
		
		tvtitulo = (TextView)findViewById(R.id.tvtitulo);
	    tvfecha = (TextView) findViewById(R.id.tvfecha);
	    tvkm = (TextView) findViewById(R.id.tvkm);
	    tvtiempo = (TextView) findViewById(R.id.tvtiempo);
	    tvdp = (TextView) findViewById(R.id.tvdp);
	    
	    tvdn = (TextView) findViewById(R.id.tvdn);
	    
	    imbcompartire = (Button) findViewById(R.id.imbcompartire);
	    // These controls exist only in opcindicadores_1, so they stay null in the other layout and
	    // every use must check verconfig.
	    if (verconfig)
	    	chkinvertir= (CheckBox) findViewById(R.id.chkinvertir);
	    imbeliminar.setOnClickListener(this);
		imbaceptar.setOnClickListener(this);
		imbcompartire.setOnClickListener(this);
		
		if (verconfig){
			imbconfig= (ImageButton) findViewById(R.id.imbconfig);
			imbconfig.setOnClickListener(this);
			imbconfig.setVisibility(View.VISIBLE);
			imbsubirftp= (ImageButton) findViewById(R.id.imbsubirftp);
			imbsubirftp.setOnClickListener(this);
			// With no connection the upload button only changes its background. It stays
			// clickable, and onClick checks the connection again.
			if (!util.ExisteConexionInternet(this))
				imbsubirftp.setBackgroundResource(R.drawable.ftpud);
	}
	
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Codes sent back are eliminar 1, config 2, aceptar 3 and subirftp 4. Sharing sets no
		// result and leaves the screen open.
		switch (v.getId()) {
	
		case R.id.imbconfig:
			Bundle bundle = new Bundle();
			bundle.putInt("ACCION", 2);
			Intent intentRespuesta = new Intent();
			intentRespuesta.putExtras(bundle);
			setResult(RESULT_OK, intentRespuesta);
			finish();
			break;
			
		case R.id.imbeliminar:
			Bundle bundle3 = new Bundle();
			bundle3.putInt("ACCION", 1);
			Intent intentRespuesta3 = new Intent();
			intentRespuesta3.putExtras(bundle3);
			setResult(RESULT_OK, intentRespuesta3);
			finish();
			
			break;
			
		case R.id.imbaceptar:
			Bundle bundle4 = new Bundle();
			bundle4.putInt("ACCION", 3);
			// In the short layout chkinvertir is null, so INVERTIR is sent as false without
			// reading it.
			if (verconfig)
				bundle4.putBoolean("INVERTIR",chkinvertir.isChecked());
			else
				bundle4.putBoolean("INVERTIR",false);
			Intent intentRespuesta4 = new Intent();
			intentRespuesta4.putExtras(bundle4);
			setResult(RESULT_OK, intentRespuesta4);
			finish();
			break;
		
		case R.id.imbcompartire:
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("file/*");
			share.putExtra(Intent.EXTRA_SUBJECT,"(Btt-route) "+ tvtitulo.getText().toString());
			share.putExtra(Intent.EXTRA_TEXT, "(Btt-route) "+ tvtitulo.getText().toString());
			share.putExtra(android.content.Intent.EXTRA_TITLE, "(Btt-route) "+ tvtitulo.getText().toString());
			
			File imagefile = new File(ruta);
			 
			 if(Build.VERSION.SDK_INT< Build.VERSION_CODES.N)
			 share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imagefile));
			 else {
				 share.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "jrb.mrs.irr.fileprovider", imagefile));
				 share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			 }
	      
			startActivity(Intent.createChooser(share,getString(R.string.compartir)));
			break;
			case R.id.imbsubirftp:
				
				// With no connection nothing happens. With a connection but the flag still false,
				// a toast asks the user to wait and the screen stays open.
				if (util.ExisteConexionInternet(this))
					if (Utilidades.terminadacargaftp){
						Bundle bundle5 = new Bundle();
						bundle5.putInt("ACCION", 4);
						Intent intentRespuesta5 = new Intent();
						intentRespuesta5.putExtras(bundle5);
						setResult(RESULT_OK, intentRespuesta5);
						finish();
					}else
		        		Toast.makeText(this, getString(R.string.esperardatos1), Toast.LENGTH_LONG).show();
		        	
			
			break;

			
		}
	}
	
}
