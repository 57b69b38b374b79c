/*
 * Robolectric tests of the settings screens. Each test drives them from the map screen
 * (MainActivity2) as a user would, then checks what the map, its service or the preferences hold
 * afterwards. A screen opened for a result is built from the intent the opener queued and its
 * buttons are clicked. devolver then hands the screen's result code and data back to the opener.
 * abrirConfiguracion stores its request in the field ajustes, so it must run before a test passes
 * ajustes to devolver. Spinner position p gives sport p + 1 here: 3 gives sport 4 and 4 gives
 * sport 5.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Settings: Configuracion (general), Configgps (per sport) and Selectconfig (sport choice). */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

	@Test
	public void ajustesGeneralesSeGuardanYSeAplicanAlVolver() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		Configuracion conf = abrirConfiguracion(mapa);
		conf.chkver.setChecked(false);
		conf.chkavisarfueraruta.setChecked(true);
		conf.chklinterna.setChecked(true);
		conf.chkdesnivel.setChecked(true);
		conf.chkcompartir.setChecked(true);
		conf.chkmunicipio.setChecked(true);
		conf.chkmunicipioavisar.setChecked(true);
		// The chosen radio button is checked below through the service's LEDDER being Color.GREEN.
		conf.findViewById(R.id.rbvd).performClick();
		// Saving must finish Configuracion, because devolver asserts isFinishing before passing
		// the result on.
		conf.findViewById(R.id.btguardar).performClick();
		devolver(mapa, ajustes, conf);

		// The checkboxes land in three places: fields of the map, fields of its service
		// (AvisoFueraRuta as the text "T") and static flags of Utilidades.
		assertFalse(mapa.VerRuta);
		assertTrue(mapa.compartirruta);
		assertTrue(mapa.verlinterna);
		assertTrue(mapa.TipoDesnivel);
		assertEquals("T", mapa.mi_servicio.AvisoFueraRuta);
		assertEquals(Color.GREEN, (int) mapa.mi_servicio.LEDDER);
		assertTrue(Utilidades.Vermunicipio && Utilidades.Vermunicipioavisar);
	}

	@Test
	public void ajustesDelDeporteLosUsaLaSiguienteGrabacion() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		Configuracion conf = abrirConfiguracion(mapa);
		// btconfig starts Configgps with a plain start, not for a result, so the test reads it
		// with getNextStartedActivity.
		conf.findViewById(R.id.btconfig).performClick();
		Configgps gps = Robolectric.buildActivity(Configgps.class, shadowOf(conf).getNextStartedActivity()).setup().get();
		gps.spdeporte.setSelection(3); // deporte 4
		Anfitrion.esperar();
		gps.etm1.setText("7");
		gps.etv1.setText("4000");
		gps.eta1.setText("120");
		gps.etvmetrosavisono1.setText("250");
		gps.etvautopausa.setText("2.5");
		// Both clicks toggle checkboxes, so that the record button starts recording at once for
		// this sport without asking.
		gps.cbpordefecto1.performClick();
		gps.cbpreguntarsiempre.performClick(); // no preguntar el deporte al grabar
		// Neither screen has a save button pressed here; leaving both by back must keep the typed
		// values.
		gps.onBackPressed();
		conf.onBackPressed();
		devolver(mapa, ajustes, conf);

		mapa.findViewById(R.id.imbgrabar).performClick();
		Anfitrion.esperar();
		assertEquals(1, (int) mapa.EstadoGrabarRuta); // sin pasar por Selectconfig
		// The sport number is a folder in the recording path, so sport 4 records under /GPX/4/.
		assertTrue(mapa.NombreficheroGrabarRuta.contains("/GPX/4/Ruta_"));
		assertEquals(250, (int) mapa.mi_servicio.MetrosSalirRuta);
		assertEquals(7, (int) mapa.mi_servicio.MetrosGPS);
		assertEquals(120, (int) mapa.mi_servicio.metrosaviso);
		assertEquals(4000, (int) mapa.mi_servicio.VelocidadGPS);
		// The last GPS request the location manager got must use the 4000 ms interval typed in
		// etv1.
		List<LocationRequest> peticiones = shadowOf(Anfitrion.gestor()).getLocationRequests(LocationManager.GPS_PROVIDER);
		assertEquals(4000, peticiones.get(peticiones.size() - 1).getIntervalMillis());
		// Two fixes 0.0001 degrees of latitude apart, about 11 m, come before the autopause value
		// is checked.
		Anfitrion.posicion(40.0, -3.0, 600);
		Anfitrion.posicion(40.0001, -3.0, 600);
		assertEquals(2.5f, mapa.valorAutopause, 0.001f);
	}

	@Test
	public void eleccionDeDeporteAlGrabarYVueltaAtras() throws Exception {
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		mapa.findViewById(R.id.imbgrabar).performClick();
		// With no default sport, the record button opens Selectconfig with request code 500.
		ShadowActivity.IntentForResult peticion = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(500, peticion.requestCode);
		Selectconfig sel = Robolectric.buildActivity(Selectconfig.class, peticion.intent).setup().get();
		sel.onBackPressed();
		// Back answers ACCION -1, after which the map must leave recording off and the button
		// enabled.
		assertEquals(-1, shadowOf(sel).getResultIntent().getIntExtra("ACCION", 0));
		devolver(mapa, peticion, sel);
		assertTrue(mapa.findViewById(R.id.imbgrabar).isEnabled());
		assertEquals(0, (int) mapa.EstadoGrabarRuta);
		assertEquals(2, (int) mapa.tipoopcionesGps); // the sport type stays, not -1

		mapa.findViewById(R.id.imbgrabar).performClick();
		peticion = shadowOf(mapa).getNextStartedActivityForResult();
		sel = Robolectric.buildActivity(Selectconfig.class, peticion.intent).setup().get();
		sel.spdeporte.setSelection(4);
		Anfitrion.esperar();
		sel.findViewById(R.id.btselec).performClick();
		// Position 4 answers ACCION 5, the sport number itself, which the map then holds in
		// tipoopcionesGps.
		assertEquals(5, shadowOf(sel).getResultIntent().getIntExtra("ACCION", 0));
		devolver(mapa, peticion, sel);
		assertEquals(5, (int) mapa.tipoopcionesGps);
		assertEquals(1, (int) mapa.EstadoGrabarRuta);
		assertTrue(mapa.NombreficheroGrabarRuta.contains("/GPX/5/Ruta_"));
	}

	@Test
	public void camposVaciosDelDeporteYModoRoot() throws Exception {
		Anfitrion.preparar(true);
		Configgps gps = Robolectric.buildActivity(Configgps.class).setup().get(); // deporte 2
		gps.etvautopausa.setText("");
		// An empty autopause and a negative technical stop ("-3") are both stored as 0, as the
		// asserts show.
		gps.etvparadatecnica.setText("-3");
		String metros = gps.etm1.getText().toString();
		gps.etm1.setText("");
		gps.spdeporte.setSelection(0); // al cambiar de deporte se guarda el anterior
		Anfitrion.esperar();
		SharedPreferences prefs = gps.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
		// Preference keys end in the sport number: Autopausa22 and Paradatecnica2 belong to sport
		// 2.
		assertEquals(0f, prefs.getFloat("Autopausa22", -1f), 0f);
		assertEquals(0f, prefs.getFloat("Paradatecnica2", -1f), 0f);
		assertEquals(Integer.parseInt(metros), prefs.getInt("MetrosGPS2", -1)); // vacío: queda el que tenía

		// Twenty taps on imtvcalle open GuardarNombre for a result.
		for (int i = 0; i < 20; i++) gps.imtvcalle.performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(gps).getNextStartedActivityForResult();
		GuardarNombre clave = Robolectric.buildActivity(GuardarNombre.class, peticion.intent).setup().get();
		// The accepted value is today's date as yyyyMMdd followed by fixed digits; accepting it
		// sets ROOT in Valoresbtt.
		clave.etvalor.setText(new Utilidades().DameFechaHoraActual("yyyyMMdd") + "091274");
		clave.findViewById(R.id.imbacepat).performClick();
		devolver(gps, peticion, clave);
		assertTrue(prefs.getBoolean("ROOT", false));
		new File(Utilidades.DameDirectorioPrincipal(gps) + "/MUNI").mkdirs(); // como la deja Inicio
		Intent lectura = new Intent().putExtra("LECTURA", false);
		// With the MUNI folder present and LECTURA false, Configuracion must show imbcargarweb.
		Configuracion conf = Robolectric.buildActivity(Configuracion.class, lectura).setup().get();
		assertEquals(View.VISIBLE, conf.imbcargarweb.getVisibility());
	}

	/** La petición con que el mapa abrió Configuracion. */
	private ShadowActivity.IntentForResult ajustes;

	/** Mapa -> botón de opciones -> Opciones código 1 -> Configuracion (petición 300). */
	private Configuracion abrirConfiguracion(MainActivity2 mapa) {
		mapa.findViewById(R.id.imbconfi).performClick();
		// The menu button opens Opciones for a result, and imbconfigurar answers it. The map
		// reacts to that answer by opening Configuracion, which is then taken from the map's
		// queue.
		ShadowActivity.IntentForResult menu = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, menu.intent).setup().get();
		opciones.findViewById(R.id.imbconfigurar).performClick();
		devolver(mapa, menu, opciones);
		// Kept in the field so that Configuracion's result can later be returned to this same
		// request.
		ajustes = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(300, ajustes.requestCode);
		return Robolectric.buildActivity(Configuracion.class, ajustes.intent).setup().get();
	}

	private static void devolver(Activity destino, ShadowActivity.IntentForResult peticion, Activity origen) {
		// Fails the test if the child screen did not finish, before its result code and data reach
		// the opener.
		assertTrue(origen.isFinishing());
		shadowOf(destino).receiveResult(peticion.intent, shadowOf(origen).getResultCode(),
				shadowOf(origen).getResultIntent());
		Anfitrion.esperar();
	}
}
