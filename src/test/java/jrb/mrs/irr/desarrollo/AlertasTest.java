/*
 * Robolectric tests of the map's alerts and safety tools: turn points, leaving a route or a
 * circle, crossing a municipality limit, SOS call and SMS, torch, photo and video, and sharing a
 * capture. Each test starts the location service and the map screen through abrir, which can load
 * a route generated by ruta. It then feeds positions and checks sounds, notifications, started
 * activities or written files. Screens opened from the map are built from the intents it queues
 * and clicked, and their answers go back through devolver. vaciar and servicioIniciado drain the
 * queues, so each check reads what the last step started. Settings are written straight into the
 * Valoresbtt preferences that prefs returns.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Alerts and safety: turn alerts, off-route and circle alarms, municipality, SOS, torch, photo, share. */
@RunWith(RobolectricTestRunner.class)
public class AlertasTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
	}

	private static void escribir(File f, String texto) throws Exception {
		// Creates any missing parent folders first; an existing file is overwritten.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(texto);
		}
	}

	/** A straight route north from 40.0000,-3.0000 (sport 2) with its .pdi; returns the .gpx path. */
	private static String ruta(String nombre, String pdi) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utilidades.contextogene = app; // as Inicio leaves it
		String raiz = Utilidades.DameDirectorioPrincipal(app);
		// The sport 2 route folder is created ahead of time, while the .gpx itself goes to the
		// cache folder and reaches the map as FICHEROEXTERNO.
		new File(raiz + "/GPX/2").mkdirs();
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + nombre + "</name><trkseg>\n");
		// There are 21 points, i from 0 to 20, each 0.0005 degrees of latitude (about 55 m) north
		// of the last. The route thus runs from 40.0000 to 40.0100 (about 1.1 km), rising 1 m and
		// one minute per point, and point 10 sits at 40.0050. Locale.US keeps a dot as the decimal
		// separator whatever the default locale.
		for (int i = 0; i <= 20; i++) {
			gpx.append(String.format(Locale.US, "<trkpt lat=\"%.4f\" lon=\"-3.0000\"><ele>%d</ele><time>2024-05-12T10:%02d:00Z</time></trkpt>\n", 40.0 + i * 0.0005, 600 + i, i));
		}
		gpx.append("</trkseg></trk></gpx>\n");
		File f = new File(app.getCacheDir(), nombre + ".gpx");
		escribir(f, gpx.toString());
		// The .pdi goes to PDI/2/<name>/<name>.pdi; an empty text still creates the file.
		escribir(new File(raiz + "/PDI/2/" + nombre + "/" + nombre + ".pdi"), pdi);
		return f.getAbsolutePath();
	}

	/** The service and the map screen as Inicio starts them, keeping the screen's controller. */
	private static ActivityController<MainActivity2> abrir(String fichero) throws Exception {
		Application app = Anfitrion.preparar(true);
		Utilidades.contextogene = app;
		// The service is created and its start command run with action "2" before the map screen
		// is built.
		Robolectric.buildService(ServicioLocalizacion.class, new Intent(app, ServicioLocalizacion.class).setAction("2")).create().startCommand(0, 1);
		ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)
				.putExtra("INSTALANDO", false).putExtra("FICHEROEXTERNO", fichero)).setup();
		// With a route, Anfitrion.hasta is given the condition that the map shows at least one
		// polyline, so later fixes meet a drawn route.
		if (!fichero.isEmpty()) Anfitrion.hasta(() -> !c.get().mi_servicio.googleMap.getPolylines().isEmpty());
		vaciar(c.get()); // the tutorial and whatever the start opened
		return c;
	}

	private static void vaciar(Activity a) {
		// Each pass removes one entry from the for-result queue, or from the plain queue once the
		// first is empty. The loop ends only when both are empty, so the empty body is enough.
		while (shadowOf(a).getNextStartedActivityForResult() != null || shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static Intent servicioIniciado(Class<?> clase) {
		Intent s;
		// Services of other classes taken off the queue on the way are dropped, and null means no
		// service of the wanted class was started.
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (s.getComponent().getClassName().equals(clase.getName())) {
				return s;
			}
		}
		return null;
	}

	/** Opens Opciones from the map's menu button, taps a choice and hands its answer back. */
	private static void opcion(MainActivity2 mapa, int boton) {
		mapa.findViewById(R.id.imbconfi).performClick();
		Intent abierta = shadowOf(mapa).getNextStartedActivityForResult().intent;
		Opciones opciones = Robolectric.buildActivity(Opciones.class, abierta).setup().get();
		opciones.findViewById(boton).performClick();
		// Clears what the map has started so far, so that whatever its answer to Opciones starts
		// is the next entry a test reads.
		vaciar(mapa);
		devolver(mapa, abierta, opciones);
	}

	private static void devolver(Activity madre, Intent abierta, Activity hija) {
		// Unlike the devolver in AjustesTest, this one does not check that the child has finished.
		shadowOf(madre).receiveResult(abierta, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		Anfitrion.esperar();
	}

	private static Circulo circulo(MainActivity2 mapa) {
		mapa.findViewById(R.id.imbcirculo).performClick();
		ShadowActivity.IntentForResult abierta = shadowOf(mapa).getNextStartedActivityForResult();
		// Request code 155 marks the circle screen's request.
		assertEquals(155, abierta.requestCode);
		return Robolectric.buildActivity(Circulo.class, abierta.intent).setup().get();
	}

	@Test
	public void entrarEnUnGiroAvisaConFlechaSonidoYDespierta() throws Exception {
		// a plain point of interest ("T") first: it gets no geofence, yet the turn's request id must find the turn's OPC entry
		ActivityController<MainActivity2> c = abrir(ruta("Giros", "40.0025|-3.0|T|-1|Fuente|0|T|\n40.005|-3.0|I|-1||0|T|\n"));
		c.pause().stop(); // screen off
		// The second fix lands on point 10 at 40.0050, where the second .pdi entry sits; 0.005
		// degrees of latitude is about 555 m from the first fix.
		Anfitrion.posicion(40.0, -3.0, 600);
		Anfitrion.posicion(40.0050, -3.0, 600);

		// Entering the turn must have started ReceiveGeofenceTransitionIntentService; its intent
		// is then handled by hand below.
		Intent alerta = servicioIniciado(ReceiveGeofenceTransitionIntentService.class);
		assertNotNull(alerta);
		Application app = RuntimeEnvironment.getApplication();
		String sonido = "android.resource://" + app.getPackageName() + "/raw/izq";
		// Registers a 1000 ms clip at the raw resource izq, so the player the alert creates can
		// load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sonido), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] reproductor = new ShadowMediaPlayer[1];
		// the alert waits for the sound to end: interrupting that wait ends it at once
		ShadowMediaPlayer.setCreateListener((mp, sombra) -> { reproductor[0] = sombra; Thread.currentThread().interrupt(); });
		ReceiveGeofenceTransitionIntentService receptor = Robolectric.buildService(ReceiveGeofenceTransitionIntentService.class, alerta).create().get();
		// Called directly on the test thread, so the create listener's interrupt lands on this
		// same thread.
		receptor.onHandleIntent(alerta);
		// Clears the interrupt flag the listener set, so it does not carry over into the rest of
		// the test.
		Thread.interrupted();

		// Notification id 1 must carry the izqui icon and the izquierda title, and the player must
		// have started the izq sound.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(R.drawable.izqui, n.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.izquierda), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(DataSource.toDataSource(sonido), reproductor[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, reproductor[0].getState());

		// With the screen stopped, the alert also starts Despertar, whose title shows the same
		// izquierda text.
		Intent despertar = shadowOf(app).getNextStartedActivity();
		assertEquals(Despertar.class.getName(), despertar.getComponent().getClassName());
		Despertar d = Robolectric.buildActivity(Despertar.class, despertar).setup().get();
		assertEquals(app.getString(R.string.izquierda), ((TextView) d.findViewById(R.id.ttitulo)).getText().toString());
	}

	@Test
	public void salirDeLaRutaPitaYElAltavozLoCalla() throws Exception {
		// FUERARUTA "T" turns on the off-route alarm, and the map must then show the imvsonido
		// button.
		prefs().edit().putString("FUERARUTA", "T").commit();
		MainActivity2 mapa = abrir(ruta("Fuera", "")).get();
		View sonido = mapa.findViewById(R.id.imvsonido);
		assertEquals(View.VISIBLE, sonido.getVisibility());
		ShadowSoundPool pitido = shadowOf(mapa.mi_servicio.sP);

		// One degree of longitude at 40 degrees north is about 85 km, so 0.0003 degrees is about
		// 25 m and 0.0040 degrees about 340 m.
		Anfitrion.posicion(40.0050, -2.9997, 600, 2); // 25 m aside: inside the sport's 80 m
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		Anfitrion.posicion(40.0050, -2.9960, 600, 2); // 340 m aside
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));

		// The first tap on imvsonido keeps the next off-route fix silent, and the second tap
		// brings the beep back.
		sonido.performClick();
		pitido.clearPlayed();
		Anfitrion.posicion(40.0060, -2.9960, 600, 2);
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		sonido.performClick();
		Anfitrion.posicion(40.0070, -2.9960, 600, 2);
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void salirDelCirculoPitaHastaQuitarlo() throws Exception {
		MainActivity2 mapa = abrir("").get();
		Anfitrion.posicion(40.0, -3.0, 600);
		Circulo c = circulo(mapa);
		// Radius 200 m with the alarm box checked; the map must then hold exactly one circle of
		// that radius.
		c.etvalor.setText("200");
		c.chkaviso.setChecked(true);
		c.findViewById(R.id.imbacepat).performClick();
		devolver(mapa, c.getIntent(), c);
		assertEquals(1, mapa.mi_servicio.googleMap.getCircles().size());
		assertEquals(200, mapa.mi_servicio.googleMap.getCircles().get(0).getRadius(), 0);

		ShadowSoundPool pitido = shadowOf(mapa.mi_servicio.sP);
		// Distances are measured from the fix taken before the circle was made: 0.001 degrees of
		// latitude is about 111 m and 0.004 about 445 m.
		Anfitrion.posicion(40.0010, -3.0, 600); // 110 m: inside
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		Anfitrion.posicion(40.0040, -3.0, 600); // 445 m: outside
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));

		c = circulo(mapa);
		// imbborrar removes the circle, after which a fix 0.005 degrees (about 555 m) away gives
		// no beep.
		c.findViewById(R.id.imbborrar).performClick();
		devolver(mapa, c.getIntent(), c);
		assertTrue(mapa.mi_servicio.googleMap.getCircles().isEmpty());
		pitido.clearPlayed();
		Anfitrion.posicion(40.0050, -3.0, 600);
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void cruzarElLimiteDelMunicipioAvisa() throws Exception {
		MainActivity2 mapa = abrir("").get();
		String muni = Utilidades.DameDirectorioPrincipal(mapa) + "/MUNI";
		// The limit is a line along longitude -3.0100 from latitude 40.0000 to 40.0100.
		escribir(new File(muni, "villa.mu"), "-3.0100,40.0000\n-3.0100,40.0100\n"); // longitude,latitude

		opcion(mapa, R.id.imbconfigurar);
		Intent abierta = shadowOf(mapa).getNextStartedActivityForResult().intent;
		Configuracion conf = Robolectric.buildActivity(Configuracion.class, abierta).setup().get();
		conf.findViewById(R.id.imbcargarmuni).performClick();
		Intent elegir = shadowOf(conf).getNextStartedActivityForResult().intent;
		// The chooser's answer is given by hand with the GetPath and GetFileName extras that
		// FileChooser returns on RESULT_OK.
		shadowOf(conf).receiveResult(elegir, Activity.RESULT_OK, new Intent().putExtra("GetPath", muni).putExtra("GetFileName", "villa.mu"));
		conf.chkmunicipio.setChecked(true);
		conf.chkmunicipioavisar.setChecked(true);
		conf.chkavisarfueraruta.setChecked(true);
		conf.findViewById(R.id.btguardar).performClick();
		devolver(mapa, abierta, conf);

		ShadowSoundPool pitido = shadowOf(mapa.mi_servicio.sP);
		// 0.0100 degrees of longitude east of the limit is about 850 m; the next fix is 0.0002
		// degrees, about 17 m, from it.
		Anfitrion.posicion(40.0050, -3.0, 600, 2); // 850 m inside the municipality
		assertFalse(pitido.wasResourcePlayed(R.raw.beep));
		Anfitrion.posicion(40.0002, -3.0098, 600, 2); // at its limit
		assertTrue(pitido.wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void sosLlamaYMandaElSmsConLaPosicion() throws Exception {
		MainActivity2 mapa = abrir("").get();
		// This fix's latitude and longitude are the ones expected inside the SMS text.
		Anfitrion.posicion(40.1, -3.2, 600);
		opcion(mapa, R.id.imbsos);
		Sos sos = Robolectric.buildActivity(Sos.class, shadowOf(mapa).getNextStartedActivity()).setup().get();
		sos.etel.setText("34600111222");
		sos.esms.setText("34600333444");
		sos.etsos.setText("Socorro");

		sos.findViewById(R.id.bttel).performClick();
		Intent llamada = shadowOf(sos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		// The call number gains a leading +, while the SMS number is kept exactly as typed.
		assertEquals("tel:+34600111222", llamada.getDataString());
		sos.findViewById(R.id.btsms).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("34600333444", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("Socorro ... 40.1,-3.2  https://"));
	}

	@Test
	public void sosSinNumeroNoLlamaNiManda() throws Exception {
		MainActivity2 mapa = abrir("").get();
		opcion(mapa, R.id.imbsos);
		Sos sos = Robolectric.buildActivity(Sos.class, shadowOf(mapa).getNextStartedActivity()).setup().get();
		sos.etel.setText("");
		sos.esms.setText("");
		sos.findViewById(R.id.bttel).performClick();
		sos.findViewById(R.id.btsms).performClick();
		// With both numbers empty, neither a call nor an SMS may go out.
		assertNull(shadowOf(sos).getNextStartedActivity());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void pulsacionLargaLlamaYLuegoPreparaElSms() throws Exception {
		// With avisodirecto and stored numbers and text, a long click on the map raises a dialog
		// whose positive button starts the alert.
		prefs().edit().putBoolean("avisodirecto", true).putString("telefono", "34600111222")
				.putString("telefonosms", "34600333444").putString("textosms", "Socorro").commit();
		MainActivity2 mapa = abrir("").get();
		Anfitrion.posicion(40.1, -3.2, 600);
		mapa.mi_servicio.googleMap.performMapLongClick(new com.google.android.gms.maps.model.LatLng(40.1, -3.2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();

		ShadowActivity.IntentForResult llamada = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, llamada.intent.getAction());
		assertEquals("tel:+34600111222", llamada.intent.getDataString());
		// A cancelled result from the call is enough for the map to start the SMS app with
		// ACTION_SENDTO and the text in sms_body.
		shadowOf(mapa).receiveResult(llamada.intent, Activity.RESULT_CANCELED, null);
		Intent sms = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:34600333444", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Socorro ... 40.1,-3.2  https://"));
	}

	@Test
	public void laLinternaSeEnciendeYSeApaga() throws Exception {
		prefs().edit().putBoolean("LINTERNA", true).commit();
		MainActivity2 mapa = abrir("").get();
		// The torch needs the flash feature and a camera with id "0"; each use of imblinterna
		// toggles torch mode on that camera.
		shadowOf(mapa.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraManager camaras = (CameraManager) mapa.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(camaras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

		opcion(mapa, R.id.imblinterna);
		assertTrue(shadowOf(camaras).getTorchMode("0"));
		opcion(mapa, R.id.imblinterna);
		assertFalse(shadowOf(camaras).getTorchMode("0"));
	}

	@Test
	public void laFotoQuedaEnLaCarpetaDeLaRutaYElVideoSeGraba() throws Exception {
		MainActivity2 mapa = abrir(ruta("Foto", "")).get();
		ResolveInfo camara = new ResolveInfo();
		camara.activityInfo = new ActivityInfo();
		camara.activityInfo.packageName = "com.camara";
		camara.activityInfo.name = "com.camara.Camara";
		// A camera activity that resolves ACTION_IMAGE_CAPTURE is registered before the photo
		// option is used.
		shadowOf(mapa.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);

		opcion(mapa, R.id.imbfoto);
		ShadowActivity.IntentForResult captura = shadowOf(mapa).getNextStartedActivityForResult();
		// Request code 120, with EXTRA_OUTPUT holding a content uri from jrb.mrs.irr.fileprovider.
		assertEquals(120, captura.requestCode);
		Uri salida = captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("jrb.mrs.irr.fileprovider", salida.getAuthority());
		// the camera writes the picture where the uri points (FileProvider root "fotos" = Pictures/)
		Files.write(new File(mapa.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()).toPath(), new byte[] {1, 2, 3});
		shadowOf(mapa).receiveResult(captura.intent, Activity.RESULT_OK, null);
		// After RESULT_OK, the picture must be the only file in FOTOS/<route name>, named
		// foto_..., with its 3 bytes.
		File[] fotos = new File(Utilidades.DameDirectorioPrincipal(mapa) + "/FOTOS/Foto").listFiles();
		assertEquals(1, fotos.length);
		assertTrue(fotos[0].getName().startsWith("foto_"));
		assertEquals(3, fotos[0].length());

		// External storage is reported as mounted before the video option is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		opcion(mapa, R.id.imbvideo);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(mapa).getNextStartedActivity().getAction());
	}

	@Test
	public void compartirMandaLaCapturaYaEscrita() throws Exception {
		MainActivity2 mapa = abrir(ruta("Compartir", "")).get();
		File captura = new File(Utilidades.DameDirectorioPrincipal(mapa) + "/FOTOS/bttroute_captura.jpg");
		// Old text sits where the capture is written, so the checks below show that it gets
		// replaced.
		escribir(captura, "vieja");

		mapa.findViewById(R.id.imvcompartire).performClick();
		assertNull(shadowOf(mapa).getNextStartedActivity()); // not before the new capture is written
		Anfitrion.esperar();
		Intent selector = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The receiver gets read permission on the uri, and the bytes it reads must equal the
		// file. The file must start with 0xFF 0xD8, the JPEG start-of-image marker, so the old
		// text was overwritten.
		assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		byte[] jpeg = Files.readAllBytes(captura.toPath());
		assertArrayEquals(jpeg, mapa.getContentResolver().openInputStream(envio.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	@Test
	public void pulsacionLargaSinPosicionLlamaOMandaElSms() throws Exception {
		prefs().edit().putBoolean("avisodirecto", true).putString("telefono", "34600111222")
				.putString("telefonosms", "34600333444").putString("textosms", "Socorro").commit();
		MainActivity2 mapa = abrir("").get();
		// no fix yet: the call goes out, and the SMS once it ends
		mapa.mi_servicio.googleMap.performMapLongClick(new com.google.android.gms.maps.model.LatLng(40.1, -3.2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		ShadowActivity.IntentForResult llamada = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, llamada.intent.getAction());
		shadowOf(mapa).receiveResult(llamada.intent, Activity.RESULT_CANCELED, null);
		// Without a fix the same flow runs: the call first, then the SMS after the call's
		// cancelled result.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(mapa).getNextStartedActivity().getAction());

		// a device that cannot call: the SMS goes at once
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:34600333444"));
		ResolveInfo mensajes = new ResolveInfo();
		mensajes.activityInfo = new ActivityInfo();
		mensajes.activityInfo.packageName = "com.mensajes";
		mensajes.activityInfo.name = "com.mensajes.Mensajes";
		// Only the SMS intent resolves. With checkActivities(true), Robolectric throws
		// ActivityNotFoundException for an intent no activity resolves, so the call cannot start.
		shadowOf(mapa.getPackageManager()).addResolveInfoForIntent(sms, mensajes);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Clears the entries left by the first long click.
		vaciar(mapa);
		mapa.mi_servicio.googleMap.performMapLongClick(new com.google.android.gms.maps.model.LatLng(40.1, -3.2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar();
		sms = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:34600333444", sms.getDataString());
		// With no fix yet, the position in the text is 0.0,0.0.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Socorro ... 0.0,0.0  https://"));
	}
}
