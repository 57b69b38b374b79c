/*
 * Drives the route list and file screens by chaining activities by hand. abrir finds the intent a
 * parent started for a result, checks its request code and builds the child from it. devolver
 * passes the finished child's result back through receiveResult, using the peticiones map to
 * recover the starting intent. Route files come from gpx, and registrada also adds table rows. The
 * FTP tests start a local server with servidorFtp, and pararFtp stops it after each test.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jrb.mrs.irr.desarrollo.stubs.ServidorFtp;

/** Route list and files: Listagpx, Listasort, Opcindicadores, GuardarNombre, FileChooser, nearby routes. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {
	/**
	 * Maps each child built by abrir to the intent that started it, since receiveResult needs that
	 * intent. JUnit makes a new instance for each test, so entries never carry over between tests.
	 */
	private final Map<Activity, Intent> peticiones = new HashMap<>();
	/**
	 * Set only by servidorFtp and null in tests without FTP, which is why pararFtp checks for
	 * null.
	 */
	private ServidorFtp srv;

	/** Lista de rutas: imbbuscar -> Listagpx (600) -> fila -> Opcindicadores (100, usar invertida) -> MainActivity2 la carga. */
	@Test
	public void listaRutasYCargaLaElegida() throws Exception {
		// Two files in GPX/2: Vuelta has a REALIZADAS row with 12.5 km, and Nueva has none, so the
		// list must register Nueva itself when it reads the folder. Choosing Vuelta with reverse
		// ticked returns its path, folder 2 and INVERTIR to the map, which loads it.
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		File conFila = gpx(raiz + "/GPX/2/Vuelta.gpx", 41.70, 1.84);
		File sinFila = gpx(raiz + "/GPX/2/Nueva.gpx", 41.80, 1.90);
		Db_route bd = new Db_route(mapa);
		bd.abrir();
		bd.crearEntrada_REALIZADAS(2, conFila.getAbsolutePath(), "Vuelta.gpx", 12.5, 300.0, 250.0, "01:30:00", 0, "2024-05-12", "", "", "", "0");

		mapa.findViewById(R.id.imbbuscar).performClick();
		Listagpx lista = abrir(mapa, 600, Listagpx.class);

		// Both files appear in the list, though only Vuelta was registered beforehand; the date
		// column shows day/month/year.
		assertEquals(2, lista.datos.size());
		View fila = fila(lista, 0);
		assertEquals("Vuelta.gpx", texto(fila, R.id.tvtitulo));
		assertEquals("12.5 Km", texto(fila, R.id.tvkm));
		assertEquals("12/05/2024", texto(fila, R.id.tvfecha));
		assertEquals("Nueva.gpx", texto(fila(lista, 1), R.id.tvtitulo));
		// Listing the folder added a REALIZADAS row for Nueva.gpx holding its full path.
		Cursor c = bd.nBD.rawQuery("Select ruta from REALIZADAS where TIPO = ? and NOMBRE = ?", new String[] {"2", "Nueva.gpx"});
		assertTrue(c.moveToFirst());
		assertEquals(sinFila.getAbsolutePath(), c.getString(0));

		Opcindicadores ficha = abrirFicha(lista, 0);
		// Ticking chkinvertir is what makes the returned intent carry INVERTIR true.
		ficha.chkinvertir.setChecked(true);
		ficha.findViewById(R.id.imbaceptar).performClick();
		devolver(lista, ficha);
		assertTrue(lista.isFinishing());
		Intent elegido = shadowOf(lista).getResultIntent();
		assertEquals(conFila.getAbsolutePath(), elegido.getStringExtra("NOMBRE"));
		assertEquals(2, elegido.getIntExtra("posicionactualtipo", 0));
		assertTrue(elegido.getBooleanExtra("INVERTIR", false));

		devolver(mapa, lista);
		// The map loads the route off the test thread, so it is polled until a polyline is drawn.
		Anfitrion.hasta(() -> !mapa.mi_servicio.googleMap.getPolylines().isEmpty());
		assertEquals(conFila.getAbsolutePath(), mapa.NomFichero);
		assertTrue(mapa.mi_servicio.RutaCargada);
	}

	/** Ordenar: btsort -> Listasort (400) por tiempo ascendente; la lista se recarga en ese orden. */
	@Test
	public void ordenaLaLista() throws Exception {
		// Both rows store time strings made of two parts joined by " - ". Sorting by time
		// ascending puts Corta (00:30:00) before Larga (02:00:00), while the default order shows
		// Larga first.
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		Db_route bd = new Db_route(mapa);
		bd.abrir();
		bd.crearEntrada_REALIZADAS(2, gpx(raiz + "/GPX/2/Larga.gpx", 41.7, 1.8).getAbsolutePath(), "Larga.gpx", 20.0, 0.0, 0.0, "02:00:00 - 01:50:00", 0, "2024-05-12", "", "", "", "0");
		bd.crearEntrada_REALIZADAS(2, gpx(raiz + "/GPX/2/Corta.gpx", 41.7, 1.8).getAbsolutePath(), "Corta.gpx", 5.0, 0.0, 0.0, "00:30:00 - 00:25:00", 0, "2024-01-01", "", "", "", "0");
		mapa.findViewById(R.id.imbbuscar).performClick();
		Listagpx lista = abrir(mapa, 600, Listagpx.class);
		assertEquals("Larga.gpx", lista.datos.get(0).getnombre());

		lista.findViewById(R.id.btsort).performClick();
		Listasort orden = abrir(lista, 400, Listasort.class);
		orden.findViewById(R.id.rbtiempo).performClick();
		orden.findViewById(R.id.btsort).performClick();
		// btselec finishes Listasort, and devolver hands the chosen order back to the list, which
		// reloads in that order.
		orden.findViewById(R.id.btselec).performClick();
		devolver(lista, orden);

		assertEquals("Corta.gpx", lista.datos.get(0).getnombre());
		assertEquals("Larga.gpx", lista.datos.get(1).getnombre());
		// The time column of the first row is drawn in rgb(0, 98, 0).
		assertEquals(Color.rgb(0, 98, 0), ((TextView) fila(lista, 0).findViewById(R.id.tvtiempo)).getCurrentTextColor());
	}

	/** Ficha de ruta (Opcindicadores, 100): compartir, editar (2) y borrar (1). */
	@Test
	public void fichaDeRuta() throws Exception {
		// Alta.gpx gets a companion Alta.inf. The route card shares the file, hands it to the
		// editor, and deletes it together with its .inf and its REALIZADAS row, leaving only Baja
		// in the list.
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		File alta = gpx(raiz + "/GPX/2/Alta.gpx", 41.7, 1.8);
		File inf = new File(raiz + "/GPX/2/Alta.inf");
		assertTrue(inf.createNewFile());
		gpx(raiz + "/GPX/2/Baja.gpx", 41.8, 1.9);
		mapa.findViewById(R.id.imbbuscar).performClick();
		Listagpx lista = abrir(mapa, 600, Listagpx.class);

		Opcindicadores ficha = abrirFicha(lista, pos(lista, "Alta.gpx"));
		assertEquals("Alta.gpx", ((TextView) ficha.findViewById(R.id.tvtitulo)).getText().toString());
		ficha.findViewById(R.id.imbcompartire).performClick();
		// The share button starts a chooser whose EXTRA_INTENT is an ACTION_SEND. It grants read
		// permission, its stream holds the GPX bytes, and the file stays in place.
		Intent envio = shadowOf(ficha).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(Files.readAllBytes(alta.toPath()), ficha.getContentResolver().openInputStream(envio.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());
		assertTrue(alta.exists());
		// Leaving with back returns nothing to act on, so the list remains and the card is opened
		// again from it.
		ficha.onBackPressed();
		devolver(lista, ficha);

		ficha = abrirFicha(lista, pos(lista, "Alta.gpx"));
		ficha.findViewById(R.id.imbconfig).performClick();
		devolver(lista, ficha);
		// On the edit answer, the list itself starts AnadirIndicadores with the route path in the
		// fichero extra.
		Intent editor = shadowOf(lista).getNextStartedActivity();
		assertEquals(AnadirIndicadores.class.getName(), editor.getComponent().getClassName());
		assertEquals(alta.getAbsolutePath(), editor.getStringExtra("fichero"));

		ficha = abrirFicha(lista, pos(lista, "Alta.gpx"));
		ficha.findViewById(R.id.imbeliminar).performClick();
		devolver(lista, ficha);
		// Deleting asks for confirmation in the list, and the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		assertFalse(alta.exists());
		assertFalse(inf.exists());
		assertEquals(0, new Db_route(mapa).abrir().nBD.rawQuery("Select * from REALIZADAS where NOMBRE = ?", new String[] {"Alta.gpx"}).getCount());
		assertEquals(1, lista.datos.size());
	}

	/** Renombrar: pulsación larga -> GuardarNombre (80); el fichero, su .pdi y su fila toman el nombre nuevo. */
	@Test
	public void renombraUnaRuta() throws Exception {
		// Renaming Alta to Cumbre moves the GPX and also renames the PDI folder and its file. The
		// REALIZADAS row then points at the new path.
		Listagpx lista = listaConAltaYBaja();
		String raiz = Utilidades.DameDirectorioPrincipal(lista);
		renombrar(lista, "Alta.gpx", "Cumbre");

		assertFalse(new File(raiz + "/GPX/2/Alta.gpx").exists());
		assertTrue(new File(raiz + "/GPX/2/Cumbre.gpx").exists());
		assertTrue(new File(raiz + "/PDI/2/Cumbre/Cumbre.pdi").exists());
		assertFalse(new File(raiz + "/PDI/2/Alta").exists());
		Cursor c = new Db_route(lista).abrir().nBD.rawQuery("Select RUTA from REALIZADAS where NOMBRE = ?", new String[] {"Cumbre.gpx"});
		assertTrue(c.moveToFirst());
		assertEquals(raiz + "/GPX/2/Cumbre.gpx", c.getString(0));
		assertTrue(pos(lista, "Cumbre.gpx") >= 0);
	}

	/** A rename to an empty name or to the name of another route changes nothing. */
	@Test
	public void renombrarRechazaNombreVacioOExistente() throws Exception {
		// An empty name and the name of another existing route are both refused. The files, their
		// PDI and the table rows stay as they were, Baja keeps its size, and posicionactual is
		// left at -1.
		Listagpx lista = listaConAltaYBaja();
		String raiz = Utilidades.DameDirectorioPrincipal(lista);
		long bajaAntes = new File(raiz + "/GPX/2/Baja.gpx").length();
		renombrar(lista, "Alta.gpx", "");
		renombrar(lista, "Alta.gpx", "Baja");

		assertTrue(new File(raiz + "/GPX/2/Alta.gpx").exists());
		assertTrue(new File(raiz + "/PDI/2/Alta/Alta.pdi").exists());
		assertEquals(bajaAntes, new File(raiz + "/GPX/2/Baja.gpx").length());
		Db_route bd = new Db_route(lista).abrir();
		assertEquals(1, bd.nBD.rawQuery("Select * from REALIZADAS where NOMBRE = ?", new String[] {"Alta.gpx"}).getCount());
		assertEquals(1, bd.nBD.rawQuery("Select * from REALIZADAS where NOMBRE = ?", new String[] {"Baja.gpx"}).getCount());
		assertEquals(-1, (int) lista.posicionactual);
	}

	/** Importar: btbuscar -> FileChooser (600) o el selector del sistema; el fichero se copia a GPX/2 y se registra. */
	@Test
	public void importaUnFichero() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		// mkdirs returns true only when the folder did not exist yet, so GPX/2 starts empty.
		assertTrue(new File(raiz + "/GPX/2").mkdirs()); // como lo deja Inicio
		// The source lives under getExternalFilesDir, outside the app's route folders.
		File fuera = gpx(mapa.getExternalFilesDir(null) + "/Descargas/Importada.gpx", 41.75, 1.85);
		mapa.findViewById(R.id.imbbuscar).performClick();
		Listagpx lista = abrir(mapa, 600, Listagpx.class);
		lista.findViewById(R.id.btbuscar).performClick();
		FileChooser selector = abrir(lista, 600, FileChooser.class);
		// The chooser is walked by entry name: up one level, into Descargas, then the file.
		elegir(selector, "..");
		elegir(selector, "Descargas");
		elegir(selector, "Importada.gpx");
		// GetPath holds the folder of the chosen file, not the file's own path.
		assertEquals(fuera.getParent(), shadowOf(selector).getResultIntent().getStringExtra("GetPath"));
		devolver(lista, selector);
		devolver(mapa, lista);
		assertImportada(mapa, raiz + "/GPX/2/Importada.gpx");

		// El selector del sistema, cuando lo hay y EXPLORADOR no es "T"
		mapa.getSharedPreferences("Valoresbtt", 0).edit().putString("EXPLORADOR", "F").commit();
		Intent pedir = new Intent(Intent.ACTION_GET_CONTENT).setType("file/*");
		ResolveInfo sistema = new ResolveInfo();
		sistema.activityInfo = new ActivityInfo();
		sistema.activityInfo.packageName = "android.documentsui";
		sistema.activityInfo.name = "Selector";
		shadowOf(mapa.getPackageManager()).addResolveInfoForIntent(pedir, sistema);
		File otra = gpx(fuera.getParent() + "/Otra.gpx", 41.76, 1.86);
		mapa.findViewById(R.id.imbbuscar).performClick();
		lista = abrir(mapa, 600, Listagpx.class);
		lista.findViewById(R.id.btbuscar).performClick();
		IntentForResult i = shadowOf(lista).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, i.intent.getAction());
		assertEquals(600, i.requestCode);
		shadowOf(lista).receiveResult(i.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(otra)));
		devolver(mapa, lista);
		assertImportada(mapa, raiz + "/GPX/2/Otra.gpx");

		// ... which may hand back a content:// address (here one of the app's FileProvider)
		File tercera = gpx(raiz + "/Recibidas/Tercera.gpx", 41.77, 1.87);
		mapa.findViewById(R.id.imbbuscar).performClick();
		lista = abrir(mapa, 600, Listagpx.class);
		lista.findViewById(R.id.btbuscar).performClick();
		i = shadowOf(lista).getNextStartedActivityForResult();
		// The authority must match the FileProvider the app declares, or getUriForFile throws.
		Uri contenido = FileProvider.getUriForFile(lista, "jrb.mrs.irr.fileprovider", tercera);
		// Its stream as a plain one: closing the provider's file descriptor stream needs java.io opened to Robolectric
		shadowOf(lista.getContentResolver()).registerInputStream(contenido, new FileInputStream(tercera));
		shadowOf(lista).receiveResult(i.intent, Activity.RESULT_OK, new Intent().setData(contenido));
		devolver(mapa, lista);
		assertImportada(mapa, raiz + "/GPX/2/Tercera.gpx");
	}

	/** Rutas cercanas: Opciones (50) código 12 -> Listagpx cerca de la posición, distancia con GuardarNombre (90), mapa Rutascercavisual (666). */
	@Test
	public void rutasCercanas() throws Exception {
		// The three routes lie at increasing distance from the fix at 41.7, 1.8. 0.0002 degrees of
		// latitude is about 22 m and 0.0008 about 89 m, so both fall within the default 100 m, and
		// only Cerca within 50 m. Lejos is far outside both.
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		Db_route bd = new Db_route(mapa).abrir();
		File cerca = registrada(bd, raiz + "/GPX/2/Cerca.gpx", 41.7002, 1.8);
		registrada(bd, raiz + "/GPX/2/Media.gpx", 41.7008, 1.8);
		registrada(bd, raiz + "/GPX/2/Lejos.gpx", 42.5, 2.5);
		Anfitrion.posicion(41.7, 1.8, 200);

		mapa.findViewById(R.id.imbconfi).performClick();
		Opciones opciones = abrir(mapa, 50, Opciones.class);
		// Options code 12 (imbcerca) makes the map open Listagpx with the routes near the current
		// fix.
		opciones.findViewById(R.id.imbcerca).performClick();
		devolver(mapa, opciones);
		Listagpx lista = abrir(mapa, 600, Listagpx.class);
		assertEquals(2, lista.datos.size());
		assertTrue(pos(lista, "Lejos.gpx") < 0);

		lista.findViewById(R.id.btbuscar).performClick();
		// In the nearby list, btbuscar asks for the distance with GuardarNombre (request 90),
		// prefilled with 100.
		GuardarNombre distancia = abrir(lista, 90, GuardarNombre.class);
		assertEquals("100", ((EditText) distancia.findViewById(R.id.etvalor)).getText().toString());
		((EditText) distancia.findViewById(R.id.etvalor)).setText("50");
		distancia.findViewById(R.id.imbacepat).performClick();
		devolver(lista, distancia);
		assertEquals(1, lista.datos.size());
		assertEquals(1, ((ListView) lista.findViewById(R.id.lvlista)).getCount());

		lista.findViewById(R.id.btfto).performClick();
		Rutascercavisual visual = abrir(lista, 666, Rutascercavisual.class);
		// Main-looper time is moved forward 300 ms, since the visual map begins loading only after
		// a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Anfitrion.hasta(() -> visual.listarutavisual.size() == 1);
		ListView lv = (ListView) visual.findViewById(R.id.lvlista);
		View filaCerca = lv.getAdapter().getView(0, null, lv);
		assertEquals("Cerca.gpx", texto(filaCerca, R.id.tvtitulo));
		((CheckBox) filaCerca.findViewById(R.id.cbselec)).setChecked(true);
		assertEquals(1, visual.googleMap.getPolylines().size());
		// The drawn line follows the three detail points from registrada, not the five track
		// points of the GPX.
		assertEquals(Arrays.asList(new LatLng(41.7002, 1.8), new LatLng(41.7002, 1.8001), new LatLng(41.7002 + 0.0001, 1.8001)),
				visual.googleMap.getPolylines().get(0).getPoints());

		// A long press on the title returns the route's path in FICHERO, and the list then opens
		// its card with request 100.
		filaCerca.findViewById(R.id.tvtitulo).performLongClick();
		assertEquals(cerca.getAbsolutePath(), shadowOf(visual).getResultIntent().getStringExtra("FICHERO"));
		devolver(lista, visual);
		Opcindicadores ficha = abrir(lista, 100, Opcindicadores.class);
		assertEquals("Cerca.gpx", ((TextView) ficha.findViewById(R.id.tvtitulo)).getText().toString());
	}

	/** Nearby map without location permission or fix, its map coming later than 200 ms: the list loads on the UI thread and a checked row is drawn. */
	@Test
	public void rutasCercanasSinUbicacion() throws Exception {
		// Location permissions are denied and no fix is fed. The map is withheld and handed over
		// after 300 ms, so loading starts only from onMapReady; the list and its view must still
		// agree, and a ticked row must draw.
		Application app = Anfitrion.preparar(true);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		String raiz = Utilidades.DameDirectorioPrincipal(app);
		Db_route bd = new Db_route(app).abrir();
		File una = registrada(bd, raiz + "/GPX/2/Una.gpx", 41.7, 1.8);
		File otra = registrada(bd, raiz + "/GPX/2/Otra.gpx", 41.8, 1.9);
		Intent pedir = new Intent(app, Rutascercavisual.class).putExtra("posicionactualtipo", 2)
				.putExtra("fichero", una.getAbsolutePath() + "|1.0 Km|10|10|600|" + otra.getAbsolutePath() + "|1.0 Km|10|10|600|");
		Rutascercavisual visual = Robolectric.buildActivity(Rutascercavisual.class, pedir).setup().get();
		GoogleMap mapa = visual.googleMap;
		visual.googleMap = null;   // as if getMapAsync had not answered yet
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		visual.onMapReady(mapa);
		for (int k = 0; k < 100 && visual.esperar0 == null; k++) {   // one task at a time, up to the 200 ms step that starts loading
			shadowOf(Looper.getMainLooper()).runOneTask();
		}

		ListView lv = (ListView) visual.findViewById(R.id.lvlista);
		Thread.sleep(1000);   // the first entry's task runs; the list view must still agree with its list
		assertEquals(visual.listarutavisual.size(), lv.getCount());
		// Both entries load in the background, so the test polls until the list and the view both
		// hold two.
		Anfitrion.hasta(() -> visual.listarutavisual.size() == 2 && lv.getCount() == 2);
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cbselec)).setChecked(true);
		// The line is drawn on the map given to onMapReady, not on the field, which was nulled.
		assertEquals(1, mapa.getPolylines().size());
	}

	/** FTP list (root): the lists change on the UI thread; long press deletes a server route; a download the server fails is neither kept nor registered. */
	@Test
	public void listaFtpBorraYDescarga() throws Exception {
		// Two Listaftp screens are built from one intent, so one can delete a route on the server
		// while the other still lists it. ROOT true is what allows the deletion.
		File raiz = servidorFtp();
		RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", 0).edit().putBoolean("ROOT", true).commit();
		Listagpx lista = Anfitrion.listagpxDeporte1(raiz);
		lista.findViewById(R.id.btfto).performClick();
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, i).setup().get();
		Listaftp otra = Robolectric.buildActivity(Listaftp.class, i).setup().get();
		Anfitrion.hasta(() -> ftp.datos.size() == 1 && otra.datos.size() == 1);

		// The province listener is called directly with position 0, which starts reading the towns
		// in the background.
		ftp.spprovincia.getOnItemSelectedListener().onItemSelected(ftp.spprovincia, null, 0, 0);
		Thread.sleep(1000);   // the towns are read in the background; the spinner must still agree with its list
		assertEquals(ftp.lista_poblacion.size(), ftp.sppoblacion.getCount());
		Anfitrion.hasta(() -> ftp.datos.size() == 1);

		ListView lv = ftp.findViewById(R.id.lvficheros);
		// Deleting on the server begins with a long press that asks for a key through
		// GuardarNombre (request 80).
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		GuardarNombre clave = abrir(ftp, 80, GuardarNombre.class);
		((EditText) clave.findViewById(R.id.etvalor)).setText(new Utilidades().DameFechaHoraActual("yyyyMMdd") + "PLACEHOLDER");
		clave.findViewById(R.id.imbacepat).performClick();
		devolver(ftp, clave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(ftp::isFinishing);
		// After confirming, the route file is gone from the server's Manresa folder.
		assertFalse(new File(srv.raiz(), "RUTAS2/1/España/Barcelona/Manresa/Volta_Puigberenguer.gpx").exists());

		// The other screen still lists the route the server no longer has
		((ListView) otra.findViewById(R.id.lvficheros)).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(otra::isFinishing);
		// The failed download leaves no file in GPX/1 and no REALIZADAS row, and a toast starting
		// with errorservidor is shown.
		assertFalse(new File(raiz, "GPX/1/Volta_Puigberenguer.gpx").exists());
		assertEquals(0, new Db_route(otra).abrir().nBD.rawQuery("Select * from REALIZADAS where NOMBRE = ?", new String[] {"Volta_Puigberenguer.gpx"}).getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(otra.getString(R.string.errorservidor)));
	}

	/** Upload (Opcindicadores, imbsubirftp) of a route whose name the chosen server folder already has: the server file stays. */
	@Test
	public void subidaFtpNoPisaLaDelServidor() throws Exception {
		// The PAISFTP1, PROVINCIAFTP1 and POBLACIONFTP1 preferences preselect the server folder.
		// That folder already holds a file with the route's name, and uploading over it must show
		// nosubidoftp and leave the server bytes unchanged.
		File raiz = servidorFtp();
		RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", 0).edit().putString("PAISFTP1", "España")
				.putString("PROVINCIAFTP1", "Barcelona").putString("POBLACIONFTP1", "Manresa").commit();
		gpx(raiz + "/GPX/1/Volta_Puigberenguer.gpx", 41.7, 1.8);
		File enServidor = new File(srv.raiz(), "RUTAS2/1/España/Barcelona/Manresa/Volta_Puigberenguer.gpx");
		byte[] antes = Files.readAllBytes(enServidor.toPath());
		Listagpx lista = Anfitrion.listagpxDeporte1(raiz);
		Opcindicadores ficha = abrirFicha(lista, 0);
		ficha.findViewById(R.id.imbsubirftp).performClick();
		devolver(lista, ficha);
		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		// Waiting for vpoblacion to read Manresa shows that the preselected folder has loaded.
		Anfitrion.hasta(() -> "Manresa".equals(ftp.vpoblacion));

		ftp.findViewById(R.id.imbaceptar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String subido = ftp.getString(R.string.subidoftp), noSubido = ftp.getString(R.string.nosubidoftp);
		// Both toasts are polled for, so a wrong outcome fails on the assertion that follows
		// rather than by timing out.
		Anfitrion.hasta(() -> ShadowToast.showedToast(subido) || ShadowToast.showedToast(noSubido));
		assertTrue(ShadowToast.showedToast(noSubido));
		assertArrayEquals(antes, Files.readAllBytes(enServidor.toPath()));
	}

	// ---- ayudas ----

	@After
	public void pararFtp() {
		// Stops the server after each test; tests that never started one leave srv null.
		if (srv != null) srv.parar();
	}

	/** Starts the FTP stand-in on 127.0.0.1 as FtpTest does and points Utilidades at it; gives the app's folder. */
	private File servidorFtp() throws Exception {
		Context app = Anfitrion.preparar(true);
		srv = Anfitrion.servidorFtp(app);
		return new File(Utilidades.DameDirectorioPrincipal(app));
	}

	/**
	 * Writes five track points, each 0.001 degrees further north and east, with elevations 200 to
	 * 220 in steps of 5 and times one minute apart. The track name is the file name, and missing
	 * parent folders are created.
	 */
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

	/** A route file with its REALIZADAS row and three detail points from lat, lon (east, then north). */
	private static File registrada(Db_route bd, String ruta, double lat, double lon) throws Exception {
		File f = gpx(ruta, lat, lon);
		// The returned row id ties the three detail points to this route.
		long id = bd.crearEntrada_REALIZADAS(2, f.getAbsolutePath(), f.getName(), 1.0, 10.0, 10.0, "00:10:00", 0, "2024-05-12", "", "", "", "0");
		bd.crearEntrada_detrealizadassimple(id, lat, lon);
		bd.crearEntrada_detrealizadassimple(id, lat, lon + 0.0001);
		bd.crearEntrada_detrealizadassimple(id, lat + 0.0001, lon + 0.0001);
		return f;
	}

	/**
	 * Clicks the first chooser entry whose name matches exactly, and fails when none does.
	 */
	private static void elegir(FileChooser selector, String nombre) {
		ListView lv = selector.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Item) lv.getAdapter().getItem(i)).getName().equals(nombre)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		fail(nombre + " no aparece");
	}

	/** The map screen loaded the picked file and it was copied into GPX/2 and registered. */
	private static void assertImportada(MainActivity2 mapa, String copia) throws Exception {
		// Waits until the copy exists and the map has drawn a route, then checks its REALIZADAS
		// row has TIPO 2.
		Anfitrion.hasta(() -> new File(copia).exists() && !mapa.mi_servicio.googleMap.getPolylines().isEmpty());
		Cursor c = new Db_route(mapa).abrir().nBD.rawQuery("Select TIPO from REALIZADAS where RUTA = ?", new String[] {copia});
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
	}

	/**
	 * Returns the index of the first row with that name, or -1 when no row has it.
	 */
	private static int pos(Listagpx lista, String nombre) {
		for (int i = 0; i < lista.datos.size(); i++) {
			if (lista.datos.get(i).getnombre().equals(nombre)) {
				return i;
			}
		}
		return -1;
	}

	/** The list from the map's search button, with GPX/2/Alta.gpx (and its PDI/2/Alta/Alta.pdi) and GPX/2/Baja.gpx. */
	private Listagpx listaConAltaYBaja() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		String raiz = Utilidades.DameDirectorioPrincipal(mapa);
		gpx(raiz + "/GPX/2/Alta.gpx", 41.7, 1.8);
		gpx(raiz + "/GPX/2/Baja.gpx", 41.8, 1.9);
		File pdi = new File(raiz + "/PDI/2/Alta/Alta.pdi");
		pdi.getParentFile().mkdirs();
		// createNewFile returns true only if the empty .pdi did not exist before.
		assertTrue(pdi.createNewFile());
		mapa.findViewById(R.id.imbbuscar).performClick();
		return abrir(mapa, 600, Listagpx.class);
	}

	/** Long press on the row, confirm, type the name in GuardarNombre (80) and accept. */
	private void renombrar(Listagpx lista, String nombre, String nuevo) {
		ListView lv = (ListView) lista.findViewById(R.id.lvlista);
		int p = pos(lista, nombre);
		// The long-click listener is called directly with a freshly built row view, which asks for
		// confirmation first.
		lv.getOnItemLongClickListener().onItemLongClick(lv, fila(lista, p), p, p);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		GuardarNombre guardar = abrir(lista, 80, GuardarNombre.class);
		((EditText) guardar.findViewById(R.id.etvalor)).setText(nuevo);
		guardar.findViewById(R.id.imbacepat).performClick();
		devolver(lista, guardar);
	}

	/**
	 * A null convertView makes the adapter build a fresh row for pos, whatever is on screen.
	 */
	private static View fila(Listagpx lista, int pos) {
		ListView lv = (ListView) lista.findViewById(R.id.lvlista);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Builds the activity the caller just started for a result, checking its request code. */
	private <T extends Activity> T abrir(Activity padre, int codigo, Class<T> clase) {
		// Started activities are queued app-wide: skip those the map screen started by itself (Tutorial).
		IntentForResult i = shadowOf(padre).getNextStartedActivityForResult();
		while (i != null && (i.intent.getComponent() == null || !i.intent.getComponent().getClassName().equals(clase.getName()))) {
			i = shadowOf(padre).getNextStartedActivityForResult();
		}
		// The child is built from the same intent the parent started, so it reads the extras the
		// parent set.
		assertNotNull(clase.getName() + " no arrancada", i);
		assertEquals(codigo, i.requestCode);
		T hijo = Robolectric.buildActivity(clase, i.intent).setup().get();
		// The starting intent is recorded here so devolver can later return the result against it.
		peticiones.put(hijo, i.intent);
		Anfitrion.esperar();
		return hijo;
	}

	/** Taps the row and builds the route card it starts (request 100). */
	private Opcindicadores abrirFicha(Listagpx lista, int pos) {
		ListView lv = (ListView) lista.findViewById(R.id.lvlista);
		// A row tap makes the list start the route card with request 100.
		lv.performItemClick(fila(lista, pos), pos, pos);
		return abrir(lista, 100, Opcindicadores.class);
	}

	/** Hands the result of a finished child activity back to its caller. */
	private void devolver(Activity padre, Activity hijo) {
		// The child must be finishing, or its result code and intent might still change.
		assertTrue(hijo.isFinishing());
		shadowOf(padre).receiveResult(peticiones.get(hijo), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
		Anfitrion.esperar();
	}
}
