// Stand-in for Spotify's accounts service and Web API: the sign-in, token and player endpoints SpotifyClient calls.
package spotify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Run with {@code java -cp target/classes spotify.SpotifyServer [port] ["Title|Artist|Album|seconds" ...]},
 * then start the game with {@code -Dsoul.spotify.accounts=http://127.0.0.1:PORT/ -Dsoul.spotify.api=http://127.0.0.1:PORT/}.
 * It serves /authorize, /api/token, /v1/me/player (+ /play, /pause, /next, /previous) and the album covers.
 */
public final class SpotifyServer {
    public record Song(String title, String artist, String album, long durationMs) {}

    private final HttpServer http;
    private final List<Song> songs;
    private final List<byte[]> covers = new ArrayList<>();

    /** code -> client id, redirect URI, PKCE challenge; used once. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** refresh token -> client id */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** access token -> when it ends (ms) */
    private final Map<String, Long> accessTokens = new HashMap<>();

    private int current;
    private long position;
    private long since = System.currentTimeMillis();
    private boolean playing = true;

    public SpotifyServer(int port, List<Song> songs) throws IOException {
        this.songs = List.copyOf(songs);
        for (int i = 0; i < songs.size(); i++) covers.add(cover(i));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        List<Song> songs = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split("\\|");
            songs.add(new Song(p[0], p[1], p[2], Long.parseLong(p[3]) * 1000));
        }
        if (songs.isEmpty()) songs = defaults();
        SpotifyServer s = new SpotifyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8480, songs);
        s.start();
        System.out.println("Spotify stand-in on http://127.0.0.1:" + s.port() + "/ playing " + songs.size() + " tracks");
    }

    /** A small list to play when none is given. */
    public static List<Song> defaults() {
        return List.of(new Song("Morning Static", "The Paper Lanterns", "Low Tide", 194_000),
                new Song("Glass Harbour", "Mira Okafor", "Northbound", 221_000),
                new Song("Slow Engines", "The Paper Lanterns", "Low Tide", 176_000));
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/authorize")) authorize(ex);
        else if (path.equals("/api/token") && method.equals("POST")) token(ex);
        else if (path.startsWith("/images/")) image(ex, path);
        else if (path.startsWith("/v1/me/player")) player(ex, path, method);
        else send(ex, 404, "{\"error\":{\"status\":404,\"message\":\"Service not found\"}}");
    }

    // ---- accounts -----------------------------------------------------------

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (!"code".equals(q.get("response_type")) || !"S256".equals(q.get("code_challenge_method"))
                || q.get("client_id") == null || q.get("code_challenge") == null || redirect == null) {
            send(ex, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        // Any client id and redirect URI are accepted, and codes never expire or depend on a
        // scope, while the real accounts service takes only an app's registered redirect URIs and
        // issues short-lived codes.
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[] {q.get("client_id"), redirect, q.get("code_challenge")});
        // The user agrees at once: back to the app with the code and its state.
        ex.getResponseHeaders().set("Location", redirect + "?code=" + code + "&state="
                + java.net.URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8));
        // The state parameter comes back even when the request sent none, whereas OAuth returns it
        // only when it was sent.
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String client = f.get("client_id");
        String refresh;
        if ("authorization_code".equals(f.get("grant_type"))) {
            String[] c = codes.remove(f.getOrDefault("code", ""));
            if (c == null || !c[0].equals(client) || !c[1].equals(f.get("redirect_uri"))
                    || !c[2].equals(s256(f.getOrDefault("code_verifier", "")))) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid authorization code\"}");
                return;
            }
            refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, client);
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            refresh = f.getOrDefault("refresh_token", "");
            if (client == null || !client.equals(refreshTokens.get(refresh))) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid refresh token\"}");
                return;
            }
        } else {
            send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + 3_600_000);
        // The scope is fixed rather than what the user granted, and a refresh hands back the same
        // refresh token, where the real service may issue a new one.
        send(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"" + refresh + "\",\"scope\":\"user-read-playback-state user-modify-playback-state\"}");
    }

    private static String s256(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- player -------------------------------------------------------------

    private void player(HttpExchange ex, String path, String method) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long ends = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
        // Missing, unknown and expired tokens all get the expired message, while the real Web API
        // answers an unknown token with an invalid-token message.
        if (ends == null || System.currentTimeMillis() > ends) {
            send(ex, 401, "{\"error\":{\"status\":401,\"message\":\"The access token expired\"}}");
            return;
        }
        advance();
        switch (method + " " + path) {
            case "GET /v1/me/player" -> {
                if (songs.isEmpty()) { send(ex, 204, null); return; }
                // Cover URLs point back at this server through the request's Host header, whereas
                // real covers come from a separate image host.
                send(ex, 200, state("http://" + ex.getRequestHeaders().getFirst("Host")));
                return;
            }
            // Any request body, such as a context or track list, is ignored here, unlike the real
            // API, which starts what it names.
            case "PUT /v1/me/player/play" -> playing = true;
            case "PUT /v1/me/player/pause" -> playing = false;
            case "POST /v1/me/player/next" -> skip(1);
            case "POST /v1/me/player/previous" -> skip(-1);
            default -> { send(ex, 404, "{\"error\":{\"status\":404,\"message\":\"Service not found\"}}"); return; }
        }
        if (songs.isEmpty()) { send(ex, 404, "{\"error\":{\"status\":404,\"message\":\"Player command failed: No active device found\"}}"); return; }
        send(ex, 204, null);
    }

    /** Brings the position up to now; a finished song gives way to the next one. */
    private void advance() {
        long now = System.currentTimeMillis();
        if (playing) position += now - since;
        since = now;
        while (!songs.isEmpty() && position >= songs.get(current).durationMs()) {
            position -= songs.get(current).durationMs();
            current = (current + 1) % songs.size();
        }
    }

    private void skip(int by) {
        if (songs.isEmpty()) return;
        current = Math.floorMod(current + by, songs.size());
        position = 0;
    }

    /**
     * Only a small part of the real playback state: no device, shuffle, repeat, timestamp, context
     * or ids, and a single cover image.
     */
    private String state(String base) {
        Song s = songs.get(current);
        return "{\"is_playing\":" + playing + ",\"progress_ms\":" + position + ",\"currently_playing_type\":\"track\",\"item\":{"
                + "\"name\":" + quote(s.title()) + ",\"duration_ms\":" + s.durationMs()
                + ",\"artists\":[{\"name\":" + quote(s.artist()) + "}]"
                + ",\"album\":{\"name\":" + quote(s.album()) + ",\"images\":[{\"url\":" + quote(base + "/images/" + current + ".png")
                + ",\"width\":64,\"height\":64}]}}}";
    }

    // ---- album covers -------------------------------------------------------

    /** A 64 px cover in the song's own colour, darker towards the bottom. */
    private static byte[] cover(int i) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(i * 0.27f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int k = 255 - y * 2;
                img.setRGB(x, y, (((rgb >> 16) & 0xFF) * k / 255) << 16 | (((rgb >> 8) & 0xFF) * k / 255) << 8 | (rgb & 0xFF) * k / 255);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void image(HttpExchange ex, String path) throws IOException {
        String n = path.substring("/images/".length()).replace(".png", "");
        int i = n.matches("\\d+") ? Integer.parseInt(n) : -1;
        if (i < 0 || i >= covers.size()) { send(ex, 404, "{}"); return; }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, covers.get(i).length);
        ex.getResponseBody().write(covers.get(i));
        ex.close();
    }

    // ---- helpers ------------------------------------------------------------

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) out.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
