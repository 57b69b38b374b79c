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
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen: routes handed to the app or searched, the position, recovery, indexing, the chart and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	private static final LatLng P0 = new LatLng(40.0, -3.0), P1 = new LatLng(40.01, -3.0), P2 = new LatLng(40.02, -3.0);

	@Test
	public void abreUnGpxEntregadoALaApp() throws Exception {
		Application app = Anfitrion.preparar(true);
		File gpx = escribir(new File(app.getExternalFilesDir(null), "descargas/sierra.gpx"), gpx(500, 100, 500));
		Intent ver = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml");
		Inicio inicio = Robolectric.buildActivity(Inicio.class, ver).setup().get();
		Intent servicio = null;
		for (int i = 0; i < 50 && servicio == null; i++) { // el temporizador de la pantalla de inicio
			Thread.sleep(100);
			Anfitrion.esperar();
			servicio = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(ServicioLocalizacion.class, servicio).create().startCommand(0, 1);
		Intent principal = shadowOf(inicio).getNextStartedActivity();
		assertEquals(gpx.getPath(), principal.getStringExtra("FICHEROEXTERNO"));

		MainActivity2 mapa = Robolectric.buildActivity(MainActivity2.class, principal).setup().get();
		GoogleMap mapaG = mapa.mi_servicio.googleMap;
		esperarA(() -> !mapaG.getPolylines().isEmpty());
		List<LatLng> puntos = mapaG.getPolylines().get(0).getPoints();
		assertEquals(P0, puntos.get(0));
		assertEquals(P2, puntos.get(puntos.size() - 1));
		assertEquals("sierra.gpx", texto(mapa, R.id.titulo1));
		assertEquals(1, mapa.bd.Select(mapa.bd.GetSql(14) + " NOMBRE = 'sierra.gpx'").getCount());
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void esperarA(BooleanSupplier hecho) throws Exception {
		for (int i = 0; i < 100 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(50);
			Anfitrion.esperar();
		}
		assertTrue(hecho.getAsBoolean());
	}

	private static void incidencias(MainActivity2 mapa) {
		Cursor c = mapa.bd.Select("Select * from INCIDENCIAS");
		while (c.moveToNext()) {
			StringBuilder s = new StringBuilder("INC");
			for (int i = 0; i < c.getColumnCount(); i++) s.append(" | ").append(c.getString(i));
			System.out.println(s);
		}
	}

	/** A GPX track going north from 40,-3 every 0.01 degrees, one minute apart, one point per height given. */
	private static String gpx(int... alturas) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"prueba\">\n<trk>\n<trkseg>\n");
		for (int i = 0; i < alturas.length; i++) {
			s.append("<trkpt lat=\"").append(40 + i / 100.0).append("\" lon=\"-3.0\">\n")
					.append("<ele>").append(alturas[i]).append("</ele>\n")
					.append("<time>20200501_10").append(10 + i).append("00</time>\n</trkpt>\n");
		}
		return s.append("</trkseg>\n</trk>\n</gpx>\n").toString();
	}

	private static File escribir(File f, String texto) throws Exception {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(texto);
		}
		return f;
	}
}
