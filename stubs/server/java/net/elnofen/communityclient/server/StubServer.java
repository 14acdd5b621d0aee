// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the /sh/customer/, /sh/user/, /sh/shop/, /sysDict/ ... services).
 * State lives in memory, loaded from stubs/server/seed.json (system property stub.seed).
 * Areas register their routes: Account (log in, profile), Delivery (stores, goods, reviews, favourites),
 * DeliveryOrders (addresses, checkout, payment, delivery orders), Housekeeping (services and their orders),
 * Mine (my info, regions, organs, recharge, points, health, meals) and Mall (the /sh/shop/ mall).
 */
public class StubServer {

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    public final JsonObject state;
    private HttpServer http;
    private ExecutorService executor;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> seedImages = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int uploadCount = 0;

    public StubServer(JsonObject state) {
        this.state = state;
        collectImages(state);
        Account.register(this);
        Delivery.register(this);
        Mall.register(this);
        DeliveryOrders.register(this);
        Housekeeping.register(this);
        Mine.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    public static StubServer start(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
        StubServer s = new StubServer(JsonParser.parseString(text).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::dispatch);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Exact path, e.g. "/sh/customer/login". */
    public void route(String path, Handler h) {
        exact.put(path, h);
    }

    /** Paths that carry an id after the prefix; Req.rest holds what follows it. */
    public void prefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    // ---------------------------------------------------------------- http

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            Handler h = exact.get(r.path);
            if (h == null) {
                String best = null;
                for (String p : prefixes.keySet()) {
                    if (r.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
                }
                if (best != null) {
                    h = prefixes.get(best);
                    r.rest = r.path.substring(best.length());
                }
            }
            if (h == null && r.path.startsWith("/files/")) {
                reply = file(r.path.substring("/files/".length()));
            } else if (h == null) {
                reply = Reply.fail(404, "接口不存在: " + r.path);
                reply.code = 404;
            } else {
                synchronized (this) {
                    r.user = user(r);
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "服务器错误: " + e);
            reply.code = 500;
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.type);
        for (String c : reply.cookies) headers.add("Set-Cookie", c);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        java.net.URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (uri.getScheme() == null && uri.getAuthority() != null) path = "/" + uri.getAuthority() + path;
        r.path = path.replaceAll("/{2,}", "/");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.query);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int i = part.indexOf('=');
                if (i > 0) r.cookies.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) return r;
        if (type.startsWith("multipart/form-data")) {
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, boundary, r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) r.json = JsonParser.parseString(text);
            else parseForm(text, r.form);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int he = indexOf(body, headEnd, start);
            if (he < 0 || he > next) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            int contentStart = he + 4;
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            if (name != null) {
                if (filename != null) {
                    String stored = saveUpload(filename, content);
                    r.files.put(name, stored);
                    r.form.put(name, stored);
                } else {
                    r.form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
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

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns the name it is served under (/files/NAME). */
    public synchronized String saveUpload(String filename, byte[] content) {
        String clean = filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = "upload_" + (++uploadCount) + "_" + clean;
        uploads.put(stored, content);
        return stored;
    }

    private Reply file(String name) throws IOException {
        byte[] data = uploads.get(name);
        if (data == null && seedImages.contains(name)) data = seedImage(name);
        if (data == null) {
            Reply r = Reply.fail(404, "文件不存在");
            r.code = 404;
            return r;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        if (seedImages.contains(name) && !uploads.containsKey(name)) type = "image/png";
        return Reply.bytes(type, data);
    }

    private synchronized byte[] seedImage(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        images.put(name, png);
        return png;
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) collectImages(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectImages(c);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            for (String s : e.getAsString().split(",")) {
                if (s.matches("[A-Za-z0-9_./-]+\\.(png|jpg|jpeg)")) seedImages.add(s);
            }
        }
    }

    // ---------------------------------------------------------------- sessions

    /** Starts a session for the user; the returned id is the SESSION cookie and the appToken. */
    public String newSession(JsonObject user) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), user.get("id").getAsInt());
        return sb.toString();
    }

    public void endSession(String token) {
        if (token != null) sessions.remove(token);
    }

    /** SESSION cookie first, then an appToken parameter. */
    public String token(Req r) {
        String c = r.cookies.get("SESSION");
        if (c != null && sessions.containsKey(c)) return c;
        String t = r.param("appToken");
        if (t != null && sessions.containsKey(t)) return t;
        return null;
    }

    private JsonObject user(Req r) {
        String t = token(r);
        return t == null ? null : find(array("users"), "id", String.valueOf(sessions.get(t)));
    }

    // ---------------------------------------------------------------- state helpers

    public JsonArray array(String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    public static JsonObject find(JsonArray arr, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    public static List<JsonObject> filter(JsonArray arr, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, key))) out.add(o);
        }
        return out;
    }

    /** A field as a string (numbers as written), null when absent or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                BigDecimal d = p.getAsBigDecimal();
                return d.stripTrailingZeros().scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
            }
            return p.getAsString();
        }
        return e.toString();
    }

    public static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round1(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /** {list, hasNextPage, total, pageNum, pageSize} of one page (pageNum from 1). */
    public static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNextPage", from + pageSize < all.size());
        o.addProperty("total", all.size());
        o.addProperty("pageNum", pageNum);
        o.addProperty("pageSize", pageSize);
        return o;
    }

    // ---------------------------------------------------------------- request / reply

    public static class Req {
        public String method;
        public String path;
        /** For prefix routes: the part of the path after the prefix. */
        public String rest = "";
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Multipart file fields: field name → stored name, served under /files/. */
        public final Map<String, String> files = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        /** A JSON body (upJson), or null. */
        public JsonElement json;
        /** The session's user, or null. */
        public JsonObject user;

        /** Form or multipart field, then query parameter, then a top-level field of a JSON body. */
        public String param(String k) {
            if (form.containsKey(k)) return form.get(k);
            if (query.containsKey(k)) return query.get(k);
            if (json != null && json.isJsonObject()) return str(json.getAsJsonObject(), k);
            return null;
        }

        public String param(String k, String def) {
            String v = param(k);
            return v == null ? def : v;
        }

        public int intParam(String k, int def) {
            try {
                return (int) Double.parseDouble(param(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public double doubleParam(String k, double def) {
            try {
                return Double.parseDouble(param(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    public static class Reply {
        public int code = 200;
        public String type = "application/json;charset=utf-8";
        public byte[] body = new byte[0];
        public final List<String> cookies = new ArrayList<>();

        public static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = e.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply envelope(int status, String message, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            o.add("data", data == null ? JsonNull.INSTANCE : data);
            return json(o);
        }

        public static Reply ok(JsonElement data) {
            return envelope(200, "成功", data);
        }

        public static Reply ok(String message, JsonElement data) {
            return envelope(200, message, data);
        }

        public static Reply fail(int status, String message) {
            return envelope(status, message, null);
        }

        public static Reply needLogin() {
            return fail(505, "请先登录");
        }

        public static Reply bytes(String type, byte[] data) {
            Reply r = new Reply();
            r.type = type;
            r.body = data;
            return r;
        }

        public Reply cookie(String c) {
            cookies.add(c);
            return this;
        }
    }
}
