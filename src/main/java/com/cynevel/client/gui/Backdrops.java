package com.cynevel.client.gui;

import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.SoulTextures;
import com.cynevel.client.util.Theme;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The painted backdrop behind every screen. Each theme except Halloween has one generated
 * image and an animated layer drawn over it.
 *
 * <p>Art is generated into a shared 16:9 canvas and cached as a PNG. Drop a PNG named after the
 * theme into the {@code backgrounds} folder of the config directory to use your own (it is
 * cover-scaled and centre-cropped to keep its proportions). Generation runs off the render
 * thread, so drawing a screen never builds art.
 */
public final class Backdrops {

    public static final int W = 1600, H = 900;
    /**
     * Used to convert u distances into v units so shapes stay round.
     */
    private static final float A = (float) W / H;          // aspect ratio of the canvas
    private Backdrops() { }

    /**
     * READY and READY_AT are EnumMaps touched only by base, which must run on the render thread.
     */
    private static final Map<Theme, class_2960> READY = new EnumMap<>(Theme.class);
    private static final Set<Theme> STARTED = EnumSet.noneOf(Theme.class);
    // Version of the generated scenes; matches the suffix of the cache file name.
    private static final int SCENE_VERSION = 3;

    /**
     * Every theme but Halloween has a backdrop; prepare, base and render rely on this.
     */
    public static boolean has(Theme t) { return t != Theme.HALLOWEEN; }

    /**
     * These names also key the cache file, the custom-background file and the texture id; renaming
     * one orphans files already on disk.
     */
    private static String fileName(Theme t) {
        return switch (t) {
            case MONO -> "aizen";
            case RUKIA -> "rukia";
            case ULQUIORRA -> "ulquiorra";
            case RENJI -> "zabimaru";
            default -> t.name().toLowerCase(Locale.ROOT);
        };
    }

    private static final Map<Theme, class_1011> PAINTED = new ConcurrentHashMap<>();
    private static final Map<Theme, Long> READY_AT = new EnumMap<>(Theme.class);
    // Horizontal position of the throne on the Aizen canvas.
    private static final float THRONE_U = 0.84f;

    /**
     * Starts painting this theme's backdrop off the render thread without uploading a texture, so
     * the pixels are already on the CPU by the time {@link #base} needs them. Runs at most once
     * per theme.
     */
    public static void prepare(Theme t) {
        // STARTED is filled before the work begins, so a theme is attempted only once. If painting
        // fails, base keeps returning null for that theme and render keeps showing the tint.
        if (!has(t) || !STARTED.add(t)) return;
        CompletableFuture.supplyAsync(() -> {
            // A custom PNG wins over the cache and is never written to it, so replacing the custom
            // file takes effect on the next launch.
            class_1011 img = custom(t);
            if (img != null) return img;
            // Painting is the slow part, so the result is cached at full size.
            Path cache = SoulConfig.dir().resolve("cache")
                .resolve("backdrop_" + fileName(t) + "_v" + SCENE_VERSION + ".png");
            if (Files.exists(cache)) {
                try (InputStream in = Files.newInputStream(cache)) {
                    class_1011 cached = class_1011.method_4309(in);
                    // Only a cache at exactly W x H is accepted; any other size is closed and the
                    // scene is painted again.
                    if (cached.method_4307() == W && cached.method_4323() == H) return cached;
                    cached.close();
                } catch (Exception e) { SoulClient.LOGGER.warn("Repainting the {} backdrop (cache unreadable)", t.label); }
            }
            class_1011 made = painted(t);
            // A failed cache write still returns the painted image; it is only painted again on a
            // later launch.
            try { Files.createDirectories(cache.getParent()); made.method_4314(cache); }
            catch (Exception e) { SoulClient.LOGGER.warn("Could not cache the {} backdrop", t.label, e); }
            return made;
        }).whenComplete((img, err) -> {
            // PAINTED is a concurrent map because this callback runs on the worker thread while
            // base reads it on the render thread.
            if (err == null && img != null) PAINTED.put(t, img);
            else SoulClient.LOGGER.warn("Could not make the {} backdrop", t.label, err);
        });
    }

    /** Uploads the prepared image to the GPU. Call this from render code only. */
    public static class_2960 base(Theme t) {
        class_2960 id = READY.get(t);
        if (id != null) return id;
        prepare(t);
        // The image is removed as it is handed to the texture manager, so it is registered once;
        // after that, READY short-circuits every later call.
        class_1011 img = PAINTED.remove(t);
        // Null while painting, and also permanently if painting failed.
        if (img == null) return null;                // still painting off-thread
        class_2960 target = SoulClient.id("backdrop/" + fileName(t));
        // Linear filtering - these images get cover-scaled to any window size.
        class_310.method_1551().method_1531()
            .method_4616(target, SoulTextures.smooth(target::toString, img));
        READY.put(t, target);
        READY_AT.put(t, System.nanoTime());
        return target;
    }

    private static class_1011 custom(Theme t) {
        Path p = SoulConfig.dir().resolve("backgrounds").resolve(fileName(t) + ".png");
        if (!Files.exists(p)) return null;
        // src is closed on exit; out is returned open and belongs to the caller.
        try (InputStream in = Files.newInputStream(p);
             class_1011 src = class_1011.method_4309(in)) {
            class_1011 out = new class_1011(W, H, false);
            // Cover: scale up until the frame is full, then crop the overflow. Never stretch.
            float s = Math.max((float) W / src.method_4307(), (float) H / src.method_4323());
            // The source rectangle that maps onto the canvas. For a 2000x1000 source, s = max(0.8,
            // 0.9) = 0.9, giving 1778x1000, centred at x = 111. For 800x600, s = 2 and the 800x450
            // middle band is scaled up.
            int sw = Math.round(W / s), sh = Math.round(H / s);
            src.method_4300((src.method_4307() - sw) / 2, (src.method_4323() - sh) / 2, sw, sh, out);
            return out;
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not read custom background {}", p, e);
            return null;
        }
    }

    /**
     * Draws the image, fading it in over 0.6 seconds once it is ready, then the theme's animation
     * scaled by {@code life}.
     *
     * @param zoom extra scale applied on top of the cover fit.
     * @param parX horizontal pointer offset; the backdrop drifts a little against it.
     * @param parY vertical pointer offset; the backdrop drifts a little against it.
     */
    public static boolean render(class_332 g, Theme theme, int width, int height, float t,
                                 float alpha, float life, float zoom, float parX, float parY, boolean animated) {
        class_2960 base = base(theme);
        // Fade-in from the upload time: 0.3 s after upload gives in = 0.5, and from 0.6 s on it is
        // 1. READY_AT is written together with READY, so the default is never used once base is
        // non-null.
        float in = base == null ? 0
            : Math.min(1, (System.nanoTime() - READY_AT.getOrDefault(theme, 0L)) / 1e9f / 0.6f);
        if (in < 1) {
            // Theme-tinted gradient until the image has fully faded in.
            g.method_25296(0, 0, width, height,
                Render.alpha(Render.lerpColor(theme.bg, theme.accent, 0.08f), alpha),
                Render.alpha(theme.bgDeep, alpha));
            Render.glow(g, width * 0.5f, height * 0.35f, width * 0.5f, height * 0.4f,
                Render.alpha(theme == Theme.MONO ? 0xFFFFFFFF : theme.accent, 0.06f * alpha));
        }
        if (base == null) return true;        // the tint is the whole backdrop while it paints
        alpha = alpha * in;

        // Cover-scale so the canvas fills any aspect ratio, with room for the pointer drift.
        float s = Math.max((float) width / W, (float) height / H) * zoom;
        float dw = W * s, dh = H * s;
        // The canvas drifts against the pointer by 1.4% of the window size per unit of parX or
        // parY.
        float ox = (width - dw) / 2f - parX * width * 0.014f;
        float oy = (height - dh) / 2f - parY * height * 0.014f;

        g.method_51448().pushMatrix();
        g.method_51448().translate(ox, oy);
        g.method_51448().scale(s, s);
        g.method_25291(class_10799.field_56883, base, 0, 0, 0f, 0f, W, H, W, H, Render.alpha(0xFFFFFFFF, alpha));
        g.method_51448().popMatrix();

        float la = alpha * life;
        // Animations are skipped when disabled or nearly invisible.
        if (!animated || la <= 0.01f) return true;

        Frame f = new Frame(ox, oy, dw, dh);
        switch (theme) {
            case MONO -> aizen(g, f, width, height, t, la);
            case RUKIA -> rukia(g, f, width, height, t, la);
            case ULQUIORRA -> ulquiorra(g, f, width, height, t, la);
            case RENJI -> renji(g, f, width, height, t, la);
            default -> { }
        }
        return true;
    }

    /** The screen-space rect the backdrop occupies, for positioning elements on the art. */
    private record Frame(float ox, float oy, float dw, float dh) {
        /**
         * u and v of 0..1 span the drawn canvas. Values outside that range, such as the tail at u
         * = -0.12 or the bolt start at v = -0.05, fall beyond the art.
         */
        float x(float u) { return ox + u * dw; }
        float y(float v) { return oy + v * dh; }
    }

    // ---- Aizen: an orb over the throne, floating shards, sky cracks ------------------------

    /** Number of floating shards in the Aizen scene. */
    private static final int SHARDS = 15;
    /** Per shard: home u, home v, size, base angle, spin, sway phase, then four point jitters,
     *  then a glint/phase offset in slot 10. Generated once, seeded. */
    private static final float[][] SHARD = new float[SHARDS][12];
    // Number of snow motes in the Rukia scene.
    private static final int SNOW = 140;
    /** Per mote: home u, home v, depth, drift phase. */
    private static final float[][] FLAKE = new float[SNOW][4];
    static {
        // Fixed seeds give the same shard and snow layout on every launch.
        Random r = new Random(0xA12E7L);
        for (int i = 0; i < SHARDS; i++) {
            float[] s = SHARD[i];
            // Two clusters, one left and one right of the centre.
            float side = r.nextFloat() * 0.6f;
            // side lies in [0, 0.6), which gives u in [0.04, 0.34) or [0.66, 0.96), leaving the
            // centre band free.
            s[0] = side < 0.3f ? 0.04f + side : 0.36f + side;
            s[1] = 0.08f + r.nextFloat() * 0.6f;
            s[2] = 0.018f + r.nextFloat() * 0.035f;     // over dh - independent of canvas scale
            s[3] = r.nextFloat() * 6.28f;
            // The spin stays within +/-0.125 rad per second, so a full turn takes at least about
            // 50 s.
            s[4] = (r.nextFloat() - 0.5f) * 0.25f;      // turns over tens of seconds, not seconds
            s[5] = r.nextFloat() * 6.28f;
            // Each corner's radius is scaled by 0.6 to 1.2, so no two shards share an outline.
            for (int k = 0; k < 4; k++) s[6 + k] = 0.6f + r.nextFloat() * 0.6f;
            s[10] = r.nextFloat();                       // glint phase and brightness
        }
        Random r2 = new Random(0x52C1AL);
        for (int i = 0; i < SNOW; i++) FLAKE[i] = new float[]{ r2.nextFloat(), r2.nextFloat(), r2.nextFloat(), r2.nextFloat() * 6.28f };
    }

    private static void aizen(class_332 g, Frame f, int width, int height, float t, float a) {
        // THRONE_U is shared with aizenBase, which paints the soft light and the dais around the
        // same u, so the orb stays over the painted throne; change both together.
        float cx = f.x(THRONE_U);
        float cy = f.y(0.15f) + (float) Math.sin(t * 0.8f) * f.dh * 0.006f;
        float r = f.dh * 0.045f;                    // size tied to the image, not the window
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 1.6f);
        int violet = 0xFFB7A4FF;

        // A pale column of light below the orb and a pool where it meets the floor.
        int corridor = Render.alpha(0xFFE6E0FF, (0.07f + 0.03f * pulse) * a);
        Render.glow(g, cx, f.y(0.45f), f.dw * 0.06f, f.dh * 0.34f, corridor);
        Render.glow(g, cx, f.y(0.66f), f.dw * 0.09f, f.dh * 0.03f, Render.alpha(0xFFFFFFFF, 0.12f * a));

        // Halo around the orb and a ring of orbiting motes, brighter on the near side.
        Render.glow(g, cx, cy, r * 9f, r * 7f, Render.alpha(0xFFFFFFFF, 0.06f * a));
        Render.glow(g, cx, cy, r * 4.5f, r * 4.5f, Render.alpha(violet, (0.12f + 0.08f * pulse) * a));
        for (int i = 0; i < 18; i++) {
            // 0.349 rad is about 2*pi/18, so the 18 motes are evenly spaced around the ring.
            float ang = t * 0.7f + i * 0.349f;
            // The orbit is flattened (2.4r wide, 0.7r tall) so it reads as a tilted ring; depth is
            // largest on the lower, nearer side.
            float ox = (float) Math.cos(ang) * r * 2.4f, oy = (float) Math.sin(ang) * r * 0.7f;
            float depth = 0.5f + 0.5f * (float) Math.sin(ang);
            Render.circle(g, cx + ox, cy + oy, 0.6f + depth * 0.8f, Render.alpha(0xFFFFFFFF, (0.25f + 0.6f * depth) * a));
        }
        // The orb: dark core, violet glow, pulsing bright heart and a thin rim.
        Render.circle(g, cx, cy, r, Render.alpha(0xFF0C0A14, a));
        Render.glow(g, cx, cy, r * 0.9f, r * 0.9f, Render.alpha(violet, (0.45f + 0.35f * pulse) * a));
        Render.circle(g, cx, cy, r * 0.28f * (0.85f + 0.3f * pulse), Render.alpha(0xFFF2EEFF, 0.9f * a));
        Render.ring(g, cx, cy, r, 0.6f, Render.alpha(0x88E9E2FF, a));
        // A white highlight on the orb.
        Render.circle(g, cx - r * 0.38f, cy - r * 0.42f, r * 0.13f, Render.alpha(0xCCFFFFFF, a));

        // The shards: faint glass quads that sway in place, turn slowly and glint now and then.
        for (float[] s : SHARD) {
            float sx = f.x(s[0]) + (float) Math.sin(t * 0.2f + s[5]) * f.dw * 0.01f;   // gentle sway
            float sy = f.y(s[1]) + (float) Math.sin(t * 0.35f + s[5]) * f.dh * 0.012f;
            float size = s[2] * f.dh * (0.7f + 0.6f * s[10]);
            float ang = s[3] + t * s[4];
            float[] px = new float[4], py = new float[4];
            for (int k = 0; k < 4; k++) {
                // Corners sit a quarter turn apart, with odd corners shifted 0.35 rad so the quad
                // is not a symmetric diamond.
                float aa = ang + k * 1.5708f + (k % 2) * 0.35f;
                px[k] = sx + (float) Math.cos(aa) * size * s[6 + k];
                py[k] = sy + (float) Math.sin(aa) * size * s[6 + k] * 1.30f;
            }
            // Glint: a facet catching the light for a moment, staggered per shard.
            float glint = (float) Math.pow(Math.max(0, Math.cos(ang * 2f + t * 0.9f)), 24);
            // Both halves of the quad share one faint fill.
            int fill = Render.alpha(0xFFD9D9E6, (0.06f + 0.22f * glint) * a * (0.6f + 0.4f * s[10]));
            // The quad is split along the 0-2 diagonal into two triangles.
            Render.triangle(g, px[0], py[0], px[1], py[1], px[2], py[2], fill);
            Render.triangle(g, px[0], py[0], px[2], py[2], px[3], py[3], fill);
            int edge = Render.alpha(0xFFFFFFFF, (0.25f + 0.6f * glint) * a);
            for (int k = 0; k < 4; k++) Render.line(g, px[k], py[k], px[(k + 1) % 4], py[(k + 1) % 4], 0.5f, edge);
            if (glint > 0.3f) Render.glow(g, sx, sy, size * 2f, size * 2f, Render.alpha(0xFFFFFFFF, 0.25f * glint * a));
        }

        // Every 11 seconds cracks race outward from a random point in the sky, then fade.
        float period = 11f, k = (t % period) / 1.8f;
        if (k < 1f) {
            // Seeded from the cycle index, so every frame of one cycle rebuilds the same crack
            // pattern and the next cycle gets a new one. The order and count of rnd calls below
            // must stay fixed or the cracks will flicker between frames.
            Random rnd = new Random((long) (t / period) * 31 + 7);
            float ccx = f.x(0.2f + rnd.nextFloat() * 0.6f), ccy = f.y(0.2f + rnd.nextFloat() * 0.45f);
            float fade = (1 - k) * (1 - k) * a;
            // The cracks reach full length at k = 0.2, about 0.36 s into the burst.
            float grow = Math.min(1f, k * 5f);      // the cracks race outward, then linger
            Render.glow(g, ccx, ccy, 30, 30, Render.alpha(0xFFFFFFFF, 0.35f * fade));
            for (int i = 0; i < 9; i++) {
                float ang = i * 0.698f + rnd.nextFloat() * 0.4f;
                float len = f.dh * (0.08f + rnd.nextFloat() * 0.14f) * grow;
                float x = ccx, y = ccy;
                for (int j = 0; j < 6; j++) {
                    float seg = len / 6f;
                    float jit = (rnd.nextFloat() - 0.5f) * 0.7f;
                    float nx = x + (float) Math.cos(ang + jit) * seg, ny = y + (float) Math.sin(ang + jit) * seg;
                    // Brightness falls along each crack but never reaches zero, because the last
                    // segment still draws at 1 - 5/7.
                    Render.line(g, x, y, nx, ny, 0.6f, Render.alpha(0xFFFFFFFF, fade * (1 - j / 7f)));
                    x = nx; y = ny;
                }
            }
        }
    }

    // ---- Rukia: a glowing gate, a ribbon of light and falling snow -------------------------

    private static void rukia(class_332 g, Frame f, int width, int height, float t, float a) {
        // A glowing seam at the bottom centre, with rings spreading out across the ice.
        float cx = f.x(0.5f), cy = f.y(0.83f);
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.9f);
        Render.glow(g, cx, cy - f.dh * 0.22f, f.dw * 0.025f, f.dh * 0.3f,
            Render.alpha(0xFFDFF3FF, (0.08f + 0.08f * pulse) * a));
        Render.glow(g, cx, cy, f.dw * 0.2f, f.dh * 0.05f, Render.alpha(0xFFBFE6FF, 0.2f * a));
        for (int i = 0; i < 3; i++) {                    // three rings expanding outward
            // The three rings are offset by a third of a 6 s cycle each and fade out as they grow.
            float s = (t / 6 + i / 3f) % 1f;
            // ry = 0.17 * rx flattens each ring so it lies on the ice.
            float rx = f.dw * (0.04f + 0.22f * s), ry = rx * 0.17f;
            ellipse(g, cx, cy, rx, ry, 0.7f, Render.alpha(0xFFE8F6FF, (1 - s) * 0.7f * a));
        }
        ellipse(g, cx, cy, f.dw * 0.05f, f.dw * 0.05f * 0.17f, 0.9f, Render.alpha(0xFFFFFFFF, (0.5f + 0.4f * pulse) * a));

        // Motes drifting up out of the seam.
        for (int i = 0; i < 24; i++) {
            float life = (t * 0.25f + i * 0.137f) % 1f;
            float px = cx + (float) Math.sin(i * 2.7f) * f.dw * 0.04f * (1 - life);
            float py = cy - life * f.dh * 0.35f;
            Render.circle(g, px, py, 0.6f, Render.alpha(0xFFFFFFFF, (1 - life) * 0.8f * a));
        }

        // A ribbon of light winding slowly across the sky, its trail thinning toward the end.
        int n = 80;
        float px = 0, py = 0;
        for (int i = 0; i < n; i++) {
            // Each point samples the path 0.045 s earlier, so the 80 points trail 3.6 s behind the
            // head.
            float tt = t - i * 0.045f;
            float x = f.x(0.5f + 0.38f * (float) Math.sin(tt * 0.23f) + 0.06f * (float) Math.sin(tt * 0.9f));
            float y = f.y(0.36f + 0.16f * (float) Math.sin(tt * 0.31f + 1.1f) + 0.03f * (float) Math.sin(tt * 1.3f));
            // The first point only seeds px and py; segments start from i = 1.
            if (i > 0) {
                float s = (float) i / n, shade = 0.65f + 0.35f * (float) Math.sin(i * 0.35f + t * 2f);
                if (i % 4 == 0) Render.glow(g, x, y, 7f * (1 - s) + 2f, 7f * (1 - s) + 2f, Render.alpha(0xFFCFEAFF, 0.12f * (1 - s) * a));
                Render.line(g, px, py, x, y, 2.6f * (1 - s) + 0.4f, Render.alpha(0xFFFFFFFF, 0.8f * (1 - s) * shade * a));
            }
            px = x; py = y;
        }

        // The snow. Nearer motes are larger, faster and brighter.
        for (int i = 0; i < SNOW; i++) {
            float[] fl = FLAKE[i];
            float depth = fl[2];
            float speed = 14f + depth * 38f;
            // Snow moves in screen space, not canvas space. y wraps over height + 20 and is
            // shifted by 10, so flakes appear and vanish just off-screen.
            float y = (fl[1] * (height + 20) + t * speed) % (height + 20) - 10;
            float x = (fl[0] * width + (float) Math.sin(t * 0.7f + fl[3]) * (6f + depth * 14f) + t * 4f * depth) % width;
            float rr = 0.4f + depth * 1.3f;
            // Only the nearest quarter of the flakes (depth > 0.75) get a glow.
            if (depth > 0.75f) Render.glow(g, x, y, rr * 3f, rr * 3f, Render.alpha(0xFFFFFFFF, 0.15f * a));
            Render.circle(g, x, y, rr, Render.alpha(0xFFFFFFFF, (0.35f + 0.55f * depth) * a));
        }
    }

    private static void ellipse(class_332 g, float cx, float cy, float rx, float ry, float w, int color) {
        // The last point lands back at angle 2*pi, which closes the outline.
        int seg = 56;
        float lx = cx + rx, ly = cy;
        for (int i = 1; i <= seg; i++) {
            float ang = i / (float) seg * 6.2832f;
            float x = cx + (float) Math.cos(ang) * rx, y = cy + (float) Math.sin(ang) * ry;
            Render.line(g, lx, ly, x, y, w, color); lx = x; ly = y;
        }
    }

    // ---- Ulquiorra: streaks, falling leaves and a green bolt -------------------------------

    private static void ulquiorra(class_332 g, Frame f, int width, int height, float t, float a) {
        int green = 0xFF3DDC97;
        // Faint streaks sliding from right to left across the lower part of the frame.
        for (int i = 0; i < 22; i++) {
            float speed = 60 + (i % 5) * 25, y = f.y(0.70f + (i % 7) * 0.035f);
            // Streaks enter at width + 40 and leave at -80; i * 137 staggers them along that span.
            float x = (width + 40) - (t * speed + i * 137) % (width + 120);
            Render.line(g, x, y, x + 18 + (i % 3) * 10, y - 1, 0.5f, Render.alpha(0xFFFFFFFF, 0.08f * a));
        }
        // Dark leaf shapes falling from the top, swaying and tumbling, with a green midrib.
        for (int i = 0; i < 9; i++) {
            // 0.111 is about 1/9, so the nine leaves are evenly spaced through a cycle of about 22
            // s.
            float life = (t * 0.045f + i * 0.111f) % 1f;
            float x = ((i * 0.137f) % 1f) * width + (float) Math.sin(t * 0.8f + i) * 30;
            float y = -20 + life * (height + 40);
            float ang = (float) Math.sin(t * 1.2f + i) * 0.9f + 0.6f;
            float len = 9 + (i % 3) * 4;
            float dx = (float) Math.cos(ang) * len, dy = (float) Math.sin(ang) * len;
            // The perpendicular of (dx, dy), scaled to 18% of the leaf's half-length.
            float nx = -dy * 0.18f, ny = dx * 0.18f;                   // half-width across the leaf
            int c = Render.alpha(0xFF050807, 0.85f * a);
            Render.triangle(g, x - dx, y - dy, x + nx, y + ny, x + dx, y + dy, c);
            Render.triangle(g, x - dx, y - dy, x - nx, y - ny, x + dx, y + dy, c);
            Render.line(g, x - dx, y - dy, x + dx, y + dy, 0.4f, Render.alpha(green, 0.35f * a));
        }

        // Every 14 seconds a green bolt streaks down from above the frame and bursts where it lands.
        float period = 14f, k = (t % period) / 1.6f;
        if (k < 1f) {
            // Seeded per 14 s cycle for the same reason as the Aizen cracks: start, end and spark
            // directions must come out identical on every frame of the cycle, so keep the order of
            // r calls.
            Random r = new Random((long) (t / period) * 17 + 3);
            float sx = f.x(0.05f + r.nextFloat() * 0.25f), sy = f.y(-0.05f);
            float ex = f.x(0.45f + r.nextFloat() * 0.35f), ey = f.y(0.73f + r.nextFloat() * 0.08f);
            // The bolt travels during the first 22% of the burst (about 0.35 s), then holds at the
            // landing point.
            float fly = Math.min(1f, k / 0.22f);
            float hx = sx + (ex - sx) * fly, hy = sy + (ey - sy) * fly;
            // The tail trails 0.35 of the path behind the head, so the bolt is a streak, not a
            // full line.
            float tail = Math.max(0, fly - 0.35f);
            float tx = sx + (ex - sx) * tail, ty = sy + (ey - sy) * tail;
            // Full strength while flying, then a linear fade to zero at k = 1.
            float fade = k < 0.22f ? 1f : 1 - (k - 0.22f) / 0.78f;
            Render.line(g, tx, ty, hx, hy, 2.4f, Render.alpha(green, 0.9f * fade * a));
            Render.line(g, tx, ty, hx, hy, 0.8f, Render.alpha(0xFFE8FFF4, fade * a));
            Render.glow(g, hx, hy, 14, 14, Render.alpha(green, 0.7f * fade * a));
            if (fly >= 1f) {   // impact: a spreading glow and jagged sparks
                float boom = (k - 0.22f) / 0.78f;
                Render.glow(g, ex, ey, 60 + boom * 120, 25 + boom * 40, Render.alpha(green, 0.45f * (1 - boom) * a));
                for (int i = 0; i < 6; i++) {
                    // -1.57 rad points up on screen (y grows downward), with sparks spread within
                    // +/-1.3 rad.
                    float x = ex, y = ey, ang = -1.57f + (r.nextFloat() - 0.5f) * 2.6f;
                    for (int j = 0; j < 5; j++) {
                        float nx = x + (float) Math.cos(ang + (r.nextFloat() - 0.5f)) * 10, ny = y + (float) Math.sin(ang + (r.nextFloat() - 0.5f)) * 10;
                        Render.line(g, x, y, nx, ny, 0.6f, Render.alpha(0xFFCFFFE6, (1 - boom) * a));
                        x = nx; y = ny;
                    }
                }
            }
        }
    }

    // ---- Renji: embers and a bone dragon ---------------------------------------------------

    // Control points of the cubic Bezier the dragon's body follows, in canvas u,v.
    private static final float[][] SPINE = {
        {-0.12f, 0.50f}, {0.10f, -0.02f}, {0.56f, -0.11f}, {0.71f, 0.10f}
    };

    /**
     * A cubic Bezier in Bernstein form: s = 0 gives SPINE[0] (tail) and s = 1 gives SPINE[3]
     * (head). Points outside 0..1 put the tail off the canvas.
     */
    private static float[] spine(float s, float t) {
        float m = 1 - s;
        float x = m*m*m*SPINE[0][0] + 3*m*m*s*SPINE[1][0] + 3*m*s*s*SPINE[2][0] + s*s*s*SPINE[3][0];
        float y = m*m*m*SPINE[0][1] + 3*m*m*s*SPINE[1][1] + 3*m*s*s*SPINE[2][1] + s*s*s*SPINE[3][1];
        // The whole body bobs gently up and down.
        return new float[]{ x, y + 0.006f * (float) Math.sin(t * 0.6f) };
    }

    private static void renji(class_332 g, Frame f, int width, int height, float t, float a) {
        // Embers rising from the bottom of the screen.
        for (int i = 0; i < 70; i++) {
            float life = (t * (0.05f + (i % 7) * 0.012f) + i * 0.0731f) % 1f;
            // Multiples of 0.618 wrap around 1 without repeating a pattern, which spreads the
            // embers across the width.
            float x = ((i * 0.618f) % 1f) * width + (float) Math.sin(t * 1.3f + i) * 12;
            float y = (height + 10) - life * (height * 0.95f);
            // Fades in over the first 20% of life and out linearly to the end.
            float fade = Math.min(1f, life * 5f) * (1 - life);
            Render.glow(g, x, y, 5, 5, Render.alpha(0xFFFF5A2E, 0.3f * fade * a));
            Render.circle(g, x, y, 0.7f, Render.alpha(0xFFFFC27A, fade * a));
        }

        int n = 58;
        float[] xs = new float[n + 1], ys = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            float s = i / (float) n;
            // q looks 0.01 ahead along the curve. At s = 1 it is clamped to p, so the tangent is
            // zero, len falls back to 1e-6 and the head gets no sway.
            float[] p = spine(s, t), q = spine(Math.min(1f, s + 0.01f), t);
            float tx = q[0] - p[0], ty = q[1] - p[1];
            // The tangent length in v units: u distances are multiplied by A because the canvas is
            // A times wider than it is tall on screen.
            float len = (float) Math.sqrt(tx * tx * A * A + ty * ty) + 1e-6f;
            // A wave travels from tail to head, with its amplitude growing from 0.3 to 1.3 times
            // 0.012 along the body.
            float sway = (float) Math.sin(s * 9f - t * 1.2f) * 0.012f * (0.3f + s);
            // The sideways push follows the on-screen normal (ty, -tx*A)/len in v units; dividing
            // by A converts the x part back to u.
            xs[i] = f.x(p[0] + (ty / len) * sway / A);
            ys[i] = f.y(p[1] - (tx * A / len) * sway);
        }
        // Each segment is a rounded bone plate with three fins, rotated along the body and
        // growing toward the head.
        for (int i = 0; i < n; i++) {
            float s = i / (float) n;
            // Plates grow from 0.022 to about 0.062 of the canvas height toward the head.
            float size = f.dh * (0.022f + 0.04f * s);
            // Each plate faces the next sample, which is why xs and ys hold n + 1 points for n
            // plates.
            float ang = (float) Math.atan2(ys[i + 1] - ys[i], xs[i + 1] - xs[i]);
            g.method_51448().pushMatrix();
            g.method_51448().translate(xs[i], ys[i]); g.method_51448().rotate(ang);
            Render.glow(g, 0, 0, size * 1.6f, size * 1.3f, Render.alpha(0xFFE5383B, 0.14f * a));
            for (int k = 0; k < 3; k++) {     // fins, the middle one brighter
                float bx = (k - 1) * size * 0.28f, by = -size * 0.32f;
                float sw = (float) Math.sin(t * 2.2f + s * 14 + k * 1.3f) * size * 0.22f;
                float ex = bx - size * 0.55f + sw, ey = by - size * (0.85f + 0.25f * k);
                Render.line(g, bx, by, ex, ey, Math.max(0.6f, size * 0.07f), Render.alpha(k == 1 ? 0xFFFF4A3A : 0xFFB3141E, 0.85f * a));
            }
            Render.roundRect(g, -size * 0.42f, -size * 0.38f, size * 0.42f, size * 0.38f, size * 0.2f, Render.alpha(0xFFE6DCC6, a));
            Render.roundRect(g, -size * 0.42f, size * 0.05f, size * 0.42f, size * 0.38f, size * 0.18f, Render.alpha(0x40000000, a));
            Render.roundRectStroke(g, -size * 0.42f, -size * 0.38f, size * 0.42f, size * 0.38f, size * 0.2f, 0.5f, Render.alpha(0x99461014, a));
            Render.triangle(g, -size * 0.2f, -size * 0.36f, size * 0.15f, -size * 0.36f, -size * 0.25f, -size * 0.8f, Render.alpha(0xFFE6DCC6, a));
            Render.triangle(g, -size * 0.22f, -size * 0.6f, -size * 0.12f, -size * 0.6f, -size * 0.25f, -size * 0.8f, Render.alpha(0xFFE5383B, a));
            g.method_51448().popMatrix();
        }
        // The head angle spans the last two segments, so n must be at least 2.
        skull(g, xs[n], ys[n], (float) Math.atan2(ys[n] - ys[n - 2], xs[n] - xs[n - 2]), f.dh * 0.075f, t, a);
    }

    /**
     * The dragon's skull at the head of the body, seen in profile and rotated along it. Drawn
     * from primitives in a local frame: mane strands, horns, a jaw on its own pivot, the cranium
     * and snout with teeth, and a pulsing red eye.
     */
    private static void skull(class_332 g, float x, float y, float ang, float h, float t, float a) {
        // The bone colours already include a, so the shapes below pass them unchanged.
        int bone = Render.alpha(0xFFEDE3D0, a), boneDark = Render.alpha(0xFFC9BCA4, a);
        int red = 0xFFE5383B, flame = 0xFFFF2A2A;
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y); g.method_51448().rotate(ang);

        Render.glow(g, 0, 0, h * 2.2f, h * 1.8f, Render.alpha(red, 0.22f * a));

        // Mane strands streaming back from the head.
        for (int k = 0; k < 7; k++) {
            float by = -h * 0.35f + k * h * 0.11f;
            float sw = (float) Math.sin(t * 1.8f + k) * h * 0.2f;
            Render.line(g, -h * 0.5f, by, -h * 1.9f + sw, by - h * (0.9f - k * 0.08f),
                Math.max(0.8f, h * 0.09f), Render.alpha(k % 2 == 0 ? 0xFFB3141E : 0xFFFF4A3A, 0.9f * a));
        }

        // Horns swept back over the crown.
        Render.triangle(g, -h * 0.55f, -h * 0.30f, -h * 0.25f, -h * 0.42f, -h * 1.15f, -h * 0.95f, bone);
        Render.triangle(g, -h * 0.35f, -h * 0.38f, -h * 0.10f, -h * 0.44f, -h * 0.75f, -h * 1.05f, boneDark);

        // The lower jaw on its own pivot, slowly opening and closing.
        float jaw = 0.22f + 0.16f * (float) Math.sin(t * 1.5f);
        g.method_51448().pushMatrix();
        g.method_51448().translate(-h * 0.15f, h * 0.12f); g.method_51448().rotate(jaw);
        Render.triangle(g, 0, -h * 0.05f, h * 0.95f, h * 0.02f, 0, h * 0.22f, boneDark);
        for (int i = 0; i < 5; i++) {   // lower teeth
            float tx = h * (0.20f + i * 0.15f);
            Render.triangle(g, tx, -h * 0.03f, tx + h * 0.07f, -h * 0.02f, tx + h * 0.03f, -h * 0.14f, Render.alpha(0xFFFFFFFF, a));
        }
        g.method_51448().popMatrix();
        // This glow brightens as the jaw opens.
        Render.glow(g, h * 0.35f, h * 0.15f, h * 0.5f, h * 0.25f, Render.alpha(0xFFFF5A2E, (0.35f + 0.2f * jaw) * a));

        // The cranium and snout.
        Render.roundRect(g, -h * 0.7f, -h * 0.45f, h * 0.15f, h * 0.32f, h * 0.3f, bone);
        Render.triangle(g, h * 0.05f, -h * 0.4f, h * 0.05f, h * 0.14f, h * 1.05f, h * 0.0f, bone);
        Render.triangle(g, h * 0.05f, h * 0.02f, h * 0.05f, h * 0.14f, h * 1.05f, h * 0.0f, boneDark);
        for (int i = 0; i < 5; i++) {   // upper teeth
            float tx = h * (0.15f + i * 0.17f);
            Render.triangle(g, tx, h * 0.08f, tx + h * 0.07f, h * 0.07f, tx + h * 0.03f, h * 0.22f, Render.alpha(0xFFFFFFFF, a));
        }

        // The glowing eye in its socket.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 2.4f);
        Render.circle(g, -h * 0.12f, -h * 0.12f, h * 0.13f, Render.alpha(0xFF0A0204, a));
        Render.glow(g, -h * 0.12f, -h * 0.12f, h * 0.45f, h * 0.35f, Render.alpha(flame, 0.6f * pulse * a));
        Render.circle(g, -h * 0.10f, -h * 0.12f, h * 0.05f, Render.alpha(0xFFFFD6CC, a));

        g.method_51448().popMatrix();
    }

    // ---- painters -------------------------------------------------------------------------

    private interface Painter { int paint(float u, float v); }

    private static class_1011 painted(Theme t) {
        Painter p = switch (t) {
            case MONO -> Backdrops::aizenBase;
            case RUKIA -> Backdrops::rukiaBase;
            case ULQUIORRA -> Backdrops::ulquiorraBase;
            case RENJI -> Backdrops::renjiBase;
            // Any other theme gets the Aizen painting.
            default -> Backdrops::aizenBase;
        };
        class_1011 img = new class_1011(W, H, false);
        for (int y = 0; y < H; y++) {
            // Samples are taken at pixel centres, so u and v never reach exactly 0 or 1.
            float v = (y + 0.5f) / H;
            for (int x = 0; x < W; x++) {
                int c = p.paint((x + 0.5f) / W, v);
                // A little film grain: keeps the rendered areas from banding or looking flat.
                float grain = ((hash(x, y, 99) % 1000) / 1000f - 0.5f) * 0.03f;
                // add and the painters return 24-bit colour, so the alpha byte is set here to make
                // every pixel opaque.
                img.method_61941(x, y, 0xFF000000 | add(c, grain));
            }
        }
        return img;
    }

    // ---- base images -----------------------------------------------------------------------

    /** Aizen: a dark hall with faint light rays, a lined floor, receding pillars and the steps
     *  of a dais under a soft light where the throne stands. */
    private static int aizenBase(float u, float v) {
        // Scaling by A makes equal distances round on screen instead of stretched by the 16:9
        // canvas.
        float cx = (u - 0.5f) * A, cy = v - 0.40f;
        float d = (float) Math.sqrt(cx * cx * 0.6f + cy * cy);
        // Radial falloff from the upper centre into darkness.
        int col = mix(0x26262E, 0x030304, clamp(d * 1.05f));
        // Faint rays fanning down from above, their edges broken up by noise.
        float ang = (float) Math.atan2((u - 0.5f) * A, v + 0.35f);
        float ray = (float) Math.pow(Math.max(0, Math.sin(ang * 26 + fbm(ang * 4, 2.5f, 3) * 4)), 10) * clamp(1.1f - v * 1.4f);
        col = mix(col, 0xE8E8F0, ray * 0.12f * clamp(1.2f - Math.abs(u - 0.5f) * 2.4f));

        // The floor: a dark gradient with a soft centre glow and lines converging on it.
        float floorY = 0.74f;
        if (v > floorY) {
            float k = (v - floorY) / (1 - floorY);
            col = mix(0x121217, 0x040405, k);
            col = mix(col, 0x5A5A6A, 0.22f * (float) Math.exp(-Math.abs(u - 0.5f) * A * 3.5f) * (1 - k));
            // The divisor grows toward the bottom, so the floor lines spread apart and converge
            // toward the horizon. abs keeps the negative remainders on the left half usable.
            float line = Math.abs(((u - 0.5f) / (0.15f + k)) * 6 % 1f);
            if (line < 0.02f * (1 + k * 4)) col = mix(col, 0x2A2A33, 0.6f * (1 - k));
        }
        // The pillars: five pairs receding toward the centre, lit on their inner side.
        for (int i = 4; i >= 0; i--) {
            float depth = i / 4f;
            for (int side = -1; side <= 1; side += 2) {
                float pc = 0.5f + side * (0.46f - i * 0.072f);
                float pw = 0.052f - i * 0.0075f;
                // For example, i = 0 ends at 0.95 and i = 4 at 0.75.
                float bottom = floorY + 0.20f * (1 - depth) + 0.01f;   // farther pillars stand shorter
                float s = (u - (pc - pw / 2)) / pw;
                if (s < 0 || s > 1) continue;
                float light = side < 0 ? s : 1 - s;
                if (v < bottom) {
                    int pcol = mix(0x0B0B0E, 0x5C5C6A, (float) Math.pow(light, 3.5) * (0.5f + 0.5f * (1 - depth)));
                    pcol = mix(pcol, 0x16161B, 0.15f * (0.5f + 0.5f * (float) Math.sin(s * Math.PI * 9)));  // fluting
                    pcol = mix(pcol, 0x020203, clamp((0.35f - v) * 2.2f));  // the tops fade into the dark
                    // Farther pillars blend up to 35% into what lies behind them.
                    col = mix(pcol, col, depth * 0.35f);
                } else if (v < bottom + 0.16f) {
                    float rk = (v - bottom) / 0.16f;   // reflection on the floor below the pillar
                    col = mix(col, mix(0x08080A, 0x3A3A44, (float) Math.pow(light, 3)), 0.35f * (1 - rk));
                }
            }
        }
        // A soft light above the throne, and four steps of the dais below it.
        float tu = THRONE_U, du = Math.abs(u - tu);
        col = mix(col, 0xC9C9D6, 0.14f * (float) Math.exp(-((u - tu) * (u - tu) * A * A + (v - 0.18f) * (v - 0.18f)) * 30f));
        float stepY = 0.65f;
        for (int i = 0; i < 4; i++) {
            // Each step is 0.03 tall, and the half-widths grow downward: 0.05, 0.078, 0.106,
            // 0.134.
            float y1 = stepY + i * 0.03f, half = 0.05f + i * 0.028f;
            if (v >= y1 && v < y1 + 0.03f && du < half) col = mix(0x1E1E25, 0x0E0E12, (v - y1) / 0.03f);
            // A thin bright edge along the top of each step.
            if (Math.abs(v - y1) < 0.0022f && du < half) col = 0x55555F;
        }
        return col;
    }

    /** Rukia: a moonlit night over icy ridges, a frozen lake and ice spires. */
    private static int rukiaBase(float u, float v) {
        float horizon = 0.62f;
        float mx = 0.70f, my = 0.27f, mr = 0.105f;     // moon centre (canvas-relative), radius

        int col;
        if (v < horizon) {
            // Night sky, darker toward the zenith; stars by spatial hash.
            float k = (float) Math.pow(v / horizon, 1.5f);
            // A two-stage gradient that changes slope at k = 0.6.
            col = k < 0.6f ? mix(0x030816, 0x0F2A55, k / 0.6f) : mix(0x0F2A55, 0x79B9E8, (k - 0.6f) / 0.4f);
            // Stars appear in about 1 of 400 cells on a 900 x 500 grid, and only where k < 0.7.
            if ((hash((int) (u * 900), (int) (v * 500), 5) % 400) == 0 && k < 0.7f) col = mix(col, 0xFFFFFF, 0.8f);
            // The moon, with a pale halo.
            col = moon(col, u, v, mx, my, mr, 0xF3F9FF, 0xBFE4FF);
            // Far ice ridge, then a near one.
            float r1 = ridged(u * 3.2f, 7), h1 = 0.56f - 0.19f * r1 - 0.025f * fbm(u * 14, 2, 3);
            if (v > h1) {
                // The ridge slope, estimated by a finite difference and scaled by 60, picks the
                // faces turned to the light.
                float lit = clamp(0.5f + (ridged(u * 3.2f + 0.01f, 7) - r1) * 60);   // slope facing the light
                col = mix(0x2A4F80, 0x16305A, clamp((v - h1) / 0.14f));
                col = mix(col, 0x4F82B8, lit * 0.25f);
                if (v < 0.44f + fbm(u * 25, 3, 2) * 0.03f) col = mix(col, mix(0x9FC6E8, 0xF0F8FF, lit), 0.85f);  // snow caps, brighter on lit slopes
                // Haze toward the sky colour further down the ridge.
                col = mix(col, 0x79B9E8, 0.18f * clamp((v - h1) / 0.1f));
            }
            float r2 = ridged(u * 5.5f + 3, 8), h2 = 0.61f - 0.08f * r2;
            if (v > h2) {
                col = mix(0x10223F, 0x08142A, clamp((v - h2) / 0.06f));
                if (v < h2 + 0.006f + fbm(u * 40, 9, 2) * 0.008f) col = mix(col, 0xD6ECFF, 0.7f);
            }
        } else {
            // The frozen lake: the moon's reflection column, then cracks in the ice.
            float k = (v - horizon) / (1 - horizon);
            col = mix(0x163660, 0x040A16, (float) Math.pow(k, 0.7f));
            // The reflection column's half-width grows from 0.02 at the horizon to 0.14 at the
            // bottom, in v units.
            float streak = Math.abs(u - mx) * A / (0.02f + k * 0.12f);
            float ripple = 0.6f + 0.4f * fbm(u * 40, v * 160, 2);
            if (streak < 1) col = mix(col, 0xDFF2FF, (1 - streak) * (1 - streak) * 0.6f * ripple * (1 - k * 0.6f));
            // Crust crevices: faint cracks in the ice.
            float cx = u * 9, cy = v * 14;
            int ix = (int) cx, iy = (int) cy;
            // 9 exceeds any squared distance reachable from the 3 x 3 neighbourhood (always under
            // 8), so the first two points always replace it.
            float best = 9, second = 9;
            for (int oy = -1; oy <= 1; oy++) for (int ox = -1; ox <= 1; ox++) {
                int gx = ix + ox, gy = iy + oy;
                float px = gx + (hash(gx, gy, 3) % 1000) / 1000f, py = gy + (hash(gx, gy, 9) % 1000) / 1000f;
                float dd = (px - cx) * (px - cx) + (py - cy) * (py - cy);
                if (dd < best) { second = best; best = dd; } else if (dd < second) second = dd;
            }
            // A crack runs where the nearest and second-nearest points are almost equally far,
            // which is a cell border.
            if ((float) Math.sqrt(second) - (float) Math.sqrt(best) < 0.03f) col = mix(col, 0xCFE9FF, 0.18f * (0.4f + k));
        }

        // Ice spires standing along the shore.
        float[][] spires = {{0.09f, 0.05f, 0.34f}, {0.16f, 0.035f, 0.22f}, {0.86f, 0.045f, 0.30f}, {0.93f, 0.03f, 0.20f}, {0.22f, 0.02f, 0.12f}};
        for (float[] sp : spires) {
            float base = horizon + 0.12f, top = base - sp[2];
            if (v > top && v < base) {
                // The width grows linearly from 0 at the tip to 1.8 * sp[1] / A at the base; /A
                // converts it to u units.
                float half = sp[1] * (v - top) / sp[2] / A * 1.8f;  // widens toward the base
                // Math.max guards the division where the width is nearly zero.
                float s = (u - sp[0]) / Math.max(1e-4f, half);
                if (Math.abs(s) < 1) {   // lit left face, shaded right face
                    int ice = s < 0 ? mix(0xBFE6FF, 0x6FB1E3, (v - top) / sp[2])
                                    : mix(0x5E9BD0, 0x24507E, (v - top) / sp[2]);
                    col = mix(ice, 0xFFFFFF, Math.abs(s) < 0.06f ? 0.5f : 0f);   // bright ridge down the centre
                }
            }
        }
        return col;
    }

    /** Ulquiorra: a starry night with a large crescent moon, a distant dome with thin towers,
     *  and moonlit dunes in the foreground. */
    private static int ulquiorraBase(float u, float v) {
        int col = mix(0x010302, 0x0A1612, (float) Math.pow(v, 1.4f));
        if (hash((int) (u * 1100), (int) (v * 600), 11) % 700 == 0 && v < 0.5f) col = mix(col, 0xDFF5EA, 0.7f);

        float mx = 0.27f, my = 0.30f, r = 0.19f;
        float dx = (u - mx) * A, dy = v - my, d = (float) Math.sqrt(dx * dx + dy * dy);
        // A second circle, shifted up and right, carves the lit crescent out of the disc.
        float dx2 = (u - mx - 0.04f) * A, dy2 = v - my + 0.05f, d2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        if (d < r && d2 > r * 0.94f) {
            float edge = Math.min(r - d, d2 - r * 0.94f);
            col = mix(0xC9D9D1, 0xFFFFFF, clamp(edge * 30));
            col = mix(col, 0xE2F5EC, 0.25f * fbm(u * 30, v * 30, 3));   // surface texture
        } else if (d < r) col = mix(0x010302, 0x050C09, 0.5f);
        else col = mix(col, 0x9FE8C6, 0.22f * (float) Math.exp(-(d - r) * 7));

        // A low dome on the horizon with a bright rim.
        float domeY = 0.66f;
        {
            float du = (u - 0.64f) / 0.26f;
            // The dome rises at most 0.09 above domeY, with a circular profile.
            float domeTop = domeY - 0.09f * (float) Math.sqrt(Math.max(0, 1 - du * du));
            int pale = 0x26332E;
            if (Math.abs(du) < 1 && v > domeTop && v < domeY + 0.02f) col = mix(pale, 0x0A100E, (v - domeTop) / 0.1f);
            if (Math.abs(du) < 1 && Math.abs(v - domeTop) < 0.0025f) col = 0x4E6158;
        }
        float[] towers = {0.50f, 0.58f, 0.70f, 0.79f};    // four thin towers with pointed tips
        for (int i = 0; i < towers.length; i++) {
            float th = 0.08f + (i % 2) * 0.05f, top = domeY - 0.05f - th;
            if (Math.abs(u - towers[i]) < 0.004f && v > top && v < domeY) col = 0x26332E;
            if (Math.abs(u - towers[i]) < 0.004f * (v - top + 0.01f) / 0.03f && v > top - 0.03f && v <= top) col = 0x26332E;
        }
        // Three layers of dunes, their crests lit toward the moon.
        for (int i = 0; i < 3; i++) {
            // Lower bands sit deeper and swing higher, and each band paints over the ones above
            // it.
            float base = 0.75f + i * 0.08f, amp = 0.05f + i * 0.02f, fq = 1.6f + i * 0.9f;
            float ph = (u * fq + i * 0.37f) * 6.2832f;
            // A phase-warped sine makes the crests lopsided instead of symmetric.
            float wave = (float) Math.sin(ph + 0.35f * Math.sin(ph)) * 0.5f + 0.5f;
            float h = base - amp * (float) Math.pow(wave, 1.4f) - 0.015f * fbm(u * 6 + i * 4, i, 3);
            if (v > h) {
                float depth = v - h;                   // bright moonward crest, shadow underneath
                float moonlit = clamp(1 - u * 0.9f);
                int top = mix(0x7E8B85, 0xD2DCD7, moonlit * (0.55f + 0.2f * (2 - i)));  // farther bands catch more of it
                col = mix(top, mix(0x0C110F, 0x040605, i / 2f), clamp(depth * (7 - i * 1.5f)));
                if (depth < 0.0035f) col = mix(col, 0xF2FAF6, 0.5f * moonlit + 0.15f);
                col = mix(col, 0x0D2A1F, 0.1f * fbm(u * 80, v * 25, 2));   // fine grain
            }
        }
        return col;
    }

    /** Renji: a red, smoky sky over dark ground with glowing cracks. */
    private static int renjiBase(float u, float v) {
        float dx = (u - 0.45f) * A, dy = v - 0.18f;
        float d = (float) Math.sqrt(dx * dx * 0.45f + dy * dy);
        int col = mix(0x6A0E18, 0x060103, clamp(d * 1.2f));
        // Smoke: domain-warped fbm gives a billowing, living mass.
        float wx = fbm(u * 2.5f, v * 2.5f, 3), wy = fbm(u * 2.5f + 5, v * 2.5f + 3, 3);
        float smoke = fbm(u * 3f + wx * 1.6f, v * 3f + wy * 1.6f, 5);
        col = mix(col, 0x9A1A24, clamp((smoke - 0.48f) * 2.4f) * 0.45f * (1 - v * 0.5f));
        // Smoke below 0.42 darkens, opening gaps in the mass.
        col = mix(col, 0x080103, clamp((0.42f - smoke) * 2.6f) * 0.55f);

        // The ground, with a glowing rim along its edge.
        float hg = 0.84f - 0.05f * ridged(u * 3.5f, 4) - 0.015f * fbm(u * 15, 2, 3);
        if (v > hg) {
            float k = v - hg;
            col = mix(0x1C0609, 0x040102, clamp(k * 7));
            if (k < 0.003f) col = mix(col, 0xFF5A3A, 0.45f);
            // Glowing cracks in the ground near its edge.
            float cx = u * 10, cy = v * 22;
            int ix = (int) cx, iy = (int) cy;
            float best = 9, second = 9;
            for (int oy = -1; oy <= 1; oy++) for (int ox = -1; ox <= 1; ox++) {
                int gx = ix + ox, gy = iy + oy;
                float px = gx + (hash(gx, gy, 13) % 1000) / 1000f, py = gy + (hash(gx, gy, 17) % 1000) / 1000f;
                float dd = (px - cx) * (px - cx) + (py - cy) * (py - cy);
                if (dd < best) { second = best; best = dd; } else if (dd < second) second = dd;
            }
            float edge = (float) Math.sqrt(second) - (float) Math.sqrt(best);
            float live = clamp((fbm(u * 6, v * 9, 3) - 0.38f) * 4);   // the cracks glow only in patches
            // edge * 28 reaches 0.98 at the 0.035 cutoff, so each crack fades to almost nothing at
            // its outer edge and shifts from the first colour to the second across its width.
            if (edge < 0.035f) col = mix(col, mix(0xFFB341, 0xD9261A, edge * 28), (1 - edge * 28) * clamp(1 - k * 7) * 0.75f * live);
        }
        return col;
    }

    // ---- shared noise ----------------------------------------------------------------------

    private static int moon(int col, float u, float v, float mx, float my, float r, int light, int halo) {
        float dx = (u - mx) * A, dy = v - my, d = (float) Math.sqrt(dx * dx + dy * dy);
        if (d < r) {
            // Sphere shading: 1 at the centre, 0 at the rim.
            float limb = (float) Math.sqrt(1 - (d / r) * (d / r));      // darker toward the edge
            int c = mix(shade(light, 0.78f), light, limb);
            float crater = fbm(u * 28, v * 28, 4);
            c = mix(c, shade(light, 0.7f), clamp((crater - 0.5f) * 2.2f) * 0.6f);
            // Blends into the sky over the last 0.002 of the radius, so the rim is anti-aliased.
            return mix(c, col, clamp((d - r + 0.002f) / 0.002f));
        }
        // The halo starts at 50% strength at the rim and decays exponentially outward.
        return mix(col, halo, 0.5f * (float) Math.exp(-(d - r) * 9));
    }

    private static float fbm(float x, float y, int oct) {
        float sum = 0, amp = 0.5f, norm = 0;
        for (int i = 0; i < oct; i++) {
            sum += noise(x, y) * amp; norm += amp;
            // A ratio of 2.03 instead of 2 keeps the octave lattices from lining up.
            x *= 2.03f; y *= 2.03f; amp *= 0.5f;
        }
        // Dividing by the sum of the amplitudes keeps the result in noise's [0, 1) range. oct must
        // be at least 1, or this is 0/0.
        return sum / norm;
    }

    /** Ridged noise for sharp mountain crests. */
    private static float ridged(float x, float seed) {
        // Folding around 0.5 and squaring makes sharp peaks. seed is used as the y coordinate,
        // picking a row of noise.
        float n = 1 - Math.abs(fbm(x, seed, 4) * 2 - 1);
        return n * n;
    }

    private static float noise(float x, float y) {
        // floor, not a cast, because inputs can be negative (ang * 4, for example) and a cast
        // would truncate toward zero.
        int ix = (int) Math.floor(x), iy = (int) Math.floor(y);
        float fx = x - ix, fy = y - iy;
        // Smoothstep (3f^2 - 2f^3) removes visible creases at the lattice lines.
        fx = fx * fx * (3 - 2 * fx); fy = fy * fy * (3 - 2 * fy);
        float a = (hash(ix, iy, 1) % 1000) / 1000f, b = (hash(ix + 1, iy, 1) % 1000) / 1000f;
        float c = (hash(ix, iy + 1, 1) % 1000) / 1000f, d = (hash(ix + 1, iy + 1, 1) % 1000) / 1000f;
        float top = a + (b - a) * fx, bot = c + (d - c) * fx;
        return top + (bot - top) * fy;
    }

    private static int hash(int x, int y, int seed) {
        // Int multiplication wraps by design. The mask at the end makes the result non-negative,
        // so % 1000 always gives 0..999.
        int h = x * 374761393 + y * 668265263 + seed * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    private static float clamp(float x) { return Math.max(0, Math.min(1, x)); }

    private static int mix(int a, int b, float t) {
        // Channels are truncated toward zero, and the alpha bytes of a and b are ignored; the
        // result is always 24-bit.
        t = clamp(t);
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
        int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Darkens a colour (k=0 black .. k=1 unchanged). */
    private static int shade(int rgb, float k) { return mix(0, rgb, k); }

    /** Adds a constant (positive lifts, negative darkens) to each channel, clamped. */
    private static int add(int rgb, float d) {
        // Rounded, so a delta of 0.015 adds 4 to each channel.
        int dv = Math.round(d * 255);
        int r = Math.max(0, Math.min(255, ((rgb >> 16) & 255) + dv));
        int g = Math.max(0, Math.min(255, ((rgb >> 8) & 255) + dv));
        int b = Math.max(0, Math.min(255, (rgb & 255) + dv));
        return (r << 16) | (g << 8) | b;
    }
}
