/*
 * Emergency screen that sends an SMS with the current coordinates or starts a phone call. onCreate
 * takes the coordinates from the launching intent and fills the fields from the "Valoresbtt"
 * preferences. onClick builds and sends the message or dials the number, and guardar writes the
 * fields back only when back is pressed. The three checkboxes are only restored and saved here;
 * onClick does not read them.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class Sos extends Activity implements View.OnClickListener{

	ImageButton btsms;
	ImageButton bttel;
	EditText esms;
	EditText etel;
	EditText etsos;
	Double _latitude=0.0;
    Double _longitude=0.0;
    CheckBox chksmstel;
    CheckBox chksms;
    CheckBox chkavisodirecto;
    SharedPreferences prefs;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.opcsos);
	    
	    CapturarTodosLosControlesVisuales();
	    // The launching intent must carry extras, because the bundle is used without a null check;
	    // getDouble returns 0.0 for a missing key.
	    Bundle extras = getIntent().getExtras();
		_latitude=extras.getDouble("latitud");
		_longitude=extras.getDouble("longitud");
		  
		// Same preference file and keys that guardar writes, also used by Tutorial for its own
		// key. On first run the defaults apply: calling and SMS checked, direct notice unchecked.
		prefs = getSharedPreferences("Valoresbtt", MODE_PRIVATE);
		chksmstel.setChecked(prefs.getBoolean("llamarsos", true));
		chksms.setChecked(prefs.getBoolean("enviarsms", true));
		chkavisodirecto.setChecked(prefs.getBoolean("avisodirecto", false));
		etel.setText(prefs.getString("telefono", ""));
		esms.setText(prefs.getString("telefonosms", ""));
		etsos.setText(prefs.getString("textosms", ""));
	        
	}
	
	private void CapturarTodosLosControlesVisuales() {
		btsms = (ImageButton)findViewById(R.id.btsms);
		bttel = (ImageButton)findViewById(R.id.bttel);
		bttel.setOnClickListener(this);
		btsms.setOnClickListener(this);
		esms = (EditText)findViewById(R.id.esms);
		etsos = (EditText)findViewById(R.id.etsos);
		etel = (EditText)findViewById(R.id.etel);
		chksmstel = (CheckBox)findViewById(R.id.chksmstel);
		chksms = (CheckBox)findViewById(R.id.chksms);
		chkavisodirecto = (CheckBox)findViewById(R.id.chkavisodirecto);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		    	case R.id.btsms:
		    		// An empty SMS number does nothing and shows no message.
		    		if (esms.getText().toString().compareTo("")!=0)
		    		{ 
		    			String telefono = esms.getText().toString();
		    			// Gives, for example, "Ayuda ... 40.4168,-3.7038".
		    			String mensaje = etsos.getText().toString()+" ... "+_latitude+","+_longitude;
		    			String mapa= "https://www.google.es/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q="+_latitude+"%2C"+_longitude;
		    					    			
		    			// Send the map link in the same SMS if it fits in 160 characters
		    			Boolean separado = true;
		    			// Example: with 40.4168,-3.7038 the link is 93 characters and the body is
		    			// the text plus 20, so a text of up to 44 characters makes 93+64+2 = 159
		    			// and everything goes in one message; a longer text sends the link as its
		    			// own SMS.
		    			if (mapa.length()+mensaje.length()+2<160)
		    			{
		    				mensaje = mensaje+"  "+mapa;		
		    				separado = false;
		    			}
		    					    			
		    			try 
		    			{
			    			//Enviar mensaje SMS; a text longer than one SMS goes in several parts
			    			SmsManager smsManager = SmsManager.getDefault();
			    			// Element 0 of calculateLength is the number of SMS parts the text
			    			// needs.
			    			if (SmsMessage.calculateLength(mensaje, false)[0] > 1)
			    				smsManager.sendMultipartTextMessage(telefono, null, smsManager.divideMessage(mensaje), null, null);
			    			else
			    				smsManager.sendTextMessage(telefono, null, mensaje, null, null);
		    			
			    			//Enviar link al mapa
			    			if (separado)
			    				smsManager.sendTextMessage(telefono, null, mapa, null, null);
		    			}
		    			catch (Exception e)
		    			{
		    				// The user is told the SMS was not sent.
		    				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		    			}
		    		}
		    		break;
		    		 
		        case R.id.bttel:
		        	if (etel.getText().toString().compareTo("")!=0)
		        	{
		        		try 
		        		{
			        		// A "+" is always put in front, so the number is entered without it:
			        		// "34600111222" dials tel:+34600111222. ACTION_CALL needs the
			        		// CALL_PHONE permission, and a refusal ends in the catch.
			        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + etel.getText().toString()));
			        		startActivity(intent); 
		        		}
		        		catch (Exception e)
		        		{
		        			// The user is told the call did not start.
		        			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		        		}
		        	}
		    		
		        	break;
		    }
	}
	
	@Override 
    public void onBackPressed() {
		// Saving happens only here, so leaving the screen any other way keeps the values stored
		// before.
		guardar();
		finish();
    }
	
	private void guardar() {
	SharedPreferences.Editor editor = prefs.edit();
	editor.putBoolean("llamarsos", chksmstel.isChecked());
	editor.putBoolean("enviarsms", chksms.isChecked());
	editor.putBoolean("avisodirecto", chkavisodirecto.isChecked());
	editor.putString("telefono", etel.getText().toString());
	editor.putString("telefonosms", esms.getText().toString());
	editor.putString("textosms", etsos.getText().toString());
	// commit writes synchronously, before finish runs.
	editor.commit();
	}
}
