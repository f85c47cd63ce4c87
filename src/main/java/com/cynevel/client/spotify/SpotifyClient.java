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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_156;

/**
 * Spotify Web API for the HUD. An account is linked by Authorization Code
 * with PKCE, so only a Client ID is needed and no secret. The tokens are kept
 * in spotify.json in SOUL's own folder, never in soul.json or a preset.
 * Network work runs on one daemon worker thread, which the module also uses
 * for its own background jobs.
 */
public final class SpotifyClient {

    /** Base addresses, set like the community server's. */
    private static final String ACCOUNTS = base(
            System.getProperty("soul.spotify.accounts", System.getenv("SOUL_SPOTIFY_ACCOUNTS")),
            "https://accounts.spotify.com/");
    private static final String API = base(
            System.getProperty("soul.spotify.api", System.getenv("SOUL_SPOTIFY_API")),
            "https://api.spotify.com/");

    /** Must match the redirect URI the module tells the user to register. */
    private static final int PORT = 43821;
    private static final String REDIRECT = "http://127.0.0.1:" + PORT + "/callback";
    private static final String SCOPES = "user-read-playback-state user-modify-playback-state";

    private static final String NOT_LINKED = "Not linked";
    private static final String LINKED = "Linked to Spotify";

    /**
     * Redirects are followed for download(), whose URLs may redirect.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final SecureRandom RANDOM = new SecureRandom();

    public record Track(String title, String artist, String album, String artUrl,
            long durationMs, long progressMs, boolean playing, long polledAt) {
        /** Progress extrapolated to now while playing, capped at the duration. */
        public long progressNow() {
            // When paused or never polled, the last reported progress stands.
            if (!playing || polledAt <= 0) return progressMs;
            // max(0, …) keeps a clock set back from moving progress backwards. For example, 30000
            // ms polled 2500 ms ago shows 32500, capped at the duration.
            return Math.min(durationMs, progressMs + Math.max(0, System.currentTimeMillis() - polledAt));
        }
    }

    private record Tokens(String clientId, String refresh, String access, long expiresAt) {}

    /** One daemon thread: requests stay in order and never block the JVM's exit. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SOUL Spotify");
        t.setDaemon(true);
        return t;
    });

    /**
     * These are read from the render thread and written on the worker, so they are volatile.
     */
    private volatile Tokens tokens;
    private volatile Track track;
    private volatile String status;
    /** The sign-in listener while it waits; only touched on the worker. */
    private HttpServer listener;

    public SpotifyClient() {
        tokens = load();
        status = tokens != null ? LINKED : NOT_LINKED;
    }

    public boolean linked() { return tokens != null; }

    public Track track() { return track; }

    public String status() { return status; }

    /**
     * A failing task is logged instead of vanishing with the executor's thread.
     */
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
        // Null and blank IDs are rejected before any network work.
        String id = clientId == null ? "" : clientId.trim();
        if (id.isEmpty()) {
            status = "Paste your Client ID first";
            return;
        }
        status = "Waiting for the browser…";
        async(() -> begin(id));
    }

    public void unlink() {
        // Cleared first, so a request already running sees null afterwards and poll() and fresh()
        // do not write anything back.
        tokens = null;
        track = null;
        status = NOT_LINKED;
        try {
            Files.deleteIfExists(file());
        } catch (IOException e) {
            SoulClient.LOGGER.warn("Could not delete the saved Spotify link", e);
        }
        // The listener is only touched on the worker, so closing it is queued rather than done
        // here.
        async(this::closeListener);
    }

    private void begin(String clientId) {
        // Only one listener can hold the port, so a second click replaces the first sign-in.
        closeListener();
        // 64 bytes give an 86-character verifier, and the 16-byte state gives 22 characters.
        String verifier = random(64);
        String state = random(16);
        try {
            // Started from the worker, so the listener's thread is a daemon too; its handler runs on the worker.
            listener = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            listener.createContext("/callback", ex -> callback(ex, clientId, verifier, state));
            // The handler runs on the worker, so the callback, closeListener and the polls it
            // queues all run in order on one thread.
            listener.setExecutor(worker);
            listener.start();
            // The browser gets only the S256 challenge; the verifier itself is sent only in the
            // token request.
            class_156.method_668().method_673(URI.create(ACCOUNTS + "authorize?" + query(
                    "response_type", "code",
                    "client_id", clientId,
                    "redirect_uri", REDIRECT,
                    "code_challenge_method", "S256",
                    "code_challenge", challenge(verifier),
                    "scope", SCOPES,
                    "state", state)));
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not start the Spotify sign-in", e);
            status = "Sign-in failed: " + e.getMessage();
        }
    }

    private void callback(HttpExchange ex, String clientId, String verifier, String state) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        // A missing or different state is refused before any token request. The listener stays
        // open for the right callback.
        if (!state.equals(q.get("state"))) {
            answer(ex, 400, "This sign-in link doesn't match. Start it again from SOUL.");
            return;
        }
        String code = q.get("code");
        if (code == null) {
            // The redirect carries an error parameter instead of a code when the user declines,
            // for example access_denied.
            status = "Sign-in failed: " + q.getOrDefault("error", "no code");
        } else {
            try {
                Tokens t = tokens(token("grant_type", "authorization_code", "code", code,
                        "redirect_uri", REDIRECT, "client_id", clientId, "code_verifier", verifier), clientId, null);
                tokens = t;
                save(t);
                status = LINKED;
                // Queued, so the track is fetched right after linking without holding up the
                // browser's page.
                async(this::poll);
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Spotify sign-in failed: {}", e.toString());
                status = "Sign-in failed: " + e.getMessage();
            }
        }
        answer(ex, 200, status.equals(LINKED) ? "SOUL is linked to Spotify. You can close this tab."
                : status + ". Close this tab and try again from SOUL.");
        // Queued behind this handler, so the page is sent before the listener stops.
        async(this::closeListener);
    }

    private void closeListener() {
        if (listener != null) listener.stop(0);
        listener = null;
    }

    private static void answer(HttpExchange ex, int code, String message) throws IOException {
        byte[] page = ("<!doctype html><meta charset=\"utf-8\"><title>SOUL</title><h2>" + message + "</h2>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The page length is known, so the reply is sent with a fixed Content-Length.
        ex.sendResponseHeaders(code, page.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(page);
        }
    }

    // ---- tokens -------------------------------------------------------------

    private static JsonObject token(String... form) throws IOException, InterruptedException {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(ACCOUNTS + "api/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(query(form)))
                .build(), HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) throw new IOException("HTTP " + r.statusCode() + " from the token endpoint");
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** Tokens from a token reply; a refresh reply may leave out the refresh token, keeping the old one. */
    private static Tokens tokens(JsonObject o, String clientId, String oldRefresh) {
        String refresh = str(o, "refresh_token");
        // expires_in is in seconds; 3600 gives expiresAt = now + 3,600,000 ms.
        return new Tokens(clientId, refresh.isEmpty() ? oldRefresh : refresh, str(o, "access_token"),
                System.currentTimeMillis() + num(o, "expires_in") * 1000);
    }

    /** The tokens with a usable access token, refreshed a minute before it runs out; null when not linked. */
    private Tokens fresh() throws IOException, InterruptedException {
        Tokens t = tokens;
        // The stored access token is used until 60 s before it expires. For example, a token that
        // lasts 3600 s is refreshed after 59 minutes. An empty access token is always refreshed.
        if (t == null || (!t.access.isEmpty() && System.currentTimeMillis() < t.expiresAt - 60_000)) return t;
        Tokens next = tokens(token("grant_type", "refresh_token", "refresh_token", t.refresh,
                "client_id", t.clientId), t.clientId, t.refresh);
        // The refresh request runs outside the lock. Only the check and the swap are atomic, and
        // they are skipped if tokens changed meanwhile.
        synchronized (this) {
            // Unlinked while the refresh ran: nothing is saved again.
            if (tokens != t) return null;
            tokens = next;
            save(next);
        }
        return next;
    }

    private static Path file() { return SoulConfig.dir().resolve("spotify.json"); }

    private static Tokens load() {
        try {
            Path f = file();
            if (!Files.exists(f)) return null;
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            // Missing fields come back as "" or 0. An expires_at of 0 makes fresh() refresh on
            // first use.
            return new Tokens(str(o, "client_id"), str(o, "refresh_token"), str(o, "access_token"),
                    num(o, "expires_at"));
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
            // The whole file is rewritten. On failure, only the log knows, and the tokens stay in
            // memory for this session.
            Files.writeString(file(), SoulConfig.GSON.toJson(o));
        } catch (IOException e) {
            SoulClient.LOGGER.warn("Could not save the Spotify link", e);
        }
    }

    // ---- playback -----------------------------------------------------------

    /** Fetches the current playback into {@link #track()}. Runs on the worker. */
    public void poll() {
        try {
            HttpResponse<String> r = api("GET", "v1/me/player");
            // Not linked, or unlinked while the request ran.
            if (r == null || tokens == null) return;
            switch (r.statusCode()) {
                // A good reply also clears an earlier error status.
                case 200 -> { track = parse(r.body()); status = LINKED; }
                // Nothing playing on any device.
                case 204 -> { track = null; status = LINKED; }
                default -> status = "Spotify error " + r.statusCode();
            }
        } catch (Exception e) {
            SoulClient.LOGGER.debug("Spotify request failed: {}", e.toString());
            if (tokens != null) status = "Can't reach Spotify";
        }
    }

    /** "toggle", "next" or "previous"; runs on the worker, then polls. */
    public void control(String action) {
        async(() -> {
            // Read on the worker, after any poll queued before, so toggle sees the latest state.
            Track t = track;
            try {
                HttpResponse<String> r = switch (action) {
                    // Pauses only if the last poll said playing; otherwise, including when nothing
                    // is known, it plays.
                    case "toggle" -> api("PUT", t != null && t.playing() ? "v1/me/player/pause" : "v1/me/player/play");
                    case "next" -> api("POST", "v1/me/player/next");
                    default -> api("POST", "v1/me/player/previous");
                };
                if (r == null) return;
                // Controls need Spotify Premium; other accounts get 403.
                if (r.statusCode() == 403) status = "Spotify Premium is needed for controls";
                else if (r.statusCode() >= 300) status = "Spotify error " + r.statusCode();
                else poll();
            } catch (Exception e) {
                status = "Can't reach Spotify";
            }
        });
    }

    /** A Web API request with the bearer token; null when not linked. */
    private HttpResponse<String> api(String method, String path) throws IOException, InterruptedException {
        Tokens t = fresh();
        if (t == null) return null;
        return HTTP.send(HttpRequest.newBuilder(URI.create(API + path))
                .header("Authorization", "Bearer " + t.access)
                .method(method, HttpRequest.BodyPublishers.noBody())
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Null when the player has no item (an ad, or a podcast episode). */
    private static Track parse(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        // A JSON null item fails isJsonObject and returns null like a missing one.
        if (!o.has("item") || !o.get("item").isJsonObject()) return null;
        JsonObject item = o.getAsJsonObject("item");
        List<String> names = new ArrayList<>();
        for (JsonElement a : item.getAsJsonArray("artists")) names.add(str(a.getAsJsonObject(), "name"));
        JsonObject album = item.getAsJsonObject("album");
        JsonArray images = album.getAsJsonArray("images");
        return new Track(str(item, "name"),
                names.isEmpty() ? null : String.join(", ", names),
                str(album, "name"),
                // Spotify lists the largest cover first; the module scales it down.
                images.isEmpty() ? null : str(images.get(0).getAsJsonObject(), "url"),
                num(item, "duration_ms"), num(o, "progress_ms"),
                o.get("is_playing").getAsBoolean(), System.currentTimeMillis());
    }

    /** A plain GET returning the body, following redirects. Throws on anything but 200. */
    public static byte[] download(String url) throws Exception {
        HttpResponse<byte[]> r = HTTP.send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        if (r.statusCode() != 200) throw new IOException("HTTP " + r.statusCode() + " for " + url);
        return r.body();
    }

    // ---- small helpers ------------------------------------------------------

    private static String base(String value, String fallback) {
        if (value == null || value.isBlank()) return fallback;
        // A base without a trailing slash gets one, so paths such as "api/token" are appended
        // directly.
        return value.endsWith("/") ? value : value + "/";
    }

    /** Form / query encoding of key, value pairs. */
    private static String query(String... kv) {
        StringBuilder sb = new StringBuilder();
        // i + 1 < length ignores a trailing key that has no value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            // URLEncoder writes spaces as '+', which form and query decoding both read as a space.
            // The scope's space-separated list relies on this.
            sb.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            // Parts with no '=' or an empty key are skipped, and a later duplicate key overwrites
            // an earlier one. Only values are decoded.
            if (eq > 0) out.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** URL-safe random text from n bytes (64 bytes gives an 86-character PKCE verifier). */
    private static String random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** S256: base64url of the verifier's SHA-256, unpadded. */
    private static String challenge(String verifier) throws Exception {
        // The verifier is base64url text, so ASCII encodes it exactly.
        byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
    }

    private static String str(JsonObject o, String k) {
        // Absent, null, object or array values give "", so callers never get null from here.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static long num(JsonObject o, String k) {
        // Absent or non-primitive values give 0.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsLong() : 0;
    }
}
