/*
 * Drives the app's information, menu, help and incident screens under Robolectric. Each test
 * builds the folder tree, usually writes a small GPX route, and opens the map activity through
 * Anfitrion. It then triggers a button, marker or menu, reads the intent that was started, and
 * builds the target activity from that same intent. Answers are handed back with receiveResult so
 * the caller's result handling runs, and Anfitrion.esperar follows actions so queued main-looper
 * work finishes before the assertions.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** Route information, menus, help and incident log. */
@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

	/** The folders and context Inicio prepares before the map starts. */
	private static Application prepararCarpetas() {
		// The static context is set before any screen is built, so code that reads
		// Utilidades.contextogene sees this run's application and not one left from an earlier
		// test.
		Application app = Anfitrion.preparar(true);
		Utilidades.contextogene = app;
		File raiz = new File(Utilidades.DameDirectorioPrincipal(app));
		// Creates numbered subfolders 1 to 19 (the loop stops before 20) under both GPX and PDI;
		// the tests write routes into GPX/1 and GPX/2 and points of interest into PDI/2.
		for (int i = 1; i < 20; i++) {
			new File(raiz, "GPX/" + i).mkdirs();
			new File(raiz, "PDI/" + i).mkdirs();
		}
		new File(raiz, "FOTOS").mkdirs();
		return app;
	}

	/** A four-point route with name, comment and description, and two points of interest with links. */
	private static String rutaGpx(Application app) throws Exception {
		// The route goes into folder 1, so its name in the app is Prueba.gpx under GPX/1.
		File f = new File(Utilidades.DameDirectorioPrincipal(app), "GPX/1/Prueba.gpx");
		try (FileWriter w = new FileWriter(f)) {
			// The first waypoint holds its link HTML-escaped inside desc and the second holds a
			// raw anchor inside cmt, which feeds the marker test. The four track times are nine
			// minutes apart, so the info screen reads a start time of 09:00:00. Elevations rise
			// 23.4, 16.3 and 11.8 m between the points.
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"t\">\n"
					+ "<wpt lat=\"41.7300\" lon=\"1.8200\">\n<name>Fuente</name>\n<cmt>Agua fresca</cmt>\n"
					+ "<desc>Mirador &lt;a href=\"http://127.0.0.1/fuente.html\"&gt;web&lt;/a&gt;</desc>\n</wpt>\n"
					+ "<wpt lat=\"41.7330\" lon=\"1.8150\">\n<name>Ermita</name>\n"
					+ "<cmt><a href=\"http://127.0.0.1/ermita.html\">Abierta</a></cmt>\n</wpt>\n"
					+ "<trk>\n<name>Ruta prueba</name>\n<cmt>Comentario</cmt>\n<desc>Descripcion al 10%</desc>\n<trkseg>\n"
					+ "<trkpt lat=\"41.7262\" lon=\"1.8231\">\n<ele>264.6</ele>\n<time>20240512_090000</time>\n</trkpt>\n"
					+ "<trkpt lat=\"41.7290\" lon=\"1.8195\">\n<ele>288.0</ele>\n<time>20240512_090900</time>\n</trkpt>\n"
					+ "<trkpt lat=\"41.7318\" lon=\"1.8160\">\n<ele>304.3</ele>\n<time>20240512_091800</time>\n</trkpt>\n"
					+ "<trkpt lat=\"41.7350\" lon=\"1.8128\">\n<ele>316.1</ele>\n<time>20240512_092700</time>\n</trkpt>\n"
					+ "</trkseg>\n</trk>\n</gpx>\n");
		}
		// This absolute path is what Anfitrion.abrirMapa takes as the route to load.
		return f.getAbsolutePath();
	}

	/**
	 * Dispatches a raw ACTION_DOWN and then ACTION_UP at (1,1) with one shared timestamp instead
	 * of calling performClick; a dispatched touch reaches a view's OnTouchListener as well as its
	 * click handling.
	 */
	private static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Anfitrion.esperar();
	}

	/**
	 * Pops the started-activity queue until an intent for clase turns up and discards the others
	 * on the way. Intents with no component, such as share choosers, are skipped. When the queue
	 * runs out, fail throws, so null never reaches a caller.
	 */
	private static Intent siguiente(Activity a, Class<?> clase) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) return i;
		}
		fail("no se abrió " + clase.getSimpleName());
		return null;
	}

	/** Record button; the sport picker (request 500), when it opens, is answered with sport 2. */
	private static void grabar(MainActivity2 mapa) {
		// Whether the sport picker opens depends on app state, so the next for-result request is
		// only peeked. It is consumed only when its request code is 500.
		mapa.findViewById(R.id.imbgrabar).performClick();
		Anfitrion.esperar();
		ShadowActivity.IntentForResult sel = shadowOf(mapa).peekNextStartedActivityForResult();
		if (sel != null && sel.requestCode == 500) {
			shadowOf(mapa).getNextStartedActivityForResult();
			// ACCION 2 picks sport 2; the save test below then expects the recorded file under
			// GPX/2.
			shadowOf(mapa).receiveResult(sel.intent, Activity.RESULT_OK, new Intent().putExtra("ACCION", 2));
			Anfitrion.esperar();
		}
		// The cast unboxes the field for assertEquals(long, long); state 1 is the recording state
		// the callers rely on before they feed positions.
		assertEquals(1, (int) mapa.EstadoGrabarRuta);
	}

	private static Intent pulsarMarcador(MainActivity2 mapa, String titulo, Class<?> clase) {
		// Marker titles are matched exactly, prefix included, so callers pass the whole text such
		// as "(0) Fuente" or "<1> Torre". The first match is clicked, and the screen it starts is
		// returned through siguiente.
		for (Marker m : mapa.mi_servicio.googleMap.getMarkers()) {
			if (m.getTitle().equals(titulo)) {
				mapa.mi_servicio.googleMap.performMarkerClick(m);
				Anfitrion.esperar();
				return siguiente(mapa, clase);
			}
		}
		fail("no hay marcador " + titulo);
		return null;
	}

	/**
	 * Reads the text of a TextView found under raiz; a missing id or a view of another type
	 * throws.
	 */
	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's legacy graphics paint no pixels, so a screen capture comes out transparent;
	 * on a device the drawn window is opaque. This shadow reads captured pixels as opaque.
	 */
	@Implements(Bitmap.class)
	public static class ShadowPantallaOpaca extends ShadowLegacyBitmap {
		/**
		 * OR-ing with 0xFF000000 sets the alpha byte to 255 and keeps red, green and blue. A fully
		 * transparent 0x00000000 therefore reads as opaque black 0xFF000000.
		 */
		@Implementation
		@Override
		protected int getPixel(int x, int y) {
			return super.getPixel(x, y) | 0xFF000000;
		}
	}

	/**
	 * Covers a loaded route on its own (DOSRUTAS F): the pages, figures, charts, sharing and the
	 * stops list. It then covers the same route with a recording on top (DOSRUTAS T). The
	 * opaque-pixel shadow applies to the whole test because the share step sends a screen capture.
	 */
	@Test
	@Config(shadows = ShadowPantallaOpaca.class)
	public void informacionDeRutaCargadaYDeAmbasRutas() throws Exception {
		Application app = prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa(rutaGpx(app));
		// One stop row goes into PARADAS_I before the info screen opens; more rows are added
		// further down for the stops list. Each row holds start, end and duration times, a 0 and a
		// kilometre mark.
		mapa.bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_I", "10:00:00", "10:05:00", "00:05:00", "0", "1.2");

		tocar(mapa.findViewById(R.id.ibarrai));
		// With only a loaded route and no recording, the map starts Infoall as a plain activity
		// and flags a single route with F.
		Intent pedido = siguiente(mapa, Infoall.class);
		assertEquals("F", pedido.getStringExtra("DOSRUTAS"));
		Infoall info = Robolectric.buildActivity(Infoall.class, pedido).setup().get();
		ViewPager paginas = info.findViewById(R.id.pager);
		// Four adapter pages and four tab views inside the indicator's first child: the indicator
		// builds one tab per page.
		assertEquals(4, paginas.getAdapter().getCount());
		TabPageIndicator pestanas = info.findViewById(R.id.indicator);
		assertEquals(4, ((ViewGroup) pestanas.getChildAt(0)).getChildCount());
		assertEquals("Ruta prueba", info.etvname.getText().toString());
		assertEquals("Comentario", info.etvcmt.getText().toString());
		assertEquals("1.3", info.tkm.getText().toString()); // km along the four points
		// The highest point is 316.1 m, shown without decimals as 316 m.
		assertEquals("316 m", info.tamax.getText().toString());
		assertEquals("09:00:00", info.thorainicio.getText().toString());
		// Worked case: +23.4 m and +16.3 m each exceed 15 m and count, while +11.8 m does not.
		// 23.4 + 16.3 = 39.7, shown as 39 m.
		assertEquals("39 m", info.tdesp.getText().toString()); // rises of more than 15 m
		assertFalse(info.etvname.isEnabled()); // a loaded route's texts are read-only
		// ViewPager creates pages lazily around the current item, so showing the last page makes
		// the chart pages exist as children. Only plots whose series set is not empty are counted,
		// and two of them must carry data.
		paginas.setCurrentItem(3);
		Anfitrion.esperar();
		int graficas = 0; // altitude and speed pages
		for (int i = 0; i < paginas.getChildCount(); i++) {
			XYPlot grafica = paginas.getChildAt(i).findViewById(R.id.mySimpleXYPlot);
			if (grafica != null && grafica.getSeriesSet().size() > 0) graficas++;
		}
		assertEquals(2, graficas);

		// The share button starts a chooser whose EXTRA_INTENT is the real send. The send must
		// grant URI read permission, and its stream must match byte for byte the capture saved as
		// FOTOS/bttroute_captura.jpg.
		info.imtmail.performClick();
		Intent compartir = shadowOf(info).getNextStartedActivity();
		Intent envio = compartir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(envio.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Prueba.gpx"));
		assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(Files.readAllBytes(new File(Utilidades.DameDirectorioPrincipal(app), "FOTOS/bttroute_captura.jpg").toPath()),
				info.getContentResolver().openInputStream(envio.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());

		// Two more PARADAS_I rows and two PARADAS_V rows are added. Each table's stops are
		// numbered from 1. Index 2 of the split text is left unchecked, and the second table's
		// entries start at index 3.
		mapa.bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_I", "10:20:00", "10:25:00", "00:05:00", "0", "2.4");
		mapa.bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_V", "10:30:00", "10:35:00", "00:05:00", "0", "3.1");
		mapa.bd.crearEntrada_ruta_N_TABLA_PARADAS("PARADAS_V", "10:40:00", "10:45:00", "00:05:00", "0", "3.6");
		// A long press on textView15 opens Paradas, which reads the rows stored above.
		info.textView15.performLongClick();
		Intent paradas = siguiente(info, Paradas.class);
		Paradas lista = Robolectric.buildActivity(Paradas.class, paradas).setup().get();
		String[] lineas = texto(lista.getWindow().getDecorView(), R.id.editText1).split("\n");
		assertTrue(lineas[0].startsWith("1- Hora Inicio:10:00:00"));
		assertTrue(lineas[1].startsWith("2- Hora Inicio:10:20:00"));
		assertTrue(lineas[3].startsWith("1- Hora Inicio:10:30:00"));
		assertTrue(lineas[4].startsWith("2- Hora Inicio:10:40:00"));

		// Recording on top of the loaded route shows both routes.
		grabar(mapa);
		// Two position fixes after recording starts give the recorded track a distance of its own.
		Anfitrion.posicion(41.7262, 1.8231, 264);
		Anfitrion.posicion(41.7270, 1.8225, 270);
		tocar(mapa.findViewById(R.id.ibarrai));
		// While recording, the map starts Infoall for a result rather than as a plain activity,
		// and it flags two routes with T.
		Intent dos = shadowOf(mapa).getNextStartedActivityForResult().intent;
		assertEquals("T", dos.getStringExtra("DOSRUTAS"));
		Infoall ambas = Robolectric.buildActivity(Infoall.class, dos).setup().get();
		// The _rc views show the loaded route in the two-route layout: its 1.3 km and its file
		// name.
		assertEquals("1.3", ambas.tkm_rc.getText().toString());
		assertEquals("Prueba.gpx", ambas.ttitulo_rc.getText().toString());
	}

	/**
	 * With no route loaded and a recording running, the info screen is started for a result with
	 * code 111. The texts typed into it go back to the map, which writes them into the GPX saved
	 * at stop.
	 */
	@Test
	public void informacionDeRutaGrabadaDevuelveTextosParaElGpx() throws Exception {
		prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		grabar(mapa);
		Anfitrion.posicion(41.7262, 1.8231, 264);

		tocar(mapa.findViewById(R.id.ibarrai));
		ShadowActivity.IntentForResult pedido;
		// The map can start other screens for a result first, such as the tutorial on a first
		// start, so requests are skipped until the one for Infoall.
		do {
			pedido = shadowOf(mapa).getNextStartedActivityForResult();
		} while (!pedido.intent.getComponent().getClassName().equals(Infoall.class.getName()));
		assertEquals(111, pedido.requestCode);
		assertEquals("F", pedido.intent.getStringExtra("DOSRUTAS"));
		Infoall info = Robolectric.buildActivity(Infoall.class, pedido.intent).setup().get();
		info.etvname.setText("Mi salida");
		info.etvcmt.setText("Con amigos");
		info.etvdes.setText("Por el monte");
		// The texts are returned by leaving with back. The result code and intent that Infoall
		// recorded are then passed to the map, as Android would do on return.
		info.onBackPressed();
		shadowOf(mapa).receiveResult(pedido.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

		// Stop and save: the name screen (request 90) answers "save under the recording's name".
		mapa.findViewById(R.id.imbparar).performClick();
		ShadowActivity.IntentForResult guardar = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(90, guardar.requestCode);
		// ACCION 0 with an empty nombre saves under the recording's own name. The file is written
		// off the test thread, so its folder is polled until it holds an entry.
		shadowOf(mapa).receiveResult(guardar.intent, Activity.RESULT_OK, new Intent().putExtra("ACCION", 0).putExtra("nombre", ""));
		File carpeta = new File(Utilidades.DameDirectorioPrincipal(mapa), "GPX/2");
		Anfitrion.hasta(() -> carpeta.listFiles().length > 0);
		// Only one file is expected in GPX/2, so entry 0 is the saved route.
		String guardado = new String(Files.readAllBytes(carpeta.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		// The writer puts each text on its own line between its opening and closing tags.
		assertTrue(guardado.contains("<name>\nMi salida\n</name>"));
		assertTrue(guardado.contains("<cmt>\nCon amigos\n</cmt>"));
		assertTrue(guardado.contains("<desc>\nPor el monte\n</desc>"));
	}

	/**
	 * Markers come from two sources: the route's waypoints, titled "(n) name" from 0, and the .pdi
	 * file next to the route name, titled "<n> name" from 1. Each marker opens Infopdi, and a
	 * link, when there is one, opens Navegador.
	 */
	@Test
	public void puntoDeInteresMuestraTextoIconoYEnlace() throws Exception {
		Application app = prepararCarpetas();
		String ruta = rutaGpx(app);
		File pdi = new File(Utilidades.DameDirectorioPrincipal(app), "PDI/2/Prueba/Prueba.pdi");
		pdi.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(pdi)) {
			// The file sits in PDI/2/Prueba, named after the loaded route. Each line carries a
			// position, then title, comment and description separated by }. The Torre line is
			// expected to show drawable a005.
			w.write("41.7318|1.8160|T||<^5^>Torre}Abierta}Vista al valle}|5|\n");
			w.write("41.7290|1.8195|T||<^5^>Mirador}<b>Fuente #2</b> al 100%25}Vista}|5|\n"); // texts are stored URL-encoded
		}
		MainActivity2 mapa = Anfitrion.abrirMapa(ruta);

		// Torre has plain texts and no link, so clicking imtvcalle must start no Navegador; the
		// loop drains whatever it did start and checks each intent.
		Infopdi torre = Robolectric.buildActivity(Infopdi.class, pulsarMarcador(mapa, "<1> Torre", Infopdi.class)).setup().get();
		assertEquals("Torre", torre.ttitulo.getText().toString());
		assertEquals("Abierta", torre.tcmt.getText().toString());
		assertEquals("Vista al valle", torre.tdes.getText().toString());
		assertEquals(R.drawable.a005, shadowOf(torre.imtvcalle.getBackground()).getCreatedFromResId());
		torre.imtvcalle.performClick(); // no link: nothing opens
		for (Intent i; (i = shadowOf(torre).getNextStartedActivity()) != null; ) {
			assertNotEquals(Navegador.class.getName(), i.getComponent().getClassName());
		}

		Infopdi mirador = Robolectric.buildActivity(Infopdi.class, pulsarMarcador(mapa, "<2> Mirador", Infopdi.class)).setup().get();
		assertEquals("", mirador.tcmt.getText().toString()); // an HTML comment goes to the page, whole
		// The page body shows the comment's HTML with %25 decoded to a single %, which is why it
		// reads "al 100%".
		assertTrue(shadowOf(mirador.wvnavegador0).getLastLoadDataWithBaseURL().data.contains("<body><b>Fuente #2</b> al 100%</body>"));

		// Fuente's link sits HTML-escaped inside desc; the click pulls the address out, and
		// Navegador loads it into its web view lugar.
		Infopdi fuente = Robolectric.buildActivity(Infopdi.class, pulsarMarcador(mapa, "(0) Fuente", Infopdi.class)).setup().get();
		assertEquals("Agua fresca", fuente.tcmt.getText().toString());
		fuente.imtvcalle.performClick();
		Navegador web = Robolectric.buildActivity(Navegador.class, siguiente(fuente, Navegador.class)).setup().get();
		assertEquals("http://127.0.0.1/fuente.html", shadowOf(web.lugar).getLastLoadedUrl());

		// Ermita's comment is a bare anchor: tcmt shows only the anchor text, and the link address
		// goes to Navegador.
		Infopdi ermita = Robolectric.buildActivity(Infopdi.class, pulsarMarcador(mapa, "(1) Ermita", Infopdi.class)).setup().get();
		assertEquals("Abierta", ermita.tcmt.getText().toString());
		ermita.imtvcalle.performClick(); // a link held in the comment
		web = Robolectric.buildActivity(Navegador.class, siguiente(ermita, Navegador.class)).setup().get();
		assertEquals("http://127.0.0.1/ermita.html", shadowOf(web.lugar).getLastLoadedUrl());
	}

	/**
	 * The map's title view opens Infoxml with the loaded route's name, comment and description.
	 * The description keeps its literal % sign.
	 */
	@Test
	public void tituloMuestraNombreComentarioYDescripcion() throws Exception {
		Application app = prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa(rutaGpx(app));
		mapa.titulo1.performClick();
		Infoxml textos = Robolectric.buildActivity(Infoxml.class, siguiente(mapa, Infoxml.class)).setup().get();
		assertEquals("Ruta prueba", textos.etvname.getText().toString());
		assertEquals("Comentario", textos.etvcmt.getText().toString());
		assertEquals("Descripcion al 10%", textos.etvdes.getText().toString());
	}

	/** Opens the options menu (imbconfi, or ibarrad for the simple one), taps a choice and hands its answer back. */
	private static void opcion(MainActivity2 mapa, boolean simple, int boton) {
		// Both queues are emptied before the menu opens, so the next request is the menu's own.
		// They are emptied again after the click, so that what Opciones started does not mix with
		// what the map starts once it gets the answer.
		vaciar(mapa);
		if (simple) tocar(mapa.findViewById(R.id.ibarrad));
		else mapa.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult menu = shadowOf(mapa).getNextStartedActivityForResult();
		// Request code 50 marks the options menu for both the full and the simple button.
		assertEquals(50, menu.requestCode);
		Opciones opciones = Robolectric.buildActivity(Opciones.class, menu.intent).setup().get();
		opciones.findViewById(boton).performClick();
		vaciar(mapa);
		shadowOf(mapa).receiveResult(menu.intent, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		Anfitrion.esperar();
	}

	/**
	 * Empties both the plain and the for-result queues, so later lookups see only activities
	 * started after this point.
	 */
	private static void vaciar(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
		while (shadowOf(a).getNextStartedActivityForResult() != null) ;
	}

	/** The next screen the map opened for a result: its class and request code. */
	private static Intent abierta(MainActivity2 mapa, Class<?> clase, int peticion) {
		// Takes the very next for-result request without skipping, so callers drain the queues
		// first or know that nothing else was started.
		ShadowActivity.IntentForResult r = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(clase.getName(), r.intent.getComponent().getClassName());
		assertEquals(peticion, r.requestCode);
		return r.intent;
	}

	/**
	 * Goes through the entries of the options menu in one map session, checking each one's effect
	 * on the map, its service or the screen it starts.
	 */
	@Test
	public void cadaCodigoDelMenuDeOpcionesLlegaASuAccion() throws Exception {
		Application app = prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa(rutaGpx(app));
		Anfitrion.posicion(41.7262, 1.8231, 264);
		mapa.estado_boton_posicionamiento = 1; // as a followed fix in motion leaves it (the test fixes carry no speed)
		GoogleMap mapaG = mapa.mi_servicio.googleMap;

		opcion(mapa, true, R.id.tvvistamapa); // simple menu: the stored view (3) wraps to 0, normal
		opcion(mapa, true, R.id.tvvistamapa); // then 1, hybrid
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapaG.getMapType());

		// Choosing imbparar turns ActivarPararPosicionamiento off.
		opcion(mapa, false, R.id.imbparar);
		assertFalse(mapa.ActivarPararPosicionamiento);

		opcion(mapa, false, R.id.imbinfor);
		siguiente(mapa, Infoall.class);

		opcion(mapa, false, R.id.imbconfiruta);
		// Opening the editor with request 230 and PUNTOS false sets AvisoFueraRuta_Sonido_parar. A
		// cancelled result clears it again, so the flag lasts only while the editor is open.
		Intent indicadores = abierta(mapa, AnadirIndicadores.class, 230);
		assertFalse(indicadores.getBooleanExtra("PUNTOS", true));
		assertTrue(mapa.mi_servicio.AvisoFueraRuta_Sonido_parar);
		shadowOf(mapa).receiveResult(indicadores, Activity.RESULT_CANCELED, null);
		assertFalse(mapa.mi_servicio.AvisoFueraRuta_Sonido_parar);

		opcion(mapa, false, R.id.imbgrafi);
		// Choosing imbgrafi makes the altitude chart on the map visible.
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.mySimpleXYPlot).getVisibility());

		// Points mode of the editor (request 231) also turns the off-route sound back on.
		opcion(mapa, false, R.id.imbmodificar);
		Intent puntos = abierta(mapa, AnadirIndicadores.class, 231);
		assertTrue(puntos.getBooleanExtra("PUNTOS", false));
		assertTrue(mapa.mi_servicio.AvisoFueraRuta_Sonido_parar);
		shadowOf(mapa).receiveResult(puntos, Activity.RESULT_CANCELED, null);
		assertFalse(mapa.mi_servicio.AvisoFueraRuta_Sonido_parar);
	}

	/** The text the screen's layout shows (help pages are a single TextView). */
	private static String contenido(Activity a) {
		// The first child of android.R.id.content is the root view that setContentView installed.
		return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/**
	 * On a first start the map opens Tutorial with request 40 and its box ticked; one of its
	 * buttons leads to a help page. Unticking the box and leaving stops later starts from opening
	 * it. The tutorial can still be reached from Info, and Info2 is reached from the editor's
	 * menu.
	 */
	@Test
	public void ayudaTutorialAlPrimerArranqueSusPaginasEInfo() throws Exception {
		prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		Intent pedido = abierta(mapa, Tutorial.class, 40);
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, pedido).setup().get();
		assertTrue(tutorial.chktutorial.isChecked());
		// button3 opens the Tutorialn page that shows the indications help text.
		tutorial.button3.performClick();
		Tutorialn pagina = Robolectric.buildActivity(Tutorialn.class, siguiente(tutorial, Tutorialn.class)).setup().get();
		assertEquals(pagina.getString(R.string.t_ayudaindicaciones), contenido(pagina));

		// "Do not show again": uncheck, leave, and the next start opens no tutorial.
		tutorial.chktutorial.setChecked(false);
		tutorial.imsalir.performClick();
		// Leaving asks for confirmation, and the negative button is the one that lets the tutorial
		// finish here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Anfitrion.esperar();
		assertTrue(tutorial.isFinishing());
		// After the unticked result is returned, a fresh map start must start no Tutorial among
		// its for-result requests.
		shadowOf(mapa).receiveResult(pedido, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
		vaciar(mapa);
		MainActivity2 otra = Anfitrion.abrirMapa("");
		for (ShadowActivity.IntentForResult r; (r = shadowOf(otra).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals(Tutorial.class.getName(), r.intent.getComponent().getClassName());
		}

		// Info (options code 6) leads to the tutorial again.
		opcion(otra, false, R.id.imbayuda);
		// Options code 6 (imbayuda) makes the map start Info with request 65.
		Info info = Robolectric.buildActivity(Info.class, abierta(otra, Info.class, 65)).setup().get();
		info.imttuto.performClick();
		siguiente(info, Tutorial.class);

		// Info2 is the editor's help (its menu item).
		opcion(otra, false, R.id.imbconfiruta);
		AnadirIndicadores editor = Robolectric.buildActivity(AnadirIndicadores.class, abierta(otra, AnadirIndicadores.class, 230)).setup().get();
		// clickMenuItem runs the editor's options-item handling for menu_ayuda without a real menu
		// on screen.
		shadowOf(editor).clickMenuItem(R.id.menu_ayuda);
		Info2 info2 = Robolectric.buildActivity(Info2.class, siguiente(editor, Info2.class)).setup().get();
		assertEquals(info2.getString(R.string.t_info2), contenido(info2));
	}

	/**
	 * The incident log opens only with ROOT true in the Valoresbtt preferences, and only on the
	 * fifth long press of textView1; four presses start nothing.
	 */
	@Test
	public void cincoPulsacionesLargasAbrenElRegistroDeIncidencias() throws Exception {
		Application app = prepararCarpetas();
		app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("ROOT", true).commit();
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		// One incident row, later shown as its three fields joined by "..." and ended by a
		// newline.
		mapa.bd.crearincidencia("20240512_100000", "pruebaLugar", "pruebaError");
		vaciar(mapa);
		for (int i = 0; i < 4; i++) mapa.textView1.performLongClick();
		assertNull(shadowOf(mapa).getNextStartedActivity());
		mapa.textView1.performLongClick();
		Incidencia registro = Robolectric.buildActivity(Incidencia.class, siguiente(mapa, Incidencia.class)).setup().get();
		TextView lista = registro.findViewById(R.id.editText1);
		assertTrue(lista.getText().toString().contains("20240512_100000...pruebaLugar...pruebaError\n"));

		lista.performLongClick(); // a long press empties the log
		// moveToFirst returning false means that INCIDENCIAS has no rows left.
		assertFalse(mapa.bd.Select("Select * from INCIDENCIAS").moveToFirst());
	}

	/**
	 * Opening the map posts an ongoing notification with id 666999. Its content intent opens
	 * NotificationView, which shows the intent's content text and icon ico202 and finishes at
	 * once.
	 */
	@Test
	public void laNotificacionAbreNotificationView() throws Exception {
		Application app = prepararCarpetas();
		Anfitrion.abrirMapa("");
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aviso = shadowOf(avisos).getNotification(666999);
		assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
		NotificationView vista = Robolectric.buildActivity(NotificationView.class, abre).setup().get();
		assertEquals(abre.getStringExtra("content"), ((TextView) vista.findViewById(R.id.tv_notification)).getText().toString());
		assertEquals(R.drawable.ico202, shadowOf(((ImageView) vista.findViewById(R.id.ivfoto)).getDrawable()).getCreatedFromResId());
		assertTrue(vista.isFinishing()); // "APP" just brings the app back
	}

	/**
	 * From the editor, a route is picked (request 600, answered as Listagpx answers) and the
	 * editor's menu is used (request 666). ACCION 1 with CREARMODI false opens Infoall with the
	 * route's file name, and that name reaches the stops screen.
	 */
	@Test
	public void informacionDesdeElEditorLlevaElNombreDeLaRuta() throws Exception {
		Application app = prepararCarpetas();
		String ruta = rutaGpx(app);
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		opcion(mapa, false, R.id.imbconfiruta);
		AnadirIndicadores editor = Robolectric.buildActivity(AnadirIndicadores.class, abierta(mapa, AnadirIndicadores.class, 230)).setup().get();
		Anfitrion.esperar();
		vaciar(editor);
		editor.findViewById(R.id.btruta).performClick();
		ShadowActivity.IntentForResult lista = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(600, lista.requestCode);
		// The answer carries the full path in NOMBRE and folder 2 as posicionactualtipo, the same
		// extras the route list returns.
		shadowOf(editor).receiveResult(lista.intent, Activity.RESULT_OK, new Intent().putExtra("NOMBRE", ruta).putExtra("posicionactualtipo", 2));
		Anfitrion.esperar();
		editor.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult menu = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(666, menu.requestCode);
		vaciar(editor);
		shadowOf(editor).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("ACCION", 1).putExtra("CREARMODI", false));
		// Infoall is started after queued work, so the plain queue is polled until an entry
		// appears.
		Anfitrion.hasta(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent pedido = shadowOf(editor).getNextStartedActivity();
		assertEquals("Prueba.gpx", pedido.getStringExtra("nomruta"));
		Infoall info = Robolectric.buildActivity(Infoall.class, pedido).setup().get();
		info.textView15.performLongClick();
		Paradas paradas = Robolectric.buildActivity(Paradas.class, siguiente(info, Paradas.class)).setup().get();
		// The route name is passed unchanged from the editor through Infoall to Paradas.
		assertEquals("Prueba.gpx", paradas.vnombreruta);
	}

	/**
	 * Covers three things that must do nothing: the info bar when idle with no route, the chart
	 * label in a menu where the chart is off, and leaving the menu without a choice.
	 */
	@Test
	public void sinRutaNiEleccionNoSeAbreNada() throws Exception {
		prepararCarpetas();
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		vaciar(mapa);
		tocar(mapa.findViewById(R.id.ibarrai)); // idle, nothing loaded: a warning instead of Infoall
		assertEquals(mapa.getString(R.string.rutaNocargada), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(mapa).getNextStartedActivity());

		mapa.findViewById(R.id.imbconfi).performClick();
		Opciones menu = Robolectric.buildActivity(Opciones.class, shadowOf(mapa).getNextStartedActivityForResult().intent).setup().get();
		menu.findViewById(R.id.tvgrafi).performClick(); // the chart is off with clearing: its label does nothing
		assertFalse(menu.isFinishing());

		// The map type is saved so it can be shown unchanged after the empty choice.
		int tipo = mapa.mi_servicio.googleMap.getMapType();
		opcion(mapa, false, R.id.lyvolver); // leaving the menu without a choice does nothing
		assertEquals(tipo, mapa.mi_servicio.googleMap.getMapType());
		assertNull(shadowOf(mapa).getNextStartedActivity());
	}

	/**
	 * Opcindicadores started directly with SINBOTONES true and INDICADORES false must still lay
	 * out its back row and accept button.
	 */
	@Test
	public void fichaDeRutaSinBotonesDeConfiguracionMuestraSusBotones() throws Exception {
		Application app = prepararCarpetas();
		Intent i = new Intent(app, Opcindicadores.class).putExtra("INDICADORES", false).putExtra("SINBOTONES", true)
				.putExtra("RUTA", rutaGpx(app)).putExtra("TITULO", "Prueba.gpx").putExtra("FECHA", "2024-05-12").putExtra("KM", "1.2")
				.putExtra("TIEMPO", "0:27").putExtra("TIEMPO2", "").putExtra("DP", "52").putExtra("DN", "0");
		Opcindicadores ficha = Robolectric.buildActivity(Opcindicadores.class, i).setup().get();
		Anfitrion.esperar();
		// Non-zero sizes require a finished layout pass, which setup and the following wait
		// provide.
		assertTrue(ficha.findViewById(R.id.lyvolver0).getHeight() > 0);
		assertTrue(ficha.findViewById(R.id.imbaceptar).getWidth() > 0);
	}
}
