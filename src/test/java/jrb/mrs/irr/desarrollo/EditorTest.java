/*
 * Tests the route editor AnadirIndicadores, the screens it opens and the voice-note recorders, all
 * under Robolectric. Most tests open the map through Anfitrion.abrirMapa, write a four-point GPX
 * file with ruta, and reach the editor through the Opciones screen with abrirEditor. Robolectric
 * only records startActivityForResult, so siguiente builds the child screen from the recorded
 * intent, and devolver or accion pass its result back through receiveResult. pulsar presses a
 * button on the latest AlertDialog, while Anfitrion.hasta and avanzar run the main looper until
 * background saves and map setup finish. Outcomes are checked on editor fields and by reading
 * files under DameDirectorioPrincipal.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jrb.mrs.irr.desarrollo.stubs.ServidorElevacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Route editor (AnadirIndicadores and its screens) and voice notes. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void indicadoresEnUnaRutaSeGuardanEnSuPdi() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		String gpx = ruta(mapa, "Vuelta");
		AnadirIndicadores ai = abrirEditor(mapa, R.id.imbconfiruta, 230);
		// The default here is true, so the assertion passes only if the editor was started with
		// PUNTOS present and set to false.
		assertFalse(ai.getIntent().getBooleanExtra("PUNTOS", true));

		cargar(ai, gpx);
		// ruta writes four trkpt elements, so loading that file must draw a single polyline of
		// four points.
		assertEquals(4, ai.googleMap.getPolylines().get(0).getPoints().size());

		Marker izq2 = giro(ai, 41.7300, 1.8210);
		accion(ai, izq2, R.id.btizquierda2);
		// pdi_estado follows the order in which points were added, so the first long press is
		// index 0.
		assertEquals("I2", ai.pdi_estado.get(0));

		Marker texto = giro(ai, 41.7310, 1.8220);
		Activity entrar = accion(ai, texto, R.id.btepdi);
		assertEquals(Entrarpdi.class, entrar.getClass());
		((EditText) entrar.findViewById(R.id.etvname)).setText("Fuente");
		Spinner tipos = entrar.findViewById(R.id.sppdi);
		AdaptadorTipoPdi adaptador = (AdaptadorTipoPdi) tipos.getAdapter();
		adaptador.add(new TipoPdi("nuevo.png", "", 0)); // a type added after the icons were read shows no icon
		assertNull(((ImageView) adaptador.getDropDownView(adaptador.getCount() - 1, null, tipos).findViewById(R.id.icono)).getDrawable());
		adaptador.getView(adaptador.getCount() - 1, null, tipos);
		// The assertions below show that spinner position 5 is stored in the text as ^5^ and
		// selects the drawable a005.
		tipos.setSelection(5);
		Anfitrion.esperar();
		entrar.onBackPressed();
		devolver(ai, entrar);
		assertEquals("<^5^>Fuente}}}", ai.pdi_texto.get(1));
		assertEquals(ai.getResources().getIdentifier("a005", "drawable", ai.getPackageName()),
				texto.getIcon().getResourceId());

		Marker nota = giro(ai, 41.7320, 1.8230);
		Activity grab = accion(ai, nota, R.id.btnota);
		assertEquals(Grabadora.class, grab.getClass());
		grab.onBackPressed();
		devolver(ai, grab);
		assertEquals("N", ai.pdi_estado.get(2));

		Marker borrar = giro(ai, 41.7330, 1.8240);
		accion(ai, borrar, R.id.bteliminar);
		// Four points were added and the fourth was deleted, leaving three.
		assertEquals(3, ai.pdi.size());

		ai.findViewById(R.id.btguardar_m).performClick();
		// Saving is confirmed here and runs in the background, so the test waits for modificado to
		// drop back to false before it reads the files.
		pulsar(DialogInterface.BUTTON_POSITIVE);
		Anfitrion.hasta(() -> !ai.modificado);

		List<LatLng> pdi = new ArrayList<>();
		List<String> estado = new ArrayList<>(), sonido = new ArrayList<>(), texto2 = new ArrayList<>(),
				interno = new ArrayList<>(), aviso = new ArrayList<>(), visible = new ArrayList<>();
		// RecuperarPdi reads the PDI data kept for sport 1 and this GPX file, and fills the lists
		// in parallel by point.
		new Utilidades().RecuperarPdi(1, gpx, pdi, estado, sonido, texto2, interno, aviso, visible);
		assertEquals(List.of("I2", "T", "N"), estado);
		assertEquals("<^5^>Fuente}}}", texto2.get(1));
		assertEquals(41.7300, pdi.get(0).latitude, 1e-9);
		// Java writes 41.7230 as "41.723", so this checks that the route's own track points are
		// still in the file after the PDI save.
		assertTrue(Files.readString(new File(gpx).toPath()).contains("lat=\"41.723\""));
	}

	@Test
	public void puntosDeControlNuevaRutaInsertarMoverBorrarYGuardarGpx() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		// imbmodificar opens the same editor with request 231, in point-editing mode.
		AnadirIndicadores ai = abrirEditor(mapa, R.id.imbmodificar, 231);
		assertNotNull(ai.findViewById(R.id.btcortati));

		ai.findViewById(R.id.btnuevo_m).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// Choosing New and confirming opens Selectconfig with request 500.
		Selectconfig sel = (Selectconfig) siguiente(ai, 500);
		((Spinner) sel.findViewById(R.id.spdeporte)).setSelection(2);
		Anfitrion.esperar();
		sel.findViewById(R.id.btselec).performClick();
		devolver(ai, sel);
		assertEquals(3, ai.tipoopcionesGps.intValue());

		double[] lat = {41.7200, 41.7210, 41.7220, 41.7230, 41.7240};
		// Outside any mode, each map click appends a point in click order, giving five points.
		for (double l : lat)
			ai.googleMap.performMapClick(new LatLng(l, 1.8200));
		assertEquals(5, ai.mListaSolopuntos.size());
		// In Mover mode, tapping a marker and then the map moves that marker there. The file
		// checks below show that ^1> is the second click: 41.7210 disappears and 41.7215 takes its
		// place, so marker titles count from 0.
		ai.findViewById(R.id.tbMover).performClick();
		ai.googleMap.performMarkerClick(marcador(ai, "^1>"));
		ai.googleMap.performMapClick(new LatLng(41.7215, 1.8250));
		// In Borrar mode, tapping ^2> removes the third click (41.7220), which leaves the polyline
		// with 4 points.
		ai.findViewById(R.id.tbBorrar).performClick();
		ai.googleMap.performMarkerClick(marcador(ai, "^2>"));
		assertEquals(4, ai.googleMap.getPolylines().get(0).getPoints().size());
		ai.findViewById(R.id.tbinsertar).performClick();
		ai.googleMap.performMapClick(new LatLng(41.7250, 1.8200));
		List<Marker> puntos = ai.googleMap.getMarkers();
		ai.findViewById(R.id.tbMover).performClick();
		ai.googleMap.performMarkerClick(puntos.get(puntos.size() - 1)); // the point just inserted
		ai.googleMap.performMapClick(new LatLng(41.7255, 1.8260));

		ai.findViewById(R.id.btguardar_m).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// Saving a route that has no file yet asks for a name in GuardarNombre, with request 90.
		GuardarNombre nombre = (GuardarNombre) siguiente(ai, 90);
		((EditText) nombre.findViewById(R.id.etvalor)).setText("Nueva");
		nombre.findViewById(R.id.imbacepat).performClick();
		devolver(ai, nombre);
		File f = new File(Utilidades.DameDirectorioPrincipal(ai) + "/GPX/3/Nueva.gpx");
		// The file is written in the background, so the test polls until it exists.
		Anfitrion.hasta(f::exists);
		String x = Files.readString(f.toPath());
		// Expected points: 41.72, 41.7215, 41.723, 41.724 and the inserted point moved to 41.7255,
		// which makes 5.
		assertEquals(5, x.split("<trkpt").length - 1);
		assertTrue(x.contains("lat=\"41.7215\" lon=\"1.825\""));
		assertTrue(x.contains("lat=\"41.724\" lon=\"1.82\""));
		assertTrue(x.contains("lat=\"41.7255\" lon=\"1.826\""));
		assertFalse(x.contains("41.722"));
		// The closing quote is needed because "41.721" is also a prefix of the moved point's
		// "41.7215".
		assertFalse(x.contains("41.721\""));
		// Points placed by clicking carry no height and are written as 0.0.
		assertTrue(x.contains("<ele>0.0</ele>"));
	}

	@Test
	public void puntosDeControlCortarYBorrarTramo() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		String gpx = ruta(mapa, "Corte");
		AnadirIndicadores ai = abrirEditor(mapa, R.id.imbmodificar, 231);
		cargar(ai, gpx);

		// In cut mode, after confirming and picking ^1> and ^2>, the cut keeps those two points
		// inclusive: the second and third, 41.723 and 41.726, as checked below.
		ai.findViewById(R.id.btcortati).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		ai.googleMap.performMarkerClick(marcador(ai, "^1>"));
		ai.googleMap.performMarkerClick(marcador(ai, "^2>"));
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// Saving the cut asks for a name with request 91.
		guardarComo(ai, 91, ""); // an empty name keeps the proposed one
		// Every entry the route list shows must be a real file. The cut route is found by the file
		// name the editor chose in NombreficheroCortarGrabarRuta.
		Listagpx lista = Robolectric.buildActivity(Listagpx.class, new Intent(ai, Listagpx.class).putExtra("tipoopcionesGps", 1)
				.putExtra("DIRECTORIOCARPETA", Utilidades.DameDirectorioPrincipal(ai) + "/GPX/")).setup().get();
		Anfitrion.esperar();
		String cortada = null;
		for (InfoListaRutas r : lista.datos) {
			assertTrue(r.getruta(), new File(r.getruta()).isFile());
			if (r.getnombre().equals(new File(ai.NombreficheroCortarGrabarRuta).getName()))
				cortada = r.getruta();
		}
		cargar(ai, cortada);
		assertEquals(List.of("41.723", "41.726"), List.of(ai.mListaSolopuntos.get(0).getlat(), ai.mListaSolopuntos.get(1).getlat()));
		assertEquals(2, ai.mListaSolopuntos.size());
		cargar(ai, gpx);

		// A long press on Borrar starts deleting a whole section between two picked markers.
		ai.findViewById(R.id.tbBorrar).performLongClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		ai.googleMap.performMarkerClick(marcador(ai, "^1>"));
		ai.googleMap.performMarkerClick(marcador(ai, "^2>"));
		assertEquals(2, ai.mListaSolopuntos.size());
		pulsar(DialogInterface.BUTTON_POSITIVE);
		guardarComo(ai, 91, "SinTramo");
		// Removing the section between ^1> and ^2> drops 41.723 and 41.726, leaving only the first
		// and last points.
		assertEquals(List.of("41.72", "41.729"), latitudes(ai, "SinTramo"));
	}

	@Test
	public void puntosDeControlAlturaWebSoloConConexion() throws Exception {
		ServidorElevacion srv = ServidorElevacion.arrancar();
		try {
			AnadirIndicadores.urlElevacion = srv.urlBase();
			MainActivity2 mapa = Anfitrion.abrirMapa(null);
			// With ALTITUDWEB set, saving first asks whether to take heights from the web.
			// moverYGuardarConAlturaWeb answers yes.
			mapa.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("ALTITUDWEB", true).commit();
			String gpx = ruta(mapa, "Altura");
			AnadirIndicadores ai = abrirEditor(mapa, R.id.imbmodificar, 231);
			cargar(ai, gpx);
			ConnectivityManager cm = (ConnectivityManager) ai.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network info is kept so that it can be restored after the offline part.
			NetworkInfo red = cm.getActiveNetworkInfo();

			// With no active network, the web answer is not used: the heights stay exactly as ruta
			// wrote them, 250 to 265.
			shadowOf(cm).setActiveNetworkInfo(null);
			moverYGuardarConAlturaWeb(ai, 41.7300);
			Anfitrion.hasta(() -> leer(gpx).contains("lat=\"41.73\""));
			assertEquals(List.of("250.0", "255.0", "260.0", "265.0"), alturas(gpx));

			shadowOf(cm).setActiveNetworkInfo(red);
			moverYGuardarConAlturaWeb(ai, 41.7310);
			// Both conditions are awaited: the moved latitude in the file, and esperar0 back to
			// null.
			Anfitrion.hasta(() -> leer(gpx).contains("lat=\"41.731\"") && ai.esperar0 == null);
			List<String> esperadas = new ArrayList<>();
			for (String ll : new String[] {"41.72,1.82", "41.723,1.823", "41.726,1.826", "41.731,1.829"}) {
				String r = new String(new URL(srv.urlBase() + "?locations=" + ll).openStream().readAllBytes(), StandardCharsets.UTF_8);
				esperadas.add(String.valueOf(Double.parseDouble(r.substring(r.indexOf("<elevation>") + 11, r.indexOf("</elevation>")))));
			}
			assertEquals(esperadas, alturas(gpx));
			// The moved point's web height must differ from its old value, so keeping the old
			// heights cannot pass the test.
			assertNotEquals("265.0", esperadas.get(3));
		} finally {
			srv.parar();
		}
	}

	@Test
	public void opcionesDelEditor() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		String gpx = ruta(mapa, "Opciones");
		AnadirIndicadores ai = abrirEditor(mapa, R.id.imbconfiruta, 230);
		cargar(ai, gpx);

		int tipo = ai.googleMap.getMapType();
		opcionIndi(ai, R.id.imbmapa);
		assertNotEquals(tipo, ai.googleMap.getMapType());

		opcionIndi(ai, R.id.imbayuda);
		// Help starts Info2 without a result. opcionIndi clears the plain start queue around its
		// own steps, so this finds Info2.
		assertEquals(Info2.class.getName(), shadowOf(ai).getNextStartedActivity().getComponent().getClassName());

		opcionIndi(ai, R.id.imbmodificar);
		// Switching to point mode keeps the loaded route, and reloading it numbers the markers of
		// all four points, up to ^3>.
		assertTrue(ai.Estadosolopuntos);
		assertNotNull(ai.findViewById(R.id.btcortati));
		cargar(ai, gpx);
		assertNotNull(marcador(ai, "^3>"));

		opcionIndi(ai, R.id.imbinfor);
		// The route info screen opens with request 333. Going back from it with a new name sets
		// vname_ra and marks the route as modified.
		Infoxml xml = (Infoxml) siguiente(ai, 333);
		((EditText) xml.findViewById(R.id.etvname)).setText("Nombre nuevo");
		xml.onBackPressed();
		devolver(ai, xml);
		assertEquals("Nombre nuevo", ai.vname_ra);
		assertTrue(ai.modificado);
	}

	@Test
	public void grabadoraGrabaListaReproduceBorraYElige() throws Exception {
		Application app = Anfitrion.preparar(true);
		// The notes folder starts with one clip, so the list shows one row before recording.
		File dir = new File(Utilidades.DameDirectorioPrincipal(app) + "/PDI/1/Ruta/NOTAS");
		dir.mkdirs();
		File viejo = new File(dir, "viejo.mp3");
		Files.write(viejo.toPath(), new byte[] {1});
		Intent i = new Intent(app, Grabadora.class).putExtra("NOMBRE", "3")
				.putExtra("DIRECTORIOCARPETA", dir.getAbsolutePath() + "/");
		Grabadora g = Robolectric.buildActivity(Grabadora.class, i).setup().get();
		ListView lista = g.findViewById(R.id.lvlistasonidos);
		assertEquals(1, lista.getAdapter().getCount());

		// The same button starts recording and, on the second click, stops it.
		g.findViewById(R.id.button1).performClick();
		MediaRecorder rec = g.recorder;
		String nuevo = shadowOf(rec).getOutputPath();
		assertTrue(nuevo.startsWith(dir.getAbsolutePath() + "/sonido_"));
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(rec).getAudioSource());
		g.findViewById(R.id.button1).performClick();
		Files.write(new File(nuevo).toPath(), new byte[] {2}); // what the microphone wrote
		assertEquals(2, lista.getAdapter().getCount());

		// ShadowMediaPlayer can only play a source that has registered media info: 1000 ms long,
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(nuevo), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Row 1 is the new clip. Row 0 is the old one, which the next step deletes.
		multimedia(g, lista, 1, R.id.imbreproducir);
		assertTrue(g.player.isPlaying());

		multimedia(g, lista, 0, R.id.imbeliminar);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// After the old clip is deleted, the new clip moves up to row 0, and that row is chosen
		// with imbaceptar.
		assertFalse(viejo.exists());
		assertEquals(1, lista.getAdapter().getCount());

		multimedia(g, lista, 0, R.id.imbaceptar);
		assertTrue(g.isFinishing());
		assertEquals(nuevo, shadowOf(g).getResultIntent().getStringExtra("NOMBRE"));
	}

	@Test
	public void microdirectoGrabaElAvisoDeGiroDerecha() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		mapa.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult op = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, op.intent).setup().get();
		opciones.findViewById(R.id.imbconfigurar).performClick();
		shadowOf(mapa).receiveResult(op.intent, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		// Opciones passes its result back to the map screen, which then opens Configuracion with
		// request 300.
		Configuracion conf = (Configuracion) siguiente(mapa, 300);

		conf.findViewById(R.id.imbmicrod).performClick();
		// The right-turn recorder opens with request 30 and records to the fixed file
		// VOICE/der.mp3 instead of a generated name.
		Microdirecto micro = (Microdirecto) siguiente(conf, 30);
		micro.findViewById(R.id.button1).performClick();
		String der = Utilidades.DameDirectorioPrincipal(conf) + "/VOICE/der.mp3";
		assertEquals(der, shadowOf(micro.recorder).getOutputPath());
		Files.write(new File(der).toPath(), new byte[] {1}); // what the microphone wrote
		micro.findViewById(R.id.button1).performClick();
		assertTrue(micro.isFinishing());
		assertEquals(der, shadowOf(micro).getResultIntent().getStringExtra("NOMBRE"));
		devolver(conf, micro);
		// Once the recording exists, the right-turn play button's background is set to the play
		// drawable.
		assertEquals(R.drawable.play, shadowOf(conf.findViewById(R.id.imbplayd).getBackground()).getCreatedFromResId());
	}

	@Test
	public void salirConCambiosPreguntaYGuardaElPdiYLosPuntosSoloAceptanGpx() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		String gpx = ruta(mapa, "Salir");
		AnadirIndicadores ai = abrirEditor(mapa, R.id.imbconfiruta, 230);
		ai.googleMap.performMapLongClick(new LatLng(41.7300, 1.8210));
		// A long press only adds a turn point once a route is loaded.
		assertTrue(ai.pdi.isEmpty()); // nothing loaded yet: a long press adds nothing
		cargar(ai, gpx);
		giro(ai, 41.7300, 1.8210);
		// With unsaved changes, Back asks first instead of finishing. Pressing the positive button
		// saves the PDI file and finishes the screen.
		ai.onBackPressed();
		assertFalse(ai.isFinishing());
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ai.isFinishing());
		List<LatLng> pdi = new ArrayList<>();
		List<String> estado = new ArrayList<>(), otros = new ArrayList<>();
		new Utilidades().RecuperarPdi(1, gpx, pdi, estado, otros, otros, otros, otros, otros);
		// A plain long press stores the turn with state "D".
		assertEquals(List.of("D"), estado);

		AnadirIndicadores puntos = abrirEditor(mapa, R.id.imbmodificar, 231);
		puntos.findViewById(R.id.btruta).performClick();
		ShadowActivity.IntentForResult l = shadowOf(puntos).getNextStartedActivityForResult();
		shadowOf(puntos).receiveResult(l.intent, Activity.RESULT_OK,
				new Intent().putExtra("NOMBRE", gpx.replace(".gpx", ".kml")).putExtra("posicionactualtipo", 1));
		avanzar(300);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ONLY FILE CREATED BY BTT ROUTE"));
		assertTrue(puntos.googleMap.getPolylines().isEmpty());
	}

	@Test
	public void indicadoresRutaNuevaSinPermisoDeUbicacionYConMapaLento() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa(null);
		// Location permission is withdrawn after the map screen opened, so only the editor sees
		// the refusal.
		shadowOf(mapa.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		mapa.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult op = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, op.intent).setup().get();
		opciones.findViewById(R.id.imbconfiruta).performClick();
		shadowOf(mapa).receiveResult(op.intent, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		AnadirIndicadores ai = Robolectric.buildActivity(AnadirIndicadores.class, shadowOf(mapa).getNextStartedActivityForResult().intent).setup().get();
		GoogleMap g = ai.googleMap;
		ai.googleMap = null; // on a slow device the map is not ready after 200 ms
		avanzar(300);
		// After 300 ms the editor has fetched the same map object again, and leaves my-location
		// off because permission is missing.
		assertSame(g, ai.googleMap);
		assertFalse(g.isMyLocationEnabled());

		ai.findViewById(R.id.btnuevo_m).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult sel = shadowOf(ai).getNextStartedActivityForResult();
		assertEquals(500, sel.requestCode);
		// The Selectconfig request is answered directly with ACCION 2, without building that
		// screen.
		shadowOf(ai).receiveResult(sel.intent, Activity.RESULT_OK, new Intent().putExtra("ACCION", 2));
		// Each toggle is pressed once, and the map clicks that follow still add points: two clicks
		// give two points.
		ai.findViewById(R.id.tbBorrar).performClick();
		ai.findViewById(R.id.tbMover).performClick();
		ai.findViewById(R.id.tbinsertar).performClick();
		ai.googleMap.performMapClick(new LatLng(41.7200, 1.8200));
		ai.googleMap.performMapClick(new LatLng(41.7210, 1.8200));
		assertEquals(2, ai.mListaSolopuntos.size());

		ai.findViewById(R.id.btnuevo_m).performClick(); // New again: not saving starts the drawing over
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, ai.mListaSolopuntos.size());
		ai.googleMap.performMapClick(new LatLng(41.7220, 1.8200));
		ai.googleMap.performMapClick(new LatLng(41.7230, 1.8200));
		ai.findViewById(R.id.btguardar_m).performClick(); // a later save not made keeps the route
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, ai.mListaSolopuntos.size());
		assertEquals(2, ai.googleMap.getPolylines().get(0).getPoints().size());
	}

	// ---- helpers ----

	/** The route list (request 600) hands back a route file. */
	private static void cargar(AnadirIndicadores ai, String gpx) throws Exception {
		ai.findViewById(R.id.btruta).performClick();
		ShadowActivity.IntentForResult lista = shadowOf(ai).getNextStartedActivityForResult();
		assertEquals(600, lista.requestCode);
		shadowOf(ai).receiveResult(lista.intent, Activity.RESULT_OK,
				new Intent().putExtra("NOMBRE", gpx).putExtra("posicionactualtipo", 1));
		// Loading is only complete once a polyline is drawn and esperar0 is null again.
		Anfitrion.hasta(() -> ai.googleMap.getPolylines().size() > 0 && ai.esperar0 == null);
	}

	private static Marker marcador(AnadirIndicadores ai, String titulo) {
		for (Marker m : ai.googleMap.getMarkers())
			if (titulo.equals(m.getTitle()))
				return m;
		// Throwing here makes a missing marker fail with its title, rather than with a null marker
		// later.
		throw new AssertionError("no marker " + titulo);
	}

	/** The editor options (request 666) with one button pressed and the answer handed back. */
	private static void opcionIndi(AnadirIndicadores ai, int boton) throws Exception {
		// Earlier plain starts are drained first. After siguiente, the Opcionesindi entry is
		// removed from the same queue, so a caller's getNextStartedActivity sees only what the
		// pressed button starts.
		while (shadowOf(ai).getNextStartedActivity() != null)
			;
		ai.findViewById(R.id.imbconfi).performClick();
		Opcionesindi o = (Opcionesindi) siguiente(ai, 666);
		shadowOf(ai).getNextStartedActivity();
		o.findViewById(boton).performClick();
		devolver(ai, o);
		Anfitrion.esperar();
	}

	private static void guardarComo(AnadirIndicadores ai, int peticion, String nombre) throws Exception {
		GuardarNombre g = (GuardarNombre) siguiente(ai, peticion);
		((EditText) g.findViewById(R.id.etvalor)).setText(nombre);
		g.findViewById(R.id.imbacepat).performClick();
		devolver(ai, g);
		Anfitrion.esperar();
	}

	private static void moverYGuardarConAlturaWeb(AnadirIndicadores ai, double lat) throws Exception {
		// Clicking toggles the button, so Mover is pressed only when it is off. A second call
		// finds it already on and leaves it that way.
		if (!((ToggleButton) ai.findViewById(R.id.tbMover)).isChecked())
			ai.findViewById(R.id.tbMover).performClick();
		ai.googleMap.performMarkerClick(marcador(ai, "^3>"));
		ai.googleMap.performMapClick(new LatLng(lat, 1.8290));
		ai.findViewById(R.id.btguardar_m).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE); // PreguntarAltitud: web altitude
		pulsar(DialogInterface.BUTTON_POSITIVE); // save the changes
	}

	/**
	 * A missing or unreadable file reads as "", so hasta conditions keep polling rather than
	 * throwing.
	 */
	private static String leer(String f) {
		try {
			return Files.readString(new File(f).toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private static List<String> alturas(String gpx) {
		List<String> r = new ArrayList<>();
		// Heights are collected in file order: one value per ele element.
		Matcher m = Pattern.compile("<ele>([^<]*)</ele>").matcher(leer(gpx));
		while (m.find())
			r.add(m.group(1));
		return r;
	}

	private static List<String> latitudes(Activity a, String nombre) {
		List<String> r = new ArrayList<>();
		// Every lat attribute in the GPX/1 file is collected in file order.
		Matcher m = Pattern.compile("lat=\"([^\"]*)\"").matcher(leer(Utilidades.DameDirectorioPrincipal(a) + "/GPX/1/" + nombre + ".gpx"));
		while (m.find())
			r.add(m.group(1));
		return r;
	}

	/** Taps a clip row, picks a button in Opcmultimedia and hands the answer back to Grabadora. */
	private static void multimedia(Grabadora g, ListView lista, int fila, int boton) throws Exception {
		// A row view is built from the adapter, because the list has no laid-out children under
		// Robolectric.
		lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
		Opcmultimedia o = (Opcmultimedia) siguiente(g, 100);
		o.findViewById(boton).performClick();
		devolver(g, o);
	}

	/** Builds the activity the given one started for the given request. */
	private static Activity siguiente(Activity a, int peticion) throws Exception {
		// peek leaves the request queued, so devolver can later take this same entry when it
		// returns the result.
		ShadowActivity.IntentForResult sig = shadowOf(a).peekNextStartedActivityForResult();
		assertNotNull(sig);
		assertEquals(peticion, sig.requestCode);
		Class<? extends Activity> c = Class.forName(sig.intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, sig.intent).setup().get();
	}

	/** A small route of four points near Manresa in GPX/1. */
	private static String ruta(Activity a, String nombre) throws Exception {
		// The parent folder is created here, because this can run before any editor has made the
		// GPX folders.
		File f = new File(Utilidades.DameDirectorioPrincipal(a) + "/GPX/1/" + nombre + ".gpx");
		f.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"prueba\">\n<trk>\n<name>"
				+ nombre + "</name>\n<trkseg>\n");
		// Java prints these values in their shortest form (41.7200 becomes "41.72"), which is what
		// the string assertions in the tests expect.
		double[][] p = {{41.7200, 1.8200, 250}, {41.7230, 1.8230, 255}, {41.7260, 1.8260, 260}, {41.7290, 1.8290, 265}};
		for (int i = 0; i < p.length; i++)
			sb.append("<trkpt lat=\"" + p[i][0] + "\" lon=\"" + p[i][1] + "\">\n<ele>" + p[i][2]
					+ "</ele>\n<time>2024-05-12T10:0" + i + ":00Z</time>\n</trkpt>\n");
		sb.append("</trkseg>\n</trk>\n</gpx>\n");
		try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8)) {
			w.write(sb.toString());
		}
		return f.getAbsolutePath();
	}

	/** Options menu of the map screen -> the chosen editor entry -> AnadirIndicadores. */
	private static AnadirIndicadores abrirEditor(MainActivity2 mapa, int boton, int peticion) {
		Utilidades.contextogene = mapa.getApplication(); // as Inicio leaves it, with the GPX folders
		// Folders GPX/1 to GPX/19 are created, covering every sport number that a save or a list
		// may touch.
		for (int t = 1; t <= 19; t++)
			new File(Utilidades.DameDirectorioPrincipal(mapa) + "/GPX/" + t).mkdirs();
		mapa.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult op = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, op.intent).setup().get();
		opciones.findViewById(boton).performClick();
		shadowOf(mapa).receiveResult(op.intent, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		ShadowActivity.IntentForResult ed = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(AnadirIndicadores.class.getName(), ed.intent.getComponent().getClassName());
		assertEquals(peticion, ed.requestCode);
		AnadirIndicadores ai = Robolectric.buildActivity(AnadirIndicadores.class, ed.intent).setup().get();
		// The editor sets up its map after a delay, so 300 ms of looper time passes before it is
		// used.
		avanzar(300);
		return ai;
	}

	/** A long press on the map adds a turn point; returns its marker. */
	private static Marker giro(AnadirIndicadores ai, double lat, double lon) {
		ai.googleMap.performMapLongClick(new LatLng(lat, lon));
		// The new turn point's marker is read from markerSelec, where the editor keeps it after a
		// long press.
		return ai.markerSelec;
	}

	/** Taps the point, picks a button in Opcanadir and hands the answer back; returns what AI starts next, if anything. */
	private static Activity accion(AnadirIndicadores ai, Marker m, int boton) throws Exception {
		ai.googleMap.performMarkerClick(m);
		ShadowActivity.IntentForResult op = shadowOf(ai).getNextStartedActivityForResult();
		// Tapping a point opens Opcanadir with request 800.
		assertEquals(800, op.requestCode);
		Opcanadir opc = Robolectric.buildActivity(Opcanadir.class, op.intent).setup().get();
		opc.findViewById(boton).performClick();
		shadowOf(ai).receiveResult(op.intent, shadowOf(opc).getResultCode(), shadowOf(opc).getResultIntent());
		// Returns null when the chosen button starts no further screen. Otherwise it builds
		// whichever screen was requested, whatever its request code.
		if (shadowOf(ai).peekNextStartedActivityForResult() == null)
			return null;
		return siguiente(ai, shadowOf(ai).peekNextStartedActivityForResult().requestCode);
	}

	/** Hands the result of a finished screen back to the activity that started it. */
	private static void devolver(Activity origen, Activity hecha) {
		// get, not peek, so the handled request leaves the queue and the next siguiente sees the
		// one after it.
		ShadowActivity.IntentForResult sig = shadowOf(origen).getNextStartedActivityForResult();
		shadowOf(origen).receiveResult(sig.intent, shadowOf(hecha).getResultCode(), shadowOf(hecha).getResultIntent());
	}

	private static void pulsar(int boton) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(boton).performClick();
		// Posted work runs after the click, so whatever the dialog button started has already
		// happened when pulsar returns.
		Anfitrion.esperar();
	}

	private static void avanzar(long ms) {
		// idleFor moves the looper clock forward, so delayed tasks due within ms also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
