/*
 * Stand-in for the van's telemetry server, https://van-telemetry.example, which cannot be had here.
 * It serves only what the app calls, over HTTPS on 127.0.0.1:443, with the self-signed certificate
 * for van-telemetry.example in stubs/telemetry.p12 (stubs/hosts maps the name to 127.0.0.1).
 *
 *   java stubs/TelemetryServer.java DIR        (from the project's root)
 *
 * GET  /wp-json/api/v1/status-live/  the JSON status in DIR/<KCO>.json; the KCO comes from the KCO
 *                                    query parameter, or else from the Authorization header.
 * POST /wp-json/cpm/v1/manage-user   records {app_name, iduser, token} when none is empty.
 * It prints one line for each request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TelemetryServer {
    private static Path dir;
    /** Registered devices: app_name + "/" + iduser -> push token. */
    private static final Map<String, String> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        dir = Path.of(args[0]);
        char[] password = "telemetry".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs", "telemetry.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", TelemetryServer::handle);
        server.start();
        System.out.println("TelemetryServer listening on " + server.getAddress());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 404;
        String body = "{\"status\":\"error\",\"message\":\"not found\"}";
        if (method.equals("GET") && path.equals("/wp-json/api/v1/status-live/")) {
            String kco = queryParameter(exchange.getRequestURI().getRawQuery(), "KCO");
            if (kco == null) kco = exchange.getRequestHeaders().getFirst("Authorization");
            Path status = kco == null || !kco.matches("[A-Za-z0-9_-]+") ? null : dir.resolve(kco + ".json");
            if (status != null && Files.isRegularFile(status)) {
                code = 200;
                body = Files.readString(status);
            } else {
                body = "{\"status\":\"error\",\"message\":\"unknown KCO\"}";
            }
        } else if (method.equals("POST") && path.equals("/wp-json/cpm/v1/manage-user")) {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String appName = stringField(request, "app_name");
            String iduser = stringField(request, "iduser");
            String token = stringField(request, "token");
            if (appName.isEmpty() || iduser.isEmpty() || token.isEmpty()) {
                code = 400;
                body = "{\"status\":\"error\",\"message\":\"app_name, iduser and token are required\"}";
            } else {
                devices.put(appName + "/" + iduser, token);
                code = 200;
                body = "{\"status\":\"success\"}";
            }
            path += " " + request;
        }
        System.out.println(method + " " + path + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParameter(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    /** The value of a top-level JSON string field, or "" when it is absent. */
    private static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
