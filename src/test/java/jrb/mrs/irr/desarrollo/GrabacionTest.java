package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Recording a route in the background: record, pause, stops, marks, save, auto-start, recovery. */
@RunWith(RobolectricTestRunner.class)
public class GrabacionTest {

	@Test
	public void grabaLasPosicionesYLasDibuja() throws Exception {
		MainActivity2 mapa = abrir();
		grabar(mapa);
		assertEquals(1, (int) mapa.mi_servicio.EstadoGrabarRuta);
		Notification n = shadowOf((NotificationManager) mapa.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(666999);
		assertEquals("id_0", n.getChannelId());

		for (int i = 0; i < 5; i++) fix(40.0 + i * 0.0003, -3.7, 600, 3f);

		// the first two fixes only warm up; the next three are stored and drawn
		assertEquals(3, filas(mapa, "RUTA"));
		assertEquals(3, mapa.mi_servicio.poly_ruta_grabada.getPoints().size());
		assertEquals(40.0012, mapa.mi_servicio.poly_ruta_grabada.getPoints().get(2).latitude, 1e-9);
		assertEquals("00:00:05", mapa.mi_servicio.cronometro.DameTiempo());
		// moving time counts from the first moving fix
		assertEquals("00:00:04", mapa.mi_servicio.cronobici.DameTiempo());
	}

	@Test
	public void pararYGuardarEscribeElGpxConSusCifras() throws Exception {
		MainActivity2 mapa = abrir();
		grabar(mapa);
		// a climb and back down: 600 -> 640 -> 600
		double[] alturas = {600, 600, 600, 620, 640, 620, 600};
		for (int i = 0; i < alturas.length; i++) fix(40.0 + i * 0.001, -3.7, alturas[i], 2f + i);
		guardar(mapa, "Paseo");

		File gpx = new File(raiz(mapa), "GPX/2/Paseo.gpx");
		String texto = new String(Files.readAllBytes(gpx.toPath()));
		assertEquals(5, texto.split("<trkpt ").length - 1);
		float[] d = new float[1];
		Cursor r = mapa.bd.Select("Select KM, DP, DN, TIEMPO, NOMBRE, TIPO from REALIZADAS");
		assertTrue(r.moveToFirst());
		// km counts from the first moving fix: 6 steps of 0.001 degrees
		Location.distanceBetween(40.0, -3.7, 40.006, -3.7, d);
		assertEquals(d[0] / 1000, r.getDouble(0), 0.01);
		assertEquals(40, r.getDouble(1), 0);
		assertEquals(40, r.getDouble(2), 0);
		// total time - moving time (from the first moving fix)
		assertEquals("00:00:07 - 00:00:06", r.getString(3));
		assertEquals("Paseo.gpx", r.getString(4));
		assertEquals(2, r.getInt(5));
		assertTrue(texto.contains("<KM>" + r.getString(0) + "</KM>"));
		assertTrue(texto.contains("<DP>40</DP>\n<DN>40</DN>"));
		assertTrue(texto.contains("<AM>600</AM>\n<AX>640</AX>"));
		// speeds are kept per point, in the app's unit (three times m/s)
		assertTrue(texto.contains("<vel>" + (3.0 * 8) + "</vel>"));
		assertEquals(0, filas(mapa, "RUTA"));
		assertEquals(0, (int) mapa.EstadoGrabarRuta);

		// discarding a second recording leaves no file; a third one is saved as well
		grabar(mapa);
		for (int i = 0; i < 4; i++) fix(40.01 + i * 0.001, -3.7, 600, 3f);
		String descartada = mapa.NombreficheroGrabarRuta;
		mapa.findViewById(R.id.imbparar).performClick();
		IntentForResult g = shadowOf(mapa).getNextStartedActivityForResult();
		GuardarNombre gn = Robolectric.buildActivity(GuardarNombre.class, g.intent).setup().get();
		gn.findViewById(R.id.imbcancelar).performClick();
		shadowOf(mapa).receiveResult(g.intent, shadowOf(gn).getResultCode(), shadowOf(gn).getResultIntent());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		assertEquals(0, filas(mapa, "RUTA"));
		assertFalse(new File(descartada).exists());
		assertEquals(1, new File(raiz(mapa), "GPX/2").list().length);

		grabar(mapa);
		for (int i = 0; i < 4; i++) fix(40.02 + i * 0.001, -3.7, 600, 3f);
		guardar(mapa, "Otra");
		assertEquals(2, texto(new File(raiz(mapa), "GPX/2/Otra.gpx")).split("<trkpt ").length - 1);
		assertEquals(2, filas(mapa, "REALIZADAS"));
	}

	@Test
	public void siNoSePuedeEscribirElGpxLaGrabacionSeConserva() throws Exception {
		MainActivity2 mapa = abrir();
		assertTrue(new File(raiz(mapa), "GPX/2").delete());
		grabar(mapa);
		for (int i = 0; i < 5; i++) fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		guardar(mapa, "Perdida");

		assertFalse(new File(raiz(mapa), "GPX/2/Perdida.gpx").exists());
		assertEquals(3, filas(mapa, "RUTA"));
	}

	// ---- helpers ----

	private static MainActivity2 abrir() {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		// the folders Inicio makes at the first run
		for (int i = 1; i < 20; i++) {
			new File(raiz(mapa), "GPX/" + i).mkdirs();
			new File(raiz(mapa), "PDI/" + i).mkdirs();
		}
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return mapa;
	}

	/** imbgrabar, answered in Selectconfig with its preselected sport (2). */
	private static void grabar(MainActivity2 mapa) {
		mapa.findViewById(R.id.imbgrabar).performClick();
		IntentForResult r = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(500, r.requestCode);
		Selectconfig s = Robolectric.buildActivity(Selectconfig.class, r.intent).setup().get();
		s.findViewById(R.id.btselec).performClick();
		shadowOf(mapa).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		Anfitrion.esperar();
	}

	/** imbparar, then the name typed in GuardarNombre; waits for the save in the background. */
	private static void guardar(MainActivity2 mapa, String nombre) throws InterruptedException {
		mapa.findViewById(R.id.imbparar).performClick();
		IntentForResult r = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(90, r.requestCode);
		GuardarNombre g = Robolectric.buildActivity(GuardarNombre.class, r.intent).setup().get();
		((EditText) g.findViewById(R.id.etvalor)).setText(nombre);
		g.findViewById(R.id.imbacepat).performClick();
		shadowOf(mapa).receiveResult(r.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		for (int i = 0; i < 100 && mapa.EstadoGrabarRuta != 0; i++) {
			Thread.sleep(20);
			Anfitrion.esperar();
		}
	}

	/** A GPS fix with speed (m/s), one second after the previous one. */
	private static void fix(double lat, double lon, double altura, float velocidad) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(altura);
		l.setSpeed(velocidad);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(Anfitrion.gestor()).simulateLocation(l);
		Anfitrion.esperar();
	}

	private static File raiz(Context c) {
		return new File(Utilidades.DameDirectorioPrincipal(c));
	}

	private static String texto(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static int filas(MainActivity2 m, String tabla) {
		return m.bd.Select("Select * from " + tabla).getCount();
	}
}
