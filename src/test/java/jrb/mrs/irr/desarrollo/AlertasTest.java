package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Alerts and safety: turn alerts, off-route and circle alarms, municipality, SOS, torch, photo, share. */
@RunWith(RobolectricTestRunner.class)
public class AlertasTest {
	private static long segundo = 100000;

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
	}

	private static void escribir(File f, String texto) throws Exception {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(texto);
		}
	}

	/** A straight route north from 40.0000,-3.0000 (sport 2) with its .pdi; returns the .gpx path. */
	private static String ruta(String nombre, String pdi) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utilidades.contextogene = app; // as Inicio leaves it
		String raiz = Utilidades.DameDirectorioPrincipal(app);
		new File(raiz + "/GPX/2").mkdirs();
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + nombre + "</name><trkseg>\n");
		for (int i = 0; i <= 20; i++) {
			gpx.append(String.format(Locale.US, "<trkpt lat=\"%.4f\" lon=\"-3.0000\"><ele>%d</ele><time>2024-05-12T10:%02d:00Z</time></trkpt>\n", 40.0 + i * 0.0005, 600 + i, i));
		}
		gpx.append("</trkseg></trk></gpx>\n");
		File f = new File(app.getCacheDir(), nombre + ".gpx");
		escribir(f, gpx.toString());
		escribir(new File(raiz + "/PDI/2/" + nombre + "/" + nombre + ".pdi"), pdi);
		return f.getAbsolutePath();
	}

	/** The service and the map screen as Inicio starts them, keeping the screen's controller. */
	private static ActivityController<MainActivity2> abrir(String fichero) throws Exception {
		Application app = Anfitrion.preparar(true);
		Utilidades.contextogene = app;
		Robolectric.buildService(ServicioLocalizacion.class, new Intent(app, ServicioLocalizacion.class).setAction("2")).create().startCommand(0, 1);
		ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)
				.putExtra("INSTALANDO", false).putExtra("FICHEROEXTERNO", fichero)).setup();
		for (int i = 0; i < 50 && fichero != null && c.get().mi_servicio.googleMap.getPolylines().isEmpty(); i++) {
			Thread.sleep(100);
			Anfitrion.esperar();
		}
		return c;
	}

	/** A moving GPS fix (speed in m/s). */
	private static void fix(double lat, double lon, float velocidad) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(600);
		l.setAccuracy(5);
		l.setSpeed(velocidad);
		segundo++;
		l.setTime(System.currentTimeMillis() + segundo * 1000);
		l.setElapsedRealtimeNanos(segundo * 1_000_000_000L);
		shadowOf(Anfitrion.gestor()).simulateLocation(l);
		Anfitrion.esperar();
	}

	private static Intent servicioIniciado(Class<?> clase) {
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (s.getComponent().getClassName().equals(clase.getName())) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void entrarEnUnGiroAvisaConFlechaSonidoYDespierta() throws Exception {
		// a note-less "T" point first: it gets no geofence, so the turn's request id must still match its OPC entry
		ActivityController<MainActivity2> c = abrir(ruta("Giros", "40.0025|-3.0|T|-1|Fuente|0|T|\n40.005|-3.0|I|-1||0|T|\n"));
		c.pause().stop(); // screen off
		Anfitrion.posicion(40.0, -3.0, 600);
		Anfitrion.posicion(40.0050, -3.0, 600);

		Intent alerta = servicioIniciado(ReceiveGeofenceTransitionIntentService.class);
		assertNotNull(alerta);
		Application app = RuntimeEnvironment.getApplication();
		String sonido = "android.resource://" + app.getPackageName() + "/raw/izq";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sonido), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] reproductor = new ShadowMediaPlayer[1];
		// the alert waits for the sound to end: interrupting that wait ends it at once
		ShadowMediaPlayer.setCreateListener((mp, sombra) -> { reproductor[0] = sombra; Thread.currentThread().interrupt(); });
		ReceiveGeofenceTransitionIntentService receptor = Robolectric.buildService(ReceiveGeofenceTransitionIntentService.class, alerta).create().get();
		receptor.onHandleIntent(alerta);
		Thread.interrupted();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(R.drawable.izqui, n.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.izquierda), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(DataSource.toDataSource(sonido), reproductor[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, reproductor[0].getState());

		Intent despertar = shadowOf(app).getNextStartedActivity();
		assertEquals(Despertar.class.getName(), despertar.getComponent().getClassName());
		Despertar d = Robolectric.buildActivity(Despertar.class, despertar).setup().get();
		assertEquals(app.getString(R.string.izquierda), ((TextView) d.findViewById(R.id.ttitulo)).getText().toString());
	}

	@Test
	public void salirDeLaRutaPitaYElAltavozLoCalla() throws Exception {
		prefs().edit().putString("FUERARUTA", "T").commit();
		MainActivity2 mapa = abrir(ruta("Fuera", "")).get();
		View sonido = mapa.findViewById(R.id.imvsonido);
		assertEquals(View.VISIBLE, sonido.getVisibility());
		ShadowSoundPool pitido = shadowOf(mapa.mi_servicio.sP);

		fix(40.0050, -2.9997, 2); // 25 m aside: inside the sport's 80 m
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		fix(40.0050, -2.9960, 2); // 340 m aside
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));

		sonido.performClick();
		pitido.clearPlayed();
		fix(40.0060, -2.9960, 2);
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		sonido.performClick();
		fix(40.0070, -2.9960, 2);
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));
	}
}
