/*
 * Handles geofence transition intents and turns them into turn or note alerts. The intent's "OPC"
 * string list is indexed by the first triggering geofence's request id, and the chosen entry is
 * split on '|' into the fields that onHandleIntent stores and aviso reads. On entry aviso may wake
 * the screen through the Despertar activity, posts notification id 1 and plays the sound with
 * MediaPlayer, blocking the worker thread while it plays; on exit notification 1 is cancelled. The
 * entry fields are rewritten for each intent, and IntentService handles one intent at a time.
 */
package jrb.mrs.irr.desarrollo;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReceiveGeofenceTransitionIntentService extends IntentService
implements  GoogleApiClient.OnConnectionFailedListener {
	private static final String CATEGORY_LOCATION_SERVICES = "pepe";
	String notificationContent;
	String notificationTitle;  
	String tickerMessage;
	Utilidades util=new Utilidades();
	String latitude = "";
	String longitude = "";
	String Tipo = "";
	Context contexto=null; 
	/**
	 * "T" in the first field of an entry selects the inverted icon set; the default "F" keeps the
	 * normal icons.
	 */
	String invertir="F";
	public ReceiveGeofenceTransitionIntentService() {
		super("ReceiveGeofenceTransitionIntentService");
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
			result.getErrorCode();
		}
	}
	/**
	 * Joins the request ids after a direction word; for example, ENTER with ids "3" and "7" gives
	 * "Entering 3, 7". Any other transition leaves status null, which string concatenation turns
	 * into the prefix "null".
	 */
	private String getGeofenceTransitionDetails(int geoFenceTransition, 
			List<Geofence> triggeredGeofences) {
		ArrayList<String> triggeredGeofencesIdsList = new ArrayList<String>(); 
		for (Geofence fence : triggeredGeofences) {
			triggeredGeofencesIdsList.add(fence.getRequestId());
		}
		String status = null;
		if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
			status = "Entering ";
		}else if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
			status = "Exiting ";
		}
		return status + TextUtils.join(", ", triggeredGeofencesIdsList);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
		int geoFenceTransition = geofencingEvent.getGeofenceTransition();
		try{
			Intent inlocal = null;
			Bundle extras = intent.getExtras();
			// The list must be present in the extras; a missing bundle throws and ends in the
			// toast below.
			ArrayList<String> enviar = extras.getStringArrayList("OPC");
			Intent i = new Intent();    
			inlocal=i.addCategory(CATEGORY_LOCATION_SERVICES);
			String contenido="";
			// A null or empty list means nothing is shown or cancelled for this event.
			if(enviar!=null && enviar.size()>0) {
				// entry format: invertir|latitude|longitude|Tipo|sound|ledder|ledizq
				contenido=enviar.get(Integer.parseInt(triggeringGeofences.get(0).getRequestId()));
				// Each step keeps the text before the next '|' and drops it together with the
				// separator. For example, "T|40.1|-3.7|D|/s.mp3|-16776961|-65536" gives invertir
				// "T", latitude "40.1", longitude "-3.7", Tipo "D", sound "/s.mp3" and LED colours
				// blue and red. A missing separator makes substring throw, which the catch
				// reports.
				this.invertir=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				this.latitude=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				this.longitude=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				this.Tipo=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				String sonidoper=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				String leddere=contenido.substring(0,contenido.indexOf("|"));
				contenido=contenido.substring(contenido.indexOf("|")+1, contenido.length());
				// Whatever follows the sixth separator is the left LED colour.
				String ledizq=contenido;
				String contenidoin="";
				// Same type-to-text mapping as the notification titles: the "2" types double the
				// word, and unknown types become a note.
				if(this.Tipo.compareTo("D2")==0) {
					contenidoin=getString(R.string.derecha) +"," + getString(R.string.derecha);  
					tickerMessage= "--->> "  + contenidoin;
				}
				else if(this.Tipo.compareTo("D")==0) {
					contenidoin=getString(R.string.derecha);
					tickerMessage= "--->> "  + contenidoin;
				} else if(this.Tipo.compareTo("I2")==0) {
					contenidoin=getString(R.string.izquierda) +"," + getString(R.string.izquierda);
					tickerMessage="<<--- " + contenidoin;
				} else if(this.Tipo.compareTo("I")==0){
					contenidoin=getString(R.string.izquierda);
					tickerMessage="<<--- " + contenidoin;
				} else {
					contenidoin=getString(R.string.NOTA);
					tickerMessage="<<>> " + contenidoin;
				}

				if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ) {
					notificationTitle = "<> "  + contenidoin;
					notificationContent= contenidoin;
					// Only an exact "T" inverts the icons; the LED colours are parsed as decimal
					// ints, so other text throws into the catch.
					this.aviso(this.invertir.equals("T"),sonidoper,Integer.valueOf(leddere),Integer.valueOf(ledizq));
				} else if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
					notificationTitle="<> "  + contenidoin;
					notificationContent=contenidoin;
					NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);       
					// Removes the notification that aviso posts with id 1.
					notificationManager.cancel(1);
				}
			}
		} catch(Exception e){
			Toast.makeText(this, "onHandleIntent"+e.toString(), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Builds and posts notification 1 for the current Tipo using the fields set by onHandleIntent,
	 * wakes the screen first and plays the sound itself. From API 26 the channel is silent and
	 * playback relies on reproducir.
	 */
	private void aviso(Boolean invertir,String sonidoper,Integer leddere,Integer ledizq){
		Integer icono=0; 	
		Uri sound=null;
		Intent notificationIntent = new Intent(getApplicationContext(),NotificationView.class);            
		notificationIntent.putExtra("content",notificationContent);            
		notificationIntent.putExtra("tipo",this.Tipo);   
		// A per-call data URI keeps each PendingIntent separate under Intent.filterEquals.
		notificationIntent.setData(Uri.parse("tel:/"+ (int)System.currentTimeMillis()));            
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,                  
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);             
		//build notification
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =null;
		NotificationChannel mChannel =null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The builder is tied to "id_100" here; the channel itself is created just before
			// notify at the end.
			mBuilder  =new NotificationCompat.Builder(this, "id_100");
		}
		String url="";
		// Notes use the inverted or normal note icon. url keeps the given path even when the file
		// is missing, and reproducir then fails quietly.
		if(this.Tipo.compareTo("N")==0){
			if(invertir) icono=R.drawable.notai;
			else icono=R.drawable.nota;
			File arch=new File(sonidoper);
			if(arch.exists()) sound=Uri.parse(sonidoper);
			else sound=null;
			url=sonidoper;
			this.ActivarPantalla(this.Tipo,invertir);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(
                        this.getApplicationContext())
                        .setWhen(System.currentTimeMillis())
                        .setContentText(notificationContent)
                        .setContentTitle(getString(R.string.NOTA))
                        .setSmallIcon(icono)
                        .setAutoCancel(true)
                        .setTicker(tickerMessage)
                        .setContentIntent(intent);
            } else {
                mBuilder.setWhen(System.currentTimeMillis())
                        .setContentText(notificationContent)
                        .setContentTitle(getString(R.string.NOTA))
                        .setSmallIcon(icono)
                        .setAutoCancel(true)
                        .setTicker(tickerMessage)
                        .setContentIntent(intent);
            }
		} else if(this.Tipo.compareTo("D")==0 || this.Tipo.compareTo("D2")==0){
			String contenido;
			if(this.Tipo.compareTo("D2")==0){
				contenido= getString(R.string.derecha) +"," + getString(R.string.derecha);
				if (invertir) icono=R.drawable.derei_2;
				else icono=R.drawable.dere_2;
			} else {
				if (invertir) icono=R.drawable.derei;
				else icono=R.drawable.dere;
				contenido= getString(R.string.derecha);
			}
			// Voice lookup order: der.m4a, then der.mp3, else the packaged raw "der" resource.
			File arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.m4a");
			if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.m4a");
			else {
				arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
				if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
				else sound=Uri.parse("android.resource://" + getPackageName() + "/raw/" + "der");
			}
			url=sound.toString();
			this.ActivarPantalla(this.Tipo,invertir);
			// Double turns play the sound once up front with a 500 ms polling step before the
			// notification is built.
			if(this.Tipo.compareTo("I2")==0 || this.Tipo.compareTo("D2")==0) this.reproducir(url, 500);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				mBuilder = new NotificationCompat.Builder(
						this.getApplicationContext())
						.setWhen(System.currentTimeMillis())
						.setContentText(notificationContent)
						.setContentTitle(contenido)
						.setSmallIcon(icono)
						.setLights(leddere, 1, 100)
						.setAutoCancel(true)
						.setTicker(tickerMessage)
						.setContentIntent(intent);
			} else {
				mBuilder.setWhen(System.currentTimeMillis())
						.setContentText(notificationContent)
						.setContentTitle(contenido)
						.setSmallIcon(icono)
						.setLights(leddere, 1, 100)
						.setAutoCancel(true)
						.setTicker(tickerMessage)
						.setContentIntent(intent);
			}
		} else {
            String contenido;
            if(this.Tipo.compareTo("I2")==0) {
                contenido= getString(R.string.izquierda) +"," + getString(R.string.izquierda);
                if (invertir) icono=R.drawable.izquii_2;
                else icono=R.drawable.izqui_2;
            }
            else {
                contenido= getString(R.string.izquierda);
                if (invertir) icono=R.drawable.izquii;
                else icono=R.drawable.izqui;
            }
            // Same lookup as the right branch, with the izq files and raw resource.
            File arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.m4a");
            if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.m4a");
            else {
                arch=new File(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
                if(arch.exists()) sound=Uri.parse(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
                else sound=Uri.parse("android.resource://" + getPackageName() + "/raw/" + "izq");
            }
            url=sound.toString();
            this.ActivarPantalla(this.Tipo,invertir);
            if(this.Tipo.compareTo("I2")==0 || this.Tipo.compareTo("D2")==0) this.reproducir(url, 500);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(
                        this.getApplicationContext())
                        .setWhen(System.currentTimeMillis())
                        .setContentText(notificationContent)
                        .setContentTitle(contenido)
                        .setSmallIcon(icono)
                        .setAutoCancel(true)
                        .setLights(ledizq, 1, 100)
                        .setTicker(tickerMessage)
                        .setContentIntent(intent);
            } else {
                mBuilder.setWhen(System.currentTimeMillis())
                        .setContentText(notificationContent)
                        .setContentTitle(contenido)
                        .setSmallIcon(icono)

            .setAutoCancel(true)
                        .setLights(ledizq, 1, 100)
                        .setTicker(tickerMessage)
                        .setContentIntent(intent);

            }

		}
        // Before API 26 the builder carries the sound and the system plays it with the
        // notification.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            mBuilder.setSound(sound);
            notificationManager.notify(1, mBuilder.build());
        } else {
            // Creating a channel whose id already exists does not change its sound, vibration or
            // light settings, so these values apply only when "id_100" is first created.
            mChannel = new NotificationChannel("id_100", "titulo", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            mChannel.setSound(null,null);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setVibrate(new long[]{0L});
            // Builder sound and vibration are cleared so audio comes only from reproducir below.
            mBuilder.setSound(null);
            notificationManager.notify(1, mBuilder.build());

            // From API 26 the sound is played here, polling every 10000 ms.
            this.reproducir(url,10000);
        }
	}
	/**
	 * Plays url on the calling thread and waits: it checks isPlaying, sleeps duratotal ms and
	 * stops after 10 sleeps. For example, 500 returns within about 5 s and 10000 within about 100
	 * s, even if playback is still running. Any failure to load or play is swallowed.
	 */
	public void reproducir(String url,Integer duratotal){
		try{
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(url);
			mp.prepare();
			mp.start(); 
			int c=0;
			try{
				while(true){
					if(!mp.isPlaying())break;
					else Thread.sleep(duratotal);
					c=c+1;
					if(c==10)break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch(Exception e){
        }
	}
	public void  ActivarPantalla(String tipo,Boolean invertir){
		try{
			Intent intent =null;
			// The screen is only woken when Utilidades.ConteDespertar has been set elsewhere;
			// otherwise nothing happens.
			if(Utilidades.ConteDespertar!=null) {
				intent = new Intent(Utilidades.ConteDespertar, Despertar.class);
				Calendar cal = Calendar.getInstance();
				Bundle extras=new Bundle();
				extras.putString("TIPO", tipo);
				extras.putBoolean("INVERTIR", invertir);
				cal.setTime(new Date());
				cal.add(Calendar.SECOND, 10);
				// "h" is the time 10 seconds from now packed as HHMMSS; for example, 14:05:55
				// becomes 14:06:05 and is stored as 140605.
				extras.putInt("h",cal.get(Calendar.HOUR_OF_DAY)*10000+(cal.get(Calendar.MINUTE)*100)+cal.get(Calendar.SECOND));
				intent.putExtras(extras);
				// NEW_TASK lets the activity start from a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utilidades.ConteDespertar.startActivity(intent);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
