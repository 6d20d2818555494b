/*
 * Stand-in for the app's server: one URL (POST /api) takes a JSON object routed by its funCode and
 * answers a JSON object with resultCode "0" (ok) or "1" + resultMessage. It also stands in for the
 * Aliyun OSS bucket: any other path takes PUT uploads and serves them back on GET. Its data comes from
 * the JSON files in the data folder and lives in memory; reset() reloads them.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    /** Answers one funCode: gets the request object, returns the reply object. */
    public interface Handler {
        JSONObject handle(JSONObject req);
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final JSONObject data = new JSONObject();

    private Backend(HttpServer server) {
        this.server = server;
        // each area registers its funCodes here: one line per area, in alphabetical order
        AuthApi.register(this);
        BookingApi.register(this);
        ClassesApi.register(this);
        LiveApi.register(this);
        MallApi.register(this);
        MusicApi.register(this);
        ProfileApi.register(this);
        VideosApi.register(this);
        LessonApi.register(this);
        reset();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port). */
    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Backend b = new Backend(server);
        server.createContext("/api", b::api);
        server.createContext("/", b::oss);
        server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in: http://127.0.0.1:" + b.port() + "/api");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads every data file; the merged top-level keys replace the state in memory. */
    public synchronized void reset() {
        File dir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no data folder " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        data.clear();
        for (File f : files) {
            try {
                data.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        stored.clear();
    }

    /** Registers the handler of a funCode. */
    public void on(String funCode, Handler handler) {
        handlers.put(funCode, handler);
    }

    /** Serves GET prefix... with the HTML pages gives for the path (null: 404). */
    public void serve(String prefix, java.util.function.Function<String, byte[]> pages) {
        server.createContext(prefix, ex -> {
            byte[] body = pages.apply(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(ex, body == null ? 404 : 200, body);
        });
    }

    /** The data every handler reads and changes (the same object across reset()). */
    public JSONObject data() {
        return data;
    }

    /** A top-level array of the data, e.g. list("students"). */
    public JSONArray list(String key) {
        return data.getJSONArray(key);
    }

    /** Routes one request object by its funCode, as POST /api does. */
    public synchronized JSONObject call(JSONObject req) {
        Handler h = handlers.get(req.getString("funCode"));
        if (h == null) {
            return fail("未知的funCode：" + req.getString("funCode"));
        }
        try {
            return h.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail("服务器错误：" + e);
        }
    }

    /**
     * What a PUT stored under this path, or null. The OSS SDK drops the endpoint's "/oss" unless its
     * ClientConfiguration has setCustomPathPrefixEnable(true): "/bucket/key" or "/oss/bucket/key".
     */
    public byte[] stored(String path) {
        return stored.get(path);
    }

    private void api(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            reply = call(JSON.parseObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            reply = fail("请求格式错误：" + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void oss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] body = read(ex.getRequestBody());
            stored.put(path, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            send(ex, 200, null);
        } else if ("GET".equals(ex.getRequestMethod()) && stored.containsKey(path)) {
            send(ex, 200, stored.get(path));
        } else {
            send(ex, 404, null);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    // ---- helpers for handlers ----

    /** A "0" reply; add fields with fluentPut. */
    public static JSONObject ok(String message) {
        return new JSONObject().fluentPut("resultCode", "0").fluentPut("resultMessage", message);
    }

    public static JSONObject ok() {
        return ok("操作成功");
    }

    /** A "1" reply whose message the app toasts. */
    public static JSONObject fail(String message) {
        return new JSONObject().fluentPut("resultCode", "1").fluentPut("resultMessage", message);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes (as the app's Md5Builder). */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row whose key equals value (compared as text), or null. */
    public static JSONObject find(JSONArray rows, String key, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value != null && String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest numeric id under key, as text. */
    public static String nextId(JSONArray rows, String key) {
        long max = 0;
        for (int i = 0; i < rows.size(); i++) {
            max = Math.max(max, Long.parseLong(rows.getJSONObject(i).getString(key)));
        }
        return String.valueOf(max + 1);
    }

    /** Rows of page pNo (from 1) with pageSize rows a page; values may be text, numbers or blank. */
    public static JSONArray page(JSONArray rows, Object pNo, Object pageSize) {
        int size = num(pageSize, 10);
        int from = Math.min(rows.size(), (Math.max(num(pNo, 1), 1) - 1) * size);
        return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    /** How many pages the rows fill (at least 1). */
    public static int pageCount(JSONArray rows, Object pageSize) {
        int size = num(pageSize, 10);
        return Math.max(1, (rows.size() + size - 1) / size);
    }

    private static int num(Object v, int blank) {
        String s = v == null ? "" : String.valueOf(v).trim();
        return s.isEmpty() ? blank : Integer.parseInt(s);
    }
}
