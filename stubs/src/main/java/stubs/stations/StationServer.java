package stubs.stations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the courier-station relay servers (妈妈驿站 "MomStation", 中邮 "ZyBuilder") and for
 * the station systems behind them. A relay answers with the request the app must make next
 * (method, url, headers, body); here those requests point back at this same server, whose station
 * routes answer from a small in-memory state (StationState). Each platform adds its routes in its
 * own *Routes class, registered in start().
 *
 * Listens on 127.0.0.1. start() keeps a port already named by the "courier.relay" system property
 * (the app's relay setting), else takes a free one, and then sets that property to its own address.
 * The same routes are also served over HTTPS (self-signed certificate stubs/stations/stations.p12,
 * which start() makes the JVM's trust store) for the 韵达 gateway, whose address the "courier.yunda"
 * property names in the same way.
 */
public class StationServer {

    /** Handles one request. */
    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final StationState state = new StationState();

    private StationServer(int port, int httpsPort) throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::dispatch);
        https.setExecutor(executor);
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "stations".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StationServer.class.getResourceAsStream("/stubs/stations/stations.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public static StationServer start() throws IOException, GeneralSecurityException {
        StationServer s = new StationServer(port("courier.relay"), port("courier.yunda"));
        MomStationRoutes.register(s);
        ZhongYouRoutes.register(s);
        DuoDuoRoutes.register(s);
        MiaoZhanRoutes.register(s);
        TuXiRoutes.register(s);
        YunDaRoutes.register(s);
        s.server.start();
        s.https.start();
        System.setProperty("courier.relay", s.baseUrl());
        System.setProperty("courier.yunda", "https://127.0.0.1:" + s.https.getAddress().getPort() + "/");
        // The device trusts the self-signed certificate, as one installed in its trust store.
        Path trusted = Files.createTempFile("stations", ".p12");
        trusted.toFile().deleteOnExit();
        try (InputStream in = StationServer.class.getResourceAsStream("/stubs/stations/stations.p12")) {
            Files.copy(in, trusted, StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", trusted.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "stations");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return s;
    }

    /** The port that the address in this system property names, else 0 (a free one). */
    private static int port(String property) {
        String address = System.getProperty(property);
        return address == null ? 0 : Math.max(URI.create(address).getPort(), 0);
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public StationState state() {
        return state;
    }

    /** Adds a route for an exact path such as "/MomStation/GetRandomImg" (any method). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            if (route == null) {
                reply = new Reply(404, "text/plain", "no route " + call.path);
            } else {
                // One request at a time, so each route sees and changes the state alone.
                synchronized (state) {
                    reply = route.handle(call);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        // a client that asks for gzip gets the body compressed, as the gateways send it
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One received request. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String body;
        private final Map<String, String> query = new HashMap<>();
        private final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            body = buf.toString("UTF-8");
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        public JsonObject json() {
            JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** This server's address as the caller reached it, e.g. "http://127.0.0.1:4567/". */
        public String base() {
            return "http://" + header("Host") + "/";
        }
    }

    /** The answer to one request. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json", GSON.toJson(value));
        }

        public static Reply xml(String text) {
            return new Reply(200, "text/xml", text);
        }
    }

    /** Builds a JSON object from name/value pairs; null values are left out. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    /** A string member of o, or null when absent or not a value. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** An object member of o, or an empty object. */
    public static JsonObject sub(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
