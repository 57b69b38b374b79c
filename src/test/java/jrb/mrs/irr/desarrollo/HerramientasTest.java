/*
 * Drives single tool screens under Robolectric. Each test prepares the app with Anfitrion.preparar
 * and builds the activity from an Intent shaped like the one the map sends. Sos, Microdirecto and
 * Grabadora are checked directly. The torch is reached through the map's options button and
 * Opciones, with SDK_INT forced to 22 while the map handles the answer. opcion first drains the
 * requests already pending, and multimedia sends a tapped row through Opcmultimedia and back to
 * Grabadora.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tools: SOS, torch, voice note (Microdirecto) and recorder (Grabadora). */
@RunWith(RobolectricTestRunner.class)
public class HerramientasTest {

	@Test
	public void sosAvisaSiLaLlamadaNoSale() throws Exception {
		Application app = Anfitrion.preparar(true);
		Intent i = new Intent(app, Sos.class).putExtra("latitud", 40.1).putExtra("longitud", -3.2); // como MainActivity2
		Sos sos = Robolectric.buildActivity(Sos.class, i).setup().get();
		// checkActivities(true) makes a start with no resolving activity throw, so the call fails
		// and Sos must answer with a toast.
		shadowOf(app).checkActivities(true); // no app here answers the call
		sos.etel.setText("34600111222");
		sos.findViewById(R.id.bttel).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void microdirectoEsperaElPermisoYSueltaLaGrabadoraAlCerrarse() throws Exception {
		Application app = Anfitrion.preparar(true);
		// The permission is denied at first, so Microdirecto asks for it and stays open while it
		// waits.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		File dir = new File(Utilidades.DameDirectorioPrincipal(app) + "/PDI/1/TEMPORAL/NOTAS/");
		Intent i = new Intent(app, Microdirecto.class).putExtra("DIRECTORIOCARPETA", dir.getAbsolutePath() + "/"); // como MainActivity2
		ActivityController<Microdirecto> c = Robolectric.buildActivity(Microdirecto.class, i).setup();
		Microdirecto micro = c.get();
		assertFalse(micro.isFinishing()); // the permission dialog is still open

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The grant is given to the app and then reported by calling the permission callback
		// directly.
		micro.onRequestPermissionsResult(Microdirecto.PETICION_PERMISO_RECORD_AUDIO,
				new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(micro.isFinishing());
		micro.findViewById(R.id.button1).performClick();
		MediaRecorder rec = micro.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
		// Pausing, stopping and destroying while recording must leave the MediaRecorder released.
		c.pause().stop().destroy(); // e.g. turning the phone
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
	}

	@Test
	public void grabadoraTrasBorrarLaNotaElegidaVuelveConOtra() throws Exception {
		Application app = Anfitrion.preparar(true);
		File dir = new File(Utilidades.DameDirectorioPrincipal(app) + "/PDI/1/Ruta/NOTAS");
		dir.mkdirs();
		Files.write(new File(dir, "a.mp3").toPath(), new byte[] {1});
		Files.write(new File(dir, "b.mp3").toPath(), new byte[] {2});
		// Row 1 of Grabadora's list is taken to be orden[1], the note passed in as NOMBRE.
		File[] orden = dir.listFiles(); // the order Grabadora lists them in
		Intent i = new Intent(app, Grabadora.class).putExtra("NOMBRE", orden[1].getAbsolutePath())
				.putExtra("DIRECTORIOCARPETA", dir.getAbsolutePath() + "/");
		Grabadora g = Robolectric.buildActivity(Grabadora.class, i).setup().get();
		ListView lista = g.findViewById(R.id.lvlistasonidos);

		multimedia(g, lista, 1, R.id.imbeliminar); // the note the point had
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		// One clip remains after the chosen one is deleted.
		assertEquals(1, lista.getAdapter().getCount());

		g.onBackPressed();
		assertTrue(g.isFinishing());
		// Since the note it was given is gone, Grabadora answers with the remaining one in NOMBRE.
		assertEquals(orden[0].getAbsolutePath(), shadowOf(g).getResultIntent().getStringExtra("NOMBRE"));
	}

	@Test
	public void linternaEnAndroid5SeEnciendeYSueltaLaCamaraAlApagar() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", Activity.MODE_PRIVATE).edit()
				.putBoolean("LINTERNA", true).commit();
		MainActivity2 mapa = Anfitrion.abrirMapa("");
		// The flash feature is declared present so the torch can turn on.
		shadowOf(mapa.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		opcion(mapa, R.id.imblinterna, 22);
		// The private field camera of linterna is read to inspect the Camera directly.
		Camera camara = ReflectionHelpers.getField(mapa.linterna, "camera");
		assertTrue(shadowOf(camara).isPreviewing());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camara.getParameters().getFlashMode()); // the camera has no TORCH mode
		opcion(mapa, R.id.imblinterna, 22);
		assertTrue(shadowOf(camara).isReleased()); // free for other apps while off
	}

	/** Map -> options button -> Opciones, whose answer the map takes on a device of the given API level. */
	private static void opcion(MainActivity2 mapa, int boton, int sdk) {
		// Empties the queue of for-result starts, so the next one read is the Opciones request.
		while (shadowOf(mapa).getNextStartedActivityForResult() != null) {
		} // the tutorial and whatever the start opened
		mapa.findViewById(R.id.imbconfi).performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(mapa).getNextStartedActivityForResult();
		Opciones opciones = Robolectric.buildActivity(Opciones.class, peticion.intent).setup().get();
		opciones.findViewById(boton).performClick();
		// SDK_INT is changed only around onActivityResult and restored in finally, so later code
		// and tests see the real level.
		int antes = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		try {
			mapa.onActivityResult(peticion.requestCode, shadowOf(opciones).getResultCode(), shadowOf(opciones).getResultIntent());
			Anfitrion.esperar();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", antes);
		}
	}

	/** Taps a clip row, picks a button in Opcmultimedia and hands the answer back to Grabadora. */
	private static void multimedia(Grabadora g, ListView lista, int fila, int boton) {
		// performItemClick needs a row view, so one is made from the adapter for that position.
		lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
		ShadowActivity.IntentForResult sig = shadowOf(g).getNextStartedActivityForResult();
		// 100 is the request code under which Grabadora opens Opcmultimedia.
		assertEquals(100, sig.requestCode);
		Opcmultimedia o = Robolectric.buildActivity(Opcmultimedia.class, sig.intent).setup().get();
		o.findViewById(boton).performClick();
		shadowOf(g).receiveResult(sig.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
	}
}
