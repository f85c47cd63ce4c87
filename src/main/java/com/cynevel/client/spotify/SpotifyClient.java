package com.cynevel.client.spotify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_156;

/**
 * Spotify Web API for the HUD. An account is linked by Authorization Code
 * with PKCE, so only a Client ID is needed and no secret. The tokens are kept
 * in spotify.json in SOUL's own folder, never in soul.json or a preset.
 * Network work runs on one daemon worker thread, which the module also uses
 * for its own background jobs.
 */
public final class SpotifyClient {

    /** Base addresses, overridable like the community server's (both end in "/"). */
    private static final String ACCOUNTS = base(
            System.getProperty("soul.spotify.accounts", System.getenv("SOUL_SPOTIFY_ACCOUNTS")),
            "https://accounts.spotify.com/");
    private static final String API = base(
            System.getProperty("soul.spotify.api", System.getenv("SOUL_SPOTIFY_API")),
            "https://api.spotify.com/");

    /** Must match the redirect URI the module tells the user to register. */
    private static final int PORT = 43821;
    private static final String REDIRECT = "http://127.0.0.1:" + PORT + "/callback";
    private static final String SCOPES =
            "user-read-playback-state user-modify-playback-state user-read-currently-playing";

    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private static final String NOT_LINKED = "Not linked";
    private static final String LINKED = "Linked to Spotify";
    private static final String PREMIUM = "Spotify Premium is needed for controls";

    public record Track(String title, String artist, String album, String artUrl,
            long durationMs, long progressMs, boolean playing, long polledAt) {
        /** Progress extrapolated to now while playing, capped at the duration. */
        public long progressNow() {
            if (!playing || polledAt <= 0) return progressMs;
            // A negative elapsed time, such as from a clock change, is treated as zero.
            return Math.min(durationMs, progressMs + Math.max(0, System.currentTimeMillis() - polledAt));
        }
    }

    /** What a link consists of; replaced as a whole so readers never see half of a refresh. */
    private record Tokens(String clientId, String refresh, String access, long expiresAt) {}

    /** A sign-in in progress: the loopback listener and the PKCE values it checks against. */
    private record Pending(HttpServer server, String clientId, String verifier, String state) {}

    /** A reply other than the expected one, with its body for the error text. */
    private static final class SpotifyError extends IOException {
        final int code;
        final String body;
        SpotifyError(int code, String body, String what) {
            super("HTTP " + code + " from " + what);
            this.code = code;
            this.body = body;
        }
    }

    /**
     * A single daemon thread keeps requests in order and does not block JVM exit. The listener's
     * own thread is started from it, so that one is a daemon too.
     */
    private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "SOUL Spotify");
        t.setDaemon(true);
        return t;
    });

    private volatile Tokens tokens;
    private volatile Track track;
    private volatile String status;
    /** No polls before this time (ms), after a failure or a rate limit. */
    private volatile long pollAfter;
    /** Only touched on the worker thread. */
    private Pending pending;

    public SpotifyClient() {
        tokens = load();
        status = tokens != null ? LINKED : NOT_LINKED;
    }

    public boolean linked() { return tokens != null; }

    public Track track() { return track; }

    public String status() { return status; }

    public void async(Runnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Spotify background task failed", e);
            }
        });
    }

    // ---- linking ------------------------------------------------------------

    public void link(String clientId) {
        String id = clientId == null ? "" : clientId.trim();
        if (id.isEmpty()) {
            status = "Paste your Client ID first";
            return;
        }
        status = "Opening the browser…";
        async(() -> begin(id));
    }

    public void unlink() {
        synchronized (this) {
            tokens = null;
            delete();
        }
        track = null;
        status = NOT_LINKED;
        // Also ends a sign-in that is still waiting for the browser.
        async(this::closeListener);
    }

    private void begin(String clientId) {
        // Only one listener can hold the port, so a second click replaces the first sign-in.
        closeListener();
        String verifier = random(64);
        String state = random(16);
        Pending p;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            p = new Pending(server, clientId, verifier, state);
            server.createContext("/callback", ex -> callback(p, ex));
            // The callback runs on the worker, in order with everything else.
            server.setExecutor(worker);
            server.start();
        } catch (IOException e) {
            SoulClient.LOGGER.warn("Could not listen on {} for the Spotify sign-in: {}", REDIRECT, e.toString());
            status = "Port " + PORT + " is in use, close what uses it and try again";
            return;
        }
        pending = p;

        String url = ACCOUNTS + "authorize?" + query(
                "response_type", "code",
                "client_id", clientId,
                "redirect_uri", REDIRECT,
                "code_challenge_method", "S256",
                "code_challenge", challenge(verifier),
                "scope", SCOPES,
                "state", state);
        status = "Waiting for the browser…";
        try {
            class_156.method_668().method_673(URI.create(url));
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not open the browser, sign in at {}", url, e);
            status = "Couldn't open the browser, the link is in the log";
        }

        // An unfinished sign-in gives the port back after five minutes.
        worker.schedule(() -> {
            if (pending != p) return;
            closeListener();
            status = "Sign-in timed out, try again";
        }, 5, TimeUnit.MINUTES);
    }

    private void callback(Pending p, HttpExchange ex) throws IOException {
        if (pending != p) {
            answer(ex, 410, "This sign-in has ended. Start it again from SOUL.");
            return;
        }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String state = q.getOrDefault("state", "");
        // A stale tab or a stray request is turned away, and the listener keeps waiting.
        if (!MessageDigest.isEqual(state.getBytes(StandardCharsets.UTF_8),
                p.state.getBytes(StandardCharsets.UTF_8))) {
            answer(ex, 400, "This sign-in link doesn't match. Start it again from SOUL.");
            return;
        }

        String code = q.get("code");
        String error = q.get("error");
        boolean ok = false;
        if (code == null || error != null) {
            status = "access_denied".equals(error) ? "Sign-in was cancelled"
                    : "Sign-in failed: " + (error == null ? "no code" : error);
        } else {
            try {
                JsonObject o = token(
                        "grant_type", "authorization_code",
                        "code", code,
                        "redirect_uri", REDIRECT,
                        "client_id", p.clientId,
                        "code_verifier", p.verifier);
                Tokens t = fromReply(o, p.clientId, null);
                synchronized (this) {
                    tokens = t;
                    save(t);
                }
                track = null;
                pollAfter = 0;
                status = LINKED;
                ok = true;
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Spotify sign-in failed: {}", e.toString());
                status = "Sign-in failed: " + reason(e);
            }
        }

        answer(ex, 200, ok ? "SOUL is linked to Spotify. You can close this tab and go back to the game."
                : "SOUL couldn't link Spotify: " + status.replaceFirst("^Sign-in failed: ", "")
                        + ". Close this tab and try again from SOUL.");
        // Queued behind this handler, so the page is sent before the listener stops.
        async(this::closeListener);
        if (ok) async(this::poll);
    }

    private void closeListener() {
        Pending p = pending;
        pending = null;
        if (p != null) p.server.stop(0);
    }

    private static void answer(HttpExchange ex, int code, String message) throws IOException {
        byte[] page = ("<!doctype html><meta charset=\"utf-8\"><title>SOUL</title>"
                + "<body style=\"font-family:sans-serif;background:#0c0a12;color:#eee;"
                + "text-align:center;padding-top:20vh\"><h2>" + escape(message) + "</h2></body>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, page.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(page);
        }
    }

    // ---- tokens -------------------------------------------------------------

    private static JsonObject token(String... form) throws IOException, InterruptedException {
        HttpResponse<String> r = http().send(HttpRequest.newBuilder(URI.create(ACCOUNTS + "api/token"))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(query(form)))
                .build(), HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) throw new SpotifyError(r.statusCode(), r.body(), "the token endpoint");
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** Tokens from a token reply; a refresh reply may leave out the refresh token, keeping the old one. */
    private static Tokens fromReply(JsonObject o, String clientId, String oldRefresh) {
        String refresh = str(o, "refresh_token");
        if (refresh.isEmpty()) refresh = oldRefresh;
        if (refresh == null || refresh.isEmpty()) throw new IllegalStateException("no refresh token in the reply");
        long expiresIn = o.has("expires_in") ? o.get("expires_in").getAsLong() : 3600;
        return new Tokens(clientId, refresh, str(o, "access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    /**
     * The current tokens with a usable access token, refreshed first when it has run out (a minute
     * early) or when forced after a 401. Null when not linked, or unlinked meanwhile.
     */
    private Tokens fresh(boolean force) throws IOException, InterruptedException {
        Tokens t = tokens;
        if (t == null) return null;
        if (!force && !t.access.isEmpty() && System.currentTimeMillis() < t.expiresAt - 60_000) return t;
        JsonObject o;
        try {
            o = token("grant_type", "refresh_token", "refresh_token", t.refresh, "client_id", t.clientId);
        } catch (SpotifyError e) {
            // The refresh token was revoked, already used or belongs to a deleted app: only a new
            // sign-in helps, so the link is forgotten.
            if ((e.code == 400 || e.code == 401) && replace(t, null)) {
                track = null;
                status = "Spotify link expired, link it again";
            }
            throw e;
        }
        Tokens next = fromReply(o, t.clientId, t.refresh);
        return replace(t, next) ? next : null;
    }

    /** Stores new tokens unless the link changed meanwhile (e.g. unlinked while a refresh ran). */
    private synchronized boolean replace(Tokens expected, Tokens next) {
        if (tokens != expected) return false;
        tokens = next;
        if (next == null) delete();
        else save(next);
        return true;
    }

    private static Path file() { return SoulConfig.dir().resolve("spotify.json"); }

    private static Tokens load() {
        Path f = file();
        if (!Files.exists(f)) return null;
        try {
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            String id = str(o, "client_id");
            String refresh = str(o, "refresh_token");
            if (id.isEmpty() || refresh.isEmpty()) return null;
            return new Tokens(id, refresh, str(o, "access_token"),
                    o.has("expires_at") ? o.get("expires_at").getAsLong() : 0);
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not read the saved Spotify link", e);
            return null;
        }
    }

    private static void save(Tokens t) {
        JsonObject o = new JsonObject();
        o.addProperty("client_id", t.clientId);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("access_token", t.access);
        o.addProperty("expires_at", t.expiresAt);
        try {
            Path f = file();
            Files.writeString(f, SoulConfig.GSON.toJson(o));
            // Owner-only where the file system has POSIX permissions.
            try {
                Files.setPosixFilePermissions(f, PosixFilePermissions.fromString("rw-------"));
            } catch (UnsupportedOperationException | IOException ignored) {}
        } catch (IOException e) {
            SoulClient.LOGGER.warn("Could not save the Spotify link", e);
        }
    }

    private static void delete() {
        try {
            Files.deleteIfExists(file());
        } catch (IOException e) {
            SoulClient.LOGGER.warn("Could not delete the saved Spotify link", e);
        }
    }

    // ---- playback -----------------------------------------------------------

    /** Fetches the current playback into {@link #track()}. Runs on the worker. */
    public void poll() {
        if (tokens == null || System.currentTimeMillis() < pollAfter) return;
        try {
            HttpResponse<String> r = api("GET", "v1/me/player");
            // Unlinked while the request ran: the reply is dropped.
            if (r == null || tokens == null) return;
            switch (r.statusCode()) {
                case 200 -> { track = parse(r.body()); fine(); }
                // Nothing playing on any device.
                case 204 -> { track = null; fine(); }
                case 429 -> pollAfter = System.currentTimeMillis() + retryAfter(r);
                default -> {
                    SoulClient.LOGGER.debug("Spotify player: HTTP {}", r.statusCode());
                    status = "Spotify error " + r.statusCode();
                    pollAfter = System.currentTimeMillis() + 10_000;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            failed(e);
            // Backs off so queued polls drain quickly while Spotify can't be reached.
            pollAfter = System.currentTimeMillis() + 10_000;
        }
    }

    /** "toggle", "next" or "previous"; runs on the worker, then polls. */
    public void control(String action) {
        async(() -> {
            // Read on the worker, after any poll queued before, so toggle sees the latest state.
            Track t = track;
            String method = "POST";
            String path;
            switch (action) {
                case "toggle" -> {
                    method = "PUT";
                    path = t != null && t.playing() ? "v1/me/player/pause" : "v1/me/player/play";
                }
                case "next" -> path = "v1/me/player/next";
                case "previous" -> path = "v1/me/player/previous";
                default -> { return; }
            }
            try {
                HttpResponse<String> r = api(method, path);
                if (r == null || tokens == null) return;
                int code = r.statusCode();
                if (code >= 200 && code < 300) status = LINKED;
                else if (code == 403) status = PREMIUM;
                else if (code == 404) status = "No active device, start playing in Spotify first";
                else if (code == 429) status = "Spotify is busy, try again in a moment";
                else status = "Spotify error " + code;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                failed(e);
            }
            poll();
        });
    }

    /**
     * An API request with the bearer token. A 401 means the access token ended early, so it is
     * refreshed once and the request sent again. Null when not linked.
     */
    private HttpResponse<String> api(String method, String path) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            Tokens t = fresh(attempt > 0);
            if (t == null) return null;
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(API + path))
                    .timeout(TIMEOUT)
                    .header("Authorization", "Bearer " + t.access);
            // PUT and POST go with an empty body, which still sends Content-Length: 0.
            if (method.equals("GET")) b.GET();
            else b.method(method, HttpRequest.BodyPublishers.ofString(""));
            HttpResponse<String> r = http().send(b.build(), HttpResponse.BodyHandlers.ofString());
            if (r.statusCode() != 401 || attempt > 0) return r;
        }
    }

    /** A poll worked: back to the plain linked line, except the Premium note, which stays until a control works. */
    private void fine() {
        if (!PREMIUM.equals(status)) status = LINKED;
    }

    private void failed(Exception e) {
        SoulClient.LOGGER.debug("Spotify request failed: {}", e.toString());
        // After the link was dropped the status already says so.
        if (tokens != null) status = reason(e);
    }

    private static long retryAfter(HttpResponse<?> r) {
        long s = 5;
        try {
            s = Long.parseLong(r.headers().firstValue("Retry-After").orElse("5").trim());
        } catch (NumberFormatException ignored) {}
        return Math.min(120, Math.max(1, s)) * 1000;
    }

    /** Null when the player has no item (an ad, or a podcast episode). */
    private static Track parse(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        JsonObject item = obj(o, "item");
        if (item == null) return null;

        List<String> names = new ArrayList<>();
        JsonArray artists = arr(item, "artists");
        if (artists != null) {
            for (JsonElement a : artists) {
                String n = a.isJsonObject() ? str(a.getAsJsonObject(), "name") : "";
                if (!n.isEmpty()) names.add(n);
            }
        }
        JsonObject album = obj(item, "album");
        String albumName = album == null ? "" : str(album, "name");

        return new Track(str(item, "name"),
                names.isEmpty() ? null : String.join(", ", names),
                albumName.isEmpty() ? null : albumName,
                album == null ? null : art(arr(album, "images")),
                num(item, "duration_ms"), num(o, "progress_ms"),
                o.has("is_playing") && !o.get("is_playing").isJsonNull() && o.get("is_playing").getAsBoolean(),
                System.currentTimeMillis());
    }

    /** The smallest cover at least 128 px wide (the HUD's size), else the first one listed. */
    private static String art(JsonArray images) {
        if (images == null) return null;
        String best = null;
        String first = null;
        long bestWidth = Long.MAX_VALUE;
        for (JsonElement e : images) {
            if (!e.isJsonObject()) continue;
            JsonObject i = e.getAsJsonObject();
            String url = str(i, "url");
            if (url.isEmpty()) continue;
            if (first == null) first = url;
            long w = num(i, "width");
            if (w >= 128 && w < bestWidth) {
                best = url;
                bestWidth = w;
            }
        }
        return best != null ? best : first;
    }

    // ---- http ---------------------------------------------------------------

    /** A plain GET returning the body, following redirects. Throws on anything but 200. */
    public static byte[] download(String url) throws Exception {
        HttpResponse<byte[]> r = http().send(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(20))
                .header("User-Agent", "SOUL-Client")
                .GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        if (r.statusCode() != 200) throw new IOException("HTTP " + r.statusCode() + " for " + url);
        return r.body();
    }

    /** Made on first use, so creating the module at startup touches no network code. */
    private static final class Http {
        static final HttpClient CLIENT = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    private static HttpClient http() { return Http.CLIENT; }

    /** Short text for the settings line. */
    private static String reason(Exception e) {
        if (e instanceof SpotifyError s) {
            try {
                JsonObject o = JsonParser.parseString(s.body).getAsJsonObject();
                // The accounts service answers {"error": "...", "error_description": "..."},
                // the Web API {"error": {"status": ..., "message": "..."}}.
                JsonElement err = o.get("error");
                if (err != null && err.isJsonObject()) {
                    String m = str(err.getAsJsonObject(), "message");
                    if (!m.isEmpty()) return m;
                }
                String d = str(o, "error_description");
                if (!d.isEmpty()) return d;
                if (err != null && err.isJsonPrimitive()) return err.getAsString();
            } catch (Exception ignored) {}
            return "Spotify error " + s.code;
        }
        return "Can't reach Spotify";
    }

    // ---- small helpers ------------------------------------------------------

    private static String base(String value, String fallback) {
        if (value == null || value.isBlank()) return fallback;
        return value.endsWith("/") ? value : value + "/";
    }

    /** Form / query encoding of key, value pairs; spaces as %20. */
    private static String query(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(enc(kv[i])).append('=').append(enc(kv[i + 1]));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        // URLEncoder writes a literal '+' as %2B, so every '+' left is a space.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** URL-safe random text from n bytes (64 bytes gives an 86-character PKCE verifier). */
    private static String random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** S256: base64url of the verifier's SHA-256, unpadded. */
    private static String challenge(String verifier) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static long num(JsonObject o, String k) {
        try {
            return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsLong() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }
}
