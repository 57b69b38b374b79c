package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Route list and files: Listagpx, Listasort, Opcindicadores, GuardarNombre, FileChooser, nearby routes. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {
	private final Map<Activity, Intent> peticiones = new HashMap<>();

	/** As on a device, a spinner reports its selection at layout, not inside setSelection. */
	@Before
	public void spinnerReal() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnerRobolectric() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Lista de rutas: imbbuscar -> Listagpx (600) -> fila -> Opcindicadores (100, usar) -> MainActivity2 la carga. */
	@Test
	public void listaRutasYCargaLaElegida() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		File conFila = gpx(raiz + "/GPX/2/Vuelta.gpx", 41.70, 1.84);
		File sinFila = gpx(raiz + "/GPX/2/Nueva.gpx", 41.80, 1.90);
		Db_route bd = new Db_route(mapa);
		bd.abrir();
		bd.crearEntrada_REALIZADAS(2, conFila.getAbsolutePath(), "Vuelta.gpx", 12.5, 300.0, 250.0, "01:30:00", 0, "2024-05-12", "", "", "", "0");

		mapa.findViewById(R.id.imbbuscar).performClick();
		Listagpx lista = abrir(mapa, 600, Listagpx.class);

		assertEquals(2, lista.datos.size());
		View fila = fila(lista, 0);
		assertEquals("Vuelta.gpx", texto(fila, R.id.tvtitulo));
		assertEquals("12.5 Km", texto(fila, R.id.tvkm));
		assertEquals("12/05/2024", texto(fila, R.id.tvfecha));
		assertEquals("Nueva.gpx", texto(fila(lista, 1), R.id.tvtitulo));
		Cursor c = bd.Select("Select ruta from REALIZADAS where TIPO = 2 and NOMBRE = 'Nueva.gpx'");
		assertTrue(c.moveToFirst());
		assertEquals(sinFila.getAbsolutePath(), c.getString(0));

		Opcindicadores ficha = abrirFicha(lista, 0);
		ficha.findViewById(R.id.imbaceptar).performClick();
		devolver(lista, ficha);
		assertTrue(lista.isFinishing());
		Intent elegido = shadowOf(lista).getResultIntent();
		assertEquals(conFila.getAbsolutePath(), elegido.getStringExtra("NOMBRE"));
		assertEquals(2, elegido.getIntExtra("posicionactualtipo", 0));
		assertFalse(elegido.getBooleanExtra("INVERTIR", true));

		devolver(mapa, lista);
		hasta(() -> !mapa.mi_servicio.googleMap.getPolylines().isEmpty());
		assertEquals(conFila.getAbsolutePath(), mapa.NomFichero);
		assertTrue(mapa.mi_servicio.RutaCargada);
	}

	// ---- ayudas ----

	private static File gpx(String ruta, double lat, double lon) throws Exception {
		File f = new File(ruta);
		f.getParentFile().mkdirs();
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\">\n<trk><name>")
				.append(f.getName()).append("</name><trkseg>\n");
		for (int i = 0; i < 5; i++) {
			s.append("<trkpt lat=\"").append(lat + i * 0.001).append("\" lon=\"").append(lon + i * 0.001)
					.append("\"><ele>").append(200 + i * 5).append("</ele><time>2024-05-12T17:").append(10 + i)
					.append(":00Z</time></trkpt>\n");
		}
		s.append("</trkseg></trk></gpx>\n");
		try (FileWriter w = new FileWriter(f)) {
			w.write(s.toString());
		}
		return f;
	}

	private static View fila(Listagpx lista, int pos) {
		ListView lv = (ListView) lista.findViewById(R.id.lvlista);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Builds the activity the caller just started for a result, checking its request code. */
	private <T extends Activity> T abrir(Activity padre, int codigo, Class<T> clase) {
		IntentForResult i = shadowOf(padre).getNextStartedActivityForResult();
		assertEquals(clase.getName(), i.intent.getComponent().getClassName());
		assertEquals(codigo, i.requestCode);
		T hijo = Robolectric.buildActivity(clase, i.intent).setup().get();
		peticiones.put(hijo, i.intent);
		Anfitrion.esperar();
		return hijo;
	}

	/** Taps the row and builds the route card it starts (request 100). */
	private Opcindicadores abrirFicha(Listagpx lista, int pos) {
		ListView lv = (ListView) lista.findViewById(R.id.lvlista);
		lv.performItemClick(fila(lista, pos), pos, pos);
		return abrir(lista, 100, Opcindicadores.class);
	}

	/** Hands the result of a finished child activity back to its caller. */
	private void devolver(Activity padre, Activity hijo) {
		assertTrue(hijo.isFinishing());
		shadowOf(padre).receiveResult(peticiones.get(hijo), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
		Anfitrion.esperar();
	}

	private static void hasta(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(50);
			Anfitrion.esperar();
		}
		assertTrue(condicion.getAsBoolean());
	}
}
