// Stand-in for the app's API server (ApiHost host 2, the endpoints of apix/ApiEndpoints.kt), which
// cannot be had: answers them from the data files in data/ and stores the feedback it receives.
// It also serves the agreement pages in data/pages/ and, for the speed test, any other GET with
// N bytes of payload (query parameter bytes, default 1 MiB).
//
// Run: java stubs/api-server/ApiServer.java [port] [storeDir]   (port 8866, storeDir target/api-server)
// Data files: -Dapi.data=DIR, else stubs/api-server/data or ./data. Binds 127.0.0.1 only.
// Point the app at it with -Dapi.host=http://127.0.0.1:8866/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    static final String CONFIG_PATH = "/ntyyap/agmbrv/configInfo/list.json";
    static final String AGREEMENT_PATH = "/ntyyap/agmbrv/protocol/config/getConfig.json";
    static final String FEEDBACK_PATH = "/ntyyap/agmbrv/feedback/add.json";
    static final long DEFAULT_BYTES = 1024 * 1024;

    final Path dataDir;
    final Path feedbackFile;

    ApiServer(Path dataDir, Path storeDir) {
        this.dataDir = dataDir;
        this.feedbackFile = storeDir.resolve("feedback.jsonl");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        Path storeDir = Path.of(args.length > 1 ? args[1] : "target/api-server");
        String dataProp = System.getProperty("api.data");
        Path dataDir = dataProp != null ? Path.of(dataProp)
                : Files.isDirectory(Path.of("stubs/api-server/data")) ? Path.of("stubs/api-server/data") : Path.of("data");
        if (!Files.isRegularFile(dataDir.resolve("config.json"))) {
            throw new IllegalArgumentException("no data files in " + dataDir.toAbsolutePath() + " (set -Dapi.data)");
        }
        Files.createDirectories(storeDir);
        ApiServer api = new ApiServer(dataDir, storeDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ data "
                + dataDir.toAbsolutePath() + ", feedback to " + api.feedbackFile.toAbsolutePath());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(CONFIG_PATH) || path.equals(AGREEMENT_PATH) || path.equals(FEEDBACK_PATH)) {
                if (!method.equals("POST")) {
                    sendJson(ex, 405, envelope(405, "use POST", null));
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> answer;
                if (path.equals(CONFIG_PATH)) {
                    answer = config(body, base(ex));
                } else if (path.equals(AGREEMENT_PATH)) {
                    answer = envelope(200, "success", withBase(Json.parse(read("agreements.json")), base(ex)));
                } else {
                    answer = feedback(body, ex);
                }
                sendJson(ex, 200, answer);
            } else if (method.equals("GET") && path.startsWith("/pages/")) {
                page(ex, path.substring("/pages/".length()));
            } else if (method.equals("GET")) {
                payload(ex);
            } else {
                sendJson(ex, 404, envelope(404, "no such endpoint: " + method + " " + path, null));
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, envelope(400, e.getMessage(), null));
        } catch (RuntimeException e) {
            sendJson(ex, 500, envelope(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    /** The update config named by the request's configKey: {status, configValue as a JSON string}. */
    Map<String, Object> config(String body, String base) throws IOException {
        Object request = body.isBlank() ? null : Json.parse(body);
        Object key = request instanceof Map ? ((Map<?, ?>) request).get("configKey") : null;
        if (!(key instanceof String)) {
            return envelope(400, "configKey is required", null);
        }
        Object entry = ((Map<?, ?>) withBase(Json.parse(read("config.json")), base)).get(key);
        if (!(entry instanceof Map)) {
            return envelope(404, "no config for key " + key, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", ((Map<?, ?>) entry).get("status"));
        data.put("configValue", Json.write(((Map<?, ?>) entry).get("configValue")));
        return envelope(200, "success", data);
    }

    /** Appends the feedback, with when it came and the client's common headers, to feedback.jsonl. */
    Map<String, Object> feedback(String body, HttpExchange ex) throws IOException {
        Object bean = body.isBlank() ? null : Json.parse(body);
        if (!(bean instanceof Map) || !(((Map<?, ?>) bean).get("content") instanceof String)
                || ((String) ((Map<?, ?>) bean).get("content")).isBlank()) {
            return envelope(400, "content is required", null);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("receivedAt", OffsetDateTime.now().toString());
        for (String header : List.of("brand", "appver", "channel", "reqAppSource")) {
            record.put(header, ex.getRequestHeaders().getFirst(header));
        }
        record.put("feedback", bean);
        synchronized (this) {
            Files.writeString(feedbackFile, Json.write(record) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return envelope(200, "success", "ok");
    }

    void page(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("pages").resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(dataDir.resolve("pages").normalize()) || !Files.isRegularFile(file)) {
            byte[] msg = ("no page " + name).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            return;
        }
        byte[] html = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, html.length);
        ex.getResponseBody().write(html);
    }

    /** N bytes of payload, N from the query parameter bytes (default 1 MiB). */
    void payload(HttpExchange ex) throws IOException {
        long n = DEFAULT_BYTES;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("bytes=")) {
                    try {
                        n = Long.parseLong(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
                    } catch (NumberFormatException e) {
                        n = -1;
                    }
                }
            }
        }
        if (n < 0) {
            byte[] msg = "bytes must be a whole number of 0 or more".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, msg.length);
            ex.getResponseBody().write(msg);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, n == 0 ? -1 : n);
        byte[] chunk = new byte[64 * 1024];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) (i * 31 + 7);
        }
        OutputStream out = ex.getResponseBody();
        for (long left = n; left > 0; left -= chunk.length) {
            out.write(chunk, 0, (int) Math.min(chunk.length, left));
        }
    }

    String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8);
    }

    /** This server's own address as the client reached it, for the {base} in the data files. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    }

    static Object withBase(Object value, String base) {
        if (value instanceof String) {
            return ((String) value).replace("{base}", base);
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(withBase(item, base));
            }
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put((String) e.getKey(), withBase(e.getValue(), base));
            }
            return out;
        }
        return value;
    }

    /** The envelope of apix/KSDApiResult: code (200 is success), message, data. */
    static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        byte[] bytes = Json.write(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, numbers, true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) {
                    return m;
                }
                do {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    m.put(key, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : Arrays.asList("true", "false", "null")) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            try {
                return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            if (i + 4 > s.length()) {
                                throw error("bad escape");
                            }
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            expect('"');
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object item : (List<?>) v) {
                    b.append(sep);
                    write(item, b);
                    sep = ",";
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
