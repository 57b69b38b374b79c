/*
 * Builds a detail screen from intent extras: a title, a comment (cmt), a description (des), a link
 * (www) and an icon type (pdi). A comment containing ***INVISIBLE*** selects the infopdi2 layout
 * and hides the label rows; otherwise the infopdi layout shows the title. For the comment and the
 * description, text without "</" goes into a TextView, while text with it is wrapped in an HTML
 * page and loaded into that text's own WebView. Tapping the icon opens Navegador with the part of
 * www before the first '|'.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Infopdi extends Activity implements View.OnClickListener {
	TextView ttitulo,tcmt,tdes;
	ImageView imtvcalle;
	Utilidades util=new Utilidades();
	WebView wvnavegador,wvnavegador0;
	TextView tdesetiq,tvcmtetiq;
	TextView tHoraactual,tdaf,tdai,tdesn,tdesp,thorafinal,thorainicio,tkm,tvrutaactual;
	LinearLayout lineadescrip,lineacomen,lysin;
	/**
	 * Holds the "www" extra, or an empty string if it is missing; onClick reads it, and an empty
	 * value makes the icon tap do nothing.
	 */
	String www="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		
		// The cmt extra must be present, because Desc is used with indexOf right away and a null
		// would throw before any layout is set.
		String Desc = getIntent().getExtras().getString("cmt");
		if (Desc.indexOf("***INVISIBLE***")!=-1){
			setContentView(R.layout.infopdi2);
			CapturarTodosLosControlesVisuales();
			WebSettings webSettings0 = wvnavegador0.getSettings();
			webSettings0.setDomStorageEnabled(true); 
			WebSettings webSettings = wvnavegador.getSettings();
			webSettings.setDomStorageEnabled(true); 
			www = getIntent().getExtras().getString("www", "");
			tvcmtetiq.setVisibility(View.INVISIBLE);
			tdesetiq.setHeight(1);
			tdesetiq.setVisibility(View.INVISIBLE);
			lineacomen.setVisibility(View.INVISIBLE);
			lineadescrip.setVisibility(View.INVISIBLE);
			// In the marker layout, a plain-text comment collapses the comment view, its label and
			// lysin to one pixel or zero height, so that area stays visible only when the comment
			// holds HTML.
			if (Desc.indexOf("</")==-1){
				tcmt.setHeight(1);
				tcmt.setVisibility(View.INVISIBLE);
				tvcmtetiq.setHeight(1);
				lysin.getLayoutParams().height=0;
				lysin.setVisibility(View.INVISIBLE);
				
			}
		} else {
			setContentView(R.layout.infopdi);
			CapturarTodosLosControlesVisuales();
			WebSettings webSettings0 = wvnavegador0.getSettings();
			webSettings0.setDomStorageEnabled(true); 
			WebSettings webSettings = wvnavegador.getSettings();
			webSettings.setDomStorageEnabled(true); 
			www = getIntent().getExtras().getString("www", "");
			String Titulo=getIntent().getExtras().getString("titulo");
			if (Titulo.indexOf("</")==-1){
				ttitulo.setText(Titulo);
			} else{
				ttitulo.setText(Html.fromHtml(Titulo));
			}
		}
		// The "</" test picks the path: "<b>A</b>" goes to wvnavegador0, while "a<br>b" has no
		// "</" and appears as raw text in tcmt.
		if (Desc.indexOf("</")==-1){
			tcmt.setText(Desc);
		}else {
			tcmt.setText("");
			wvnavegador0 .setVisibility(View.VISIBLE);
			// The fragment is placed inside a complete HTML document whose meta tag declares
			// UTF-8, which matches the encoding argument given to loadDataWithBaseURL.
			String summary = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html>"
				      + "  <head>"
				      + "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">"
				      + "</head>"
				      + "  <body>"
				      + Desc
				      + "</body></html>";
			wvnavegador0 .loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		}
		ttitulo.setMovementMethod(LinkMovementMethod.getInstance());
		tcmt.setMovementMethod(LinkMovementMethod.getInstance());
		tdes.setMovementMethod(LinkMovementMethod.getInstance());
		String Desc2=getIntent().getExtras().getString("des");
		if (Desc2.indexOf("</")==-1){
			tdes.setText(Desc2);
		}else {
			tdes.setText("");
			wvnavegador .setVisibility(View.VISIBLE);
			String summary = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html>"
				      + "  <head>"
				      + "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">"
				      + "</head>"
				      + "  <body>"
				      + Desc2
				      + "</body></html>";

			wvnavegador .loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		}
		
		
		// The background is set to the resource id from util.DameTipoPdi after the bitmap is
		// cleared, so only that background shows; any failure is just logged, and the icon from
		// the layout stays.
		try{
			Integer iconopdi=util.DameTipoPdi(getIntent().getExtras().getString("pdi"),Infopdi.this);
			imtvcalle.setImageBitmap(null);
			imtvcalle.setBackgroundResource(iconopdi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the fields from whichever layout was just set, so it must run after setContentView,
	 * and both layouts need every id used here. It also makes this activity the icon's click
	 * listener.
	 */
	public void CapturarTodosLosControlesVisuales(){
		ttitulo= (TextView)findViewById(R.id.ttitulo);
		tcmt= (TextView)findViewById(R.id.tcmt);
		tdes= (TextView)findViewById(R.id.tdes);
		imtvcalle=(ImageView)findViewById (R.id.imtvcalle);
		wvnavegador = (WebView) findViewById(R.id.wvnavegador);
		wvnavegador0= (WebView) findViewById(R.id.wvnavegador0);
		tdesetiq=(TextView)findViewById(R.id.tdesetiq);
		tvcmtetiq=(TextView)findViewById(R.id.tvcmtetiq);
		lineadescrip=(LinearLayout) findViewById(R.id.lineadescrip);
		lineacomen=(LinearLayout) findViewById(R.id.lineacomen);
		lysin=(LinearLayout) findViewById(R.id.lysin);


		imtvcalle.setOnClickListener(this);
	}
	
	public void navegar(String www0) {
		Intent navegar = new Intent(this, Navegador.class);
		Bundle b = new Bundle();
		b.putString("www", www0);
		navegar.putExtras(b);
		startActivity(navegar);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imtvcalle:
			// Only the text before the first '|' is opened, so "abc|def" becomes "abc"; a value
			// with no '|' is passed whole.
			if (www.compareTo("")!=0)
				if (www.indexOf("|")==-1){
					navegar(www);
				}else{
					navegar(www.substring(0, www.indexOf("|")));
				}
			break;										
	    } 
	}


}
