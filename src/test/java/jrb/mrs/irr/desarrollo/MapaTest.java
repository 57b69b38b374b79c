/*
 * Robolectric tests drive the map screen MainActivity2 through its own UI paths. They cover a file
 * handed in through Inicio and the location service, routes picked in the search screen and handed
 * back as results, buttons of Opciones, and the back dialog. They also call the Utilidades readers
 * and writer directly on GPX, TCX and KML files. Most tests open the map through abrir, which
 * resets preferences and static fields first. They then wait with Anfitrion.hasta or esperar until
 * polylines or database rows appear. Expected points, heights and times all follow from the gpx
 * helper's arithmetic.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen: routes handed to the app or searched, the position, recovery, indexing, the chart and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	/**
	 * The first three points gpx() writes, at latitude 40 + i/100 and longitude -3.0; polylines
	 * and markers are compared against them, so changing the helper's spacing breaks these tests.
	 */
	private static final LatLng P0 = new LatLng(40.0, -3.0), P1 = new LatLng(40.01, -3.0), P2 = new LatLng(40.02, -3.0);

	@Test
	public void abreUnGpxEntregadoALaApp() throws Exception {
		Application app = Anfitrion.preparar(true);
		File gpx = escribir(new File(Utilidades.DameDirectorioPrincipal(app), "GPX/2/sierra.gpx"), gpx(500, 100, 500)); // ya en la carpeta de la app
		Intent ver = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml");
		Inicio inicio = Robolectric.buildActivity(Inicio.class, ver).setup().get();
		Anfitrion.hasta(() -> shadowOf(app).peekNextStartedService() != null); // el temporizador de la pantalla de inicio
		// Robolectric only records startService calls, so the recorded intent is turned into a
		// live service here; the activity Inicio starts is read only after that.
		Robolectric.buildService(ServicioLocalizacion.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Intent principal = shadowOf(inicio).getNextStartedActivity();
		// The path of the view intent must reach the map screen unchanged under FICHEROEXTERNO.
		assertEquals(gpx.getPath(), principal.getStringExtra("FICHEROEXTERNO"));

		// Built from the very intent Inicio started, so the map opens the file given; its polyline
		// is waited for, not expected at once.
		MainActivity2 mapa = Robolectric.buildActivity(MainActivity2.class, principal).setup().get();
		GoogleMap mapaG = mapa.mi_servicio.googleMap;
		Anfitrion.hasta(() -> !mapaG.getPolylines().isEmpty());
		List<LatLng> puntos = mapaG.getPolylines().get(0).getPoints();
		assertEquals(P0, puntos.get(0));
		assertEquals(P2, puntos.get(puntos.size() - 1));
		assertEquals("sierra.gpx", texto(mapa, R.id.titulo1));
		// Opening the file also records it: the query from GetSql(14), finished with a NOMBRE
		// filter, must find exactly one row.
		assertEquals(1, mapa.bd.nBD.rawQuery(mapa.bd.GetSql(14) + " NOMBRE = ?", new String[] {"sierra.gpx"}).getCount());
	}

	@Test
	public void sigueLaPosicionYCambiaElTipoDeMapa() throws Exception {
		MainActivity2 mapa = abrir("");
		GoogleMap g = mapa.mi_servicio.googleMap;

		// A second fix follows the first so the test checks the camera keeps following, not just
		// centring once.
		Anfitrion.posicion(40.1, -3.2, 600, 2f);
		assertEquals(new LatLng(40.1, -3.2), g.getCameraPosition().target);
		Anfitrion.posicion(40.2, -3.3, 600, 2f);
		assertEquals(new LatLng(40.2, -3.3), g.getCameraPosition().target);
		assertEquals(40.2, g.getMyLocation().getLatitude(), 0);

		opcion(mapa, R.id.imbmapa); // el tipo guardado es 0 (normal): pasa al siguiente
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, g.getMapType());

		// con el nivel de depuracion (seis toques en el titulo del menu) se ve la velocidad en km/h
		vaciar(mapa);
		mapa.findViewById(R.id.imbconfi).performClick();
		Intent pedida = shadowOf(mapa).getNextStartedActivityForResult().intent;
		Opciones opciones = Robolectric.buildActivity(Opciones.class, pedida).setup().get();
		for (int i = 0; i < 6; i++) opciones.findViewById(R.id.textView14).performClick();
		// Robolectric does not pass results between activities by itself, so the result Opciones
		// set is delivered to the map by hand.
		shadowOf(mapa).receiveResult(pedida, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		Anfitrion.posicion(40.3, -3.4, 600, 10f); // 10 m/s
		// 10 m/s × 3.6 = 36.0 km/h, shown between bars; the assertion message prints the whole
		// text if it fails.
		assertTrue(texto(mapa, R.id.textView1), texto(mapa, R.id.textView1).contains("|36.0|"));
	}

	@Test
	public void cargaUnaRutaBuscadaLaLimpiaYLaCargaInvertida() throws Exception {
		MainActivity2 mapa = abrir("");
		GoogleMap g = mapa.mi_servicio.googleMap;
		// Written under descargas in the external files folder, outside the GPX folders of the
		// main directory.
		File gpx = escribir(new File(mapa.getExternalFilesDir(null), "descargas/sierra.gpx"), gpx(500, 100, 500));

		elegirRuta(mapa, gpx, false);
		Anfitrion.hasta(() -> !g.getPolylines().isEmpty());
		assertEquals(Arrays.asList(P0, P1, P2), g.getPolylines().get(0).getPoints());
		// Markers go only at the ends, P0 and P2, none at P1.
		assertEquals(Arrays.asList(P0, P2), posiciones(g.getMarkers()));
		// Heights as stored in the database by the load, in file order.
		assertEquals(Arrays.asList(500.0, 100.0, 500.0), alturasCargadas(mapa));
		assertEquals("sierra.gpx", texto(mapa, R.id.titulo1));

		// The clean option must clear the line, the markers, the loaded flag and the title
		// together.
		opcion(mapa, R.id.imblimpiar);
		assertTrue(g.getPolylines().isEmpty());
		assertTrue(g.getMarkers().isEmpty());
		assertFalse(mapa.mi_servicio.RutaCargada);
		assertEquals("", texto(mapa, R.id.titulo1));

		// The same file with INVERTIR set: points come reversed and the start and end markers
		// swap.
		elegirRuta(mapa, gpx, true);
		Anfitrion.hasta(() -> !g.getPolylines().isEmpty());
		assertEquals(Arrays.asList(P2, P1, P0), g.getPolylines().get(0).getPoints());
		assertEquals(Arrays.asList(P2, P0), posiciones(g.getMarkers()));
	}

	@Test
	public void alArrancarRecuperaLaGrabacionYLaRutaAnteriores() throws Exception {
		Application app = Anfitrion.preparar(true);
		File gpx = escribir(new File(app.getExternalFilesDir(null), "descargas/sierra.gpx"), gpx(500, 100, 500));
		MainActivity2 anterior = abrir("");
		// A route loaded in this first screen is what the next opening must recover.
		elegirRuta(anterior, gpx, false);
		Anfitrion.hasta(() -> !anterior.mi_servicio.googleMap.getPolylines().isEmpty());
		// una grabacion que se corto: sus puntos en RUTA y su estado en los ajustes
		String grabada = Utilidades.DameDirectorioPrincipal(app) + "/GPX/2/Ruta_cortada.gpx";
		// Three RUTA rows 0.001 degrees apart with heights 500, 100, 500 stand for the cut
		// recording.
		anterior.bd.crearEntrada_RUTA(grabada, 41.0, -4.0, "20200501_090000", 500.0, 0.0, 1.0);
		anterior.bd.crearEntrada_RUTA(grabada, 41.001, -4.0, "20200501_090100", 100.0, 111.0, 1.0);
		anterior.bd.crearEntrada_RUTA(grabada, 41.002, -4.0, "20200501_090200", 500.0, 222.0, 1.0);
		// State 1 and this name in the preferences make the next map screen take the recording up
		// again.
		app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putInt("EstadoGrabarRuta", 1)
				.putString("NombreficheroGrabarRuta", grabada).commit();

		MainActivity2 mapa = abrir("");
		GoogleMap g = mapa.mi_servicio.googleMap;
		// Waits for the earlier route by its exact points, because the recording is drawn as a
		// polyline of its own.
		Anfitrion.hasta(() -> g.getPolylines().stream().anyMatch(p -> p.getPoints().equals(Arrays.asList(P0, P1, P2))));
		assertEquals(Arrays.asList(new LatLng(41.0, -4.0), new LatLng(41.001, -4.0), new LatLng(41.002, -4.0)),
				mapa.mi_servicio.poly_ruta_grabada.getPoints());
		assertEquals(1, (int) mapa.EstadoGrabarRuta);
		assertEquals(grabada, mapa.mi_servicio.NombreficheroGrabarRuta);
		// 400 is the drop from 500 to 100 in the heights above, and 500 the first of them.
		assertEquals("400", mapa.desnivelnegativo());
		assertEquals(500.0, mapa.mi_servicio.Altitud_ini, 0);
	}

	@Test
	public void registraLosGpxDeLasCarpetasSinFila() throws Exception {
		Application app = Anfitrion.preparar(true);
		escribir(new File(app.getExternalFilesDir(null), "btt-route/GPX/3/otra.gpx"), gpx(500, 100, 500));
		// la misma ruta con la extension en mayusculas: su fila ya esta cuando le toca, y la cola sigue
		escribir(new File(app.getExternalFilesDir(null), "btt-route/GPX/3/otra.GPX"), gpx(500, 100, 500));
		MainActivity2 mapa = abrir("");
		// Indexing is over once CONFIGURARINF turns false; the row is then waited for until its KM
		// is filled in.
		Anfitrion.hasta(() -> !app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).getBoolean("CONFIGURARINF", true));
		String[] otra = {"otra.gpx"};
		Anfitrion.hasta(() -> mapa.bd.nBD.rawQuery(mapa.bd.GetSql(14) + " NOMBRE = ? and KM > 0", otra).getCount() == 1);
		Cursor c = mapa.bd.nBD.rawQuery("Select TIPO, KM, DP, DN, TIEMPO from REALIZADAS where NOMBRE = ?", otra);
		c.moveToFirst();
		// Worked values: 0.02 degrees of latitude is about 2.22 km, 100 to 500 climbs 400 and 500
		// to 100 drops 400, 10:10 to 10:12 is two minutes, and TIPO matches the folder number 3.
		assertEquals("3|2.22|400|400|00:02:00", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		// Indexing only writes rows; nothing is drawn on the map.
		assertTrue(mapa.mi_servicio.googleMap.getPolylines().isEmpty());
	}

	@Test
	public void muestraLaGraficaDeAlturasDeLaRutaCargada() throws Exception {
		MainActivity2 mapa = abrir("");
		File gpx = escribir(new File(mapa.getExternalFilesDir(null), "descargas/sierra.gpx"), gpx(500, 100, 500));
		elegirRuta(mapa, gpx, false);
		Anfitrion.hasta(() -> !mapa.mi_servicio.googleMap.getPolylines().isEmpty());
		XYPlot grafica = mapa.findViewById(R.id.mySimpleXYPlot);

		mapa.findViewById(R.id.imicono).performClick();
		assertEquals(View.VISIBLE, grafica.getVisibility());
		List<Number> alturas = new ArrayList<>();
		for (com.androidplot.xy.XYSeries serie : grafica.getSeriesSet()) {
			// Only series of three points are read, so other series in the plot are skipped.
			if (serie.size() == 3) for (int i = 0; i < 3; i++) alturas.add(serie.getY(i));
		}
		assertEquals(Arrays.asList(500.0, 100.0, 500.0), alturas);
		assertTrue(grafica.getLayoutParams().height > 0);
	}

	@Test
	public void alSalirTerminanElServicioYLaNotificacion() throws Exception {
		MainActivity2 mapa = abrir("");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification exists while the map is open.
		assertEquals(1, shadowOf(avisos).size());

		mapa.onBackPressed();
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();

		// Confirming the exit starts the service with action "1"; running that intent by hand must
		// make it stop itself and remove the notification.
		Intent parar = shadowOf(app).getNextStartedService();
		assertEquals("1", parar.getAction());
		mapa.mi_servicio.onStartCommand(parar, 0, 2);
		assertTrue(shadowOf(mapa.mi_servicio).isStoppedBySelf());
		assertEquals(0, shadowOf(avisos).size());
		assertTrue(mapa.isFinishing());
	}

	@Test
	public void leeRutasTcxYKml() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utilidades util = new Utilidades();
		ArrayList<Coordenada> puntos = new ArrayList<>(), pdi = new ArrayList<>(), cabecera = new ArrayList<>();
		File tcx = escribir(new File(app.getFilesDir(), "r.tcx"), "<TrainingCenterDatabase>\n<Activities>\n<Activity Sport=\"Biking\">\n<Lap>\n"
				+ "<TotalTimeSeconds>3600</TotalTimeSeconds>\n<Track>\n" + punto(40.0, 100) + punto(40.01, 250)
				+ "</Track>\n</Lap>\n</Activity>\n</Activities>\n</TrainingCenterDatabase>\n");
		// leerfichero fills the point, waypoint and header lists and returns a summary string
		// whose fields DameValorCampo picks by key.
		String resumen = util.leerfichero(new ArrayList<>(), 0, app, tcx.getPath(), puntos, pdi, cabecera);
		assertEquals("[40.0 -3.0 100, 40.01 -3.0 250]", lista(puntos)); // una vez cada punto, con su altura entera
		// 0.01 degrees of latitude gives about 1.11 km.
		assertEquals("1.11", util.DameValorCampo("KM", resumen)); // sin el tiempo total
		// 250 − 100 = 150 m climbed.
		assertEquals("150", util.DameValorCampo("DP", resumen));

		File kml = escribir(new File(app.getFilesDir(), "r.kml"), "<kml>\n<Document>\n<name>k</name>\n<Placemark>\n<LineString>\n"
				+ "<coordinates>-3.0,40.0 -3.0,40.01</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
		// The same lists are passed again, and afterwards they hold only this file's points.
		resumen = util.leerfichero(new ArrayList<>(), 0, app, kml.getPath(), puntos, pdi, cabecera);
		assertEquals("[40.0 -3.0 , 40.01 -3.0 ]", lista(puntos)); // "lon,lat" no tiene altura
		assertEquals("1.11", util.DameValorCampo("KM", resumen));

		// como lo exporta la app: una tupla por linea; y tuplas separadas por varios espacios
		kml = escribir(new File(app.getFilesDir(), "e.kml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Placemark>\n<name>e</name>\n"
				+ "<LineString>\n<coordinates>\n-3.0,40.0,500.0\n-3.0,40.01,100.0\n  -3.0,40.02,500.0   -3.0,40.03,500.0\n</coordinates>\n"
				+ "</LineString>\n</Placemark>\n<Folder><name>Waypoints</name>\n<Placemark>\n<name>Fuente</name>\n"
				+ "<Point><coordinates>-3.0,40.01</coordinates></Point>\n</Placemark>\n</Folder>\n");
		resumen = util.leerfichero(new ArrayList<>(), 0, app, kml.getPath(), puntos, pdi, cabecera);
		assertEquals("[40.0 -3.0 500.0, 40.01 -3.0 100.0, 40.02 -3.0 500.0, 40.03 -3.0 500.0]", lista(puntos));
		// Only 100 to 500 climbs, 400 m; the last step, 500 to 500, adds nothing.
		assertEquals("400", util.DameValorCampo("DP", resumen));
		assertEquals("[40.01 -3.0 ]", lista(pdi)); // el waypoint "lon,lat" tampoco tiene altura
		assertEquals("Fuente", pdi.get(0).getname());

		// un GPX con una ruta (rte) en vez de un track, que pasa la medianoche
		File rte = escribir(new File(app.getFilesDir(), "r.gpx"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx>\n<rte>\n"
				+ puntoRuta(40.0, 500, "20200501_233000") + puntoRuta(40.01, 100, "20200502_000000") + puntoRuta(40.02, 500, "20200502_003000")
				+ "</rte>\n</gpx>\n");
		resumen = util.leerfichero(new ArrayList<>(), 0, app, rte.getPath(), puntos, pdi, cabecera);
		assertEquals("[40.0 -3.0 500, 40.01 -3.0 100, 40.02 -3.0 500]", lista(puntos));
		// Climb and drop are 400 each, AI and AM come out as 500 and 100, and 23:30 to 00:30 the
		// next day gives one hour across midnight.
		assertEquals("400|400|500|100|01:00:00", util.DameValorCampo("DP", resumen) + "|" + util.DameValorCampo("DN", resumen) + "|"
				+ util.DameValorCampo("AI", resumen) + "|" + util.DameValorCampo("AM", resumen) + "|" + util.DameValorCampo("TU", resumen));
	}

	/**
	 * A route point at longitude -3.0 whose time uses the same yyyyMMdd_HHmmss form as gpx().
	 */
	private static String puntoRuta(double lat, int altura, String hora) {
		return "<rtept lat=\"" + lat + "\" lon=\"-3.0\">\n<ele>" + altura + "</ele>\n<time>" + hora + "</time>\n</rtept>\n";
	}

	/**
	 * Each point becomes "lat lon ele", so a point without height ends in a space, as the KML
	 * checks expect.
	 */
	private static String lista(List<Coordenada> puntos) {
		List<String> l = new ArrayList<>();
		for (Coordenada c : puntos) l.add(c.getlat() + " " + c.getlon() + " " + c.getele());
		return l.toString();
	}

	/**
	 * A TCX trackpoint at longitude -3.0 with a whole-metre height.
	 */
	private static String punto(double lat, int altura) {
		return "<Trackpoint>\n<Position>\n<LatitudeDegrees>" + lat + "</LatitudeDegrees>\n<LongitudeDegrees>-3.0</LongitudeDegrees>\n"
				+ "</Position>\n<AltitudeMeters>" + altura + "</AltitudeMeters>\n</Trackpoint>\n";
	}

	private static MainActivity2 abrir(String fichero) {
		Application app = Anfitrion.preparar(true);
		// VISTAMAPA 0 is the stored map type that the type-change test expects to leave.
		app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("VERTUTORIAL", false)
				.putInt("VISTAMAPA", 0).putInt("MetrosSalirRuta2", 0).commit();
		// Static fields are set here so a test does not depend on what earlier tests left in them.
		Utilidades.totalimgpdi = 0;
		Utilidades.contextogene = app; // Inicio sets it as it starts
		// Folders GPX/1 to GPX/19 are made under the main directory before the map opens.
		for (int i = 1; i < 20; i++) new File(Utilidades.DameDirectorioPrincipal(app), "GPX/" + i).mkdirs();
		return Anfitrion.abrirMapa(fichero);
	}

	/**
	 * Drains every recorded start, so the next getNextStartedActivityForResult returns the one
	 * from the following click.
	 */
	private static void vaciar(MainActivity2 mapa) {
		while (shadowOf(mapa).getNextStartedActivity() != null) ;
		while (shadowOf(mapa).getNextStartedActivityForResult() != null) ;
	}

	/** The search button, and the route chosen in Listagpx handed back (request 600). */
	private static void elegirRuta(MainActivity2 mapa, File gpx, boolean invertir) {
		vaciar(mapa);
		mapa.findViewById(R.id.imbbuscar).performClick();
		Intent busqueda = shadowOf(mapa).getNextStartedActivityForResult().intent;
		// The search button must open Listagpx.
		assertEquals(Listagpx.class.getName(), busqueda.getComponent().getClassName());
		// The extras the map reads from the chosen route: its path, whether to reverse it, and
		// posicionactualtipo.
		Intent elegida = new Intent().putExtra("NOMBRE", gpx.getPath()).putExtra("INVERTIR", invertir).putExtra("posicionactualtipo", 2);
		shadowOf(mapa).receiveResult(busqueda, Activity.RESULT_OK, elegida);
		// Waits for the route to load after the result.
		Anfitrion.esperar();
	}

	/** The options button, a button of Opciones, and its answer back in the map screen. */
	private static void opcion(MainActivity2 mapa, int boton) {
		vaciar(mapa);
		mapa.findViewById(R.id.imbconfi).performClick();
		Intent pedida = shadowOf(mapa).getNextStartedActivityForResult().intent;
		// Opciones is built from the intent the map asked for, so it receives what the map sent.
		Opciones opciones = Robolectric.buildActivity(Opciones.class, pedida).setup().get();
		opciones.findViewById(boton).performClick();
		shadowOf(mapa).receiveResult(pedida, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
		Anfitrion.esperar();
	}

	private static List<LatLng> posiciones(List<Marker> marcas) {
		List<LatLng> l = new ArrayList<>();
		for (Marker m : marcas) l.add(m.getPosition());
		return l;
	}

	private static List<Double> alturasCargadas(MainActivity2 mapa) {
		List<Double> l = new ArrayList<>();
		// Reads column 4 of each row from the GetSql(7) query as a double.
		Cursor c = mapa.bd.Select(mapa.bd.GetSql(7));
		while (c.moveToNext()) l.add(c.getDouble(4));
		return l;
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A GPX track going north from 40,-3 every 0.01 degrees, one minute apart, one point per height given. */
	private static String gpx(int... alturas) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"prueba\">\n<trk>\n<trkseg>\n");
		for (int i = 0; i < alturas.length; i++) {
			// Point i is at latitude 40 + i/100 with time 20200501_10(10+i)00; for i = 2 that is
			// 40.02 at 20200501_101200.
			s.append("<trkpt lat=\"").append(40 + i / 100.0).append("\" lon=\"-3.0\">\n")
					.append("<ele>").append(alturas[i]).append("</ele>\n")
					.append("<time>20200501_10").append(10 + i).append("00</time>\n</trkpt>\n");
		}
		return s.append("</trkseg>\n</trk>\n</gpx>\n").toString();
	}

	private static File escribir(File f, String texto) throws Exception {
		// Parent folders are made first, and any file already there is overwritten.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(texto);
		}
		return f;
	}

	@Test
	public void guardaLosCambiosDeUnGpxDeUnaSolaLinea() throws Exception {
		Application app = Anfitrion.preparar(true);
		Utilidades util = new Utilidades();
		ArrayList<Coordenada> puntos = new ArrayList<>(), leidos = new ArrayList<>(), pdi = new ArrayList<>(), cabecera = new ArrayList<>();
		puntos.add(new Coordenada("40.0", "-3.0", "500", "20200501_101000", "", "", "", "0.0", "0.0", "", 0));
		puntos.add(new Coordenada("40.01", "-3.0", "100", "20200501_101100", "", "", "", "0.0", "0.0", "", 0));
		// toda la cabecera hasta trkseg en la primera linea, con nombre pero sin cmt ni desc
		File gpx = escribir(new File(app.getFilesDir(), "linea.gpx"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx><trk><name>Sierra</name><trkseg>"
				+ "<trkpt lat=\"40.0\" lon=\"-3.0\"><ele>500</ele><time>20200501_101000</time></trkpt></trkseg></trk></gpx>\n");
		// Rewrites a GPX whose header through trkseg sits on one line; reading it back must give
		// the new points and keep the name.
		assertTrue(util.guardarficheromodificado(false, "", "", "", true, "2", false, app, puntos, gpx.getPath(), false));
		util.leerfichero(new ArrayList<>(), 0, app, gpx.getPath(), leidos, pdi, cabecera);
		assertEquals(lista(puntos), lista(leidos));
		assertEquals("Sierra", cabecera.get(0).getname());

		// un fichero que ya no se puede leer no se da por guardado
		assertFalse(util.guardarficheromodificado(false, "", "", "", true, "2", false, app, puntos, new File(app.getFilesDir(), "borrado.gpx").getPath(), false));
	}
}
