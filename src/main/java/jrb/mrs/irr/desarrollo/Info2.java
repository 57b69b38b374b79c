/*
 * Shows the info2 layout with no title bar and no behaviour of its own.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Info2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la aplicaion
		setContentView(R.layout.info2);
		
	}

}
