/*
 * Shows the track currently playing, read from one of two sources: a linked Spotify account polled
 * through SpotifyClient, or the desktop app, read through MediaSession with a fallback that parses
 * the Spotify.exe window title from tasklist. tick() polls the chosen source, starts or stops the
 * audio analyser, asks for album art whenever the "title|artist" key changes, and edge-detects the
 * hotkeys. draw() reads the same track through now() and hands it to one of six layout painters.
 * Album art is fetched and decoded inside client.async jobs, then passed back through execute()
 * into one of two texture slots so cover() can crossfade between them. The art slot, the art-ready
 * flags and the retry time are changed only inside those execute() callbacks. controlsRow records
 * screen rectangles for the buttons each frame, and the static handleClick tests clicks against
 * them.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.gui.Toasts;
import com.cynevel.client.gui.Ui;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.spotify.AudioPeak;
import com.cynevel.client.spotify.CoverArt;
import com.cynevel.client.spotify.MediaKeys;
import com.cynevel.client.spotify.MediaSession;
import com.cynevel.client.spotify.SpotifyClient;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.SoulTextures;
import com.cynevel.client.util.Text;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1011;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_408;

public class SpotifyModule extends HudModule {

    /**
     * These labels are also the values that account() compares against, so the Mode options and
     * these constants must stay identical.
     */
    private static final String ACCOUNT = "Spotify account";
    private static final String DESKTOP = "Desktop app (no login)";

    // Two slots, crossfaded so song changes feel fluid instead of popping.
    private static final class_2960[] ART = {
        SoulClient.id("spotify/art_a"),
        SoulClient.id("spotify/art_b"),
    };
    /**
     * Every cover is put into a square of this size before upload, and blitArt scales from this
     * same size, so both depend on it.
     */
    private static final int ART_PX = 128;

    /**
     * Holds the link state and current track for account mode; its async() also runs the desktop
     * reads and the album-art jobs.
     */
    private final SpotifyClient client = new SpotifyClient();

    // Setup
    private final Setting.Mode source = setting(new Setting.Mode(
        "source", "Source", ACCOUNT, ACCOUNT, DESKTOP))
        .hint("Desktop needs no login but only shows the song and artist.");
    /**
     * The label text is produced by statusText each time it is read, so it follows source switches
     * without extra bookkeeping.
     */
    private final Setting.Label status = setting(new Setting.Label("status", this::statusText));
    /**
     * Visible only in account mode, like the three setup steps after it.
     */
    private final Setting.Action dashboard = setting(new Setting.Action("dashboard",
        "1. Get a Client ID", () -> "Open dashboard",
        () -> class_156.method_668().method_673(URI.create("https://developer.spotify.com/dashboard"))))
        .hint("Make a Web API app and add the redirect URI below.").visibleWhen(this::account);
    /**
     * The copied value and the hint repeat the same literal, so changing one means changing the
     * other.
     */
    private final Setting.Action redirect = setting(new Setting.Action("redirect", "2. Redirect URI",
        () -> "Copy", () -> {
            class_310.method_1551().field_1774.method_1455("http://127.0.0.1:43821/callback");
            Toasts.show("Spotify", "Redirect URI copied", true);
        })).hint("http://127.0.0.1:43821/callback").visibleWhen(this::account);
    /**
     * Read only when the Link action runs; the value is passed unchanged to client.link.
     */
    private final Setting.Text clientId = setting(new Setting.Text("client_id", "3. Client ID",
        "", 64, false, "Paste here (Ctrl+V)")).visibleWhen(this::account);
    /**
     * SoulConfig.save() runs after either branch, so linking and unlinking are both written out.
     */
    private final Setting.Action link = setting(new Setting.Action("link", "4. Account",
        () -> client.linked() ? "Unlink" : "Link Spotify", () -> {
            if (client.linked()) client.unlink();
            else client.link(clientId.get());
            SoulConfig.save();
        })).visibleWhen(this::account);

    // Look
    private final Setting.Mode layout = setting(new Setting.Mode("layout", "Layout",
        "Full", "Full", "Now Playing", "Vinyl", "Compact", "Pill", "Minimal"));
    /**
     * Full, Vinyl and Compact use this as their exact width; Now Playing and Pill use it only as a
     * cap; Minimal sizes itself from its text and ignores it.
     */
    private final Setting.Number boxWidth = setting(new Setting.Number(
        "width", "Width", 200, 140, 320, 2).suffix("px"))
        .hint("For Now Playing and Pill, the most it can grow to.")
        .visibleWhen(() -> !layout.is("Minimal"));
    /**
     * When on and a cover is loaded, the accent eases towards artColor, and card() and pill() add
     * an accent tint over the background.
     */
    private final Setting.Bool adaptive = setting(new Setting.Bool(
        "adaptive", "Colors from album art", true))
        .hint("Matches the card to the cover.");
    private final Setting.Bool showAlbum = setting(new Setting.Bool("album", "Album name", true))
        .visibleWhen(() -> layout.is("Full"));
    private final Setting.Bool controls = setting(new Setting.Bool("controls", "Playback controls", true))
        .hint("Click them while chat is open.").visibleWhen(() -> layout.is("Full"));
    private final Setting.Bool remaining = setting(new Setting.Bool("remaining", "Show time remaining", true))
        .visibleWhen(() -> layout.is("Full"));
    /**
     * Gates both starting the AudioPeak analyser in tick and using its level in equalizer().
     */
    private final Setting.Bool react = setting(new Setting.Bool("react", "Bars follow the music", true))
        .hint("Windows only.");
    private final Setting.Bool marquee = setting(new Setting.Bool("marquee", "Scroll long titles", true));
    /**
     * Read only by showing(); the editor preview ignores it.
     */
    private final Setting.Bool hideIdle = setting(new Setting.Bool("hide_idle", "Hide when nothing plays", false));

    // Keys only fire while no screen is open.
    private final Setting.Key playKey = setting(new Setting.Key("play_key", "Play / pause key", -1));
    private final Setting.Key nextKey = setting(new Setting.Key("next_key", "Next track key", -1));
    private final Setting.Key prevKey = setting(new Setting.Key("prev_key", "Previous track key", -1));

    /**
     * Desktop-mode track source; tick keeps it running only outside account mode and stops it
     * otherwise.
     */
    private final MediaSession media = new MediaSession();
    private final AudioPeak peak = new AudioPeak();
    /**
     * Smoothed heights for the four equalizer bars, each eased towards a target between 0 and 1.
     */
    private final float[] bars = new float[4];
    /**
     * Time of the last equalizer frame, used to compute a capped frame delta.
     */
    private long eqLast = System.nanoTime();
    /**
     * Counts ticks so account polling runs every 30th tick and desktop window reads every 40th.
     */
    private int ticks;

    /**
     * Whether each hotkey was down on the previous tick, so an action fires once per press.
     */
    private boolean playHeld, nextHeld, prevHeld;

    // Art (download/decode off the client thread)
    private volatile String artKey;
    /**
     * Wall-clock milliseconds; it starts at 0 so the first request is never delayed.
     */
    private long artRetryAt;
    /**
     * Slot (0 or 1) holding the cover now shown, or -1 when no real art is available and cover()
     * draws the placeholder.
     */
    private int artSlot = -1;
    /**
     * Start of the current crossfade; cover() eases in the new slot over 0.45 s from here.
     */
    private long artSwitchNanos;
    /**
     * Set once a slot receives a texture; cover() fades out the previous slot only if it holds
     * one.
     */
    private final boolean[] artReady = new boolean[2];
    /**
     * Accent colour taken from the current cover by dominantColor.
     */
    private int artColor = 0xFFFFFFFF;
    /**
     * Colour actually drawn; draw() moves it 8% of the way towards its target each frame.
     */
    private int shownColor = 0xFFFFFFFF;

    // Title fade-in on song change
    private String lastTitle;
    /**
     * Moment the title last changed; draw() turns the time since then into the 0.35 s fade-in
     * factor textIn.
     */
    private long titleChangeNanos;

    /**
     * Written by readDesktop inside async jobs and read while rendering.
     */
    private volatile String desktopTitle;
    private volatile String desktopArtist;
    private volatile String desktopStatus = "Looking for Spotify…";

    /**
     * Screen rectangles {x1, y1, x2, y2} for previous, play/pause and next; cleared each render
     * and filled only by controlsRow outside the editor, so null means the button was not drawn
     * this frame.
     */
    private final float[][] buttons = new float[3][];
    /**
     * Hover amount for each button, eased between 0 and 1.
     */
    private final float[] hover = new float[3];
    // Vinyl rotation in degrees, advanced by wall-clock time.
    private float spin;

    public SpotifyModule() {
        super("spotify", "Spotify", "Shows what you're listening to.", false, 4, 260);
    }

    /** @return true when playback comes from the Spotify account, not the desktop app. */
    private boolean account() { return source.is(ACCOUNT); }

    // ---- source reads ------------------------------------------------------

    private String statusText() {
        // In desktop mode the MediaSession message is used only when the session is both available
        // and supported; otherwise the tasklist message from readDesktop is shown.
        if (account()) return client.status();
        return media.available() && MediaSession.supported() ? media.status() : desktopStatus;
    }

    // ---- lifecycle ---------------------------------------------------------

    @Override
    public void tick(class_310 mc) {
        // Only one source runs at a time: account mode stops the media session, and polls only
        // while an account is linked.
        ticks++;
        if (account()) {
            media.stop();
            if (ticks % 30 == 0 && client.linked()) client.async(client::poll);
        } else {
            // The tasklist fallback runs only while the media session is unavailable.
            media.ensureRunning();
            if (!media.available() && ticks % 40 == 0) client.async(this::readDesktop);
        }

        // With false, now() never returns the sample track, so the analyser and art requests react
        // only to real playback.
        Now n = now(false);

        // The analyser starts only while something plays, and stops when turned off.
        if (react.on() && n != null && n.playing) peak.ensureRunning();
        else if (!react.on()) peak.stop();

        if (n != null) {
            // The key has the same shape that mediaCover compares against, for example
            // "Song|Artist"; a null artist gives "Song|null". requestArt sets artKey straight
            // away, so the next tick does not request the same art again.
            String key = n.title + "|" + n.artist;
            if (!key.equals(artKey) && System.currentTimeMillis() >= artRetryAt) requestArt(n, key);
        }

        // Raw key polling, only while no screen is open.
        if (mc.field_1755 == null) {
            // Each call returns the key's current state, which becomes the held flag for the next
            // tick.
            playHeld = edge(mc, playKey, playHeld, "toggle");
            nextHeld = edge(mc, nextKey, nextHeld, "next");
            prevHeld = edge(mc, prevKey, prevHeld, "previous");
        }
    }

    /**
     * Stops both background readers; the account link itself is left untouched.
     */
    @Override
    protected void onDisable() { media.stop(); peak.stop(); }

    /**
     * Fires only on the up-to-down transition: held=false and down=true calls control and returns
     * true; on the next tick held=true, so holding the key does nothing more.
     */
    private boolean edge(class_310 mc, Setting.Key key, boolean held, String action) {
        boolean down = key.get() >= 0 && class_3675.method_15987(mc.method_22683(), key.get());
        if (down && !held) control(action);
        return down;
    }

    /**
     * The Web API is tried first, but only when linked. Otherwise the media session is used if it
     * has state, then OS media keys if they are supported; if none of these applies, the press
     * does nothing.
     */
    private void control(String action) {
        if (account() && client.linked()) { client.control(action); return; }
        if (media.available() && media.state() != null) media.send(action);
        else if (MediaKeys.supported()) MediaKeys.send(action);
    }

    // ---- input -------------------------------------------------------------

    /** Clicks on the playback buttons; true when one was hit. */
    public static boolean handleClick(double mx, double my) {
        // Only the Full layout with controls enabled has buttons. The rectangles are in the same
        // scaled screen space and use the same half-open test as the hover check in controlsRow.
        // Returning true tells the caller the click was used.
        SpotifyModule m = ModuleManager.get(SpotifyModule.class);
        if (m == null || !m.isEnabled() || !m.layout.is("Full") || !m.controls.on()) return false;
        // Order matches xs in controlsRow: left, centre, right.
        String[] actions = {"previous", "toggle", "next"};
        for (int i = 0; i < 3; i++) {
            float[] b = m.buttons[i];
            if (b != null && mx >= b[0] && my >= b[1] && mx < b[2] && my < b[3]) {
                m.control(actions[i]);
                return true;
            }
        }
        return false;
    }

    // ---- album art ---------------------------------------------------------

    private void requestArt(Now n, String key) {
        // artKey is set before the job starts so tick will not queue a duplicate. The source and
        // track are captured here so the job works from a snapshot rather than live fields.
        artKey = key;
        boolean acc = account();
        SpotifyClient.Track track = client.track();

        // Sources are tried in order: the account's art URL, then a local thumbnail from the media
        // session (desktop mode only), then CoverArt.lookup by title and artist. A failed download
        // leaves bytes null and falls through to the next source.
        client.async(() -> {
            byte[] bytes = null;
            try {
                if (acc && track != null && track.artUrl() != null) {
                    bytes = SpotifyClient.download(track.artUrl());
                }
            } catch (Exception ignored) {}

            // Desktop mode has no URL, but it often hands over a local file.
            if (bytes == null && !acc) bytes = mediaCover(key);

            if (bytes == null) {
                try {
                    // A missing artist is sent to the lookup as an empty string.
                    String url = CoverArt.lookup(n.title, n.artist == null ? "" : n.artist);
                    if (url != null) bytes = SpotifyClient.download(url);
                } catch (Exception ignored) {}
            }
            if (bytes == null) { failArt(key); return; }

            // try-with-resources closes the decoded source image; only the fixed-size copy art
            // outlives this block.
            try (class_1011 src = CoverArt.decode(bytes)) {
                class_1011 art = new class_1011(ART_PX, ART_PX, false);
                src.method_4300(0, 0, src.method_4307(), src.method_4323(), art);

                // Read colour from the square, before rounding eats the corners.
                int color = dominantColor(art);
                // A radius of 16 on the 128 px square rounds about an eighth of each edge.
                roundCorners(art, 16);

                // The texture is registered inside execute(). If a newer song has replaced artKey
                // in the meantime, the decoded image is closed and dropped. The new art goes into
                // the slot not being shown, so the old cover stays intact for the crossfade:
                // artSlot -1 or 1 gives slot 0, and 0 gives slot 1.
                class_310.method_1551().execute(() -> {
                    if (!key.equals(artKey)) { art.close(); return; }
                    int slot = artSlot == 0 ? 1 : 0;
                    class_310.method_1551().method_1531().method_4616(
                        ART[slot], SoulTextures.smooth(ART[slot]::toString, art));
                    artReady[slot] = true;
                    artSlot = slot;
                    artSwitchNanos = System.nanoTime();
                    artColor = color;
                });
            } catch (Exception e) {
                // A decode failure is handled like a missing image: failArt schedules the 15
                // second retry.
                SoulClient.LOGGER.debug("Album art failed to decode", e);
                failArt(key);
            }
        });
    }

    /** Waits for the media session's thumbnail file on disk. ~3s. */
    private byte[] mediaCover(String key) {
        // Polls up to 8 times, 400 ms apart (about 3.2 s), for a session state with the same
        // title|artist key and a non-empty art path. A read error or an interrupt returns null at
        // once without further polling.
        for (int i = 0; i < 8; i++) {
            MediaSession.State s = media.state();
            if (s != null && key.equals(s.title() + "|" + s.artist()) && !s.art().isEmpty()) {
                try { return Files.readAllBytes(Path.of(s.art())); }
                catch (Exception e) { return null; }
            }
            try { Thread.sleep(400); } catch (InterruptedException e) { return null; }
        }
        return null;
    }

    /**
     * Reached from the async job whenever no image bytes were found or decoding failed.
     */
    private void failArt(String key) {
        class_310.method_1551().execute(() -> {
            // Only clears the key if it still belongs to this song, so a late failure can't cancel
            // art for a newer one; the last song's cover gives way to the placeholder, and the
            // retry waits 15 seconds.
            if (key.equals(artKey)) { artKey = null; artSlot = -1; artRetryAt = System.currentTimeMillis() + 15_000; }
        });
    }

    /** Average colour, weighted towards saturated, bright pixels. */
    private static int dominantColor(class_1011 img) {
        // Samples every second pixel in each direction, a quarter of the image. The weight
        // s·v²+0.02 favours vivid pixels: with saturation and value both 1 the weight is 1.02,
        // while a grey pixel with saturation 0 gets only 0.02. The constant keeps w above zero, so
        // the divisions below are safe for any non-empty image.
        double r = 0, g = 0, b = 0, w = 0;
        for (int y = 0; y < img.method_4323(); y += 2) {
            for (int x = 0; x < img.method_4307(); x += 2) {
                int p = img.method_61940(x, y);
                float[] hsv = Setting.Color.rgbToHsv(p);
                double wt = hsv[1] * hsv[2] * hsv[2] + 0.02;
                r += ((p >> 16) & 0xFF) * wt;
                g += ((p >> 8) & 0xFF) * wt;
                b += (p & 0xFF) * wt;
                w += wt;
            }
        }
        // Saturation is raised by 1.2 and clamped to 0.4–0.85, and brightness is floored at 0.8:
        // 0.5 becomes 0.6, 0.1 becomes 0.4, and 0.9 becomes 0.85. Alpha is forced opaque.
        int avg = ((int) (r / w) << 16) | ((int) (g / w) << 8) | (int) (b / w);
        // Push saturation and brightness so the accent doesn't read as grey.
        float[] hsv = Setting.Color.rgbToHsv(avg);
        return 0xFF000000 | Setting.Color.hsvToRgb(hsv[0],
            Math.min(0.85f, Math.max(0.4f, hsv[1] * 1.2f)), Math.max(0.8f, hsv[2]));
    }

    /**
     * Anti-aliased, because square album art against a rounded card is the kind
     * of thing that reads as "pasted on".
     */
    private static void roundCorners(class_1011 img, int r) {
        // Works on the r×r top-left block. d is the distance from a pixel's centre to the arc
        // centre at (r, r), and cover = r − d + 0.5, clamped to 0..1. For r=16, pixel (0,0) gives
        // d≈21.9 and cover 0, so it becomes fully transparent; pixel (15,15) gives cover 1 and is
        // skipped. Each partial value is mirrored to all four corners and only scales alpha,
        // leaving RGB as it is.
        int w = img.method_4307(), h = img.method_4323();
        for (int y = 0; y < r; y++) {
            for (int x = 0; x < r; x++) {
                double d = Math.hypot(r - x - 0.5, r - y - 0.5);
                float cover = (float) Math.max(0, Math.min(1, r - d + 0.5));
                if (cover >= 1f) continue;
                int[][] corners = {{x, y}, {w - 1 - x, y}, {x, h - 1 - y}, {w - 1 - x, h - 1 - y}};
                for (int[] c : corners) {
                    int p = img.method_61940(c[0], c[1]);
                    img.method_61941(c[0], c[1], ((int) (((p >>> 24) & 0xFF) * cover) << 24) | (p & 0xFFFFFF));
                }
            }
        }
    }

    // ---- Spotify.exe window title -----------------------------------------

    private void readDesktop() {
        // Lists Spotify.exe processes in verbose, headerless CSV. The last quoted field of each
        // row is the window title: taking from after the final ,\" up to before the closing quote
        // turns ,\"Artist - Song\" into Artist - Song. A title containing " - " counts as a song;
        // a running process without one is reported as paused. If several rows match, the last
        // matching title wins.
        if (class_156.method_668() != class_156.class_158.field_1133) {
            desktopStatus = "Desktop mode works on Windows only";
            return;
        }
        try {
            Process p = new ProcessBuilder(
                "tasklist", "/v", "/fo", "csv", "/nh", "/fi", "imagename eq Spotify.exe").start();
            String found = null;
            boolean running = false;
            try (BufferedReader r = new BufferedReader(
                new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (!line.startsWith("\"Spotify.exe\"")) continue;
                    running = true;
                    String title = line.substring(line.lastIndexOf(",\"") + 2, line.length() - 1);
                    if (title.contains(" - ")) found = title;
                }
            }
            if (found != null) {
                // The split is at the first " - ", so "A - B - C" gives artist "A" and title "B -
                // C".
                int i = found.indexOf(" - ");
                desktopArtist = found.substring(0, i);
                desktopTitle = found.substring(i + 3);
                desktopStatus = "Reading the Spotify app";
            } else {
                desktopArtist = null;
                desktopTitle = null;
                desktopStatus = running ? "Spotify is paused" : "Spotify app isn't running";
            }
        } catch (Exception e) {
            desktopStatus = "Couldn't read the Spotify app";
        }
    }

    // ---- adapter -----------------------------------------------------------

    private record Now(String title, String artist, String album, long pos, long dur, boolean playing,
                       boolean fake) {}

    /**
     * The account track comes first in account mode. In desktop mode a session state with a
     * non-empty title is preferred, with an empty album turned into null. Otherwise the tasklist
     * title is used, with position and duration 0 and playing true, so layouts hide the time. Only
     * the editor gets the fixed sample track, flagged fake so cover() and draw() never use loaded
     * art or artColor for it.
     */
    private Now now(boolean editor) {
        if (account()) {
            SpotifyClient.Track t = client.track();
            if (t != null) return new Now(t.title(), t.artist(), t.album(),
                t.progressNow(), t.durationMs(), t.playing(), false);
        } else {
            MediaSession.State s = media.state();
            if (s != null && !s.title().isEmpty())
                return new Now(s.title(), s.artist(), s.album().isEmpty() ? null : s.album(),
                    s.positionNow(), s.dur(), s.playing(), false);
            if (desktopTitle != null)
                return new Now(desktopTitle, desktopArtist, null, 0, 0, true, false);
        }
        if (editor) return new Now("Number One", "Shiro Sagisu", "Bleach Original Soundtrack",
            74_000, 151_000, true, true);
        return null;
    }

    @Override
    public boolean showing(boolean editor) {
        // The editor always shows the module; otherwise it hides only when hideIdle is on and no
        // real track exists.
        return editor || !hideIdle.on() || now(false) != null;
    }

    @Override
    public void renderAt(class_332 g, boolean editor) {
        // Clearing before the early return means a hidden module or a non-Full layout leaves no
        // stale hit areas for handleClick.
        for (int i = 0; i < 3; i++) buttons[i] = null;
        if (!showing(editor)) return;
        super.renderAt(g, editor);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        // The accent target is the cover colour only when adaptive is on and a cover is loaded;
        // the sample track uses a fixed colour, and everything else falls back to the accent
        // setting. At 8% per frame, about 28 frames close 90% of the gap, since 0.92^28 ≈ 0.1.
        Now n = now(editor);
        boolean fake = n != null && n.fake;
        int target = adaptive.on() && (artSlot >= 0 || fake)
            ? (fake ? 0xFFE0703A : artColor)
            : accentColor.color();
        shownColor = Render.lerpColor(shownColor, target, 0.08f);
        int accent = shownColor;

        // Only the title is compared, so a new artist with the same title does not replay the
        // fade.
        if (n != null && !n.title.equals(lastTitle)) {
            lastTitle = n.title;
            titleChangeNanos = System.nanoTime();
        }
        float textIn = Ease.outCubic((System.nanoTime() - titleChangeNanos) / 1e9f / 0.35f);

        // default also catches "Full" and any unrecognised value.
        switch (layout.get()) {
            case "Minimal" -> minimal(g, n, accent, textIn);
            case "Compact" -> compact(g, n, accent, textIn);
            case "Now Playing" -> nowPlaying(g, n, accent, textIn);
            case "Vinyl" -> vinyl(g, n, accent, textIn);
            case "Pill" -> pill(g, n, accent, textIn);
            default -> full(g, n, accent, textIn, editor);
        }
    }

    /**
     * Cover, an accent bar and the title, artist and time beside it. The card
     * grows with the text up to the width setting.
     */
    private void nowPlaying(class_332 g, Now n, int accent, float textIn) {
        // Layout offsets: the accent bar sits at 2+44+7 = 53 and the text at 61. With the default
        // width of 200, maxText is max(60, 200−63) = 137, and the card then sizes itself to the
        // widest line up to that cap.
        final int pad = 2;
        final int art = 44;
        final int bar = pad + art + 7;
        final int tx = bar + 8;
        final float ts = 1.4f;

        boolean needLink = account() && !client.linked();
        String title = n == null ? (needLink ? "Link Spotify" : "Nothing playing") : n.title;
        String artist = n != null && n.artist != null ? n.artist : "";
        // With a known duration the time reads "pos / dur"; with no duration, a playing track
        // shows nothing and a paused one shows "Paused".
        String time = n == null ? ""
            : n.dur > 0 ? time(n.pos) + "  /  " + time(n.dur)
            : n.playing ? "" : "Paused";

        int maxText = Math.max(60, boxWidth.i() - tx - pad);
        int tw = Math.max(Math.round(Text.widthBold(title) * ts),
            Math.max(Text.width(artist), Math.round(Ui.spacedWidth("NOW PLAYING", 0.62f))));
        tw = Math.min(tw, maxText);

        width = tx + tw + pad + 2;
        height = art + pad * 2;

        // Soft dark glow behind the card
        Render.glow(g, width * 0.45f, height / 2f, width * 0.65f, height * 0.75f, 0x59000000);

        cover(g, pad, pad, art, n, accent);
        // Accent bar beside the cover
        Render.roundRect(g, bar, pad + 1, bar + 1.5f, pad + art - 1, 0.75f, accent);

        // Text alpha stays between 4 and 255 while fading in.
        int ta = Math.max(4, Math.round(255 * textIn));
        int text = Render.alpha(textColor.color(), ta / 255f);

        Ui.spaced(g, n != null && !n.playing ? "PAUSED" : "NOW PLAYING", tx, pad + 1, 0.62f,
            Render.alpha(Render.lerpColor(accent, 0xFFFFFFFF, 0.1f), ta / 255f));

        // The title is drawn at 1.4× scale, so its fit width is divided by ts: a tw of 137 allows
        // 98 unscaled pixels.
        g.method_51448().pushMatrix();
        g.method_51448().translate(tx, pad + 8.5f);
        g.method_51448().scale(ts, ts);
        Text.drawBold(g, Text.fit(title, Math.round(tw / ts), true), 0, 0, text, true);
        g.method_51448().popMatrix();

        Text.draw(g, Text.fit(artist, tw, false), tx, pad + 23,
            Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.12f), ta / 255f), true);
        if (!time.isEmpty()) {
            Text.draw(g, time, tx, pad + 34,
                Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.3f), ta / 255f), true);
        }
    }

    // ---- Vinyl -------------------------------------------------------------

    private long spinLast = System.nanoTime();

    private void vinyl(class_332 g, Now n, int accent, float textIn) {
        // Fixed height of 62. The disc turns 100°/s while playing. The delta is capped at 0.1 s so
        // a stall does not jump the rotation, and spinLast updates even when paused so resuming
        // starts smoothly.
        int w = boxWidth.i();
        int h = 62;
        width = w;
        height = h;
        card(g, w, h, accent);

        long now = System.nanoTime();
        float dt = Math.min(0.1f, (now - spinLast) / 1e9f);
        spinLast = now;
        if (n != null && n.playing) spin = (spin + dt * 100f) % 360f;

        float cx = 31, cy = h / 2f, r = 25;

        // Record disc with alternating grooves
        Render.glow(g, cx, cy, r * 1.5f, r * 1.5f, Render.alpha(accent, 0.28f));
        Render.circle(g, cx, cy, r, 0xFF0A0A0C);
        // Groove radii are 22.5, 19.9, 17.3, 14.7 and 12.1, alternating two alphas; the 22 px
        // label (radius 11) sits just inside the innermost groove.
        for (int i = 0; i < 5; i++) {
            float gr = r - 2.5f - i * 2.6f;
            int color = (i % 2 == 0) ? 0x1CFFFFFF : 0x0DFFFFFF;
            Render.ring(g, cx, cy, gr, 0.5f, color);
        }
        Render.ring(g, cx, cy, r, 0.5f, 0x30FFFFFF);

        int label = 22;
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx, cy);
        g.method_51448().rotate((float) Math.toRadians(spin));
        // The label is drawn inside the rotated matrix and centred on the origin, so it turns with
        // the disc.
        if (n != null && !n.fake && artSlot >= 0) {
            blitArt(g, ART[artSlot], -label / 2, -label / 2, label, 1f);
        } else {
            Render.circle(g, 0, 0, label / 2f, Render.lerpColor(0xFF1A1A1E, accent, 0.6f));
        }
        g.method_51448().popMatrix();

        // Spindle, and one highlight that gives the disc a direction to turn
        Render.circle(g, cx, cy, 1.8f, 0xFF0A0A0C);
        Render.roundRect(g, cx - r * 0.55f, cy - r * 0.78f, cx - r * 0.1f, cy - r * 0.7f, 1f, 0x18FFFFFF);

        int tx = 64;
        // 22 px are kept clear on the right for the equalizer at w−18.
        int maxW = w - tx - 22;
        if (n == null) {
            boolean needLink = account() && !client.linked();
            Text.drawBold(g, needLink ? "Link Spotify in settings" : "Nothing playing", tx, h / 2 - 4, Render.TEXT_DIM);
            return;
        }
        titleLine(g, n.title, tx, 14, maxW, Render.alpha(textColor.color(), textIn));
        Text.draw(g, Text.fit(n.artist == null ? "" : n.artist, maxW, false), tx, 26,
            Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.3f), textIn), shadow.on());

        equalizer(g, w - 18, 13, accent, n.playing);

        // The fill is at least 2 px wide. Position and duration labels sit under the bar ends, and
        // the duration is right-aligned by subtracting its 0.7-scaled width.
        if (n.dur > 0) {
            float f = Math.min(1f, n.pos / (float) n.dur);
            int bx2 = w - 10;
            int by = 42;
            Render.roundRect(g, tx, by, bx2, by + 2, 1f, 0x22FFFFFF);
            Render.roundRect(g, tx, by, tx + Math.max(2, Math.round((bx2 - tx) * f)), by + 2, 1f,
                Render.lerpColor(accent, 0xFFFFFFFF, 0.2f));
            Text.scaled(g, time(n.pos), tx, by + 6, 0.7f, Render.TEXT_DIM, false);
            String d = time(n.dur);
            Text.scaled(g, d, bx2 - Text.width(d) * 0.7f, by + 6, 0.7f, Render.TEXT_DIM, false);
        }
    }

    // ---- Pill --------------------------------------------------------------

    private void pill(class_332 g, Now n, int accent, float textIn) {
        // Total width is the text plus 57 px of fixed parts. With the default width of 200,
        // maxText is max(60, 200−56) = 144, so the pill grows to at most 201 px.
        int h = 22, art = 16;
        String title = n == null ? "Nothing playing" : n.title;
        String artist = n != null && n.artist != null ? n.artist : "";

        int textW = Text.widthBold(title) + (artist.isEmpty() ? 0 : 7 + Text.width(artist));
        int maxText = Math.max(60, boxWidth.i() - art - 40);
        textW = Math.min(textW, maxText);
        int w = 3 + art + 8 + textW + 10 + 12 + 8;
        width = w;
        height = h;

        if (background.on()) {
            Render.roundRect(g, 0, 0, w, h, h / 2f, bgColor.color());
            if (adaptive.on()) Render.roundRect(g, 0, 0, w, h, h / 2f, Render.alpha(accent, 0.1f));
        }
        if (border.on()) Render.roundRectStroke(g, 0, 0, w, h, h / 2f, borderColor.color());

        cover(g, 3, 3, art, n, accent);
        int tx = 3 + art + 8;
        // The title is fitted first; the artist gets whatever remains after a 7 px gap and is
        // drawn only when more than 7 px remain.
        String t = Text.fit(title, textW, true);
        // Title alpha is floored at 0.3, unlike the artist, so the pill never looks empty
        // mid-fade.
        Text.drawBold(g, t, tx, 7, Render.alpha(textColor.color(), Math.max(0.3f, textIn)), shadow.on());
        int used = Text.widthBold(t);
        if (!artist.isEmpty() && used + 7 < textW) {
            Text.draw(g, Text.fit(artist, textW - used - 7, false), tx + used + 7, 7,
                Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.35f), textIn), shadow.on());
        }

        if (n != null) equalizer(g, w - 20, 5, accent, n.playing);

        if (n != null && n.dur > 0) {
            float f = Math.min(1f, n.pos / (float) n.dur);
            // The bar is inset by h/2 = 11 px on each side so it stays inside the rounded ends.
            int x1 = h / 2, x2 = w - h / 2;
            g.method_25294(x1, h - 2, x2, h - 1, 0x26FFFFFF);
            g.method_25294(x1, h - 2, x1 + Math.round((x2 - x1) * f), h - 1, Render.alpha(accent, 0.95f));
        }
    }

    /** Card body with an optional accent gradient and border. */
    private void card(class_332 g, int w, int h, int accent) {
        // Corner radius 7; the adaptive gradient goes from 20% to 3% accent.
        if (background.on()) {
            Render.roundRect(g, 0, 0, w, h, 7, bgColor.color());
            if (adaptive.on())
                Render.roundRectGradient(g, 0, 0, w, h, 7, Render.alpha(accent, 0.20f), Render.alpha(accent, 0.03f));
        }
        if (border.on()) Render.roundRectStroke(g, 0, 0, w, h, 7, borderColor.color());
    }

    // ---- album art ---------------------------------------------------------

    /**
     * Fading between two slots means a skip is a crossfade rather than a hard
     * pop. Without real art a placeholder note is drawn.
     */
    private void cover(class_332 g, int x, int y, int size, Now n, int accent) {
        // Real art needs both a non-fake track and a loaded slot; otherwise a tinted square with a
        // note glyph scaled by size/30 is drawn (1.3× at size 30).
        boolean real = n != null && !n.fake && artSlot >= 0;
        if (!real) {
            Render.glow(g, x + size / 2f, y + size / 2f, size * 0.8f, size * 0.8f, Render.alpha(accent, 0.25f));
            Render.roundRect(g, x, y, x + size, y + size, Math.max(3, size / 8),
                Render.lerpColor(0xFF141416, accent, 0.3f));
            Text.scaled(g, "♪", x + size / 2f - 4 * size / 30f, y + size / 2f - 5 * size / 30f,
                size / 30f * 1.3f, 0xFFFFFFFF, true);
            return;
        }

        // k rises over 0.45 s; the previous slot fades out by 1−k only while the fade runs and
        // that slot holds a texture, while the current slot fades in by k. A paused track gets a
        // dark overlay.
        float k = Ease.outCubic((System.nanoTime() - artSwitchNanos) / 1e9f / 0.45f);
        Render.glow(g, x + size / 2f, y + size / 2f + 2, size * 0.85f, size * 0.85f, Render.alpha(accent, 0.3f));

        int old = artSlot == 0 ? 1 : 0;
        if (k < 1f && artReady[old]) blitArt(g, ART[old], x, y, size, 1f - k);
        blitArt(g, ART[artSlot], x, y, size, k);
        if (!n.playing) Render.roundRect(g, x, y, x + size, y + size, Math.max(3, size / 8), 0x70000000);
    }

    private static void blitArt(class_332 g, class_2960 tex, int x, int y, int size, float alpha) {
        // Skipping near-zero alpha means the old slot stops drawing once the crossfade completes.
        if (alpha <= 0.01f) return;
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        // Scales the 128 px texture down to the requested size, for example 46/128 for the Full
        // cover.
        g.method_51448().scale(size / (float) ART_PX, size / (float) ART_PX);
        g.method_25293(class_10799.field_56883, tex, 0, 0, 0, 0,
            ART_PX, ART_PX, ART_PX, ART_PX, ART_PX, ART_PX, Render.alpha(0xFFFFFFFF, alpha));
        g.method_51448().popMatrix();
    }

    // ---- Full --------------------------------------------------------------

    private void full(class_332 g, Now n, int accent, float textIn, boolean editor) {
        int w = boxWidth.i();
        boolean ctl = controls.on();
        boolean timed = n != null && n.dur > 0;
        // Base height is 62, plus 14 for the progress row and 20 for controls, so 96 with both.
        int h = 62 + (timed ? 14 : 0) + (ctl ? 20 : 0);
        width = w;
        height = h;
        card(g, w, h, accent);

        int art = 46;
        cover(g, 9, 9, art, n, accent);

        int tx = 9 + art + 10;
        // 24 px are kept on the right for the equalizer at w−19.
        int maxW = w - tx - 24;

        boolean needLink = account() && !client.linked();
        if (n == null) {
            Text.drawBold(g, needLink ? "Link Spotify in settings" : "Nothing playing", tx, 22, Render.TEXT_DIM);
            return;
        }

        // Slide and fade in on a song change.
        int slide = Math.round((1f - textIn) * 6);
        int ta = Math.max(4, Math.round(255 * textIn));

        titleLine(g, n.title, tx + slide, 13, maxW, Render.alpha(textColor.color(), ta / 255f));
        Text.draw(g, Text.fit(n.artist == null ? "" : n.artist, maxW, false), tx + slide, 25,
            Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.32f), ta / 255f), shadow.on());

        if (showAlbum.on() && n.album != null) {
            // The album name is drawn at 0.78 scale, so its fit width is maxW / 0.78.
            Text.scaled(g, Text.fit(n.album, Math.round(maxW / 0.78f), false),
                tx + slide, 37, 0.78f, Render.alpha(0xFF8C8698, ta / 255f), false);
        }

        equalizer(g, w - 19, 12, accent, n.playing);
        if (!n.playing) {
            Render.roundRect(g, tx, 46, tx + Text.width("Paused") * 4 / 5 + 10, 56, 4, 0x26FFFFFF);
            Text.scaled(g, "Paused", tx + 5, 48, 0.8f, Render.TEXT_DIM, false);
        }

        int y = 62;
        if (timed) {
            String el = time(n.pos);
            // For example pos 74 000 and dur 151 000 give "1:14" and "-1:17"; time() clamps a
            // negative remainder to 0:00.
            String rem = remaining.on() ? "-" + time(n.dur - n.pos) : time(n.dur);
            float s = 0.75f;
            // Space for "00:00" is reserved at both ends so the bar does not shift as the digits
            // change.
            int ew = Math.round(Text.width("00:00") * s);
            Text.scaled(g, el, 9, y + 1, s, Render.TEXT_DIM, false);
            Text.scaled(g, rem, w - 9 - Text.width(rem) * s, y + 1, s, Render.TEXT_DIM, false);

            int bx1 = 9 + ew + 6, bx2 = w - 9 - ew - 6, by = y + 3;
            float f = Math.min(1f, n.pos / (float) n.dur);
            Render.roundRect(g, bx1, by, bx2, by + 3, 1f, 0x26FFFFFF);
            // The fill is drawn only once it is over 1 px wide; the glow and white knob always
            // mark the position.
            int fx = bx1 + Math.round((bx2 - bx1) * f);
            if (fx > bx1 + 1) Render.roundRect(g, bx1, by, fx, by + 3, 1f, Render.lerpColor(accent, 0xFFFFFFFF, 0.25f));
            Render.glow(g, fx, by + 1.5f, 6, 6, Render.alpha(accent, 0.6f));
            Render.roundRect(g, fx - 3, by - 2, fx + 3, by + 5, 3, 0xFFFFFFFF);
            y += 14;
        }

        if (ctl) controlsRow(g, w, y + 1, accent, n.playing, editor);
    }

    private void controlsRow(class_332 g, int w, int y, int accent, boolean playing, boolean editor) {
        class_310 mc = class_310.method_1551();
        // Hover works only outside the editor while the open screen is a class_408. The mouse is
        // scaled by the ratio of GUI size to window size, and Math.max(1, …) avoids a division by
        // zero when the window size is 0.
        boolean interactive = !editor && mc.field_1755 instanceof class_408;

        // Window pixels to scaled GUI coordinates.
        double mx = mc.field_1729.method_1603()
            * mc.method_22683().method_4486() / Math.max(1, mc.method_22683().method_4480());
        double my = mc.field_1729.method_1604()
            * mc.method_22683().method_4502() / Math.max(1, mc.method_22683().method_4507());

        int cx = w / 2;
        int cy = y + 8;
        int[] xs = {cx - 30, cx, cx + 30};

        for (int i = 0; i < 3; i++) {
            int r = i == 1 ? 9 : 8;
            // Local button bounds are turned into screen space with the module's x, y and scale(),
            // matching the mouse coordinates and handleClick. The centre button has radius 9 and
            // the side buttons 8. Editor frames record no rectangles, so preview clicks never
            // trigger playback.
            float sx1 = x + (xs[i] - r) * scale();
            float sy1 = this.y + (cy - r) * scale();
            float sx2 = x + (xs[i] + r) * scale();
            float sy2 = this.y + (cy + r) * scale();
            if (!editor) buttons[i] = new float[]{sx1, sy1, sx2, sy2};

            boolean hot = interactive && mx >= sx1 && my >= sy1 && mx < sx2 && my < sy2;
            hover[i] = Ease.approach(hover[i], hot ? 1f : 0f, 18f, 1f / 60f);
        }

        // The skip glyphs sit close to white so the play button is the only thing that bites
        int c0 = Render.lerpColor(0xD8FFFFFF, accent, hover[0]);
        int c2 = Render.lerpColor(0xD8FFFFFF, accent, hover[2]);
        float px = xs[0], nx = xs[2];
        // previous: two triangles and a bar
        Render.triangle(g, px + 1, cy - 4, px + 1, cy + 4, px - 4, cy, c0);
        Render.triangle(g, px + 5, cy - 4, px + 5, cy + 4, px, cy, c0);
        g.method_25294(Math.round(px - 5), cy - 4, Math.round(px - 4), cy + 4, c0);
        // next
        Render.triangle(g, nx - 1, cy - 4, nx - 1, cy + 4, nx + 4, cy, c2);
        Render.triangle(g, nx - 5, cy - 4, nx - 5, cy + 4, nx, cy, c2);
        g.method_25294(Math.round(nx + 4), cy - 4, Math.round(nx + 5), cy + 4, c2);

        // Play is the only filled button, and it's the white disc, not a colour
        if (hover[1] > 0.01f)
            Render.glow(g, cx, cy, 16, 16, Render.alpha(accent, 0.5f * hover[1]));
        Render.roundRect(g, cx - 8, cy - 8, cx + 8, cy + 8, 8,
            Render.lerpColor(0xFFFFFFFF, accent, hover[1] * 0.5f));
        int ink = 0xFF0C0A12;
        // While playing the centre shows two pause bars; otherwise it shows a play triangle.
        if (playing) {
            g.method_25294(cx - 3, cy - 4, cx - 1, cy + 4, ink);
            g.method_25294(cx + 1, cy - 4, cx + 3, cy + 4, ink);
        } else {
            // Slight left nudge: a triangle's visual centre sits left of its box
            Render.triangle(g, cx - 2.5f, cy - 4.5f, cx - 2.5f, cy + 4.5f, cx + 4.5f, cy, ink);
        }
    }

    private void compact(class_332 g, Now n, int accent, float textIn) {
        // Fixed height of 44 with a 30 px cover; a 1 px progress line runs from x=10 to w−10 near
        // the bottom.
        int w = boxWidth.i();
        int h = 44;
        width = w;
        height = h;
        card(g, w, h, accent);

        cover(g, 7, 7, 30, n, accent);
        int tx = 7 + 30 + 8;
        int maxW = w - tx - 22;

        if (n == null) {
            Text.drawBold(g, "Nothing playing", tx, 17, Render.TEXT_DIM);
            return;
        }
        titleLine(g, n.title, tx, 11, maxW, Render.alpha(textColor.color(), textIn));
        Text.draw(g, Text.fit(n.artist == null ? "" : n.artist, maxW, false), tx, 23,
            Render.alpha(Render.lerpColor(textColor.color(), 0xFF000000, 0.32f), textIn), shadow.on());
        equalizer(g, w - 17, 10, accent, n.playing);

        if (n.dur > 0) {
            float f = Math.min(1f, n.pos / (float) n.dur);
            g.method_25294(10, h - 4, w - 10, h - 3, 0x20FFFFFF);
            g.method_25294(10, h - 4, 10 + Math.round((w - 20) * f), h - 3, accent);
        }
    }

    private void minimal(class_332 g, Now n, int accent, float textIn) {
        // Fitted to 240 px; width adds 22 px on the left for the equalizer or glyph and 8 px on
        // the right. The box width setting is not used.
        String s = n == null ? "Nothing playing"
            : n.title + (n.artist != null ? "  ·  " + n.artist : "");
        s = Text.fit(s, 240, false);
        width = Text.width(s) + 30;
        height = 17;
        card(g, width, height, accent);
        if (n != null) equalizer(g, 7, 4, accent, n.playing);
        else Text.draw(g, "♪", 8, 5, accent);
        Text.draw(g, s, 22, 5, Render.alpha(textColor.color(), Math.max(0.3f, textIn)), shadow.on());
    }

    // ---- pieces ------------------------------------------------------------

    /**
     * Scrolls long titles rather than clipping them. Holds at each end so the
     * eye can land.
     */
    private void titleLine(class_332 g, String title, int x, int y, int maxW, int color) {
        // When the title overflows, each cycle is a rest, a scroll, a rest and a scroll back. An
        // overflow of 44 px gives travel = 2 s and a period of 2·(2+1.6) = 7.2 s. Drawing is
        // clipped to x..x+maxW. With marquee off, the title is truncated instead.
        int w = Text.widthBold(title);
        if (w > maxW && marquee.on()) {
            float dist = w - maxW;
            float travel = dist / 22f;  // seconds, at 22 px/s
            float rest = 1.6f;
            float period = 2 * (travel + rest);
            // The phase comes from wall-clock time, so a title keeps its scroll position across
            // frames without any stored state.
            float t = (System.currentTimeMillis() % (long) (period * 1000)) / 1000f;
            float k;
            if (t < rest) k = 0;
            else if (t < rest + travel) k = Ease.inOutCubic((t - rest) / travel);
            else if (t < 2 * rest + travel) k = 1;
            else k = 1 - Ease.inOutCubic((t - 2 * rest - travel) / travel);

            g.method_44379(x, y - 2, x + maxW, y + 11);
            Text.drawBold(g, title, Math.round(x - dist * k), y, color, shadow.on());
            g.method_44380();
        } else {
            Text.drawBold(g, Text.fit(title, maxW, true), x, y, color, shadow.on());
        }
    }

    private void equalizer(class_332 g, int x, int y, int accent, boolean playing) {
        long now = System.nanoTime();
        // The delta is capped at 0.1 s; bars and eqLast are shared, and each layout calls this at
        // most once per frame.
        float dt = Math.min(0.1f, (now - eqLast) / 1e9f);
        eqLast = now;

        // Time wraps every 600 s so the sine argument keeps float precision.
        float t = (System.currentTimeMillis() % 600_000L) / 1000f;
        // -1 means no live level, and the bars fall back to pure wobble.
        float live = playing && react.on() ? peak.level() : -1f;

        for (int i = 0; i < 4; i++) {
            // Per-bar sine wobble; paused bars sit low
            float wobble = 0.5f + 0.5f * (float) Math.sin(t * (5.3f + i * 1.9f) + i * 1.7f);
            float target;
            // Paused bars aim at 0.15. With live audio the square root lifts quiet levels: a level
            // of 0.25 gives 0.5 × (0.55 to 1.1), so a target between 0.275 and 0.55.
            if (!playing) target = 0.15f;
            else if (live >= 0) target = Ease.clamp01((float) Math.sqrt(live) * (0.55f + 0.55f * wobble));
            else target = wobble;
            // Rise fast, fall slowly
            bars[i] = Ease.approach(bars[i], target, target > bars[i] ? 32f : 9f, dt);

            // Bar height runs from 2 to 9 px; a paused bar at 0.15 is 2 + round(1.05) = 3 px.
            int h = 2 + Math.round(7 * bars[i]);
            Render.roundRect(g, x + i * 3, y + 9 - h, x + i * 3 + 2, y + 9, 1f,
                Render.lerpColor(accent, 0xFFFFFFFF, 0.2f));
        }
    }

    private static String time(long ms) {
        // Negative input is clamped to 0. Minutes are not padded or wrapped into hours: 151 000
        // gives "2:31" and 3 700 000 gives "61:40".
        long s = Math.max(0, ms) / 1000;
        return s / 60 + ":" + String.format("%02d", s % 60);
    }
}
