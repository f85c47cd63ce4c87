// Stand-in for the SOUL community server that community/Community.java talks to: the calls it makes, kept in memory.
package community;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CommunityServer {
    /** One published pack or preset: the listing fields, plus what only the server keeps. */
    private static final class Entry {
        final JsonObject item = new JsonObject();
        String token;
        byte[] zip, thumb;
        JsonObject config;
        int reports;
    }

    private final HttpServer http;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Listens on this machine's loopback address; port 0 takes a free one. */
    public CommunityServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CommunityServer server = new CommunityServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Community server at " + server.base() + " (start the game with -Dsoul.community=" + server.base() + ")");
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    /** The base URL to give the game as soul.community. */
    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** How often an upload was reported. */
    public synchronized int reports(String id) {
        Entry e = entries.get(id);
        return e == null ? 0 : e.reports;
    }

    private static final class Failure extends Exception {
        final int code;
        Failure(int code, String why) { super(why); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            int code = 200;
            byte[] body;
            String type = "application/json";
            try {
                Object out;
                synchronized (this) { out = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex); }
                if (out instanceof byte[] bytes) {
                    body = bytes;
                    type = bytes.length > 0 && (bytes[0] & 0xFF) == 0x89 ? "image/png"
                            : bytes.length > 0 && (bytes[0] & 0xFF) == 0xFF ? "image/jpeg" : "application/zip";
                } else body = out.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Failure f) {
                code = f.code;
                body = error(f.getMessage());
            } catch (Exception e) { // a body that isn't the JSON asked for
                code = 400;
                body = error("bad request: " + e.getMessage());
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] error(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("error", why);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Object route(String method, String path, HttpExchange ex) throws Exception {
        if (!path.startsWith("/api/")) throw new Failure(404, "no such page: " + path);
        String[] p = path.substring("/api/".length()).split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && path.equals("/api/info")) {
            JsonObject o = new JsonObject();
            o.addProperty("version", "1");
            return o;
        }
        if (get && path.equals("/api/packs")) {
            String c = query(ex, "c");
            if (c == null) throw new Failure(400, "no collection given (?c=)");
            return list("pack", c);
        }
        if (get && path.equals("/api/presets")) return list("preset", null);
        if (get && p.length == 3 && p[0].equals("packs") && (p[2].equals("thumb") || p[2].equals("file"))) {
            Entry e = find("pack", p[1]);
            if (p[2].equals("thumb")) {
                if (e.thumb == null) throw new Failure(404, "this style has no preview");
                return e.thumb;
            }
            count(e);
            return e.zip;
        }
        if (get && p.length == 2 && p[0].equals("presets")) {
            Entry e = find("preset", p[1]);
            count(e);
            JsonObject o = new JsonObject();
            o.add("config", e.config);
            return o;
        }
        if (post && (path.equals("/api/packs") || path.equals("/api/presets"))) return publish(path.equals("/api/packs"), body(ex));
        if (post && path.equals("/api/delete")) {
            JsonObject in = body(ex);
            Entry e = find(string(in, "type"), string(in, "id"));
            if (!e.token.equals(string(in, "token"))) throw new Failure(403, "only the uploader can take this down");
            entries.remove(e.item.get("id").getAsString());
            return ok();
        }
        if (post && path.equals("/api/report")) {
            JsonObject in = body(ex);
            find(string(in, "type"), string(in, "id")).reports++;
            return ok();
        }
        if (get || post) throw new Failure(404, "no such call: " + method + " " + path);
        throw new Failure(405, method + " is not served");
    }

    private Object publish(boolean pack, JsonObject in) throws Exception {
        Entry e = new Entry();
        String id = HexFormat.of().formatHex(bytes(5));
        e.token = HexFormat.of().formatHex(bytes(16));
        JsonObject it = e.item;
        it.addProperty("id", id);
        it.addProperty("type", pack ? "pack" : "preset");
        it.addProperty("name", string(in, "name"));
        it.addProperty("author", string(in, "author"));
        it.addProperty("collection", pack ? string(in, "collection") : "");
        it.addProperty("description", in.has("description") ? in.get("description").getAsString() : "");
        if (pack) {
            e.zip = Base64.getDecoder().decode(string(in, "zip"));
            e.thumb = in.has("thumb") ? Base64.getDecoder().decode(in.get("thumb").getAsString()) : null;
            it.addProperty("sha1", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(e.zip)));
            it.addProperty("size", e.zip.length);
        } else {
            if (!in.has("config") || !in.get("config").isJsonObject()) throw new Failure(400, "missing config");
            e.config = in.getAsJsonObject("config");
            it.addProperty("sha1", "");
            it.addProperty("size", e.config.toString().getBytes(StandardCharsets.UTF_8).length);
        }
        it.addProperty("downloads", 0);
        it.addProperty("created", System.currentTimeMillis() / 1000);
        it.addProperty("thumb", e.thumb != null);
        entries.put(id, e);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("token", e.token);
        return o;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private JsonArray list(String type, String collection) {
        JsonArray a = new JsonArray();
        for (Entry e : entries.values()) {
            if (e.item.get("type").getAsString().equals(type)
                    && (collection == null || e.item.get("collection").getAsString().equals(collection))) a.add(e.item);
        }
        return a;
    }

    private Entry find(String type, String id) throws Failure {
        Entry e = entries.get(id);
        if (e == null || !e.item.get("type").getAsString().equals(type)) throw new Failure(404, "no such " + type + ": " + id);
        return e;
    }

    private static void count(Entry e) {
        e.item.addProperty("downloads", e.item.get("downloads").getAsInt() + 1);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement el = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!el.isJsonObject()) throw new IllegalArgumentException("expected a JSON object");
        return el.getAsJsonObject();
    }

    private static String string(JsonObject o, String key) throws Failure {
        JsonElement v = o.get(key);
        if (v == null || !v.isJsonPrimitive()) throw new Failure(400, "missing " + key);
        return v.getAsString();
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key))
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }
}
