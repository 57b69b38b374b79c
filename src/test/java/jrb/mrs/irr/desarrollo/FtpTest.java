/*
 * Drives the app's FTP screens end to end under Robolectric. Before each test the server from
 * Anfitrion is started, and after each test it is stopped. Each test presses a button, builds
 * Listaftp or another screen from the exact Intent that was started, and hands answers back with
 * receiveResult. Listings and transfers finish off the main thread, so every check waits with
 * Anfitrion.hasta on a condition such as a list filling or a file reaching a nonzero length. Files
 * are checked both under the app's main directory (raiz) and under the server's root (srv.raiz()),
 * and one test also runs a GreenMail SMTP server to catch the mail sent when FTP fails.
 */
package jrb.mrs.irr.desarrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jrb.mrs.irr.desarrollo.stubs.ServidorFtp;

/** FTP route exchange (Listaftp and the Utilidades FTP tasks) against the FTP stand-in, and the failure mail. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	/**
	 * Started in arrancar and stopped in parar. Its root holds the remote tree the tests read and
	 * check, such as RUTAS2/1/España/Barcelona/Manresa.
	 */
	private ServidorFtp srv;
	/**
	 * The app's local main directory, where downloads land under GPX/<sport>, PDI/<sport>, MUNI,
	 * VOICE and IMGPDI.
	 */
	private File raiz;

	@Before
	public void arrancar() throws Exception {
		// The context from preparar is needed by both the server and the main-directory lookup, so
		// it comes first.
		Context app = Anfitrion.preparar(true);
		srv = Anfitrion.servidorFtp(app);
		raiz = new File(Utilidades.DameDirectorioPrincipal(app));
	}

	@After
	public void parar() {
		// The mail test also stops the server itself, so parar runs a second time there.
		srv.parar();
	}

	@Test
	public void exploraYDescargaUnaRuta() throws Exception {
		Listagpx lista = Anfitrion.listagpxDeporte1(raiz);
		lista.findViewById(R.id.btfto).performClick();
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		// Built from the Intent Listagpx actually started, so Listaftp reads the same extras the
		// app passes.
		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, i).setup().get();

		// Country, province and town lists fill one after another in the background, so each level
		// is awaited before the next is checked.
		Anfitrion.hasta(() -> ftp.lista_pais.contains("España") && ftp.lista_provincia.contains("Barcelona"));
		Anfitrion.hasta(() -> ftp.lista_poblacion.contains("Manresa"));
		Anfitrion.hasta(() -> ftp.datos.size() > 0);
		assertEquals("Volta_Puigberenguer.gpx", ftp.datos.get(0).getnombre());

		ListView lv = ftp.findViewById(R.id.lvficheros);
		// Tapping row 0 asks for confirmation; the positive button starts the download, and the
		// activity finishes when the download is done.
		lv.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(ftp::isFinishing);
		// Waits for the route's voice note under NOTAS; after that the .gpx, .inf and .pdi are
		// checked without waiting.
		Anfitrion.hasta(() -> new File(raiz, "PDI/1/Volta_Puigberenguer/NOTAS/sonido_20240512_103000.mp3").length() > 0);

		assertTrue(new File(raiz, "GPX/1/Volta_Puigberenguer.gpx").length() > 0);
		assertTrue(new File(raiz, "GPX/1/Volta_Puigberenguer.inf").length() > 0);
		assertTrue(new File(raiz, "PDI/1/Volta_Puigberenguer/Volta_Puigberenguer.pdi").length() > 0);
		// Even with RESULT_CANCELED, Listagpx reloads its list and then shows the downloaded route
		// at its local GPX path.
		shadowOf(lista).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(1, lista.datos.size());
		assertEquals(new File(raiz, "GPX/1/Volta_Puigberenguer.gpx").getPath(), lista.datos.get(0).getruta());
	}

	@Test
	public void subeUnaRutaAUnaCarpetaNueva() throws Exception {
		// A sample route from stubs/ftp is copied in locally as Mi_ruta, so the uploaded sizes can
		// be compared with the sample files.
		String muestra = "stubs/ftp/RUTAS2/1/España/Barcelona/Manresa/Volta_Puigberenguer";
		Files.copy(Paths.get(muestra + ".gpx"), new File(raiz, "GPX/1/Mi_ruta.gpx").toPath());
		new File(raiz, "PDI/1/Mi_ruta").mkdirs();
		Files.copy(Paths.get(muestra + ".pdi"), new File(raiz, "PDI/1/Mi_ruta/Mi_ruta.pdi").toPath());
		Listagpx lista = Anfitrion.listagpxDeporte1(raiz);
		((ListView) lista.findViewById(R.id.lvlista)).performItemClick(null, 0, 0);
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		Opcindicadores opc = Robolectric.buildActivity(Opcindicadores.class, i).setup().get();
		opc.findViewById(R.id.imbsubirftp).performClick();
		shadowOf(lista).receiveResult(i, shadowOf(opc).getResultCode(), shadowOf(opc).getResultIntent());

		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		Anfitrion.hasta(() -> ftp.lista_poblacion.contains("Manresa"));
		// imbcrearpob asks GuardarNombre for a town name. Once that answer is handed back,
		// Listaftp creates RUTAS2/1/España/Barcelona/Nueva on the server and selects it as
		// vpoblacion.
		ftp.findViewById(R.id.imbcrearpob).performClick();
		Intent pedir = shadowOf(ftp).getNextStartedActivityForResult().intent;
		GuardarNombre nombre = Robolectric.buildActivity(GuardarNombre.class, pedir).setup().get();
		((EditText) nombre.findViewById(R.id.etvalor)).setText("Nueva");
		nombre.findViewById(R.id.imbacepat).performClick();
		shadowOf(ftp).receiveResult(pedir, shadowOf(nombre).getResultCode(), shadowOf(nombre).getResultIntent());
		File destino = new File(srv.raiz(), "RUTAS2/1/España/Barcelona/Nueva");
		Anfitrion.hasta(() -> destino.isDirectory() && "Nueva".equals(ftp.vpoblacion));

		// Accept plus confirm uploads Mi_ruta into the selected town. The .gpx and .pdi arrive
		// with the same sizes as the samples, and the .inf only has to be nonempty.
		ftp.findViewById(R.id.imbaceptar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(ftp::isFinishing);
		assertEquals(Files.size(Paths.get(muestra + ".gpx")), new File(destino, "Mi_ruta.gpx").length());
		assertTrue(new File(destino, "Mi_ruta.inf").length() > 0);
		assertEquals(Files.size(Paths.get(muestra + ".pdi")), new File(destino, "Mi_ruta.pdi").length());
	}

	@Test
	public void eligeLaUbicacionPorDefectoDeUnDeporte() throws Exception {
		// With cbpordefecto1 true, the chosen place is stored under the keys ending in 1
		// (PAISFTP1, PROVINCIAFTP1, POBLACIONFTP1).
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("cbpordefecto1", true).commit();
		Configgps conf = Robolectric.buildActivity(Configgps.class).setup().get();
		// Lets pending start-up work from Configgps run before the FTP button is pressed.
		Anfitrion.esperar();
		conf.findViewById(R.id.imbftp).performClick();
		Intent i = shadowOf(conf).getNextStartedActivityForResult().intent;
		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, i).setup().get();
		// Listaftp preselects the place down to Manresa; accepting right away returns that place,
		// and Configgps writes it to Valoresbtt.
		Anfitrion.hasta(() -> "Manresa".equals(ftp.vpoblacion));
		ftp.findViewById(R.id.imbaceptar).performClick();
		shadowOf(conf).receiveResult(i, shadowOf(ftp).getResultCode(), shadowOf(ftp).getResultIntent());

		assertEquals("España", prefs.getString("PAISFTP1", ""));
		assertEquals("Barcelona", prefs.getString("PROVINCIAFTP1", ""));
		assertEquals("Manresa", prefs.getString("POBLACIONFTP1", ""));
	}

	@Test
	public void alArrancarBajaElMunicipioYLasVoces() throws Exception {
		// Voices land in VOICE and town files in MUNI of the local main directory.
		File izq = new File(raiz, "VOICE/izq.mp3"), der = new File(raiz, "VOICE/der.mp3");
		// un primer arranque en que el servidor aun no tiene la voz izquierda ni el municipio
		File vozRemota = new File(srv.raiz(), "RUTAS2/VOICE/ES/izq.mp3"), muniRemoto = new File(srv.raiz(), "RUTAS2/MUNI/manresa.mu");
		File vozAparte = new File(srv.raiz(), "izq.mp3"), muniAparte = new File(srv.raiz(), "manresa.mu");
		// renameTo returns false on failure, so assertTrue stops the test if a file was not moved
		// aside.
		assertTrue(vozRemota.renameTo(vozAparte) && muniRemoto.renameTo(muniAparte));
		Robolectric.buildActivity(Inicio.class).setup();
		// der.mp3 stayed on the server; once it is present, the first start's downloads have run.
		Anfitrion.hasta(() -> der.length() > 0);
		assertTrue(vozAparte.renameTo(vozRemota) && muniAparte.renameTo(muniRemoto));

		Robolectric.buildActivity(Inicio.class).setup(); // el siguiente arranque los baja
		Anfitrion.hasta(() -> izq.length() > 0 && der.length() > 0 && new File(raiz, "MUNI/manresa.mu").length() > 0);
		// The left voice arrives whole: its size matches the copy under stubs/ftp.
		assertEquals(Files.size(Paths.get("stubs/ftp/RUTAS2/VOICE/ES/izq.mp3")), izq.length());
	}

	@Test
	public void configuracionBajaMunicipiosEIconosPdi() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE).edit().putBoolean("ROOT", true).commit();
		// The local MUNI folder is made beforehand for the downloaded town file.
		new File(raiz, "MUNI").mkdirs();
		Configuracion conf = Robolectric.buildActivity(Configuracion.class,
				new Intent(RuntimeEnvironment.getApplication(), Configuracion.class).putExtra("LECTURA", false)).setup().get();
		conf.findViewById(R.id.imbcargarweb).performClick();
		Listaftp ftp = Robolectric.buildActivity(Listaftp.class, shadowOf(conf).getNextStartedActivityForResult().intent).setup().get();
		// From imbcargarweb, Listaftp lists the town files; two are expected, and row 1 is
		// sant_fruitos.mu.
		Anfitrion.hasta(() -> ftp.datos.size() == 2);
		assertEquals("sant_fruitos.mu", ftp.datos.get(1).getnombre());
		((ListView) ftp.findViewById(R.id.lvficheros)).performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(ftp::isFinishing);
		assertEquals(Files.size(Paths.get("stubs/ftp/RUTAS2/MUNI/sant_fruitos.mu")), new File(raiz, "MUNI/sant_fruitos.mu").length());

		// btPDI downloads the point icons into IMGPDI. The static counters totalimgpdi and
		// totalimgpdiOK1 on Utilidades both reach 3 once the three icons are in.
		conf.findViewById(R.id.btPDI).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Anfitrion.hasta(() -> Utilidades.totalimgpdi == 3 && Utilidades.totalimgpdiOK1 == 3);
		for (String icono : new String[] {"a000.png", "a001.png", "a002.png"})
			assertEquals(Files.size(Paths.get("stubs/ftp/RUTAS2/VOICE/iconos/" + icono)), new File(raiz, "IMGPDI/" + icono).length());
	}

	@Test
	public void unFalloDeFtpEnviaElCorreoDeAviso() throws Exception {
		// Port 0 with dynamicPort lets GreenMail pick a free SMTP port, which is then handed to
		// GmailSender.puerto.
		GreenMail correo = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// Registers the account and password from ParametrosMail so the app's SMTP login succeeds.
		correo.setUser(ParametrosMail.cuenta, ParametrosMail.cuenta, ParametrosMail.password);
		correo.start();
		try {
			GmailSender.puerto = correo.getSmtp().getPort();
			// With Utilidades.password set to a wrong value, the listing fails: lista_pais stays
			// empty, errorservidor is shown and one mail is sent.
			Utilidades.password = "mala";
			Listagpx lista = Anfitrion.listagpxDeporte1(raiz);
			lista.findViewById(R.id.btfto).performClick();
			Listaftp ftp = Robolectric.buildActivity(Listaftp.class, shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
			Anfitrion.hasta(() -> correo.getReceivedMessages().length == 1);
			// An extra wait so the toast and the list have settled after the mail arrives.
			Anfitrion.esperar();
			assertTrue(ftp.lista_pais.isEmpty());
			assertEquals(ftp.getString(R.string.errorservidor), ShadowToast.getTextOfLatestToast());
			MimeMessage m = correo.getReceivedMessages()[0];
			assertEquals(ParametrosMail.asunto, m.getSubject());
			assertEquals(ParametrosMail.cuenta, m.getFrom()[0].toString());
			assertEquals(ParametrosMail.mail, m.getAllRecipients()[0].toString());

			srv.parar();   // servidor caido: el texto del fallo va en el cuerpo
			// With the server down, llamarMp3 meets a refused connection. The second mail's body
			// is ParametrosMail.cuerpo, then " : ", then the error text.
			new Utilidades().llamarMp3("ES");
			Anfitrion.hasta(() -> correo.getReceivedMessages().length == 2);
			assertTrue(GreenMailUtil.getBody(correo.getReceivedMessages()[1]).startsWith(ParametrosMail.cuerpo + " : Connection refused"));
		} finally {
			// Stops GreenMail and frees its port even when an assertion fails.
			correo.stop();
		}
	}
}
