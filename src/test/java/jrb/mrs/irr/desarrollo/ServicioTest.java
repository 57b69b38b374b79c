/*
 * Runs four Robolectric checks. A ROUTE database left at version 27, 28 or 29 is opened through
 * Db_route, and rows must then go into each table and read back at fixed column positions. A
 * recording along a loaded route must count climb and drop from fix heights, then redraw its marks
 * once the route is cleared. Destroying the location service must leave the LocationManager with
 * no update listeners, and a loaded route's drop must skip points without height.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The recording service, the route database as the app opens it, and descent figures. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {

	@Test
	public void unaBaseAntiguaSeActualizaAlAbrirla() throws Exception {
		Application app = Anfitrion.preparar(true);
		String realizadas = "CREATE TABLE REALIZADAS (ID INTEGER PRIMARY KEY AUTOINCREMENT,TIPO INTEGER,RUTA TEXT,NOMBRE TEXT,"
				+ "KM DOUBLE,DP DOUBLE,DN DOUBLE,TIEMPO TEXT,CIRCULAR INTEGER,FECHA DATETIME,TIEMPOO INTEGER";
		// Shared by PARADAS and PARADAS_I; PARADAS_I drops IDENLACE.
		String paradas = " (ID INTEGER PRIMARY KEY AUTOINCREMENT,IDENLACE INTEGER,HORAINICIO TEXT,HORAFIN TEXT,TIEMPO TEXT,VELOCIDAD TEXT,KM TEXT)";
		for (int version = 27; version <= 29; version++) {
			// the tables that version had, as Db_route's onUpgrade shows
			app.deleteDatabase("ROUTE");
			File f = app.getDatabasePath("ROUTE");
			// The databases folder may not exist before any helper has opened a database, and
			// openOrCreateDatabase on a File needs it.
			f.getParentFile().mkdirs();
			SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(f, null);
			vieja.execSQL("CREATE TABLE RUTACARGADA (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITULO TEXT,LATITUD DOUBLE,LONGITUD DOUBLE,ALTITUD DOUBLE,FECHA TEXT,METROS DOUBLE,VELOCIDAD DOUBLE)");
			// Version 27 gets the eleven columns ID to TIEMPOO, 28 adds the three phone and SMS
			// columns, and 29 adds TIEMPORUTA as well.
			vieja.execSQL(realizadas + (version >= 28 ? ",TELEFONO TEXT,TELEFONOSMS TEXT,TEXTOSMS TEXT" : "") + (version >= 29 ? ",TIEMPORUTA TEXT)" : ")"));
			if (version == 29) {
				vieja.execSQL("CREATE TABLE PARADAS" + paradas);
				vieja.execSQL("CREATE TABLE PARADAS_I" + paradas.replace("IDENLACE INTEGER,", ""));
			}
			// The stored version is what Db_route's open compares with its own when it decides to
			// upgrade.
			vieja.setVersion(version);
			vieja.close();

			Db_route bd = new Db_route(app).abrir();
			// A positive return is taken as the row having gone in, which needs each column it
			// writes to exist after the upgrade.
			assertTrue(bd.crearEntrada_RUTA_CARGADA("RUTACARGADA", "", 40.0, -3.7, "", 600.0, 0.0, 0.0) > 0);
			assertTrue(bd.crearEntrada_REALIZADAS(2, "r", "r.gpx", 1.0, 0.0, 0.0, "00:10:00", 0, "", "600", "601", "sos", "00:09:00") > 0);
			// Position 11 is where TELEFONO falls after the eleven columns ID to TIEMPOO, and
			// position 14 is TIEMPORUTA after TELEFONOSMS and TEXTOSMS. So these asserts also
			// check that the upgraded columns come in that order.
			Cursor c = bd.Select(bd.GetSql(14) + " id >= 0");
			assertTrue(c.moveToFirst());
			// read by position, as the map screen reads the SOS phone and Listaftp the route time
			assertEquals("600", c.getString(11));
			assertEquals("00:09:00", c.getString(14));
			// Versions 27 and 28 had no stop tables and none had PARADAS_V, so these inserts show
			// the open created them.
			assertTrue(bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS", "1", "10:00", "10:05", "00:05:00", "0", "1") > 0);
			assertTrue(bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_V", "10:00", "10:05", "00:05:00", "0", "1") > 0);
			c.close();
			bd.cerrar();
		}
	}

	@Test
	public void enCrudoCuentaLaBajadaYRedibujaLasMarcasEnSuSitio() throws Exception {
		Application app = Anfitrion.preparar(true);
		app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("DESNIVEL", true).commit();
		Utilidades.contextogene = app; // as Inicio leaves it
		// recording along a loaded route, which can then be cleared
		MainActivity2 mapa = Anfitrion.abrirMapa(gpx(app, "norte", "<ele>500</ele>", "<ele>500</ele>"));
		Anfitrion.hasta(() -> !mapa.mi_servicio.googleMap.getPolylines().isEmpty());
		// Clears the activities started while loading, so the next started-for-result intent is
		// the one from the next click.
		vaciar(mapa);
		mapa.findViewById(R.id.imbgrabar).performClick();
		assertEquals(1, (int) mapa.mi_servicio.EstadoGrabarRuta);
		// the first two fixes only warm up; stored 600 -> 610 -> 605 -> 615 -> 600
		double[] alturas = {600, 600, 600, 610, 605, 615, 600};
		for (int i = 0; i < alturas.length; i++) {
			Anfitrion.fix(40.0 + i * 0.0003, -3.7, alturas[i], 3f);
			// Marks are set after fixes i = 2 (latitude 40.0 + 2 × 0.0003 = 40.0006) and i = 4
			// (40.0012). The long press itself is at 40.0, so the asserts below show each mark
			// keeps the recorded position.
			if (i == 2 || i == 4) marcar(mapa, R.id.btizquierda);
		}
		assertEquals("20", mapa.desnivelpositivo());
		assertEquals("20", mapa.desnivelnegativo());

		// clearing the loaded route draws the marks of the recording again, each where it was set
		vaciar(mapa);
		mapa.findViewById(R.id.imbconfi).performClick();
		IntentForResult pedida = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, pedida.intent).setup().get();
		opciones.findViewById(R.id.imblimpiar).performClick();
		// Hands Opciones' answer back as the system would on finishing it.
		shadowOf(mapa).receiveResult(pedida.intent, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		Anfitrion.esperar();
		assertFalse(mapa.mi_servicio.RutaCargada);
		// The recording's marks are looked up as "10000" and "10001", in the order they were set.
		assertEquals(new LatLng(40.0006, -3.7), Anfitrion.marca(mapa, "10000").getPosition());
		assertEquals(new LatLng(40.0012, -3.7), Anfitrion.marca(mapa, "10001").getPosition());
	}

	@Test
	public void alDestruirseElServicioDejaDeRecibirPosiciones() throws Exception {
		// started as Anfitrion.abrirMapa starts it, keeping the service to stop it as the system does
		Application app = Anfitrion.preparar(true);
		ServiceController<ServicioLocalizacion> servicio = Robolectric.buildService(ServicioLocalizacion.class,
				new Intent(app, ServicioLocalizacion.class).setAction("2")).create().startCommand(0, 1);
		Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)
				.putExtra("INSTALANDO", false).putExtra("FICHEROEXTERNO", "")).setup();
		Anfitrion.esperar();
		// Checked first, so the empty list after destroy shows the service removed a listener that
		// did exist.
		assertFalse(shadowOf(Anfitrion.gestor()).getLocationUpdateListeners().isEmpty());
		servicio.destroy();
		assertTrue(shadowOf(Anfitrion.gestor()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void laBajadaDeUnaRutaCargadaSaltaLosPuntosSinAltura() throws Exception {
		Application app = Anfitrion.preparar(true);
		MainActivity2 mapa = Anfitrion.abrirMapa(gpx(app, "sinaltura", "<ele>500</ele>", "", "<ele>400</ele>"));
		// DN_infoRuta stays "0" until the route's figures are worked out, so waiting on it avoids
		// reading too early.
		Anfitrion.hasta(() -> !"0".equals(mapa.DN_infoRuta));
		// Heights 500, none, 400: only the 500 to 400 step counts, giving 100.
		assertEquals("100.0", mapa.DN_infoRuta);
		assertEquals(100, mapa.util.vpValorGeneral_totalAltdn);
	}

	// ---- helpers ----

	/** A route of sport 2 going north from 40.00,-3.0, one point a minute, each with the given height tag. */
	private static String gpx(Application app, String nombre, String... alturas) throws Exception {
		File f = new File(Utilidades.DameDirectorioPrincipal(app), "GPX/2/" + nombre + ".gpx");
		f.getParentFile().mkdirs();
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"prueba\">\n<trk>\n<trkseg>\n");
		// Each point adds 0.01 to latitude (40.0, 40.01, …), and its time gains one in the minute
		// digits (1010, then 1011). A blank height string leaves that point with no ele tag.
		for (int i = 0; i < alturas.length; i++)
			s.append("<trkpt lat=\"").append(40 + i / 100.0).append("\" lon=\"-3.0\">\n").append(alturas[i])
					.append("\n<time>20200501_10").append(10 + i).append("00</time>\n</trkpt>\n");
		try (FileWriter w = new FileWriter(f)) {
			w.write(s.append("</trkseg>\n</trk>\n</gpx>\n").toString());
		}
		return f.getPath();
	}

	private static void vaciar(MainActivity2 mapa) {
		while (shadowOf(mapa).getNextStartedActivityForResult() != null || shadowOf(mapa).getNextStartedActivity() != null) ;
	}

	/** A long press on the map while recording opens Opcenruta; the button's answer goes back. */
	private static void marcar(MainActivity2 mapa, int boton) {
		mapa.mi_servicio.googleMap.performMapLongClick(new LatLng(40.0, -3.7));
		IntentForResult r = shadowOf(mapa).getNextStartedActivityForResult();
		Opcenruta o = Robolectric.buildActivity(Opcenruta.class, r.intent).setup().get();
		o.findViewById(boton).performClick();
		// Delivers the pressed button's result to the map, as on returning from Opcenruta.
		shadowOf(mapa).receiveResult(r.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
	}

}
