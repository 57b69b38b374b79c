/*
 * Checks route recording in MainActivity2 and its ServicioLocalizacion. Position fixes are fed in
 * with Anfitrion.fix, and the results are read from the RUTA, PDI and REALIZADAS tables, the drawn
 * polyline and the two chronometers. The helpers at the end drive the real screens: abrir opens
 * the map and makes the GPX and PDI folders, grabar starts recording through Selectconfig with
 * sport 2, and guardar stops and names the route through GuardarNombre, then waits until
 * EstadoGrabarRuta is back at 0. As the asserts show, EstadoGrabarRuta is 0 when idle, 1 while
 * recording and 2 while paused, and the total time grows one second per fix except while paused.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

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

		// Fix i is at 40.0 + i × 0.0003 degrees of latitude (about 33 m apart), 600 m high, at
		// speed 3.
		for (int i = 0; i < 5; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);

		// the first two fixes only warm up; the next three are stored and drawn
		assertEquals(3, filas(mapa, "RUTA"));
		assertEquals(3, mapa.mi_servicio.poly_ruta_grabada.getPoints().size());
		// The stored fixes are 2 to 4, so the third drawn point is at 40.0 + 4 × 0.0003 = 40.0012.
		assertEquals(40.0012, mapa.mi_servicio.poly_ruta_grabada.getPoints().get(2).latitude, 1e-9);
		// Five fixes give five seconds of total time.
		assertEquals("00:00:05", mapa.mi_servicio.cronometro.DameTiempo());
		// moving time counts from the first moving fix
		assertEquals("00:00:04", mapa.mi_servicio.cronobici.DameTiempo());
	}

	@Test
	public void pararYGuardarEscribeElGpxConSusCifras() throws Exception {
		MainActivity2 mapa = abrir();
		grabar(mapa);
		// stored 660 -> 600 -> 640 -> 610 -> 610: moves of more than 15 m count, the first height too
		double[] alturas = {660, 660, 660, 600, 640, 610, 610};
		// Fix i is at 40.0 + i × 0.001 (about 111 m apart), with height alturas[i] and speed 2 +
		// i, so every stored step is well over 15 m.
		for (int i = 0; i < alturas.length; i++) Anfitrion.fix(40.0 + i * 0.001, -3.7, alturas[i], 2f + i);
		mapa.findViewById(R.id.imbinfor).performClick();
		// imbinfor opens Infoall under request 111 with the live figures of the recording.
		IntentForResult pedido = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(111, pedido.requestCode);
		Infoall info = Robolectric.buildActivity(Infoall.class, pedido.intent).setup().get();
		// Descent is 660→600 (60) plus 640→610 (30), which makes 90. Ascent is 600→640, which
		// makes 40. The start height, minimum and maximum are 660, 600 and 660.
		assertEquals("90 m 660 m 600 m 660 m", info.tdesn.getText() + " " + info.tdai.getText() + " " + info.tamin.getText() + " " + info.tamax.getText());
		guardar(mapa, "Paseo");

		File gpx = new File(raiz(mapa), "GPX/2/Paseo.gpx");
		String texto = new String(Files.readAllBytes(gpx.toPath()));
		// Splitting on "<trkpt " gives one more piece than there are points: 7 fixes less 2
		// warm-up fixes leave 5 points.
		assertEquals(5, texto.split("<trkpt ").length - 1);
		float[] d = new float[1];
		Cursor r = mapa.bd.Select("Select KM, DP, DN, TIEMPO, NOMBRE, TIPO from REALIZADAS");
		assertTrue(r.moveToFirst());
		// km counts from the first moving fix: 6 steps of 0.001 degrees
		Location.distanceBetween(40.0, -3.7, 40.006, -3.7, d);
		assertEquals(d[0] / 1000, r.getDouble(0), 0.01);
		assertEquals(40, r.getDouble(1), 0);
		assertEquals(90, r.getDouble(2), 0);
		// total time - moving time (from the first moving fix)
		assertEquals("00:00:07 - 00:00:06", r.getString(3));
		assertEquals("Paseo.gpx", r.getString(4));
		assertEquals(2, r.getInt(5));
		assertTrue(texto.contains("<KM>" + r.getString(0) + "</KM>"));
		assertTrue(texto.contains("<DP>40</DP>\n<DN>90</DN>\n<AI>660</AI>\n<AF>610</AF>\n<AM>600</AM>\n<AX>660</AX>"));
		// speeds are kept per point, in the app's unit (three times m/s)
		assertTrue(texto.contains("<vel>" + (3.0 * 8) + "</vel>"));
		// Saving empties RUTA and returns the map to state 0, ready for another recording.
		assertEquals(0, filas(mapa, "RUTA"));
		assertEquals(0, (int) mapa.EstadoGrabarRuta);

		// discarding a second recording leaves no file; a third one is saved as well
		grabar(mapa);
		for (int i = 0; i < 4; i++) Anfitrion.fix(40.01 + i * 0.001, -3.7, 600, 3f);
		// The temporary file path is read while recording, so the discard can be checked to have
		// removed it.
		String descartada = mapa.NombreficheroGrabarRuta;
		mapa.findViewById(R.id.imbparar).performClick();
		IntentForResult g = shadowOf(mapa).getNextStartedActivityForResult();
		GuardarNombre gn = Robolectric.buildActivity(GuardarNombre.class, g.intent).setup().get();
		// Cancel in GuardarNombre, followed by yes in the confirmation dialog, discards the
		// recording.
		gn.findViewById(R.id.imbcancelar).performClick();
		shadowOf(mapa).receiveResult(g.intent, shadowOf(gn).getResultCode(), shadowOf(gn).getResultIntent());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		assertEquals(0, filas(mapa, "RUTA"));
		assertFalse(new File(descartada).exists());
		// Only Paseo.gpx remains in GPX/2.
		assertEquals(1, new File(raiz(mapa), "GPX/2").list().length);

		grabar(mapa);
		for (int i = 0; i < 4; i++) Anfitrion.fix(40.02 + i * 0.001, -3.7, 600, 3f);
		guardar(mapa, "Otra");
		String otra = texto(new File(raiz(mapa), "GPX/2/Otra.gpx"));
		// Four fixes less two warm-up fixes leave two points.
		assertEquals(2, otra.split("<trkpt ").length - 1);
		assertTrue(otra.contains("<AI>600</AI>")); // its own start height
		// and the km of its own walk, not the way from where the last one ended
		Cursor k = mapa.bd.nBD.rawQuery("Select KM from REALIZADAS where NOMBRE = ?", new String[] {"Otra.gpx"});
		assertTrue(k.moveToFirst());
		// Its km covers 40.02 to 40.023, its own first to last fix: 0.003 degrees, about 0.33 km.
		Location.distanceBetween(40.02, -3.7, 40.023, -3.7, d);
		assertEquals(d[0] / 1000, k.getDouble(0), 0.01);
		assertEquals(2, filas(mapa, "REALIZADAS"));
	}

	@Test
	public void siNoSePuedeEscribirElGpxLaGrabacionSeConserva() throws Exception {
		MainActivity2 mapa = abrir();
		// With GPX/2 deleted, writing Perdida.gpx cannot succeed.
		assertTrue(new File(raiz(mapa), "GPX/2").delete());
		grabar(mapa);
		for (int i = 0; i < 5; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		guardar(mapa, "Perdida");

		assertFalse(new File(raiz(mapa), "GPX/2/Perdida.gpx").exists());
		assertEquals(3, filas(mapa, "RUTA"));
	}

	@Test
	public void pausaYReanudaYAutopausaBajoElLimiteDelDeporte() throws Exception {
		ajustes().putFloat("Autopausa22", 6f).commit(); // km/h of sport 2 (the app's speed unit: 3 x m/s)
		MainActivity2 mapa = abrir();
		grabar(mapa);
		ServicioLocalizacion s = mapa.mi_servicio;
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		assertEquals("00:00:02", s.cronobici.DameTiempo());
		// slow (3 x 1 < 6): still stored, but the moving time stops while the total runs on
		Anfitrion.fix(40.0010, -3.7, 600, 1f);
		Anfitrion.fix(40.0012, -3.7, 600, 1f);
		assertEquals("00:00:03", s.cronobici.DameTiempo());
		assertEquals("00:00:05", s.cronometro.DameTiempo());
		// A fast fix resumes the moving time. RUTA holds 4 rows: 6 fixes less the 2 warm-up fixes.
		Anfitrion.fix(40.0016, -3.7, 600, 3f);
		assertEquals(4, filas(mapa, "RUTA"));

		mapa.findViewById(R.id.imbgrabar).performClick(); // pause
		assertEquals(2, (int) s.EstadoGrabarRuta);
		// While paused (state 2), fixes are not stored and the total time stays at 6 seconds.
		Anfitrion.fix(40.0020, -3.7, 600, 3f);
		Anfitrion.fix(40.0024, -3.7, 600, 3f);
		assertEquals(4, filas(mapa, "RUTA"));
		assertEquals("00:00:06", s.cronometro.DameTiempo());

		mapa.findViewById(R.id.imbgrabar).performClick(); // resume
		assertEquals(1, (int) s.EstadoGrabarRuta);
		// After resuming, one fix adds one row and one second.
		Anfitrion.fix(40.0028, -3.7, 600, 3f);
		assertEquals(5, filas(mapa, "RUTA"));
		assertEquals("00:00:07", s.cronometro.DameTiempo());

		// a second recording with sport 1, whose auto-pause is off: slow fixes keep the moving time running
		guardar(mapa, "Lenta");
		mapa.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("cbpordefecto1", true).putFloat("Autopausa21", 0f).commit();
		grabar(mapa);
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.01 + i * 0.0003, -3.7, 600, 3f);
		Anfitrion.fix(40.0110, -3.7, 600, 1f);
		Anfitrion.fix(40.0112, -3.7, 600, 1f);
		// With auto-pause off, the two slow fixes still count, so the moving time reaches 4
		// seconds instead of stopping as it did in the first recording.
		assertEquals("00:00:04", s.cronobici.DameTiempo());
	}

	@Test
	public void pararseMasQueLaParadaTecnicaPoneUnaMarcaParada() throws Exception {
		// Paradatecnica2 is set to 1, which the checks below treat as one minute;
		// PdiParadaVisible22 makes the stop mark shown.
		ajustes().putBoolean("PdiParadaVisible22", true).putFloat("Paradatecnica2", 1f).commit();
		MainActivity2 mapa = abrir();
		grabar(mapa);
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		Anfitrion.fix(40.0006, -3.7, 600, 0f);
		// Idling the main looper moves the clock 50 s while the user stands still at speed 0.
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
		Anfitrion.fix(40.0006, -3.7, 600, 0f);
		Anfitrion.fix(40.0009, -3.7, 600, 3f); // moving on after 52 s: too short, no mark
		assertEquals(0, filas(mapa, "PDI"));

		Anfitrion.fix(40.0009, -3.7, 600, 0f);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Anfitrion.fix(40.0012, -3.7, 600, 3f); // moving on after more than a minute
		// One mark of type T with sound "Parada" is placed where movement resumed (40.0012), and
		// its IDENLACE names a marker on the map.
		Cursor c = mapa.bd.Select("Select TIPO, SONIDO, LATITUD, IDENLACE from PDI");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("T", c.getString(0));
		assertEquals("Parada", c.getString(1));
		assertEquals(40.0012, c.getDouble(2), 1e-9);
		assertNotNull(Anfitrion.marca(mapa, String.valueOf(c.getInt(3))));
	}

	@Test
	public void marcasEnRutaYSuToque() throws Exception {
		MainActivity2 mapa = abrir();
		grabar(mapa);
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		// Each turn button adds one mark. Marker ids start at 10000 and follow the order of
		// creation, so the text point and the voice note below get 10004 and 10005.
		int[] botones = {R.id.btizquierda, R.id.btderecha, R.id.btizquierda2_2, R.id.btderecha2_2};
		int[] iconos = {R.drawable.izqui_gr, R.drawable.dere_gr, R.drawable.izqui_gr2, R.drawable.dere_gr2};
		for (int i = 0; i < botones.length; i++) {
			opcion(mapa, botones[i]);
			assertEquals(iconos[i], Anfitrion.marca(mapa, String.valueOf(10000 + i)).getIcon().getResourceId());
		}

		// text point: Opcenruta code 3 -> Entrarpdi (35); a tap shows it in Infopdi
		IntentForResult r = opcion(mapa, R.id.btpdi);
		assertEquals(35, r.requestCode);
		Entrarpdi e = Robolectric.buildActivity(Entrarpdi.class, r.intent).setup().get();
		((EditText) e.findViewById(R.id.etvname)).setText("Fuente");
		((EditText) e.findViewById(R.id.etvcmt)).setText("Agua");
		// Going back from Entrarpdi returns the typed name and comment as its result.
		e.onBackPressed();
		shadowOf(mapa).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		mapa.mi_servicio.googleMap.performMarkerClick(Anfitrion.marca(mapa, "10004"));
		Intent info = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Infopdi.class.getName(), info.getComponent().getClassName());
		assertEquals("Fuente", info.getStringExtra("titulo"));
		assertEquals("Agua", info.getStringExtra("cmt"));

		// voice note: code 0 -> Microdirecto (30); a tap plays it
		r = opcion(mapa, R.id.btnota);
		assertEquals(30, r.requestCode);
		Microdirecto m = Robolectric.buildActivity(Microdirecto.class, r.intent).setup().get();
		// The first click starts recording and the second stops it, leaving the note's file name
		// in NOMBRE.
		m.findViewById(R.id.button1).performClick();
		m.findViewById(R.id.button1).performClick();
		String nota = shadowOf(m).getResultIntent().getStringExtra("NOMBRE");
		shadowOf(mapa).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(R.drawable.nota_gr, Anfitrion.marca(mapa, "10005").getIcon().getResourceId());
		java.util.List<MediaPlayer> tocados = new java.util.ArrayList<>();
		// The note's path is given media info (1000 ms) so a player can prepare it; the create
		// listener collects each player made by the marker tap.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(nota), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, sp) -> tocados.add(p));
		mapa.mi_servicio.googleMap.performMarkerClick(Anfitrion.marca(mapa, "10005"));
		assertEquals(1, tocados.size());
		assertTrue(tocados.get(0).isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the note ends: its player is let go
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tocados.get(0)).getState());

		Cursor c = mapa.bd.Select("Select TIPO from PDI order by IDENLACE");
		StringBuilder tipos = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) tipos.append(c.getString(0)).append(' ');
		// The types in creation order are I, D, I2 and D2 for the turns, T for the text point and
		// N for the voice note.
		assertEquals("I D I2 D2 T N ", tipos.toString());
	}

	@Test
	public void conInicioAutomaticoGrabaAlAbrir() throws Exception {
		ajustes().putBoolean("cbiniciaralabrir2", true).commit();
		// the 9.5 s wait of Connection_Inicioautomatico is cut short, as its interruption allows
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.start();
			t.interrupt();
		});
		MainActivity2 mapa = abrir();
		Anfitrion.fix(40.0, -3.7, 600, 0f); // the map centres on the first position, then the start follows
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the map's positioning check runs every 2 s
		Anfitrion.hasta(() -> mapa.EstadoGrabarRuta == 1);
		assertEquals(1, (int) mapa.mi_servicio.EstadoGrabarRuta);
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.001 + i * 0.0003, -3.7, 600, 3f);
		// Two of the three fixes warm up, so one row is stored.
		assertEquals(1, filas(mapa, "RUTA"));
	}

	@Test
	public void unaGrabacionCortadaSeRecuperaAlVolverYSeGuardaEntera() throws Exception {
		MainActivity2 antes = abrir();
		grabar(antes);
		for (int i = 0; i < 5; i++) Anfitrion.fix(40.0 + i * 0.0003, -3.7, 600, 3f);
		antes.mi_servicio.apiClient.disconnect(); // the process is cut off

		MainActivity2 mapa = abrir();
		// A fresh MainActivity2 finds the recording still in state 1 and redraws its three stored
		// points.
		assertEquals(1, (int) mapa.EstadoGrabarRuta);
		assertEquals(3, mapa.mi_servicio.poly_ruta_grabada.getPoints().size());
		for (int i = 0; i < 3; i++) Anfitrion.fix(40.002 + i * 0.0003, -3.7, 600, 3f);
		guardar(mapa, "Seguida");
		String gpx = texto(new File(raiz(mapa), "GPX/2/Seguida.gpx"));
		// The saved track joins both parts: it has 40.0006, the first point stored before the cut,
		// and 40.0026, the last fix after it, 4 points in all.
		assertEquals(4, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.contains("lat=\"40.0006\""));
		assertTrue(gpx.contains("lat=\"40.0026\""));
	}

	// ---- helpers ----

	private static android.content.SharedPreferences.Editor ajustes() {
		// Prepares the app and returns an editor on Valoresbtt; callers commit before opening the
		// map so the settings are in place when it starts.
		return Anfitrion.preparar(true).getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit();
	}

	/** A long press on the map while recording opens Opcenruta (20); the button's answer goes back. */
	private static IntentForResult opcion(MainActivity2 mapa, int boton) {
		mapa.mi_servicio.googleMap.performMapLongClick(new com.google.android.gms.maps.model.LatLng(40.0, -3.7));
		IntentForResult r = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(20, r.requestCode);
		Opcenruta o = Robolectric.buildActivity(Opcenruta.class, r.intent).setup().get();
		o.findViewById(boton).performClick();
		shadowOf(mapa).receiveResult(r.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		// Returns the request made by the map after Opcenruta's answer, such as 35 for Entrarpdi
		// or 30 for Microdirecto, or null if the map started none.
		return shadowOf(mapa).getNextStartedActivityForResult();
	}


	private static MainActivity2 abrir() {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		// the folders Inicio makes at the first run
		for (int i = 1; i < 20; i++) {
			new File(raiz(mapa), "GPX/" + i).mkdirs();
			new File(raiz(mapa), "PDI/" + i).mkdirs();
		}
		// Three seconds of main-looper time let the map's start-up work run before the test acts.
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
		// Lets the start of recording settle before fixes are fed in.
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
		// State 0 is reached even when the GPX cannot be written, which
		// siNoSePuedeEscribirElGpxLaGrabacionSeConserva relies on.
		Anfitrion.hasta(() -> mapa.EstadoGrabarRuta == 0);
	}

	private static File raiz(Context c) {
		return new File(Utilidades.DameDirectorioPrincipal(c));
	}

	private static String texto(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static int filas(MainActivity2 m, String tabla) {
		// Counts the rows of a whole table; the table name is pasted into the SQL as given.
		return m.bd.Select("Select * from " + tabla).getCount();
	}
}
