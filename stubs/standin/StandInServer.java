package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's servers (ad config, stats, resources), which can't be had: a plain HTTP
 * server on loopback that serves the files of a folder. A request path maps to the file of the
 * same path under the folder; ?resId=X maps to the file X in that path's folder; ?zipb64=true
 * answers the Base64 text of a zip holding the file. Stat requests (a new/, promo/ or wait/
 * segment) that match no file are answered empty. Every request is logged.
 * Run: java -cp target/classes standin.StandInServer FOLDER [PORT]
 */
public class StandInServer {
    private static final List<String> STATS = Arrays.asList("new", "promo", "wait");

    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests served so far, as path?query. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String request = uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(request);
        Map<String, String> query = parseQuery(uri.getRawQuery());
        File file = new File(root, uri.getPath());
        if (query.containsKey("resId")) {
            file = new File(file, query.get("resId"));
        }
        int status = HttpURLConnection.HTTP_NOT_FOUND;
        byte[] body = new byte[0];
        if (file.getCanonicalPath().startsWith(root.getPath()) && file.isFile()) {
            status = HttpURLConnection.HTTP_OK;
            body = Files.readAllBytes(file.toPath());
            if ("true".equals(query.get("zipb64"))) {
                body = Base64.getEncoder().encode(zip(file.getName(), body));
            }
        } else {
            for (String segment : uri.getPath().split("/")) {
                if (STATS.contains(segment)) {
                    status = HttpURLConnection.HTTP_OK;
                    break;
                }
            }
        }
        System.out.println("stand-in: GET " + request + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer FOLDER [PORT]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("stand-in: serving " + server.root + " on http://127.0.0.1:" + server.getPort()
                + " (run the game with -Dftd.server=http://127.0.0.1:" + server.getPort() + ")");
    }
}
