package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jrb.mrs.irr.desarrollo.stubs.ServidorFtp;

/** The host's part in the tests: permissions, GPS, positions, and the start Inicio makes. */
final class Anfitrion {
	private static long segundos = 0;

	private Anfitrion() {
	}

	/** Grants what the app asks for, turns GPS on and points the outside servers at this machine. */
	static Application preparar(boolean gps) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(gestor()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		Utilidades.dirftp = "127.0.0.1";
		Utilidades.puerto = 1;
		GmailSender.servidor = "127.0.0.1";
		GmailSender.puerto = 1;
		// FileProvider keeps the folders of the first test's device in a static cache
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		return app;
	}

	static LocationManager gestor() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts the location service and the map screen as Inicio does. */
	static MainActivity2 abrirMapa(String ficheroExterno) {
		preparar(true);
		Intent servicio = new Intent(RuntimeEnvironment.getApplication(), ServicioLocalizacion.class).setAction("2");
		Robolectric.buildService(ServicioLocalizacion.class, servicio).create().startCommand(0, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
				.putExtra("INSTALANDO", false).putExtra("FICHEROEXTERNO", ficheroExterno);
		MainActivity2 mapa = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
		esperar();
		return mapa;
	}

	/** A GPS fix at the given place and height, one second after the previous one. */
	static void posicion(double lat, double lon, double altura) {
		posicion(lat, lon, altura, 0f);
	}

	/** The same, moving at the given speed (m/s): the app takes slower fixes as standing still. */
	static void posicion(double lat, double lon, double altura, float velocidad) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(altura);
		l.setAccuracy(5);
		l.setSpeed(velocidad);
		segundos++;
		l.setTime(System.currentTimeMillis() + segundos * 1000);
		l.setElapsedRealtimeNanos(segundos * 1_000_000_000L);
		shadowOf(gestor()).simulateLocation(l);
		esperar();
	}

	/** Lets background tasks and the main looper run until the condition holds (at most 20 s). */
	static void hasta(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 400 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(50);
			esperar();
		}
		assertTrue(condicion.getAsBoolean());
	}

	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GPS fix with speed (m/s), after the device clock moves one second. */
	static void fix(double lat, double lon, double altura, float velocidad) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(altura);
		l.setSpeed(velocidad);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gestor()).simulateLocation(l);
		esperar();
	}

	/** The marker of the service's map with the given title, or null. */
	static Marker marca(MainActivity2 mapa, String titulo) {
		for (Marker m : mapa.mi_servicio.googleMap.getMarkers())
			if (titulo.equals(m.getTitle())) return m;
		return null;
	}

	/** Starts the FTP stand-in on 127.0.0.1 and points Utilidades at it as Inicio would; the folders GPX/1 and PDI/1 exist. */
	static ServidorFtp servidorFtp(Context app) throws Exception {
		ServidorFtp srv = ServidorFtp.arrancar("usuario", "clave");
		Utilidades.puerto = srv.puerto();
		Utilidades.piso = true;
		Utilidades.rutaftp_WorkingDirectoryPiso = "/";
		Utilidades.usuario = "usuario";
		Utilidades.password = "clave";
		Utilidades.terminadacargaftp = true;
		Utilidades.contextogene = app;   // como hace Inicio
		File raiz = new File(Utilidades.DameDirectorioPrincipal(app));
		for (String d : new String[] {"GPX/1", "PDI/1"}) new File(raiz, d).mkdirs();
		return srv;
	}

	/** The route list of sport 1 (the one with a town on the FTP stand-in), as the FTP tests open it. */
	static Listagpx listagpxDeporte1(File raiz) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("cbpordefecto1", true).commit();
		Intent pedir = new Intent(app, Listagpx.class).putExtra("INDICADORES", true).putExtra("tipoopcionesGps", -1)
				.putExtra("DIRECTORIOCARPETA", raiz + "/GPX/");
		Listagpx lista = Robolectric.buildActivity(Listagpx.class, pedir).setup().get();
		esperar();
		return lista;
	}
}
