/*
 * Loads each clicked link in the same WebView and returns true, so the WebView handles the
 * navigation itself.
 */
package jrb.mrs.irr.desarrollo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class viewClient extends WebViewClient {
	 
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}

}
