/*
 * Shows the info screen with no title bar; tapping the tutorial image opens Tutorial on top of it,
 * and back closes this screen.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Info extends Activity implements View.OnClickListener{

	 ImageView imttuto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la aplicaion
		setContentView(R.layout.info);
		
		
		imttuto=(ImageView)findViewById(R.id.imttuto);
		

		
		imttuto.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.imttuto:
				
				Intent o = new Intent();
				o.setClass(Info.this, Tutorial.class);
				startActivity(o);
				
			
			break;
					
			
		}
	}

	@Override
	public void onBackPressed() {
		   // Back only finishes this screen and returns no result.
		   finish();
	}
}
