package stubs.kodo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Qiniu (Kodo) storage server that KodoUtils uploads to: form upload
 * (multipart POST with token, key and file) on 127.0.0.1. The token ("ak:sign:policy") must be
 * signed with the secret key of its access key and not be past its deadline; the file is stored
 * under root/scope/key and the answer is {"key", "hash"}. GET /scope/key gives a stored file back.
 */
public class KodoServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, String> secretKeys = new HashMap<String, String>();

    public KodoServer(int port, File root, String accessKey, String secretKey) throws IOException {
        this.root = root;
        secretKeys.put(accessKey, secretKey);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File fileOf(String scope, String key) {
        return new File(new File(root, scope), key);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                File f = new File(root, ex.getRequestURI().getPath());
                if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    answer(ex, 404, error("no such file"));
                } else {
                    answer(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary=")) {
                answer(ex, 400, error("form upload expected"));
                return;
            }
            Map<String, byte[]> form = parseForm(readAll(ex.getRequestBody()),
                    type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
            String scope = checkToken(token);
            if (scope == null) {
                answer(ex, 401, error("bad token"));
                return;
            }
            if (!form.containsKey("key") || !form.containsKey("file")) {
                answer(ex, 400, error("key and file are required"));
                return;
            }
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            File f = fileOf(scope, key);
            if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                answer(ex, 400, error("bad key"));
                return;
            }
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), form.get("file"));
            System.out.println("stored " + scope + "/" + key + " (" + form.get("file").length + " bytes)");
            JsonObject ok = new JsonObject();
            ok.addProperty("key", key);
            ok.addProperty("hash", hex(MessageDigest.getInstance("SHA-1").digest(form.get("file"))));
            answer(ex, 200, ok.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(ex, 500, error(String.valueOf(e)));
        }
    }

    /** The bucket the token grants, or null when the token is not valid. */
    private String checkToken(String token) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !secretKeys.containsKey(parts[0])) return null;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKeys.get(parts[0]).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(parts[1])) return null;
        JsonObject policy = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return policy.get("scope").getAsString();
    }

    private static Map<String, byte[]> parseForm(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // past "--boundary\r\n"
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int valueStart = headerEnd + 4;
                int valueEnd = next - 2; // "\r\n" before the delimiter
                byte[] value = new byte[valueEnd - valueStart];
                System.arraycopy(body, valueStart, value, 0, value.length);
                form.put(name, value);
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Usage: KodoServer PORT ROOT_DIR ACCESS_KEY SECRET_KEY */
    public static void main(String[] args) throws IOException {
        KodoServer s = new KodoServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        s.start();
        System.out.println("Kodo stand-in on " + s.url());
    }
}
