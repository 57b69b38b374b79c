/*
 * Stand-in for the app's FTP server (Utilidades.dirftp), for tests and hand runs. Not the real
 * server: a small launcher over Apache FtpServer that serves a temporary copy of stubs/ftp/ on
 * 127.0.0.1, with one user who may write. Uploads land in the copy, never in the repo.
 *
 * Sample data in stubs/ftp/ (the FTP root; a client logs in at "/"):
 *
 *   RUTAS2/1/España/Barcelona/Manresa/             sport 1 (senderismo), country/province/town
 *       Volta_Puigberenguer.gpx                    8-point loop track with <ele> and <time>
 *       Volta_Puigberenguer.inf                    km|h:m:s|D+|D-|circular|yyyy-MM-dd|
 *       Volta_Puigberenguer.pdi                    lat|lon|D,T,N|sound|text|warn m|visible|
 *       NOTAS_Volta_Puigberenguer/sonido_20240512_103000.mp3   voice note (one silent frame)
 *   RUTAS2/1/España/uploads/LEEME.txt              upload province (see Listaftp, subirftp)
 *   RUTAS2/2/España/Barcelona/                     sport 2 (BTT), province without towns:
 *       Sant_Fruitos_BTT.gpx, Sant_Fruitos_BTT.inf the route files sit in the province folder
 *   RUTAS2/3 .. RUTAS2/19                          empty sport folders, created at start
 *   RUTAS2/MUNI/manresa.mu, sant_fruitos.mu        municipality outlines, "lon,lat" per line
 *   RUTAS2/VOICE/ES/izq.mp3, der.mp3               turn voices for language "ES" (silent frames)
 *   RUTAS2/VOICE/iconos/a000.png a001.png a002.png PDI icons (8x8 PNG), named like IMGPDI/
 *   RUTAS2/VOICE/IMGPDI/a000.png a001.png          PDI icons for Utilidades.Connection_GetPdi
 *
 * All points lie near Manresa (41.73 N, 1.82 E), inside the grid of ServidorElevacion; the
 * track heights are that grid's bilinear heights.
 *
 * The app only passes a port when Utilidades.piso is true, and then prefixes absolute paths
 * with Utilidades.rutaftp_WorkingDirectoryPiso, so a test sets: dirftp="127.0.0.1",
 * puerto=puerto(), piso=true, rutaftp_WorkingDirectoryPiso="/", usuario and password.
 * Like most FTP servers, PWD answers without a trailing slash ("/RUTAS2/VOICE").
 *
 * By hand, from the repo root (the sample is looked up as stubs/ftp under the current folder):
 *   java -cp <test classpath> jrb.mrs.irr.desarrollo.stubs.ServidorFtp [port [user [password]]]
 * Port 0 or none picks a free port. Defaults: user "usuario", password "PASSWORD_PLACEHOLDER".
 */
package jrb.mrs.irr.desarrollo.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ServidorFtp {

    private static final File MUESTRA = new File("stubs/ftp");

    private final FtpServer servidor;
    private final int puerto;
    private final File raiz;

    private ServidorFtp(FtpServer servidor, int puerto, File raiz) {
        this.servidor = servidor;
        this.puerto = puerto;
        this.raiz = raiz;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static ServidorFtp arrancar(String usuario, String password) throws IOException, FtpException {
        return arrancar(usuario, password, 0);
    }

    /** Starts on the given port of 127.0.0.1; 0 picks a free one. */
    public static ServidorFtp arrancar(String usuario, String password, int puerto) throws IOException, FtpException {
        if (!MUESTRA.isDirectory()) {
            throw new IOException("No sample folder " + MUESTRA.getAbsolutePath() + " (run from the repo root)");
        }
        File raiz = Files.createTempDirectory("servidorftp").toFile();
        copiar(MUESTRA.toPath(), raiz.toPath());
        for (int tipo = 1; tipo <= 19; tipo++) {
            new File(raiz, "RUTAS2/" + tipo).mkdirs();    // git keeps no empty folders
        }

        PropertiesUserManagerFactory usuarios = new PropertiesUserManagerFactory();
        usuarios.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager gestor = usuarios.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(usuario);
        user.setPassword(password);
        user.setHomeDirectory(raiz.getAbsolutePath());
        List<Authority> permisos = new ArrayList<>();
        permisos.add(new WritePermission());
        permisos.add(new ConcurrentLoginPermission(0, 0));
        user.setAuthorities(permisos);
        gestor.save(user);

        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(puerto);

        ConnectionConfigFactory conexiones = new ConnectionConfigFactory();
        conexiones.setAnonymousLoginEnabled(false);

        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.setUserManager(gestor);
        fabrica.setConnectionConfig(conexiones.createConnectionConfig());
        fabrica.addListener("default", escucha.createListener());
        FtpServer servidor = fabrica.createServer();
        servidor.start();
        int real = fabrica.getListener("default").getPort();
        return new ServidorFtp(servidor, real, raiz);
    }

    public int puerto() {
        return puerto;
    }

    /** The served root folder (holds RUTAS2/), so a test can check that an upload arrived. */
    public File raiz() {
        return raiz;
    }

    /** Stops the server and deletes the temporary copy. */
    public void parar() {
        servidor.stop();
        try (Stream<Path> todo = Files.walk(raiz.toPath())) {
            todo.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // a left-over temp folder does no harm
        }
    }

    private static void copiar(Path origen, Path destino) throws IOException {
        try (Stream<Path> todo = Files.walk(origen)) {
            for (Path p : (Iterable<Path>) todo::iterator) {
                Path d = destino.resolve(origen.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(d);
                } else {
                    Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String usuario = args.length > 1 ? args[1] : "usuario";
        String password = args.length > 2 ? args[2] : "PASSWORD_PLACEHOLDER";
        ServidorFtp s = arrancar(usuario, password, puerto);
        Runtime.getRuntime().addShutdownHook(new Thread(s::parar));
        System.out.println("FTP stand-in on 127.0.0.1:" + s.puerto() + " user " + usuario
                + ", root " + s.raiz() + " (Ctrl+C stops it)");
    }
}
