/*
 * Shows one help page, choosing the layout from the "tipo" extra that Tutorial sends, values 1 to
 * 6.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Tutorialn extends Activity  {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = getIntent().getExtras();
		// A missing key gives 0, and any value outside 1 to 6 leaves the activity with no content
		// view; the intent must carry extras.
		Integer val = bundle.getInt("tipo", 0);
			
		switch (val) {
		case 1:		
			setContentView(R.layout.ayudacargar);
			break;
		
		case 2:		
			setContentView(R.layout.ayudagrabar);
			break;
			
		case 3:		
			setContentView(R.layout.ayudaindicaciones);
			break;
		
		case 4:		
			setContentView(R.layout.ayudaconfig);
			break;
		
		case 5:		
			setContentView(R.layout.ayudadistancia);
			break;
		
		case 6:		
			setContentView(R.layout.ayudacrearruta);
			break;
		}
	

	}

	
}
