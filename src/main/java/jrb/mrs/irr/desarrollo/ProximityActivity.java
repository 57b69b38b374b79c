/*
 * Turns a proximity event into a status notification and then closes itself. The launching Intent
 * gives "entering", "Tipo", "SONIDO" and the LED colours "LEDDER" and "LEDIZQ". Tipo picks the
 * text: "D"/"D2" right, "I"/"I2" left, anything else a note, with the "2" forms doubling the text.
 * On entering it posts notification id 1, whose tap opens NotificationView, with a sound taken
 * from a custom file, a voice file under the app's main directory or a bundled raw resource; on
 * leaving it cancels id 1. An exception shows a toast instead, and the activity is then left open.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

public class ProximityActivity extends Activity {
	String notificationContent;
	String notificationTitle;  
	/**
	 * Arrow text plus label, shown as the notification ticker.
	 */
	String tickerMessage;
	Utilidades util=new Utilidades();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infornoti);
		boolean entering;
		String tipo;
		// Fallback LED colours, kept if the extras below are absent: blue for right turns, red for
		// left.
		int leddere= Color.BLUE;
		int ledizq=Color.RED;
		try{

			// With no "entering" extra the event counts as an entry.
			entering = this.getIntent().getBooleanExtra("entering", true);
			tipo = this.getIntent().getStringExtra("Tipo");
			String sonidoper=this.getIntent().getStringExtra("SONIDO");
			leddere= this.getIntent().getIntExtra("LEDDER", Color.BLUE);
			ledizq=this.getIntent().getIntExtra("LEDIZQ", Color.RED);
			Integer icono=0;
			String contenido="";
			// tipo must not be null; otherwise compareTo throws, and the catch below shows the
			// error as a toast.
			if(tipo.compareTo("D2")==0){
				contenido= getString(R.string.derecha);
				tickerMessage="--->> "  + contenido + "," + contenido;
			} else if(tipo.compareTo("I2")==0) {
				contenido=getString(R.string.izquierda);
				tickerMessage="<<--- " + contenido + "," + contenido;
			} else if(tipo.compareTo("D")==0){
				contenido= getString(R.string.derecha);
				tickerMessage="--->> "  + contenido;
			} else if(tipo.compareTo("I")==0){
				contenido=getString(R.string.izquierda);
				tickerMessage="<<--- " + contenido;
			} else {
				contenido=getString(R.string.NOTA);
				tickerMessage="<<>> " + contenido;
			}

			if (entering) {
				notificationTitle = "<> " + contenido;
				notificationContent=contenido;

			} else {
				// Leaving sets the same text but only removes notification 1, the id that the
				// entering branch posts.
				notificationTitle="<> " + contenido;
				notificationContent=contenido;
				NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);       
				notificationManager.cancel(1);
			}

			if(entering) {      
				Intent notificationIntent = new Intent(getApplicationContext(),NotificationView.class);            
				notificationIntent.putExtra("content",notificationContent);            
				notificationIntent.putExtra("tipo",tipo);            
				// A time-based data URI makes this Intent differ from earlier ones under
				// Intent.filterEquals, so each notification gets its own PendingIntent; the int
				// cast truncates the millisecond count, which only needs to change between calls.
				notificationIntent.setData(Uri.parse("tel:/"+ (int)System.currentTimeMillis()));            
				PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,                  
								notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);             
				//build notification
				NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				Uri sound=null;
				NotificationCompat.Builder mBuilder =null;

				NotificationChannel mChannel = null;
				// From API 26 a notification needs a channel: "id_100" is created once, with
				// vibration and channel sound off, and reused on later runs. The builder made here
				// is configured further below; on older versions it stays null until a branch
				// builds it.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					mChannel = notificationManager.getNotificationChannel("id_100");
					if (mChannel == null) {
						mChannel = new NotificationChannel("id_100", "titulo", NotificationManager.IMPORTANCE_HIGH);
						mChannel.enableVibration(false);
						mChannel.setSound(null, null);
						notificationManager.createNotificationChannel(mChannel);
					}
					mBuilder  =new NotificationCompat.Builder(this, "id_100");
				}
				icono=0;
				// For a note, SONIDO is read as a file path; a missing file means no sound, and a
				// null path makes new File throw into the catch.
				if(tipo.compareTo("N")==0){
					File arch=new File(sonidoper);
					if(arch.exists()) sound=Uri.parse(sonidoper);
					else sound=null;
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						mBuilder = new NotificationCompat.Builder(
								this.getApplicationContext())
								.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(getString(R.string.NOTA))
								.setSmallIcon(R.drawable.nota)
								.setAutoCancel(true)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					} else {
						mBuilder.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(getString(R.string.NOTA))
								.setSmallIcon(R.drawable.nota)
								.setAutoCancel(true)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					}

				} else if(tipo.compareTo("D")==0 || tipo.compareTo("D2")==0){
					// Sound lookup order: der.m4a, then der.mp3 in the VOICE folder, else the
					// packaged raw "der" resource.
					File arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.m4a");
					if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.m4a");
					else {
						arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
						if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
						else sound=Uri.parse("android.resource://" + getPackageName() + "/raw/" + "der");
					}
					// "D2" doubles the title text and uses the double-arrow icon.
					if(tipo.compareTo("D2")==0) {
						icono=R.drawable.dere_2;
						contenido= getString(R.string.derecha) +"," + getString(R.string.derecha) ;
					}
					else {
						contenido= getString(R.string.derecha);
						icono=R.drawable.dere;
					}
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						mBuilder = new NotificationCompat.Builder(
								this.getApplicationContext())
								.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(contenido)
								.setSmallIcon(icono)
								.setAutoCancel(true)
								.setLights(leddere, 5000, 5000)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					} else {
						mBuilder.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(contenido)
								.setSmallIcon(icono)
								.setLights(leddere, 5000, 5000)
								.setAutoCancel(true)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					}

				} else {
					File arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.m4a");
					if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.m4a");					
					else {
						arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
						// Same lookup as the right branch, using the izq files and the raw "izq"
						// resource.
						if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
						else sound=Uri.parse("android.resource://" + getPackageName() + "/raw/" + "izq");
					}

					// "I2", like "D2", doubles the title and uses the double-arrow icon.
					if(tipo.compareTo("I2")==0) {
						icono=R.drawable.izqui_2;
						contenido= getString(R.string.izquierda) +"," + getString(R.string.izquierda) ;
					}
					else {
						contenido=getString(R.string.izquierda);
						icono=R.drawable.izqui;
					}
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						mBuilder = new NotificationCompat.Builder(
								this.getApplicationContext())
								.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(contenido)
								.setSmallIcon(icono)
								.setAutoCancel(true)
								.setLights(ledizq, 5000, 5000)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					} else {
						mBuilder.setWhen(System.currentTimeMillis())
								.setContentText(notificationContent)
								.setContentTitle(contenido)
								.setSmallIcon(icono)
								.setLights(leddere, 5000, 5000)
								.setAutoCancel(true)
								.setTicker(tickerMessage)
								.setContentIntent(intent);
					}
				}
				// Both paths attach the chosen sound and post id 1; from API 26 the sound is
				// governed by the channel's settings, which were created with no sound.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
					mBuilder.setSound(sound);
					notificationManager.notify(1, mBuilder.build());
				} else {
					mBuilder.setSound(sound);
					notificationManager.notify(1, mBuilder.build());

				}

				// The activity only posts or cancels the notification, so it closes straight away
				// in both cases.
				finish();
			} else {
				finish();
			}
		} catch(Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

}
