// Test-side stand-in for the app's server (a "backend replacement"), not the real server.
// Serves POST /api/index.php (form or multipart, field "function") from in-memory state,
// and GET /files/<name> for uploads and the default avatar.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    interface Handler { JsonObject handle(Req r); }

    /** Thrown by handlers; answered as {"status":"0","msg":...}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    static final class Upload {
        String field, filename;
        byte[] bytes;
    }

    static final class Req {
        final Map<String, String> p;
        final Upload file;
        Store.User user;

        Req(Map<String, String> p, Upload file) { this.p = p; this.file = file; }

        String get(String k) { return p.getOrDefault(k, ""); }

        String need(String k) {
            String v = get(k).trim();
            if (v.isEmpty()) throw new Fail("missing " + k);
            return v;
        }

        int num(String k, int def) {
            try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    private record Route(boolean auth, Handler h) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    final Store db = new Store();
    private HttpServer http;
    private ExecutorService pool;

    void on(String function, boolean auth, Handler h) { routes.put(function, new Route(auth, h)); }

    public static BackendServer start() throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.db.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.db.avatarPng = Files.readAllBytes(data.resolveSibling("avatar.png"));
        s.db.load(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        AccountApi.register(s);
        ExpertApi.register(s);
        QuestionApi.register(s);
        ProfileApi.register(s);
        MeetingApi.register(s);
        ChatApi.register(s);
        RecordApi.register(s);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String url() { return db.base + "/api/index.php"; }

    public String lastCode(String phone) {
        synchronized (db) { return db.lastCodes.get(phone); }
    }

    /** Runs one request in-process; kv = field name, value, field name, value, ... */
    public String call(String... kv) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return dispatch(p, null);
    }

    /** As if the outside pay service confirmed payment: need_payment to the next status, earning to the expert. */
    public void markPaid(String meetingId) {
        synchronized (db) { db.paid(meetingId); }
    }

    /** As if the meeting time has passed: waiting_for_meeting to need_rating. */
    public void markHeld(String meetingId) {
        synchronized (db) { db.held(meetingId); }
    }

    /** Approves the user's application under review: the user becomes an expert with its services. */
    public void approveApplication(String uid) {
        synchronized (db) { db.approve(uid); }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    String dispatch(Map<String, String> params, Upload file) {
        JsonObject out;
        synchronized (db) {
            try {
                String fn = params.getOrDefault("function", "");
                Route rt = routes.get(fn);
                if (rt == null) throw new Fail(fn.isEmpty() ? "missing function" : "unknown function: " + fn);
                Req r = new Req(params, file);
                r.user = db.auth(r.get("uid"), r.get("token"));
                if (rt.auth && r.user == null) throw new Fail("invalid token");
                out = rt.h.handle(r);
            } catch (Fail f) {
                out = fail(f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = fail("server error: " + e);
            }
        }
        return ascii(GSON.toJson(out));
    }

    // ---- JSON helpers ----

    static JsonObject ok(Object data) { return ok("", data); }

    static JsonObject ok(String msg, Object data) { return obj("status", "1", "msg", msg, "data", data); }

    static JsonObject fail(String msg) { return obj("status", "0", "msg", msg); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], js(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) { return (JsonArray) js(Arrays.asList(items)); }

    static JsonElement js(Object v) {
        if (v == null || v == JsonNull.INSTANCE) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(js(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** Multipart answers are read as ISO-8859-1 by the app, so every non-ASCII char goes out as \\uXXXX. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api/index.php")) {
                Map<String, String> p = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Upload file = null;
                if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    file = parseMultipart(body, boundary(ct), p);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                send(ex, 200, "application/json; charset=utf-8", dispatch(p, file).getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] b;
                synchronized (db) { b = db.file(name); }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                else send(ex, 200, mime(name), b);
            } else if (path.startsWith("/share/expert/")) {
                String name;
                synchronized (db) {
                    Store.User u = db.users.get(path.substring("/share/expert/".length()));
                    name = u == null || !u.expert() ? null : u.showName + " - " + u.jobTitle;
                }
                if (name == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                else send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /** Later values of a repeated field replace earlier ones. */
    static void parseForm(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static String boundary(String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Text parts go into p (UTF-8); returns the last file part, if any. */
    static Upload parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hEnd = indexOf(body, blank, start);
            if (hEnd >= 0 && hEnd <= end) {
                String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, hEnd + blank.length, end);
                String disposition = "";
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line.substring(20);
                Matcher n = NAME.matcher(disposition), f = FILENAME.matcher(disposition);
                if (n.find()) {
                    if (f.find()) {
                        file = new Upload();
                        file.field = n.group(1);
                        file.filename = f.group(1);
                        file.bytes = content;
                    } else {
                        p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
