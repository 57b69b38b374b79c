/*
 * Runs as a location service, in the foreground from Android O, that takes fused location updates
 * through a GoogleApiClient. Each fix becomes speed, distance, altitude and route-recording state,
 * and an alarm sounds when the position leaves a circle, a municipality box or a loaded route.
 * Startup goes through activarlocation or Activar_vlistener, which build the LocationRequest and
 * connect, then through onConnected, updateLocation and startLocationUpdates. After that every fix
 * passes through onLocationChanged into Cambiando and, when it is reported as a change, on to the
 * MainActivity2 held in the static Update_varService. That activity shares this object's fields:
 * it supplies the map, the point-of-interest lists and the recording flags, and it reads totals
 * back through the Dame* formatters. Points of interest also become geofences whose transitions go
 * to ReceiveGeofenceTransitionIntentService, and markers, route rows and logged incidents are
 * written through the Db_route helper.
 */
package jrb.mrs.irr.desarrollo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ServicioLocalizacion extends Service implements
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {
  /**
   * Tag of the log message written when location updates start.
   */
  private static final String LOGTAG = "android_localizacion";
  
  /**
   * Shared helper for timestamps, text replacement, distances and pictogram lookup.
   */
  Utilidades util = new Utilidades();
  /**
   * Database helper built with this service as context. onCreate opens it and onDestroy closes it,
   * and the catch blocks record incidents through it with a yyyyMMdd_HHmmss timestamp.
   */
  Db_route bd = new Db_route(this);
  String petro = "";
  /**
   * The value -1 marks an extreme that is not yet set. The Dame* methods print it as 0, and
   * iniciarVariables sets it back to -1.
   */
  double Velocidad_minima = -1f;
  double Velocidad_maxima = -1f;
  double Altitud_maxima = -1f;
  /**
   * Counts moving fixes while a route is being recorded. Cambiando writes route rows only once
   * this is at least 2 and stops counting at 3, so the counter goes 0, 1, then rows are written
   * from the third fix on. onLocationChanged sets it to 5 in debug or circle-alarm mode, so rows
   * are written at once, and iniciarVariables does not reset it.
   */
  Integer empezaraguardar = 0;
  /**
   * Climb and descent totals that only grow in steps larger than margen; calculaAltitudes keeps
   * them.
   */
  double    totalAltitudpAcum = 0 ;
  double    totalAltitudnAcum = 0 ;
  /**
   * Removes every geofence in mGeofenceList by request ID and empties the list. The list is
   * cleared as soon as the removal is issued, without waiting for its result. Nothing happens
   * while apiClient is not connected, and a SecurityException is recorded as an incident.
   */
  public void removeGeofences() {
    if (!apiClient.isConnected()) {
      return;
    }

    try {
      if (mGeofenceList.size() > 0) {

        try {
          // Request IDs are the strings "0", "1", ... that addProximityAlert gave the geofences,
          // in list order.
          List<String> geofencesList = new ArrayList<String>();
          for (int geofence = 0; geofence < mGeofenceList.size(); geofence++) {
            geofencesList.add(mGeofenceList.get(geofence).getRequestId());
          }

          LocationServices.GeofencingApi.removeGeofences(
            apiClient,
            geofencesList
          ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }

          });
          mGeofenceList.clear();
        } catch (SecurityException securityException) {
          if (depurar || GuardarBDError) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "removeGeofences ", securityException.toString());
          }
        }
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "removeGeofences ", e.toString());
      }
    }
  }

  private void onRemoveGeofencesByRequestIdsResult(int status) {
  }

  /**
   * Tests whether a position lies in a square box around point_circle rather than in a true
   * circle. The margin in degrees is radius_circle * 0.00001 plus 0.0001, and every value is
   * formatted with as many decimals as that float's text has characters minus 2. Any exception
   * leaves the result true, which Cambiando treats as inside, so no alarm sounds; a null
   * point_circle ends that way.
   */
  private boolean dentrodelcirculo(Double latitud, Double longitud) {
    Boolean contenido = true;
    try {
      int metros = radius_circle;
      float margen = (float) (metros * 0.00001);
      margen = (float) (margen + 0.0001);
      // For example, radius_circle 100 gives 0.001 + 0.0001 = 0.0011f, whose text "0.0011" has
      // length 6, so 4 decimals and the pattern "#.0000". Radius 0 gives 0.0001f, which
      // Float.toString prints as "1.0E-4", also length 6.
      Integer decimales = String.valueOf(margen).length() - 2;
      String masdecimales = "";
      for (int x = 0; x < decimales; x++) {
        masdecimales = masdecimales + "0";
      }
      masdecimales = "#." + masdecimales;
      DecimalFormat df8 = new DecimalFormat(masdecimales);
      DecimalFormat df = new DecimalFormat(masdecimales);

      // DecimalFormat follows the default locale, so a comma decimal separator is turned back into
      // a dot before the text is parsed again.
      String latitudtexto = util.reemplazar(df8.format(latitud), ",", ".");
      String longitudtexto = util.reemplazar(df8.format(longitud), ",", ".");

      // the center is kept as text: its length limits the precision of the bounds
      String latitud_ini = util.reemplazar(df8.format(point_circle.latitude), ",", ".");
      String longitud_ini = util.reemplazar(df8.format(point_circle.longitude), ",", ".");

      // The float margin widens to a double slightly below 0.0011, and cutting the result's text
      // to the length of the centre's text truncates the extra digits. Centre "40.4168" minus the
      // margin prints as 40.41570000... and keeps "40.4157", while plus prints as 40.41789999...
      // and keeps "40.4178".
      Double latitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) - margen).substring(0, latitud_ini.length()));
      Double latitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) + margen).substring(0, latitud_ini.length()));

      Double longitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) - margen).substring(0, longitud_ini.length()));
      Double longitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) + margen).substring(0, longitud_ini.length()));

      // The position is compared at the same rounded precision as the box.
      latitud = Double.valueOf(latitudtexto);
      longitud = Double.valueOf(longitudtexto);

      // Both coordinates must fall inside their inclusive ranges.
      contenido =
        (
          ((latitud >= latitud_ini_menos) && (latitud <= latitud_ini_mas)) &&
            ((longitud >= longitud_ini_menos) && (longitud <= longitud_ini_mas))
        );
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "dentrodelmunicipio", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*13*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }

    return contenido;
  }

  /**
   * Replaces the registered geofences with one enter-only circle per usable point of interest.
   * With limpiar true the loop runs once over the point 0,0, which the nonzero check skips, so the
   * call only removes earlier geofences and clears mGeofenceList. Otherwise points of type "T" and
   * points with a zero latitude or longitude are skipped. The radius is metrosaviso unless
   * pdi_aviso holds a nonzero number for that point.
   */
  public void addProximityAlert(Boolean limpiar) {
    Double latitud_ini = Double.valueOf(1);
    Double longitud_ini = Double.valueOf(1);
    try {
      int avisocircular = 0;
      try {
        // pendingIntent is only set after geofences have been registered, so it shows there may be
        // some to remove.
        if ((pendingIntent != null) && (apiClient != null)) {
          removeGeofences();
        }
      } catch (Exception e) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "addProximityAlert", e.toString() + " ** " + String.valueOf(latitud_ini) + "|" + String.valueOf(longitud_ini));
        if (Update_varService != null) {
          Toast.makeText(Update_varService, "*31*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
        }
      }
      // Default radius in metres; each point starts again from it.
      int avisodefecto = metrosaviso;
      ArrayList<String> InformacionaEnviar = new ArrayList<String>();
      String Invertido = "F";
      String Tipo;
      String sonido;
      int bucle = 0;
      // The loop reads pdi_sonido, pdi_estado and pdi_aviso at the same index as pdi, so those
      // lists must be at least as long as pdi.
      bucle = pdi.size();
      if (InvertirIndicaciones) {
        Invertido = "T";
      }
      if (limpiar) {
        bucle = 1;
      }
      mGeofenceList.clear();
      boolean nohay = true;
      for (int puntos = 0; puntos < bucle; puntos++) {
        if (limpiar) {
          latitud_ini = 0.0000;
          longitud_ini = 0.0000;
          Tipo = "N";
          sonido = "p.mp3";
          avisodefecto = 1;
        } else {
          sonido = pdi_sonido.get(puntos).toString();
          avisocircular = avisodefecto;
          latitud_ini = pdi.get(puntos).latitude;
          longitud_ini = pdi.get(puntos).longitude;
          Tipo = pdi_estado.get(puntos).toString();
          int aviso = 0;
          try {
            // Text that is not an integer counts as 0 and keeps the default. With metrosaviso 50,
            // aviso "120" gives a 120 m circle and "" gives 50 m.
            aviso = Integer.valueOf(pdi_aviso.get(puntos).toString());
          } catch (Exception e) {
            aviso = 0;
            e.printStackTrace();
          }
          if (aviso != 0) {
            avisocircular = aviso;
          }
        }

        if (Tipo.compareTo("T") != 0) {
          if ((latitud_ini != 0) && (longitud_ini != 0)) {
            // Inverted directions swap D2 with I2 and D with I; N and any other type stay as they
            // are.
            if (InvertirIndicaciones) {
              if (Tipo.equals("D2")) {
                Tipo = "I2";
              } else if (Tipo.equals("I2")) {
                Tipo = "D2";
              } else if (Tipo.equals("D")) {
                Tipo = "I";
              } else if (Tipo.equals("I")) {

                Tipo = "D";
              }
            }
            try {

              Intent LAUNCH_RECEIVER_ACTION_INTENT = new Intent("ProximityActivity");
              LAUNCH_RECEIVER_ACTION_INTENT.putExtra("Tipo", Tipo);
              LAUNCH_RECEIVER_ACTION_INTENT.putExtra("SONIDO", sonido);
              LAUNCH_RECEIVER_ACTION_INTENT.putExtra("LEDDER", LEDDER);
              LAUNCH_RECEIVER_ACTION_INTENT.putExtra("LEDIZQ", LEDIZQ);


              Geofence geofence = new Geofence.Builder()
                // The request ID is the position of this point's entry in InformacionaEnviar ("OPC")
                .setRequestId(String.valueOf(InformacionaEnviar.size()))

                .setExpirationDuration(-1)//Permitir todo el tiempo

                .setCircularRegion(
                  latitud_ini,
                  longitud_ini,
                  avisocircular
                )
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)// Alerts are only generated when entering the region.
                .build();

              mGeofenceList.add(geofence);
              // Entry format "Invertido|lat|lng|Tipo|sonido|LEDDER|LEDIZQ", for example
              // "F|40.4168|-3.7038|D|p.mp3|1|0". Entries are appended only for built geofences, and
              // each entry's index is its geofence's request ID.
              InformacionaEnviar.add(Invertido + "|" + String.valueOf(latitud_ini) + "|" + String.valueOf(longitud_ini) + "|" + Tipo + "|" + sonido + "|" + LEDDER + "|" + LEDIZQ);
            } catch (Exception e) {
              bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "addProximityAlert", e.toString() + " ** " + String.valueOf(latitud_ini) + "|" + String.valueOf(longitud_ini));
              if (Update_varService != null) {
                Toast.makeText(Update_varService, "*30*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
              }
            }
            // Set even when building this geofence threw, so the registration step still runs for
            // whatever geofences were built.
            nohay = false;
          }
        }
      }
      if (nohay == false) {
        // All geofences share one PendingIntent aimed at ReceiveGeofenceTransitionIntentService,
        // whose OPC extra carries the whole InformacionaEnviar list. With FLAG_UPDATE_CURRENT, an
        // existing PendingIntent with the same request code and an equal intent keeps its identity
        // and only takes these new extras.
        Intent indiIntent = new Intent(this, ReceiveGeofenceTransitionIntentService.class);
        indiIntent.putStringArrayListExtra("OPC", InformacionaEnviar);
        pendingIntent = PendingIntent.getService(this, GEOFENCE_REQ_CODE, indiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
          if (apiClient != null) {
            // connect() returns at once and connects in the background; on success onConnected
            // starts location updates again.
            if (!apiClient.isConnected()) {
              apiClient.connect();
            }
          }
        } catch (Exception e) {
          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "addProximityAlert", e.toString() + " ** " + String.valueOf(latitud_ini) + "|" + String.valueOf(longitud_ini));
          if (Update_varService != null) {
            Toast.makeText(Update_varService, "*32*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
          }
        }

        // Each geofence goes in its own GeofencingRequest with the same intent; its request ID
        // equals the index of its entry in OPC.
        for (int posi = 0; posi < mGeofenceList.size(); posi++) {
          GeofencingRequest geofencingRequest = createGeofenceRequest(mGeofenceList.get(posi));
          addGeofence(geofencingRequest, indiIntent);
        }
      }
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "addProximityAlert", e.toString() + " ** " + String.valueOf(latitud_ini) + "|" + String.valueOf(longitud_ini));
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*14*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }

  Integer NOTIF_ALERTA_ID=69696969;
  /**
   * Set in startMyOwnForeground.
   */
  public NotificationManager nManager;
  /**
   * Makes the channel ID "id_0".
   */
  private int REGISTER_NOTIF_ID = 0;

  private static final int PETICION_PERMISO_LOCALIZACION = 101;
  private static final int PETICION_CONFIG_UBICACION = 201;
  /**
   * Static handle to the running service. onCreate sets it and onDestroy clears it first;
   * isRunning reads it and setUpdateListener hands it to the activity.
   */
  private static ServicioLocalizacion instance = null;
  /**
   * Besides enabling guarded incident logging, depurar changes behaviour. Cambiando adds 1 to
   * every speed, and it turns on stop markers with a one-minute threshold. onLocationChanged lets
   * route writes start at once. GuardarBDError true makes the guarded catch blocks log even when
   * depurar is off.
   */
  public boolean depurar=false;
  public boolean GuardarBDError=true;

  /**
   * Returned by onBind; a bound client calls getService on it.
   */
  private final IBinder mBinder = new MyBinder();



  /**
   * True from onCreate until onDestroy starts.
   */
  public static boolean isRunning() {
    return instance != null;
  }

  /**
   * Publishes instance before anything else, so isRunning and setUpdateListener see it. It then
   * opens the database and creates the trip chronometer. Only from Android O does the service
   * enter the foreground here.
   */
  @Override
  public void onCreate() {
    try {
      super.onCreate();
      instance = this;
      try {
        bd.abrir();
      } catch (Exception e) {
        // The incident is written through bd even though opening it failed.
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "abrir", e.toString());
        if (Update_varService != null) {
          Toast.makeText(Update_varService, "*2*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
      }

      cronometro = new Crono(this);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startMyOwnForeground();
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onCreate(", e.toString());
      }
    }
  }

  /**
   * Builds the ongoing, silent notification that keeps the service in the foreground. Tapping it
   * opens NotificationView with tipo "APP" and empty content.
   */
  private void startMyOwnForeground() {
    String NOTIFICATION_CHANNEL_ID = "";
    try {
      Intent NotificationIntent = new Intent(getApplicationContext(), NotificationView.class);
      NotificationIntent.putExtra("content", "");
      NotificationIntent.putExtra("tipo", "APP");
      // The data URI carries the current time, so this intent differs from earlier ones under
      // Intent.filterEquals. The int cast keeps only the low 32 bits of the millisecond clock,
      // which still changes between calls.
      NotificationIntent.setData(Uri.parse("tel:/" + (int) System.currentTimeMillis()));
      PendingIntent pendingIntentAviso =
        PendingIntent.getActivity(getApplicationContext(), 0, NotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

      nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        NOTIFICATION_CHANNEL_ID = "id_" + String.valueOf(REGISTER_NOTIF_ID);

        // High importance, but vibration and sound are switched off both on the channel and on the
        // notification.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
          "titulo",
          NotificationManager.IMPORTANCE_HIGH);

        channel.enableVibration(false);
        channel.setSound(null, null);
        nManager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(getString(R.string.aviso))
          .setSmallIcon(R.drawable.iconoti)
          .setContentText(getString(R.string.pulsaentrar))
          .setAutoCancel(false)
          .setTicker(getString(R.string.app_name))
          .setOngoing(true)
          .setVibrate(null)
          .setSound(null)
          .setContentIntent(pendingIntentAviso);
        Notification notification = builder.build();
        // A first notification is posted under ID 666999.
        nManager.notify(666999, notification);

        // Creating a channel that already exists only updates it. The second notification replaces
        // the first under ID 666999, and it is the one handed to startForeground.
        channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
          "titulo",
          NotificationManager.IMPORTANCE_HIGH);

        channel.enableVibration(false);
        channel.setSound(null, null);
        nManager.createNotificationChannel(channel);
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(getString(R.string.aviso))
          .setSmallIcon(R.drawable.iconoti)
          .setContentText(getString(R.string.pulsaentrar))
          .setAutoCancel(false)
          .setTicker(getString(R.string.app_name))
          .setOngoing(true)
          .setVibrate(null)
          .setContentIntent(pendingIntentAviso);

        Notification notification1 = builder.build();
        nManager.notify(666999, notification1);
        startForeground(666999, notification1);
      }
      else {

        Notification notification;
        notification =
          new NotificationCompat.Builder(getApplicationContext())
            .setWhen(System.currentTimeMillis())
            .setContentText(getString(R.string.pulsaentrar))
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.drawable.iconoti)
            .setAutoCancel(false)
            .setVibrate(null)
            .setTicker(getString(R.string.app_name))
            .setOngoing(true)
            .setContentIntent(pendingIntentAviso)
            .build();
        nManager.notify(666999, notification);
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "startMyOwnForeground ", e.toString());
      }
    }

  }
  @Override
  public void onDestroy() {
    // Clears instance first, so isRunning turns false even if a later step fails. Updates are
    // removed and the client disconnected only while it is connected, and then the database is
    // closed.
    try {
      instance = null;
      if ((apiClient != null) && (apiClient.isConnected())) {
        disableLocationUpdates();
        apiClient.disconnect();
      }
      bd.cerrar();
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onDestroy ", e.toString());
      }
    }
  }

  /**
   * Activity that receives location changes and provides recording settings; it is null until
   * setUpdateListener runs. Most toast calls test it for null, but updateLocation and
   * onLocationChanged call it directly, and an exception there is only logged.
   */
  public static MainActivity2 Update_varService;
  public static Inicio Update_Inicio;
  /**
   * Registers the activity that receives the location changes and hands it this service.
   */
  public static void setUpdateListener(MainActivity2 activity) {
    Update_varService = activity;
    // instance is null until onCreate has run, and in that case the activity receives null.
    Update_varService.mi_servicio=instance;
  }

  /**
   * Local binder: a bound client gets this service object itself and uses its fields and methods
   * directly.
   */
  public class MyBinder extends Binder {
    ServicioLocalizacion getService() {
      return ServicioLocalizacion.this;
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
  }

  public ServicioLocalizacion() {
  }

  //APIs
  /**   * Required from implements GoogleApiClient.OnConnectionFailedListener   */
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult result) {
  }

  /**   * Required from implements GoogleApiClient.ConnectionCallbacks   */
  @Override
  public void onConnected(Bundle dataBundle) {
    // Every connection, including a reconnection, restarts location updates and runs any one-shot
    // actions still pending in updateLocation.
    try {
      updateLocation();
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onConnected ", e.toString());
      }
    }
  }

  /**
   * Stream of the out-of-route alarm; -1 means none has played yet. Cambiando stops the old stream
   * before playing again so the alarms do not overlap.
   */
  Integer streamID=-1;
  /**
   * SoundPool that plays miAudioAlarm for the circle, municipality and route alarms.
   */
  SoundPool sP;

  /**
   * Metres of altitude change needed before the accumulated climb or descent grows. The box
   * methods declare local variables of the same name, which hide this field inside them.
   */
  int margen = 15;

  //Geofencing
  PendingIntent pendingIntent;

  /**
   * INITIAL_TRIGGER_ENTER makes the geofence fire at once if the device is already inside it when
   * it is added.
   */
  private GeofencingRequest createGeofenceRequest(Geofence geofence) {
    return new GeofencingRequest.Builder()
      .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
      .addGeofence(geofence)
      .build();
  }

  /**
   * Geofences from the last addProximityAlert; each request ID is the index of the matching OPC
   * entry.
   */
  private ArrayList<Geofence> mGeofenceList = new ArrayList<Geofence>();

  /**
   * Request code 0 is shared by both getService calls, so for an equal intent they address the
   * same PendingIntent.
   */
  private PendingIntent geoFencePendingIntent;private static final int GEOFENCE_REQ_CODE = 0;
  /**
   * Returns geoFencePendingIntent when it is set. While it is null, each call builds a
   * PendingIntent with request code 0 and FLAG_UPDATE_CURRENT; this matches the one from
   * addProximityAlert for an equal intent and takes over the extras of intent.
   */
  private PendingIntent createGeofencePendingIntent(Intent intent) {
    if (geoFencePendingIntent != null) {
      return geoFencePendingIntent;
    }

    return PendingIntent.getService(
      this, GEOFENCE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Without fine location permission the geofence is dropped without notice. Nothing is sent while
   * apiClient is null, and the result of addGeofences is not observed.
   */
  private void addGeofence(GeofencingRequest request, Intent intent1) {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
      != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    if (apiClient != null) {
      LocationServices.GeofencingApi.addGeofences(
        apiClient,
        request,
        createGeofencePendingIntent(intent1)
      );
    }
  }
  //FIN Geofence

  private boolean dentrodelaruta(Double latitud, Double longitud) {
    // Checks whether any stored route point lies in a box of MetrosSalirRuta around the position
    // by appending range conditions to the query from bd.GetSql(9). No row means off the route and
    // returns false. Any exception returns true, so no alarm sounds.
    Boolean contenido = true;
    try {
      int metros = MetrosSalirRuta;
      float margen = (float) (metros * 0.00001);
      // With the default 80 m the margin is 0.0008f, which Float.toString prints as "8.0E-4"
      // (exponent form below 0.001), giving 4 decimals.
      Integer decimales = String.valueOf(margen).length() - 2;
      String masdecimales = "";
      for (int x = 0; x < decimales; x++) {
        masdecimales = masdecimales + "0";
      }
      masdecimales = "#." + masdecimales;
      DecimalFormat df8 = new DecimalFormat(masdecimales);
      DecimalFormat df = new DecimalFormat(masdecimales);

      String latitud_ini = util.reemplazar(df8.format(latitud), ",", ".");
      String longitud_ini = util.reemplazar(df8.format(longitud), ",", ".");

      // Cutting to the length of the position's text drops the digits added by the widened float.
      // A latitude of 40.41683 becomes "40.4168", with bounds "40.4160" and "40.4175", because the
      // sum prints as 40.41759999...
      Double latitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) - margen).substring(0, latitud_ini.length()));
      Double latitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) + margen).substring(0, latitud_ini.length()));

      Double longitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) - margen).substring(0, longitud_ini.length()));
      Double longitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) + margen).substring(0, longitud_ini.length()));

      String latitudmenos = util.reemplazar(df.format(latitud_ini_menos), ",", ".");
      String latitudmas = util.reemplazar(df.format(latitud_ini_mas), ",", ".");

      String longitudmenos = util.reemplazar(df.format(longitud_ini_menos), ",", ".");
      String longitudmas = util.reemplazar(df.format(longitud_ini_mas), ",", ".");

      // The appended 1 moves each bound one unit in the next decimal away from zero. "40.4160" and
      // "40.4175" become 40.41601 and 40.41751 in the SQL, and a longitude bound "-3.7045" becomes
      // -3.70451.
      String SQL2 = "((latitud >= " + latitudmenos + "1) " +
        "and (latitud <= " + latitudmas + "1) " +
        "and (longitud >= " + longitudmenos + "1) " +
        "and (longitud <= " + longitudmas + "1))";

      String latitudi = String.valueOf(Double.valueOf(latitud_ini));
      String longitudi = String.valueOf(Double.valueOf(longitud_ini));
      String SQLi = "(((latitud >= " + latitudi + " and " + latitudi + " <= latitud ) " +
        "or   " +
        "(latitud >= " + latitudmenos + " and " + latitudmenos + " <= latitud ) " +
        "or   " +
        "(latitud >= " + latitudmas + " and " + latitudmas + " <= latitud )) " +
        "and   " +
        "((longitud >= " + longitudi + " and " + longitudi + " <= longitud ) " +
        "or   " +
        "(longitud >= " + longitudmenos + " and " + longitudmenos + " <= longitud ) " +
        "or   " +
        "(longitud >= " + longitudmas + " and " + longitudmas + " <= longitud ))" +
        ")";

      // With no matching rows the cursor is already past the end after moveToFirst.
      Cursor cup = bd.Select(bd.GetSql(9) + SQL2);
      cup.moveToFirst();
      if (cup.isAfterLast()) {
        contenido = false;
      }
      cup.close();
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "dentrodelaruta", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*13*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }

    return contenido;
  }Integer metrosaviso=0;
  /**
   * Builds the same box as dentrodelaruta around the position, but queries with bd.GetSql(22) and
   * inverts the result. It returns true only when no row lies in the box, and false when one does
   * or when anything throws. Cambiando sounds the alarm on false.
   */
  private boolean dentrodelmunicipio(Double latitud, Double longitud) {
    Boolean contenido = false;
    try {

      int metros = MetrosSalirRuta;
      float margen = (float) (metros * 0.00001);
      Integer decimales = String.valueOf(margen).length() - 2;
      String masdecimales = "";
      for (int x = 0; x < decimales; x++) {
        masdecimales = masdecimales + "0";
      }
      masdecimales = "#." + masdecimales;
      DecimalFormat df8 = new DecimalFormat(masdecimales);
      DecimalFormat df = new DecimalFormat(masdecimales);

      String latitud_ini = util.reemplazar(df8.format(latitud), ",", ".");
      String longitud_ini = util.reemplazar(df8.format(longitud), ",", ".");

      Double latitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) - margen).substring(0, latitud_ini.length()));
      Double latitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(latitud_ini) + margen).substring(0, latitud_ini.length()));

      Double longitud_ini_menos = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) - margen).substring(0, longitud_ini.length()));
      Double longitud_ini_mas = Double.valueOf(String.valueOf(Double.valueOf(longitud_ini) + margen).substring(0, longitud_ini.length()));

      String latitudmenos = util.reemplazar(df.format(latitud_ini_menos), ",", ".");
      String latitudmas = util.reemplazar(df.format(latitud_ini_mas), ",", ".");

      String longitudmenos = util.reemplazar(df.format(longitud_ini_menos), ",", ".");
      String longitudmas = util.reemplazar(df.format(longitud_ini_mas), ",", ".");

      String SQL2 = "((latitud >= " + latitudmenos + "1) " +
        "and (latitud <= " + latitudmas + "1) " +
        "and (longitud >= " + longitudmenos + "1) " +
        "and (longitud <= " + longitudmas + "1))";

      String latitudi = String.valueOf(Double.valueOf(latitud_ini));
      String longitudi = String.valueOf(Double.valueOf(longitud_ini));
      String SQLi = "(((latitud >= " + latitudi + " and " + latitudi + " <= latitud ) " +
        "or   " +
        "(latitud >= " + latitudmenos + " and " + latitudmenos + " <= latitud ) " +
        "or   " +
        "(latitud >= " + latitudmas + " and " + latitudmas + " <= latitud )) " +
        "and   " +
        "((longitud >= " + longitudi + " and " + longitudi + " <= longitud ) " +
        "or   " +
        "(longitud >= " + longitudmenos + " and " + longitudmenos + " <= longitud ) " +
        "or   " +
        "(longitud >= " + longitudmas + " and " + longitudmas + " <= longitud ))" +
        ")";

      Cursor cup = bd.Select(bd.GetSql(22) + SQL2);
      cup.moveToFirst();
      if (cup.isAfterLast()) {
        contenido = true;
      }
      cup.close();
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "dentrodelmunicipio", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*13*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
    return contenido;
  }

  /**
   * Empties the seven parallel point lists. The loop removes the head of each list pdi.size()
   * times, so every list must hold at least as many items as pdi. An exception there, including
   * one from a null list, is logged and skips the clear calls that follow.
   */
  public void eliminarpdi() {
    try {
      int borr = pdi.size();
      for (int x = 0; x < borr; x++) {
        pdi.remove(0);
        pdi_visible.remove(0);
        pdi_aviso.remove(0);
        pdi_estado.remove(0);
        pdi_sonido.remove(0);
        pdi_texto.remove(0);
        pdi_valorinterno.remove(0);
      }
      // The clear calls also drop any items left beyond pdi's length.
      pdi_valorinterno.clear();
      pdi.clear();
      pdi_visible.clear();
      pdi_aviso.clear();
      pdi_estado.clear();
      pdi_sonido.clear();
      pdi_texto.clear();
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "eliminarpdi", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*16*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Column 0 selects the icon, column 1 (already 10000 and up, as anadir stores it) gives the
   * title, and columns 2 and 3 place it.
   */
  public void CargarMarcasRutaencurso() {
    try {
      String SQLMarcas = bd.GetSql(3);
      Cursor c;
      c = bd.Select(SQLMarcas);
      c.moveToFirst();
      // This local hides the markerPosi field, which is left unchanged here.
      Integer markerPosi = 0;
      c.moveToFirst();
      while (!c.isAfterLast()) {
        String tipodir = c.getString(0);
        markerPosi = c.getInt(1);
        LatLng coordenada = new LatLng(c.getDouble(2), c.getDouble(3));
        // D2, D, N and I2 each have an icon; every other type, "T" included, gets izqui_gr.
        if (tipodir.compareTo("D2") == 0) {
          googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(markerPosi))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.dere_gr2)));
        } else if (tipodir.compareTo("D") == 0) {
          googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(markerPosi))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.dere_gr)));
        } else if (tipodir.compareTo("N") == 0) {
          googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(markerPosi))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.nota_gr)));

        } else if (tipodir.compareTo("I2") == 0) {
          googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(markerPosi))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.izqui_gr2)));
        } else {
          googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(markerPosi))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.izqui_gr)));
        }
        c.moveToNext();
      }
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "CargarMarcasRutaencurso", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*17*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }

  Marker ultimomarcador;
  List<LatLng> lista;
  public void CargarPdi() {

    // Draws one marker per row of bd.GetSql(1), using column 1 as the type and columns 2 and 3 as
    // the position. It continues the numbering shared with anadir: vpcontador_gr grows by one per
    // row and each title is that value plus 10000, so from the initial -1 the first marker is
    // titled 10000. ultimomarcador ends up as the last marker drawn.
    try {
      String SQLMarcas = bd.GetSql(1);
      Cursor c;
      c = bd.Select(SQLMarcas);
      c.moveToFirst();
      c.moveToFirst();

      while (!c.isAfterLast()) {

        // -1 means no marker has been numbered yet.
        if (markerPosi_ini == -1) {
          markerPosi_ini = 0;
        }

        vpcontador_gr = vpcontador_gr + 1;
        LatLng coordenada = new LatLng(c.getDouble(2), c.getDouble(3));
        String texto = c.getString(1);
        if (texto.compareTo("NGR") == 0) {
          texto = "N";
        }
        // NGR rows are drawn as N, T gets the pdi icon, and any unknown type gets izqui_gr.
        if (texto.compareTo("D2") == 0) {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.dere_gr2)));
        } else if (texto.compareTo("D") == 0) {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.dere_gr)));
        } else if (texto.compareTo("T") == 0) {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.pdi)));

        } else if (texto.compareTo("N") == 0) {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.nota_gr)));
        } else if (texto.compareTo("I2") == 0) {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.izqui_gr2)));
        } else {
          ultimomarcador = googleMap.addMarker(new MarkerOptions()
            .position(coordenada)
            .title("" + String.valueOf(vpcontador_gr + 10000))
            .snippet("")
            .icon(BitmapDescriptorFactory
              .fromResource(R.drawable.izqui_gr)));
        }

        c.moveToNext();
      }
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "CargarPDI", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*18*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Adds a marker of the given type at posicionactual and stores it as a PDI row with position
   * vpcontador_gr + 10000. It then selects the marker through markerSelec and markerPosi. There is
   * no catch here, so a null googleMap or posicionactual throws to the caller. Cambiando calls it
   * with type T to mark a stop.
   */
  public void anadir(String vtipodir, String vdirecciaz, String valtitud, String salto, String indicaciones, Context applicationContext) {
    if (markerPosi_ini.intValue() == -1) {
      markerPosi_ini = 0;
    }

    vpcontador_gr = vpcontador_gr + 1;
    modificado = true;

    if (vtipodir.compareTo("NGR") == 0) {
      vtipodir = "N";
    }
    if (vtipodir.compareTo("D2") == 0) {
      ultimomarcador = googleMap.addMarker(new MarkerOptions()
        .position(posicionactual)
        .title("" + String.valueOf(vpcontador_gr + 10000))
        .snippet("")
        .icon(BitmapDescriptorFactory
          .fromResource(R.drawable.dere_gr2)));
    } else if (vtipodir.compareTo("D") == 0) {
      ultimomarcador = googleMap.addMarker(new MarkerOptions()
        .position(posicionactual)
        .title("" + String.valueOf(vpcontador_gr + 10000))
        .snippet("")
        .icon(BitmapDescriptorFactory
          .fromResource(R.drawable.dere_gr)));
    } else if (vtipodir.compareTo("T") == 0) {
      // An empty result from DameRutaPdi keeps the generic pdi icon. Otherwise the icon is the
      // drawable named "a0" plus the code padded to two digits, so indicaciones "82" looks up a082
      // and "5" looks up a005.
      String resultado = util.DameRutaPdi(indicaciones, applicationContext);
      if (resultado.compareTo("") == 0) {
        ultimomarcador = googleMap.addMarker(new MarkerOptions()
          .position(posicionactual)
          .title("" + String.valueOf(vpcontador_gr + 10000))
          .snippet("")
          .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.pdi)));
      } else {
        String diresperi = "a0";
        if (indicaciones.length() == 1) {
          diresperi = diresperi + "0" + indicaciones;
        } else {
          diresperi = diresperi + indicaciones;
        }
        int pdi = applicationContext.getResources().getIdentifier(diresperi, "drawable", applicationContext.getPackageName());
        ultimomarcador = googleMap.addMarker(new MarkerOptions()
          .position(posicionactual)
          .title("" + String.valueOf(vpcontador_gr + 10000))
          .snippet("")
          .icon(BitmapDescriptorFactory
            .fromResource(pdi)));

      }
    } else if (vtipodir.compareTo("N") == 0) {
      ultimomarcador = googleMap.addMarker(new MarkerOptions()
        .position(posicionactual)
        .title("" + String.valueOf(vpcontador_gr + 10000))
        .snippet("")
        .icon(BitmapDescriptorFactory
          .fromResource(R.drawable.nota_gr)));
    } else if (vtipodir.compareTo("I2") == 0) {
      ultimomarcador = googleMap.addMarker(new MarkerOptions()
        .position(posicionactual)
        .title("" + String.valueOf(vpcontador_gr + 10000))
        .snippet("")
        .icon(BitmapDescriptorFactory
          .fromResource(R.drawable.izqui_gr2)));
    } else {
      ultimomarcador = googleMap.addMarker(new MarkerOptions()
        .position(posicionactual)
        .title("" + String.valueOf(vpcontador_gr + 10000))
        .snippet("")
        .icon(BitmapDescriptorFactory
          .fromResource(R.drawable.izqui_gr)));
    }
    // The stored type is the mapped one, so NGR is saved as N.
    bd.crearEntrada_PDI(vtipodir, posicionactual.latitude, posicionactual.longitude, vdirecciaz, vpcontador_gr + 10000, valtitud, salto, "", "");
    markerSelec = ultimomarcador;
    // markerPosi becomes the number in the title, for example 10003 for the fourth marker of a
    // fresh count.
    markerPosi = Integer.valueOf(markerSelec.getTitle().toString());
  }

  public void updateLocation() {
    // Runs on every connect: it restarts updates, then handles two one-shot requests from the
    // activity. verificar_rutaanterior is cleared before its call, so it runs at most once even if
    // the call throws. TipoAccion is reset only after Cargarfichero returns, so a failed load is
    // tried again on the next connect. A null Update_varService throws here and is only logged.
    try {
      startLocationUpdates();
      if (verificar_rutaanterior) {
        verificar_rutaanterior = false;
        Update_varService.verificarrutaanterior();
      }

      if (TipoAccion == 1) {
        Update_varService.Cargarfichero(valor_TipoAccion);
        TipoAccion = 0;
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "updateLocation ", e.toString());
      }
    }
  }

  /**   * Required from implements GoogleApiClient.ConnectionCallbacks   */
  @Override
  public void onConnectionSuspended(int i) {
  }
  //VAR
  String valor_TipoAccion = "";
  /**
   * 1 asks updateLocation to load the file named by valor_TipoAccion on the next connect; 0 means
   * nothing is pending.
   */
  Integer TipoAccion = 0;
  /**   * A public IBinder for communication   */
  @Override
  public IBinder onBind(Intent intent) {
    // Binding does not start location updates; clients call activarlocation or Activar_vlistener
    // for that.
    return mBinder;
  }

  /**
   * onLocationChanged sets this to false before calling Cambiando, so on that path Cambiando's
   * checks always see false.
   */
  boolean primeravez = true;
  @Override
  public void onLocationChanged(Location ubicacion) {

    // Debug or circle-alarm mode sets empezaraguardar to 5, past the threshold of 2, so route rows
    // are written from the first moving fix.
    if (depurar || Utilidades.avisocirculo) {
      empezaraguardar = 5;
    }
    primeravez = false;
    try {
      if (ubicacion != null) {
        // Only fixes that Cambiando reports as a change reach the activity's _Changed.
        if (Cambiando(ubicacion)) {
          Update_varService._Changed(ubicacion);
        }
      }
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "updateLocation", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*3*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Copied into each geofence's OPC entry; a null value prints as "null".
   */
  Integer LEDDER;Integer LEDIZQ;
  /**
   * The action "1" takes the service out of the foreground and stops it, but only from Android M.
   * A START_STICKY restart can deliver a null intent; the NullPointerException that getAction then
   * throws is caught and logged.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (intent.getAction().equals("1")) {
          // Action "1" stops the service
          stopForeground(true);
          stopSelf();
        }
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onStartCommand ", e.toString());
      }
    }
    return START_STICKY;
  }

  /**
   * The first call builds the client with this service as connection and failure listener and
   * creates the request, which connects it; onConnected then starts the updates. Later calls only
   * start the updates again.
   */
  public void activarlocation() {
    try {
      if (apiClient == null) {
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        toggleLocationUpdates(true);
      } else {
        startLocationUpdates();
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "activarlocation ", e.toString());
      }
    }
  }

  /**     * Activate Listener of Position     */
  public void Activar_vlistener() {
    // Needs fine or coarse permission, although startLocationUpdates itself goes on only with fine
    // permission. With a connected client it creates the request if it is missing and starts
    // updates. Otherwise it connects and leaves the start to onConnected.
    try {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
        PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
          PackageManager.PERMISSION_GRANTED) {

        return;
      }
      if (apiClient != null) {

        if (apiClient.isConnected()) {
          if (locRequest == null) {
            enableLocationUpdates();
          }
          try {
            if (apiClient != null) {
              startLocationUpdates();
            }
          } catch (Exception e) {
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "onResume1", e.toString());
          }
        } else {
          apiClient.connect();
        }
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Activar_vlistener ", e.toString());
      }
    }
  }

  //VAR
  List<String> pdi_aviso;
  /**
   * Parallel lists indexed like pdi; pdi_sonido, pdi_estado and pdi_aviso give each geofence its
   * sound, type and radius. They start as null.
   */
  List<String> pdi_visible;
  List<String> pdi_estado;
  List<String> pdi_sonido;
  List<String> pdi_texto;
  List<String> pdi_valorinterno;
  //VAR
  double Altitud=0f;
  /**
   * The value -1 in Altitud_ini, Altitudant, AltitudantAcum, Altitud_minima and Altitud_maxima
   * means no reading yet. Altitudant is the reference for the raw climb and descent, and
   * AltitudantAcum the reference for the margen-filtered totals.
   */
  double Altitud_ini = -1f;
  double Altitud_fin = 0f;
  double Altitudant = -1f;
  double AltitudantAcum = -1f;
  double Altitud_minima = -1f;
  double totalAltitudp = 0f;
  double totalAltitudn = 0f;
  /**
   * Last fix that went through Cambiando's moving path. Distance is measured from it, so slow
   * fixes and fixes at an unchanged position add none.
   */
  Location location_ant = null;
  public Location vlocation;

  /** Used by enableLocationUpdates() and startLocationUpdates() to set the parameters
   * by which the app will listen to location updates */
  private LocationRequest locRequest;
  /**
   * Null until activarlocation builds it.
   */
  public GoogleApiClient apiClient = null;
  /**
   * Margin in metres of the route and municipality boxes.
   */
  Integer MetrosSalirRuta=80;

  /**
   * Needs a connected client; onDestroy checks for one before calling.
   */
  public void disableLocationUpdates() {
    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
  }

  /**
   * Builds the request from VelocidadGPS and ValorPrioridad, with a fastest interval of one
   * second, and then connects. The updates themselves start from onConnected.
   */
  private void enableLocationUpdates() {
    try {
      locRequest = new LocationRequest();
      locRequest.setInterval(VelocidadGPS);
      locRequest.setFastestInterval(1 * 1000);
      locRequest.setPriority(ValorPrioridad);

      apiClient.connect();

    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "enableLocationUpdates ", e.toString());
      }
    }
  }

  /**
   * Public entry point that stops updates.
   */
  public void _disableLocationUpdates() {
    disableLocationUpdates();
  }

  /**
   * true builds the request and connects; false removes the updates.
   */
  private void toggleLocationUpdates(boolean enabled) {
    if (enabled) {
      enableLocationUpdates();
    } else {
      disableLocationUpdates();
    }
  }

  /** Requests location updates when the fine location permission is granted */
  private void startLocationUpdates() {
    // Permission is checked against Update_varService, so the activity has to be registered first.
    // Nothing is requested while apiClient or locRequest is null. A new request for the same
    // listener replaces the earlier one.
    try {
      if (ActivityCompat.checkSelfPermission(Update_varService, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        Log.i(LOGTAG, "Inicio de recepción de ubicaciones");
        if (apiClient != null) {
          if (locRequest != null) {
            if (!apiClient.isConnected()) {
              apiClient.connect();
            }
            // The request takes the interval and priority of the sport chosen last (datostecnicos).
            locRequest.setInterval(VelocidadGPS).setPriority(ValorPrioridad);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locRequest, this);
          }
        }
      }
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "startLocationUpdates ", e.toString());
      }
    }
  }

  /**
   * AvisoFueraRuta "T" enables the municipality and route alarms, and AvisoFueraRuta_Sonido_parar
   * mutes both. The route alarm also needs AvisoFueraRuta_Sonido_ACT, RutaCargada and tablallena.
   */
  String AvisoFueraRuta="F";Boolean AvisoFueraRuta_Sonido_parar = false;Boolean AvisoFueraRuta_Sonido_ACT = true;Boolean FicheroCargado = false;Boolean RutaCargada = false;Boolean tablallena = false;
  /**
   * When true, Cambiando adds a stop marker after a long enough pause.
   */
  Boolean PdiParadavisible = false;
  /**
   * Sound ID passed to sP.play for every alarm.
   */
  int miAudioAlarm = -1;

  /**
   * One-shot request for updateLocation to call verificarrutaanterior.
   */
  Boolean verificar_rutaanterior  = false;
  Polyline poly_rutacargada=null;
  Polyline poly_ruta_grabada=null;
  /**
   * markerPosi_ini -1 means no marker yet; vpcontador_gr starts at -1, so the first marker number
   * is 10000.
   */
  List<LatLng> pdi=null;GoogleMap googleMap=null;Integer markerPosi_ini=-1;Integer vpcontador_gr=-1;
  /**
   * point_circle and radius_circle define the box that dentrodelcirculo tests.
   */
  Marker fin=null;Marker markerSelec=null;Boolean modificado=false;Circle circle = null;LatLng point_circle=null;int radius_circle=0;

  /**
   * Decides whether a fix is a move worth reporting and does the work a move needs: chronometers,
   * stop markers, alarms, distance, altitude and the route row. Speed comes from Location.getSpeed
   * in metres per second and is used as metros * 3. Fixes below 0.7 return false. A moving fix at
   * a new position returns true unless a recording is still skipping its first fixes.
   */
  public boolean Cambiando(Location ubicacion) {
    Boolean Cambiando = false;
    String velmedia = "0";
    Double vmetrosparada = 0.7D;
    if (ubicacion != null) {
      try {
        Double metros;
        try {
          metros = Double.valueOf(ubicacion.getSpeed());
          if (depurar) {
            metros = metros + 1D;
          }
          // When nothing is recording and the circle alarm is on, a still device gets 1 extra, so
          // its fixes still reach the circle check.
          if (metros <= 0.7) {
            if ((EstadoGrabarRuta == 0) && (Utilidades.avisocirculo)) {
              metros = metros + 1D;
            }
          }
        } catch (Exception e) {
          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_Changed", e.toString());
          if (Update_varService != null) {
            Toast.makeText(Update_varService, "*5*- ERROR - " + e.toString(), Toast.LENGTH_SHORT).show();
          }
          // An unreadable speed ends the method with false.
          return Cambiando;
        }
        try {
          if (Update_varService != null) {
            // Both settings come from the activity: autopausa is compared with metros * 3, and
            // PdiParada is compared in minutes.
            Double autopausa = Double.valueOf(Update_varService.dameautopause());
            Double PdiParada = Double.valueOf(Update_varService.dameParadatecnica());
            if (depurar) {
              PdiParada = Double.valueOf(1D);
              PdiParadavisible = true;
            }
            DecimalFormat dec = new DecimalFormat("###.0");

            // While recording, the trip chronometer runs when auto-pause is 0 or metros * 3
            // reaches it; for example, autopausa 6 runs it from metros 2 upward.
            if ((EstadoGrabarRuta == 1) && ((autopausa == 0D) || ((metros > 0D) && (autopausa > 0D) && (metros * 3D >= autopausa)))) {
              if (cronobici != null) {
                cronobici.IniciarCrono();
              }
              // On moving again while cronoparcial exists and stop markers are on, a pause long
              // enough becomes a stop marker.
              if ((metros >= vmetrosparada) && (cronoparcial != null)) {
                velmedia = "0";
                if (PdiParadavisible) {
                  // cronoparcial's seconds are compared with PdiParada * 60, for example 300 for 5
                  // minutes. Reaching that adds the marker, resets the partial distance and
                  // restarts cronoparcial; otherwise dejarnull is called on it.
                  if ((cronoparcial.Damesegundos() >= (PdiParada * 60D))) {
                    try {
                      double vdistancia = Double.parseDouble(DameKmParcial());
                      double tiempo = util.Dame_especialhora(cronoparcial.DameTiempo());
                      if (vdistancia > 0 && tiempo > 0) {
                        // The average is truncated to an int, so velmedia stays "0" below 1. The
                        // "###.0" pattern prints 23 as "23.0".
                        int i_vdistancia = (int) (vdistancia / tiempo);
                        if (i_vdistancia > 0) {
                          velmedia = dec.format(i_vdistancia);
                        }
                      }

                    } catch (Exception e) {
                      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "", "ERRORRcronoparcial");
                      if (Update_varService != null) {
                        Toast.makeText(Update_varService, "*6*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                      }
                    }

                    try {
                      if (cronoparcial != null) {
                        cronoparcial.DameTiempo();
                      }
                    } catch (Exception e) {
                      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "", "ERRORRcronoparcial");
                      if (Update_varService != null) {
                        Toast.makeText(Update_varService, "*77*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                      }
                    }

                    String kmparcial = DameKmParcial();
                    String tiempocronoparcial;
                    try {
                      if (cronoparcial != null) {
                        tiempocronoparcial = cronoparcial.DameTiempo();
                      } else {
                        tiempocronoparcial = "";
                      }
                    } catch (Exception e) {
                      tiempocronoparcial = "";
                    }
                    String descripcion = "Tiempo:" + tiempocronoparcial + " km:" + kmparcial + " Vel:" + velmedia;
                    // The partial distance starts again from the stop.
                    totalmetrosParcial = 0D;

                    if (PdiParadavisible) {
                      try {
                        Double dd_lat = ubicacion.getLatitude();
                        Double dd_lng = ubicacion.getLongitude();
                        posicionactual = new LatLng(dd_lat, dd_lng);

                        // The text packs the tag <^82^>, the stop time and the description,
                        // separated by "}". "82" is also passed as indicaciones, so anadir looks
                        // up the icon a082.
                        anadir("T", "Parada", "<^82^>Parada..." + "}" + util.DameFechaHoraActual("dd/MM/yyyy HH:mm:ss") + "}" + descripcion + "}", "", "82", Update_varService);
                      } catch (Exception e) {
                        try {
                          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "anadir", e.toString());
                          if (Update_varService != null) {
                            Toast.makeText(Update_varService, "*7*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                          }
                        } catch (Exception e1) {
                          // nothing else can be done here
                        }
                      }
                    }
                    cronoparcial.reiniciarCrono();
                    cronoparcial.IniciarCrono();
                  } else {
                    cronoparcial.dejarnull();
                  }
                }
              }
            } else {
              // Below auto-pause, or when not recording, the trip chronometer pauses; while
              // recording, cronoparcial starts timing the pause.
              if (cronobici != null) {
                cronobici.PausarCrono();
                if ((cronoparcial != null) && (EstadoGrabarRuta == 1)) {
                  cronoparcial.IniciarCrono();
                }
              }
            }
          }
        } catch (Exception e) {
          // errors while handling the chronometers are ignored
        }
        // Only fixes of at least 0.7 go on to distance, alarms and recording.
        if (metros >= vmetrosparada) {
          Boolean movido = false;
          try {
            Double velocidad = metros * 3d;
            if (Velocidad_maxima == -1 || Velocidad_maxima < velocidad) {
              Velocidad_maxima = velocidad;
            }
            movido = true;
            String cadena = "";
            cadena = "" + "V";
            Double dd_lat = ubicacion.getLatitude();
            Double dd_lng = ubicacion.getLongitude();
            if (depurar) {
              int r = new Random().nextInt(101) + 1;
              int s = new Random().nextInt(101) + 1;
              dd_lat = dd_lat + (double) (r / 10000);
              dd_lng = dd_lng + (double) (s / 10000);
            }

            // Alarms are checked only when the position differs from the last stored latLng. Each
            // alarm stops its own previous stream first, so repeats do not pile up.
            if ((!primeravez) && ((latLng.latitude != dd_lat) || (latLng.longitude != dd_lng))) {
              if ((Utilidades.avisocirculo) && (!dentrodelcirculo(dd_lat, dd_lng))) {
                try {
                  if (streamIDc != -1) {
                    sP.stop(streamIDc);
                  }
                  streamIDc = sP.play(miAudioAlarm, 1, 1, 1, 0, 1);// (soundID,leftVolume,rightVolume,priority,loopCount,pitch);
                } catch (Exception e) {
                  bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_ChangedSound", e.toString());
                  if (Update_varService != null) {
                    Toast.makeText(Update_varService, "*9*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                  }
                }
              }

              // A failure inside dentrodelmunicipio returns false, so it also sounds this alarm.
              if ((AvisoFueraRuta.compareTo("T") == 0) && (Utilidades.Vermunicipio) && (Utilidades.Vermunicipioavisar) && (!AvisoFueraRuta_Sonido_parar)) {
                if (!dentrodelmunicipio(dd_lat, dd_lng)) {
                  try {
                    if (streamIDm != -1) {
                      sP.stop(streamIDm);
                    }
                    streamIDm = sP.play(miAudioAlarm, 1, 1, 1, 0, 1);// (soundID,leftVolume,rightVolume,priority,loopCount,pitch);
                  } catch (Exception e) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_ChangedSound", e.toString());
                    if (Update_varService != null) {
                      Toast.makeText(Update_varService, "*9*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                  }
                }
              }
              if ((AvisoFueraRuta.compareTo("T") == 0) && (AvisoFueraRuta_Sonido_ACT) && (RutaCargada) && (tablallena) && (!AvisoFueraRuta_Sonido_parar)) {
                if (!dentrodelaruta(dd_lat, dd_lng)) {
                  try {
                    if (streamID != -1) {
                      sP.stop(streamID);
                    }
                    streamID = sP.play(miAudioAlarm, 1, 1, 1, 0, 1);// (soundID,leftVolume,rightVolume,priority,loopCount,pitch);
                  } catch (Exception e) {
                    bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_ChangedSound", e.toString());
                    if (Update_varService != null) {
                      Toast.makeText(Update_varService, "*9*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                  }
                }
              }
            }

            // An unchanged position, which is not checked in debug mode, leaves without distance
            // or recording. It still returns true, so the activity still receives the fix.
            if ((primeravez) || ((!depurar) &&
              (latLng.latitude == dd_lat) && (latLng.longitude == dd_lng))) {
              return movido;
            }
            cadena = cadena + "D";
            latLng = new LatLng(dd_lat, dd_lng);
            if (location_ant != null) {
              // Distance uses the raw fix coordinates, not dd_lat and dd_lng.
              CalculoMetros(ubicacion.getLatitude(), ubicacion.getLongitude(), location_ant.getLatitude(), location_ant.getLongitude());
            }

            if ((EstadoGrabarRuta == 1) && (NombreficheroGrabarRuta.compareTo("") != 0)) {
              if (empezaraguardar >= 2) {
                // Without an altitude, the row reuses Altitud from the last fix that had one.
                if (ubicacion.hasAltitude()) {
                  Altitud = ubicacion.getAltitude();

                  // The first altitude seeds both references and adds nothing to the totals, but
                  // counts for the start, lowest and highest altitude.
                  if (Altitudant == -1) {
                    calculaAltitudes(Altitud, -1.0, -1.0);
                    Altitudant = Altitud;
                    AltitudantAcum = Altitud;
                  } else {
                    calculaAltitudes(Altitud, Altitudant, AltitudantAcum);
                  }
                }

                Cambiando = true;
                // Each row stores the running totalmetros and the speed as metros * 3.
                bd.crearEntrada_RUTA(NombreficheroGrabarRuta, dd_lat, dd_lng, util.DameFechaHoraActual("yyyyMMdd_HHmmss"), Altitud, totalmetros, velocidad);
              }
              // While the first fixes of a recording are skipped this is false, so they do not
              // reach the activity.
              movido = Cambiando;
              if (empezaraguardar < 3) {
                empezaraguardar = empezaraguardar + 1;
              }
            }

            location_ant = ubicacion;
            return movido;
          } catch (Exception e) {
            Cambiando = movido;
            bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "_Changed1", e.toString());
            if (Update_varService != null) {
              Toast.makeText(Update_varService, "*10*- ERROR - " + e.toString(), Toast.LENGTH_SHORT).show();
            }
          }
        }
      } catch (Exception e) {
        if (depurar || GuardarBDError) {
          bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "Activar_vlistener ", e.toString());
        }
      }
    }
    return Cambiando;
  }


  Integer streamIDm = -1;
  Integer streamIDc = -1;

  /**
   * Rounds totalmetrosParcial to two decimals, half up for positive values. For example, 1234.567
   * becomes (int)(123456.7 + 0.5) = 123457 and then 1234.57. The int cast caps the scaled value at
   * Integer.MAX_VALUE.
   */
  public String DameKmParcial() {
    String Km = "0";
    try {
      double km = totalmetrosParcial;
      km = (int) ((km * 100) + 0.5);
      km = km / 100.0;
      Km = String.valueOf(km);
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameKm", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*11*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
    return Km;
  }

  /**
   * Same two-decimal rounding and cap, applied to totalmetros.
   */
  public String DameKm(Boolean i) {
    String Km = "0";
    try {
      double km = totalmetros;
      km = (int) ((km * 100) + 0.5);
      km = km / 100.0;
      Km = String.valueOf(km);
    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameKm", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*12*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
    return Km;
  }

  /**
   * The total is cut to an integer, and "###.###" on an int shows no decimals or grouping, so
   * 123.9 becomes "123".
   */
  public String DameDesnivelp() {
    String Km = "0";
    try {
      int km = (int) totalAltitudp;
      DecimalFormat df = new DecimalFormat("###.###");
      Km = df.format(km);
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameDesnivelp ", e.toString());
      }
    }
    return Km;
  }

  /**
   * Same formatting for the margen-filtered climb total.
   */
  public String DameDesnivelpAcum() {
    String Km = "0";
    try {
      int km = (int) totalAltitudpAcum;
      DecimalFormat df = new DecimalFormat("###.###");
      Km = df.format(km);
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameDesnivelpAcum ", e.toString());
      }
    }
    return Km;
  }

  /**
   * Compact text "latitude*climb=altitude/previous=descent". The latitude is rounded half-even and
   * the other values are truncated, so 40.4, 120.7, 653, 650 and 80.2 give "40*120=653/650=80".
   */
  public String DamePN(Double latitud) {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###");
      Km = df.format(latitud);
      Km = Km + "*" + df.format((int) totalAltitudp) + "=";
      Km = Km + df.format((int) Altitud) + "/" + df.format((int) Altitudant) + "=";
      Km = Km + df.format((int) totalAltitudn);
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DamePN ", e.toString());
      }
    }
    return Km;
  }

  /**
   * -1 is shown as 0; any other altitude is truncated.
   */
  public String Damealtitud(double altitud) {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###.###");
      if (altitud == -1) {
        Km = df.format(0);
      } else {
        Km = df.format((int) altitud);
      }
    } catch (Exception e) {

    }
    return Km;
  }

  /**
   * Same formatting for the raw descent total.
   */
  public String DameDesniveln() {
    String Km = "0";
    try {
      int km = (int) totalAltitudn;
      DecimalFormat df = new DecimalFormat("###.###");
      Km = df.format(km);
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameDesniveln ", e.toString());
      }
    }
    return Km;
  }

  /**
   * Same formatting for the margen-filtered descent total.
   */
  public String DameDesnivelnAcum() {
    String Km = "0";
    try {
      int km = (int) totalAltitudnAcum;
      DecimalFormat df = new DecimalFormat("###.###");
      Km = df.format(km);
    } catch (Exception e) {
      if (depurar || GuardarBDError) {
        bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "DameDesnivelnAcum ", e.toString());
      }
    }
    return Km;
  }

  public String DameAlturaMinima() {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###.###");
      if (Altitud_minima == -1) {
        Km = df.format(0);
      } else {
        Km = df.format((int) Altitud_minima);
      }
    } catch (Exception e) {

    }
    return Km;
  }

  public String DameAlturaMaxima() {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###.###");
      if (Altitud_maxima == -1) {
        Km = df.format(0);
      } else {
        Km = df.format((int) Altitud_maxima);
      }
    } catch (Exception e) {

    }
    return Km;
  }

  /**
   * Numeric form of the highest altitude, 0 when there is none.
   */
  public double DameAlturaMaximaD() {
    return Altitud_maxima == -1 ? 0 : Altitud_maxima;
  }

  /**
   * -1 is shown as 0; any other speed is truncated.
   */
  public String DameVelocidadMinima() {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###.###");
      if (Velocidad_minima == -1) {
        Km = df.format(0);
      } else {
        Km = df.format((int) Velocidad_minima);
      }
    } catch (Exception e) {

    }
    return Km;
  }

  public String DameVelocidadMaxima() {
    String Km = "0";
    try {
      DecimalFormat df = new DecimalFormat("###.###");
      if (Velocidad_maxima == -1) {
        Km = df.format(0);
      } else {
        Km = df.format((int) Velocidad_maxima);
      }

    } catch (Exception e) {

    }
    return Km;
  }

  /**
   * Starts a new trip: totals, extremes and the previous fix return to their initial values, and a
   * fresh trip chronometer is made. AltitudantAcum, Altitud_fin and empezaraguardar keep their
   * values. The two Crono2 objects are recreated only while an activity is registered; otherwise
   * the old ones, or null, remain, and Cambiando checks for null.
   */
  public void iniciarVariables() {
    totalmetrosParcial = totalmetros = 0D; /*Iniciar variables*/
    location_ant = null;
    Altitud =0f;
    Altitudant =-1f;
    Altitud_ini =-1f;
    totalAltitudpAcum =0f;
    totalAltitudp =0f;
    totalAltitudn =0f;
    totalAltitudnAcum =0f;
    Altitud_minima =-1f;
    Altitud_maxima =-1f;
    Velocidad_minima =-1f;
    Velocidad_maxima =-1f;

    cronometro = new Crono(this);
    if (Update_varService != null) {
      cronobici = new Crono2(this);
      cronoparcial = new Crono2(this);
    }
  }
  Crono cronometro;
  Crono2 cronobici;
  Crono2 cronoparcial;

  /**
   * Raw climb and descent compare against Altitudant, the previous reading: 100, 90, 95, 105 adds
   * 15 to totalAltitudp and 10 to totalAltitudn.
   */
  public void calculaAltitudes(Double novelaltitud, Double vTotalAltitudant, Double vTotalAltitudantAcum) {
    // The first reading after a reset becomes the start altitude; Altitud_fin always holds the
    // latest reading.
    if (Altitud_ini == -1) {
      Altitud_ini = novelaltitud;
    }
    Altitud_fin = novelaltitud;

    // A previous value of -1 adds nothing. Altitudant moves only when the altitude changes.
    if ((vTotalAltitudant != -1) &&
      (novelaltitud.doubleValue() != vTotalAltitudant)) {

      if (novelaltitud > vTotalAltitudant) {
        totalAltitudp = totalAltitudp + (novelaltitud - vTotalAltitudant);
      } else {
        totalAltitudn = totalAltitudn + (vTotalAltitudant - novelaltitud);
      }
      Altitudant = novelaltitud;
    }

    // the accumulated totals only change when the altitude moves more than margen
    if (vTotalAltitudantAcum != -1) {
      // With margen 15 and reference 100, a reading of 110 changes nothing, and 116 adds 16 to the
      // climb and becomes the reference. A following 100 then adds 16 to the descent. The amounts
      // are truncated to whole units.
      if ((novelaltitud > vTotalAltitudantAcum + margen) || (novelaltitud < vTotalAltitudantAcum - margen)) {
        if (novelaltitud > vTotalAltitudantAcum) {
          totalAltitudpAcum = totalAltitudpAcum + (int) (novelaltitud - vTotalAltitudantAcum);
        } else {
          totalAltitudnAcum = totalAltitudnAcum + (int) (vTotalAltitudantAcum - novelaltitud);
        }
        AltitudantAcum = novelaltitud;
      }
    }

    // -1 serves as unset for the extremes, so the first reading sets both of them.
    if (Altitud_minima == -1) {
      Altitud_minima = novelaltitud;
    } else {
      if (novelaltitud < Altitud_minima) {
        Altitud_minima = novelaltitud;
      }
    }
    if (Altitud_maxima == -1) {
      Altitud_maxima = novelaltitud;
    } else {
      if (novelaltitud > Altitud_maxima) {
        Altitud_maxima = novelaltitud;
      }
    }
  }
  /**
   * Adds the distance between the two points to both the partial total and the trip total and
   * returns it. If util.distance throws, nothing is added and 0 is returned.
   */
  public Double CalculoMetros(double vlati, double vlongi, double ulatiant, double ulongant) {
    Double metrosgpp=0D;
    try {
      metrosgpp = util.distance(vlati, vlongi, ulatiant, ulongant);
      totalmetrosParcial = totalmetrosParcial + metrosgpp;
      totalmetros = totalmetros + metrosgpp;

    } catch (Exception e) {
      bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "CalculoMetros", e.toString());
      if (Update_varService != null) {
        Toast.makeText(Update_varService, "*19*- ERROR - " + e.toString(), Toast.LENGTH_LONG).show();
      }
    }
    return metrosgpp;
  }

  Double totalmetrosParcial = 0D;
  Double totalmetros = 0D;
  /**
   * Last position handled by Cambiando; starting at 0,0 makes the first real fix count as new.
   */
  LatLng latLng = new LatLng(0F, 0F);
  /**
   * EstadoGrabarRuta 1 means recording, and rows are written only while the file name is not
   * empty.
   */
  String NombreficheroGrabarRuta = "";Integer EstadoGrabarRuta = 0;
  /**
   * Priority and interval in milliseconds of the location request; startLocationUpdates applies
   * them again on each call.
   */
  Integer ValorPrioridad=LocationRequest.PRIORITY_HIGH_ACCURACY;
  Integer MetrosGPS=5;
  Integer VelocidadGPS=1*1000;
  PolylineOptions polylineOptions=null;
  /**
   * Position where anadir places markers.
   */
  LatLng posicionactual;
  Boolean InvertirIndicaciones=false;
  Intent i;
  Marker ini;
  SupportMapFragment mMapFragment;
  Integer markerPosi;
}
