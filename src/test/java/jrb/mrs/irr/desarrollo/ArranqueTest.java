/*
 * Covers the start sequence under Robolectric. Anfitrion.preparar grants the permissions and turns
 * GPS on or off, and then Inicio is built. The tests then run the main looper until Inicio's start
 * timer does one of two things: it queues ServicioLocalizacion and MainActivity2, or it shows an
 * alert dialog. Robolectric only records the intents an activity starts, so the GPS-on test builds
 * the service and the map screen itself from those recorded intents.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start: the launcher opens Inicio, which starts the location service and the map screen. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void arrancaLaAppConElMapa() throws Exception {
		Application app = Anfitrion.preparar(true);

		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		// The folder checks come right after setup() with no waiting, so Inicio must create these
		// folders while it is being set up.
		File raiz = new File(Utilidades.DameDirectorioPrincipal(inicio));
		assertTrue(new File(raiz, "GPX/19").isDirectory());
		assertTrue(new File(raiz, "PDI/1").isDirectory());
		assertTrue(new File(raiz, "IMGPDI").isDirectory());

		// peek leaves the intent queued, so the getNextStartedService call on the next line still
		// finds it; hasta polls for up to 20 s.
		Anfitrion.hasta(() -> shadowOf(app).peekNextStartedService() != null); // el temporizador de inicio
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(ServicioLocalizacion.class.getName(), servicio.getComponent().getClassName());
		// The recorded intent is only a record, so the service is created and given a start
		// command here by hand, with flags 0 and startId 1.
		Robolectric.buildService(ServicioLocalizacion.class, servicio).create().startCommand(0, 1);

		Intent principal = shadowOf(inicio).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), principal.getComponent().getClassName());
		MainActivity2 mapa = Robolectric.buildActivity(MainActivity2.class, principal).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(mapa.mi_servicio);
		assertNotNull(mapa.mi_servicio.googleMap);
		assertTrue(mapa.mi_servicio.googleMap.isMyLocationEnabled()); // the position shown on the map
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.imbgrabar).getVisibility());
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.imbbuscar).getVisibility());
	}

	@Test
	public void sinGpsMuestraElAvisoYNoArrancaElServicio() throws Exception {
		Application app = Anfitrion.preparar(false);

		Robolectric.buildActivity(Inicio.class).setup();
		Anfitrion.hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // el temporizador de inicio
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void gpsApagadoDuranteLaEsperaMuestraElAviso() throws Exception {
		Application app = Anfitrion.preparar(true);

		Robolectric.buildActivity(Inicio.class).setup();
		// GPS goes off after Inicio has set up but before its timer fires, so the timer's own
		// check must see the change.
		shadowOf(Anfitrion.gestor()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Anfitrion.hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // el temporizador de inicio
		assertNull(shadowOf(app).getNextStartedService());
	}
}
