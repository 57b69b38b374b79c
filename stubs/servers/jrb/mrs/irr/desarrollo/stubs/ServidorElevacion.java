/*
 * Stand-in for Google's elevation web service
 * (http://maps.googleapis.com/maps/api/elevation/xml?locations=LAT,LON&sensor=true), which
 * AnadirIndicadores.Connection_Altitud asks for point heights. For tests and hand runs only.
 *
 * Serves GET /maps/api/elevation/xml?locations=LAT,LON[&sensor=...] on 127.0.0.1 and answers
 * in the API's XML shape (ElevationResponse, status, result/location/lat+lng, elevation,
 * resolution). The height is interpolated bilinearly from the four surrounding points of the
 * grid in stubs/elevacion/rejilla.txt (read from the current folder, i.e. the repo root; the
 * file describes its own header). A point outside the grid gets status ZERO_RESULTS, a missing
 * or malformed "locations" gets INVALID_REQUEST; neither answer holds an <elevation> element.
 *
 * By hand, from the repo root:
 *   java -cp <test classpath> jrb.mrs.irr.desarrollo.stubs.ServidorElevacion [port]
 */
package jrb.mrs.irr.desarrollo.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorElevacion {

    private static final String RUTA = "/maps/api/elevation/xml";
    private static final File REJILLA = new File("stubs/elevacion/rejilla.txt");

    private final HttpServer servidor;
    private double lat0, lon0, celda;
    private int filas, columnas;
    private double[][] alturas;     // [fila desde el sur][columna desde el oeste]

    private ServidorElevacion(HttpServer servidor) {
        this.servidor = servidor;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static ServidorElevacion arrancar() throws IOException {
        return arrancar(0);
    }

    /** Starts on the given port of 127.0.0.1; 0 picks a free one. */
    public static ServidorElevacion arrancar(int puerto) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        ServidorElevacion s = new ServidorElevacion(http);
        s.leerRejilla(REJILLA);
        http.createContext(RUTA, s::atender);
        http.start();
        return s;
    }

    /** e.g. "http://127.0.0.1:PORT/maps/api/elevation/xml"; the app appends "?locations=...". */
    public String urlBase() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + RUTA;
    }

    public void parar() {
        servidor.stop(0);
    }

    private void leerRejilla(File f) throws IOException {
        Map<String, Double> cabecera = new HashMap<>();
        List<double[]> datos = new ArrayList<>();
        for (String linea : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] t = linea.split("\\s+");
            if (Character.isLetter(t[0].charAt(0))) {
                cabecera.put(t[0], Double.valueOf(t[1]));
            } else {
                double[] fila = new double[t.length];
                for (int i = 0; i < t.length; i++) fila[i] = Double.parseDouble(t[i]);
                datos.add(fila);
            }
        }
        lat0 = cabecera.get("lat0");
        lon0 = cabecera.get("lon0");
        celda = cabecera.get("celda");
        filas = cabecera.get("filas").intValue();
        columnas = cabecera.get("columnas").intValue();
        if (datos.size() != filas) throw new IOException(f + ": " + datos.size() + " rows, expected " + filas);
        alturas = new double[filas][];
        for (int i = 0; i < filas; i++) {
            double[] fila = datos.get(filas - 1 - i);          // the file lists north first
            if (fila.length != columnas) throw new IOException(f + ": row with " + fila.length + " values");
            alturas[i] = fila;
        }
    }

    /** Bilinear height at the point, or null outside the grid. */
    Double altura(double lat, double lon) {
        double y = (lat - lat0) / celda, x = (lon - lon0) / celda;
        double tol = 1e-9;      // so the edges (e.g. 41.78 = 41.68 + 10 * 0.01) count as inside
        if (!(y >= -tol && x >= -tol && y <= filas - 1 + tol && x <= columnas - 1 + tol)) return null;
        y = Math.max(0, Math.min(y, filas - 1));
        x = Math.max(0, Math.min(x, columnas - 1));
        int j = Math.min((int) y, filas - 2), i = Math.min((int) x, columnas - 2);
        double ty = y - j, tx = x - i;
        return alturas[j][i] * (1 - tx) * (1 - ty) + alturas[j][i + 1] * tx * (1 - ty)
                + alturas[j + 1][i] * (1 - tx) * ty + alturas[j + 1][i + 1] * tx * ty;
    }

    private void atender(HttpExchange h) throws IOException {
        if (!RUTA.equals(h.getRequestURI().getPath())) {
            responder(h, 404, "Not found\n");
            return;
        }
        String locations = null;
        String consulta = h.getRequestURI().getRawQuery();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0 && par.substring(0, igual).equals("locations")) {
                    locations = URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8.name());
                }
            }
        }
        double lat, lon;
        try {
            String[] ll = locations.split(",");
            if (ll.length != 2) throw new IllegalArgumentException();
            lat = Double.parseDouble(ll[0].trim());
            lon = Double.parseDouble(ll[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lon)) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            responder(h, 200, error("INVALID_REQUEST", "Invalid 'locations' parameter."));
            return;
        }
        Double alt = altura(lat, lon);
        if (alt == null) {
            responder(h, 200, error("ZERO_RESULTS", "Point outside the stand-in elevation grid."));
            return;
        }
        String xml = String.format(Locale.ROOT,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ElevationResponse>\n"
                + " <status>OK</status>\n"
                + " <result>\n"
                + "  <location>\n"
                + "   <lat>%.7f</lat>\n"
                + "   <lng>%.7f</lng>\n"
                + "  </location>\n"
                + "  <elevation>%.7f</elevation>\n"
                + "  <resolution>%.7f</resolution>\n"
                + " </result>\n"
                + "</ElevationResponse>\n",
                lat, lon, alt, celda * 111320.0);
        responder(h, 200, xml);
    }

    private static String error(String estado, String mensaje) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ElevationResponse>\n"
                + " <status>" + estado + "</status>\n"
                + " <error_message>" + mensaje + "</error_message>\n"
                + "</ElevationResponse>\n";
    }

    private static void responder(HttpExchange h, int codigo, String cuerpo) throws IOException {
        byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
        h.getResponseHeaders().set("Content-Type", codigo == 200 ? "application/xml; charset=UTF-8" : "text/plain");
        h.sendResponseHeaders(codigo, b.length);
        try (OutputStream o = h.getResponseBody()) {
            o.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        ServidorElevacion s = arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Elevation stand-in at " + s.urlBase() + "?locations=41.73,1.82 (Ctrl+C stops it)");
    }
}
