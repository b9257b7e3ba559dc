// Stand-in for the map server that the splash screen downloads from (https://maps.example:8084).
// Serves GET /ol/<path> from stubs/ol, then from Debian's libjs-openlayers (OpenLayers.js, img/,
// theme/default/style.mobile.css), with each file's time as Last-Modified; 404 for a missing file.
// Its TLS key comes from -Djavax.net.ssl.keyStore (the build makes target/maps.p12, password stubmaps).
// Run from the project's root after a build:
// java -Djavax.net.ssl.keyStore=target/maps.p12 -Djavax.net.ssl.keyStorePassword=stubmaps stubs/MapServer.java [port]
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import javax.net.ssl.SSLContext;

public class MapServer {

    static final Path[] ROOTS = {
        Path.of("stubs/ol"),
        Path.of("/usr/share/javascript/openlayers"),
        Path.of("/usr/share/javascript/openlayers/theme/default"),
    };

    static final DateTimeFormatter HTTP_DATE =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    public static HttpsServer start(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/ol/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/ol/".length());
            Path file = null;
            for (Path root : ROOTS) {
                if (Files.isRegularFile(root.resolve(name))) {
                    file = root.resolve(name);
                    break;
                }
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(file).toInstant()));
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "js": return "text/javascript; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "png": case "gif": return "image/" + ext;
            default: return "application/json; charset=utf-8";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
        start(port);
        System.out.println("Map server on https://127.0.0.1:" + port + "/ol/sosronda.html");
    }
}
