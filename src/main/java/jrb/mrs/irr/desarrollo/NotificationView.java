/*
 * Displays one notification: the text from the "content" extra and an icon chosen by the "tipo"
 * extra. Each known code maps to one drawable, and any other code falls back to a generic note
 * image.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationView extends Activity  {
	/** Called when the activity is first created. */
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.notification);
	        TextView txtContent = (TextView) findViewById(R.id.tv_notification);
	        
	        
	        ImageView ivfoto = (ImageView) findViewById(R.id.ivfoto);
	        Bundle bun = getIntent().getExtras();
	        String tipo = bun.getString("tipo");
	        txtContent.setText(bun.getString("content"));
	        
	        // compareTo(...)==0 is an exact, case-sensitive match, so "D2" and "I2" are codes in
	        // their own right and not variants of "D" and "I".
	        if (tipo.compareTo("APP")==0) {
	        	ivfoto.setImageResource(R.drawable.ico202);
	        	// For "APP" the activity closes itself during creation, so the text and icon are
	        	// set but the screen is not left showing.
	        	finish();
	        } else if (tipo.compareTo("A")==0) {
	        	ivfoto.setImageResource(R.drawable.icon);
	        }
	        else	if (tipo.compareTo("D2")==0) {
	        	ivfoto.setImageResource(R.drawable.dere_2);
	        }
	        else	if (tipo.compareTo("D")==0) {
	        	ivfoto.setImageResource(R.drawable.dere);
	        }
	        else	if (tipo.compareTo("I2")==0) {
	        	ivfoto.setImageResource(R.drawable.izqui_2);
	        }
	        else	if (tipo.compareTo("I")==0) {
	        	ivfoto.setImageResource(R.drawable.izqui);
	        }else
	        	ivfoto.setImageResource(R.drawable.nota);
	 }
}
