/*
 * Shows a web page full screen inside the app. The caller passes the address in the "www" extra,
 * and it loads in a WebView with JavaScript enabled and the page scaled to fit the screen width.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class Navegador extends Activity {
	WebView lugar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navegador);
		lugar = (WebView) findViewById(R.id.wvnavegador);
		lugar.setWebViewClient(new viewClient());
		lugar.getSettings().setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport zooms the page out so its full width fits on
		// screen.
		lugar.getSettings().setLoadWithOverviewMode(true);
		lugar.getSettings().setUseWideViewPort(true);

		// Activo JavaScript para poder tener funcionamiento avanzado en la
		// navegación
		lugar.getSettings().setJavaScriptEnabled(true);
		Bundle extras = getIntent().getExtras();
		String www = extras.getString("www");
		// URL que quiero abrir
		lugar.loadUrl(www);
	}
}
