package com.cynevel.client.cosmetic;

import com.cynevel.client.SoulClient;
import com.cynevel.client.setting.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The parametric cape textures. Each cape is a pure {@code (u, v, t) -> rgb}
 * function painted into one 256x128 sheet; animated capes are repainted a few
 * times a second.
 *
 * <p>u/v are fractions of a 10-wide (horizontal) by 16-tall (vertical) cape
 * panel. Besides the two faces and their edge strips, the sheet carries a
 * padding region to the right of the faces so every texel is defined.
 */
public final class Capes {
    private Capes() {}

    public static final int S = 4;

    /** Full cape sheet size. */
    private static final int W = 256, H = 128;

    /** A cape is just a colour function. */
    private interface Painter { int paint(float u, float v, float t); }

    public record Cape(String name, String blurb, boolean animated, Painter painter) {}

    public static final List<Cape> ALL = List.of(
        new Cape("Soul", "Matte black, silver mark.", true, Capes::soul),
        new Cape("Void", "A slow purple nebula.", true, Capes::voidCape),
        new Cape("Ember", "Flames climbing the hem.", true, Capes::ember),
        new Cape("Frost", "Ice crystals that glint.", true, Capes::frost),
        new Cape("Sakura", "Petals drifting down.", true, Capes::sakura),
        new Cape("Tide", "Rolling teal waves.", true, Capes::tide),
        new Cape("Midnight", "A glowing moon and stars.", true, Capes::midnight),
        new Cape("Aurora", "Northern lights.", true, Capes::aurora),
        new Cape("Royal", "Crimson velvet, gold crown.", true, Capes::royal),
        new Cape("Hollow", "Bone mask on black.", true, Capes::hollow),
        new Cape("Prism", "Every colour, always moving.", true, Capes::prism)
    );

    private static final Map<String, class_2960> IDS = new HashMap<>();
    private static final Map<String, class_1043> TEXTURES = new HashMap<>();
    private static final Map<String, Long> LAST_PAINT = new HashMap<>();

    public static Cape byName(String name) {
        // Returns null for an unknown name, including "None".
        for (Cape c : ALL) if (c.name.equals(name)) return c;
        return null;
    }

    public static String[] names() {
        // Slot 0 is "None", so the list has ALL.size() + 1 entries.
        String[] out = new String[ALL.size() + 1];
        out[0] = "None";
        for (int i = 0; i < ALL.size(); i++) out[i + 1] = ALL.get(i).name;
        return out;
    }

    /** Whether a texture id is one of the soul:cape/... textures made here. */
    public static boolean isSoulCape(class_2960 tex) {
        // True only for the soul namespace with a cape/ path, as built in texture.
        return tex != null && tex.method_12836().equals("soul") && tex.method_12832().startsWith("cape/");
    }

    /** The (animated) texture for a cape, repainting to the current tick. */
    public static class_2960 texture(Cape c) {
        class_2960 id = IDS.get(c.name);
        if (id != null) {
            if (c.animated) animate(c);
            return id;
        }
        // First request for a cape: the id is built from the lower-cased name, so "Midnight"
        // becomes cape/midnight, which isSoulCape recognises.
        id = SoulClient.id("cape/" + c.name.toLowerCase(Locale.ROOT));
        class_1011 img = new class_1011(W, H, true);
        paint(img, c, now());
        final class_2960 key = id;
        class_1043 tex = new class_1043(key::toString, img);
        class_310.method_1551().method_1531().method_4616(id, tex);
        // The maps are filled only after registration, so a later call takes the fast path and
        // only animates.
        IDS.put(c.name, id);
        TEXTURES.put(c.name, tex);
        LAST_PAINT.put(c.name, System.currentTimeMillis());
        return id;
    }

    /** Seconds into the current hour, for animation. A short timer keeps the
     *  arithmetic well inside float precision. */
    private static float now() {
        // Wrapping at one hour keeps t under 3600, so e.g. t * 2.3f in ember still lands on a fine
        // float grid after long sessions; animations jump once an hour when the modulo wraps.
        return (System.currentTimeMillis() % 3_600_000) / 1000f;
    }

    private static void animate(Cape c) {
        long ms = System.currentTimeMillis();
        // Throttles repaints to at most one per 100 ms per cape; a cape never painted counts from
        // 0 and so repaints on its first call.
        if (ms - LAST_PAINT.getOrDefault(c.name, 0L) < 100) return; // ~10fps
        LAST_PAINT.put(c.name, ms);
        class_1043 tex = TEXTURES.get(c.name);
        // The image can be gone from the texture, so the repaint is skipped rather than drawn into
        // nothing.
        if (tex == null || tex.method_4525() == null) return;
        paint(tex.method_4525(), c, now());
        // The pixels are edited in place, so the texture must be re-uploaded for the change to
        // show.
        tex.method_4524();
    }

    /** Renders the whole sheet: the outside face, the inside face at lower
     *  brightness, darkened 4-px strips sampled from the cape's edges, then
     *  the padding region to the right of the faces. */
    private static void paint(class_1011 img, Cape c, float t) {
        face(img, c, 4, 4, 40, 64, t, 1.0f);   // outside
        face(img, c, 48, 4, 40, 64, t, 0.55f); // inside
        // Darkened 4-px strips along the top/bottom and left/right edges.
        for (int i = 0; i < 40; i++) {
            float u = (i + 0.5f) / 40f;
            for (int k = 0; k < 4; k++) {
                // Rows 0-3 above each face copy the colour at the top (v 0.01) and bottom (v 0.99)
                // edges at 70% brightness; the outside strip starts at x 4, the inside one at x
                // 44.
                img.method_61941(4 + i, k, 0xFF000000 | shade(c.painter.paint(u, 0.01f, t), 0.7f));
                img.method_61941(44 + i, k, 0xFF000000 | shade(c.painter.paint(u, 0.99f, t), 0.7f));
            }
        }
        for (int j = 0; j < 64; j++) {
            float v = (j + 0.5f) / 64f;
            for (int k = 0; k < 4; k++) {
                // Columns 0-3 and 44-47 hold the left (u 0.01) and right (u 0.99) edges at 70%,
                // next to the outside face rows 4-67.
                img.method_61941(k, 4 + j, 0xFF000000 | shade(c.painter.paint(0.01f, v, t), 0.7f));
                img.method_61941(44 + k, 4 + j, 0xFF000000 | shade(c.painter.paint(0.99f, v, t), 0.7f));
            }
        }
        // The padding: two 48-px cells side by side, darkened along their
        // top and left edges.
        for (int y = 0; y < H - 40; y++) {
            for (int x = 0; x < 96; x++) {
                int cell = x % 48;
                // u is stretched by 1.1 and clamped, so a 48-px cell spans u 0 to 0.99 and its
                // last few pixels repeat the right edge.
                float u = Math.min(0.99f, (cell / 48f) * 1.1f);
                float v = y / (float) (H - 40);
                int col = c.painter.paint(u, v, t);
                boolean edge = y < 8 || cell < 8;
                img.method_61941(88 + x, y, 0xFF000000 | (edge ? shade(col, 0.75f) : col));
            }
        }
    }

    /** One face region: the cape colour, with a brightness ramp that darkens
     *  the pixels nearest each edge. */
    private static void face(class_1011 img, Cape c, int ox, int oy, int w, int h, float t, float bright) {
        for (int j = 0; j < h; j++) {
            float v = (j + 0.5f) / h;
            for (int i = 0; i < w; i++) {
                int col = c.painter.paint((i + 0.5f) / w, v, t);
                // Edge distance in 4-px steps: a pixel 2 px from the nearest border gets 0.5, an
                // interior pixel 4 or more.
                float edge = Math.min(Math.min(i, w - 1 - i) / 4f, Math.min(j, h - 1 - j) / 4f);
                // Below 1.5 steps (6 px) the brightness ramps from 0.82 at the border toward about
                // 1; beyond that it is flat.
                float k = bright * (edge < 1.5f ? 0.82f + 0.12f * edge : 1f);
                img.method_61941(ox + i, oy + j, 0xFF000000 | shade(col, k));
            }
        }
    }

    // ── Building blocks ───────────────────────────────────────────────

    /** A diagonal light sweep: positive near the band. */
    private static float sheen(float u, float v, float t, float period) {
        // The band position runs from -0.7 to 1.7 each period, so it starts and ends off the panel
        // and the sweep pauses between passes.
        float p = ((t % period) / period) * 2.4f - 0.7f;
        float d = Math.abs(u * 0.6f + v * 0.4f - p);
        return d > 0.08f ? 0f : 1f - d / 0.08f;
    }

    /** The cape border frame: a band {@code width} wide, starting
     *  {@code inset} in from the nearest panel edge, measured in panel units
     *  (10 across, 16 down). */
    private static boolean border(float u, float v, float inset, float width) {
        // Converts to panel units, so the band has the same physical width on the 10-wide sides
        // and the 16-tall ends.
        float x = Math.min(u, 1f - u) * 10f, y = Math.min(v, 1f - v) * 16f;
        float d = Math.min(x, y);
        return d >= inset && d < inset + width;
    }

    // ── The capes ─────────────────────────────────────────────────────

    private static int soul(float u, float v, float t) {
        // charcoal falling to near-black, a lighter bloom near the top
        int base = mix(0x1C1C21, 0x08080A, v);
        base = mix(base, 0x26262C, 0.5f * (float) Math.max(0, Math.sin(u * 3.14f)) * (1f - v));
        // the silver border frame, in panel units
        if (border(u, v, 0.6f, 0.28f)) base = 0xC8CAD2;
        // a diamond mark: an outline ring and a solid centre, with a soft glow
        float dx = Math.abs(u - 0.5f) * 10f, dy = Math.abs(v - 0.33f) * 16f;
        float d = dx + dy;
        // Diamond distance: a ring between 2.25 and 2.9 units and a solid core under 1, centred a
        // third of the way down.
        if (d < 2.9f && d > 2.25f) base = 0xEDEEF2;
        else if (d < 1f) base = 0xEDEEF2;
        else if (d < 4.2f) base = mix(base, 0x5A5A66, (4.2f - d) / 4.2f * 0.35f);
        return mix(base, 0xFFFFFF, sheen(u, v, t, 6f) * 0.22f);
    }

    private static int voidCape(float u, float v, float t) {
        float n = noise(u * 3f + t * 0.05f, v * 4.5f - t * 0.03f) * 0.65f +
                noise(u * 7f, v * 9f + t * 0.06f) * 0.35f;
        int base = mix(mix(0x3A1466, 0x0B0614, v), 0x7A3BD0, Math.max(0, n - 0.45f) * 1.4f);
        float s = star(u * 10f, v * 16f, 7, t);
        return mix(base, 0xF2E8FF, s);
    }

    private static int ember(float u, float v, float t) {
        float n = noise(u * 5f, v * 6f - t * 1.4f) * 0.6f + noise(u * 11f, v * 12f - t * 2.3f) * 0.4f;
        float heat = (v * 1.25f) + (n - 0.5f) * 0.55f - 0.32f;
        // Colour bands are tested hottest first; each factor scales its band to about 0-1, e.g.
        // 0.6-0.85 times 4 gives 0-1.
        if (heat > 0.85f) return mix(0xFFB341, 0xFFF0B0, (heat - 0.85f) * 5f);
        if (heat > 0.6f) return mix(0xE2471A, 0xFFB341, (heat - 0.6f) * 4f);
        if (heat > 0.38f) return mix(0x5A0E08, 0xE2471A, (heat - 0.38f) * 4.5f);
        return mix(0x151012, 0x2A0F0C, v);
    }

    private static int frost(float u, float v, float t) {
        int base = mix(0xE9F7FF, 0x5FA9DE, v * 0.9f);
        // voronoi crystal facets (edge ridges read as ice seams)
        float cx = u * 5f, cy = v * 8f;
        int ix = (int) cx, iy = (int) cy;
        float best = 9f, second = 9f;
        for (int oy = -1; oy <= 1; oy++) for (int ox = -1; ox <= 1; ox++) {
            int gx = ix + ox, gy = iy + oy;
            // One jittered feature point per grid cell; the 3x3 search finds the nearest and
            // second-nearest among the neighbours.
            float px = gx + (hash(gx, gy, 3) % 1000) / 1000f;
            float py = gy + (hash(gx, gy, 9) % 1000) / 1000f;
            float d = (px - cx) * (px - cx) + (py - cy) * (py - cy);
            if (d < best) { second = best; best = d; } else if (d < second) second = d;
        }
        // Where the two nearest distances nearly match the pixel lies on a cell boundary, drawn as
        // a white seam.
        float ridge = (float) Math.sqrt(second) - (float) Math.sqrt(best);
        if (ridge < 0.06f) base = mix(base, 0xFFFFFF, 0.55f);
        return mix(base, 0xFFFFFF, star(u * 10f, v * 16f, 5, t) * 0.9f);
    }

    private static int sakura(float u, float v, float t) {
        int base = mix(0xFFE3EE, 0xEE8DB5, v);
        // falling petals: nine elliptical motes, each seeded by its index
        for (int i = 0; i < 9; i++) {
            float px = (hash(i, 1, 21) % 1000) / 1000f;
            float speed = 0.04f + (hash(i, 2, 21) % 100) / 2500f;
            // Each petal falls at its own rate and wraps over a 1.15 range shifted by -0.08, so it
            // leaves below the hem and re-enters above the top.
            float py = ((hash(i, 3, 21) % 1000) / 1000f + t * speed) % 1.15f - 0.08f;
            px += 0.05f * (float) Math.sin(t * 1.3f + i);
            float dx = (u - px) * 10f, dy = (v - py) * 16f;
            float d = (dx * dx) / 0.55f + (dy * dy) / 0.3f;
            // The first petal that covers the pixel wins, so earlier indices draw over later ones.
            if (d < 1f) return mix(0xFFFFFF, 0xF06A9C, d * 0.7f);
        }
        return mix(base, 0xFFFFFF, sheen(u, v, t, 7f) * 0.15f);
    }

    private static int tide(float u, float v, float t) {
        float w1 = (float) Math.sin(u * 7f + v * 11f - t * 1.6f);
        float w2 = (float) Math.sin(u * 13f - v * 6f - t * 2.1f);
        float w = w1 * 0.65f + w2 * 0.35f;
        int base = mix(0x2BC8B6, 0x05324A, v + w * 0.08f);
        if (w > 0.82f) base = mix(base, 0xD9FFF8, (w - 0.82f) * 5f);
        return base;
    }

    private static int midnight(float u, float v, float t) {
        int base = mix(0x223468, 0x060A1A, v);
        float mx = u * 10f - 5f, my = v * 16f - 4.6f;
        float d1 = (float) Math.sqrt(mx * mx + my * my);
        float d2 = (float) Math.sqrt((mx - 1.25f) * (mx - 1.25f) + (my + 0.7f) * (my + 0.7f));
        // The moon is a crescent: inside the main disc but outside a second disc offset up and to
        // the right.
        if (d1 < 2.7f && d2 > 2.2f) return mix(0xFFF8E2, 0xE8D9A8, Math.max(0, mx + 2f) / 5f);
        if (d1 < 5.5f) base = mix(base, 0x51648F, (5.5f - d1) / 5.5f * 0.45f);
        return mix(base, 0xDDE6FF, star(u * 10f, v * 16f, 6, t) * (0.4f + v));
    }

    private static int aurora(float u, float v, float t) {
        float band = v * 3f + 0.45f * (float) Math.sin(u * 6f + v * 3f + t * 0.7f) +
                0.2f * (float) Math.sin(u * 13f - t * 1.1f);
        int col = band < 1f ? mix(0x45F7AE, 0x2EC9DA, band) :
                band < 2f ? mix(0x2EC9DA, 0x9563F2, band - 1f) :
                mix(0x9563F2, 0x120A24, band - 2f);
        return mix(col, 0x060A12, v * 0.4f);
    }

    private static int royal(float u, float v, float t) {
        // crimson velour (fine weave) + gold trim + a small crown
        float nap = noise(u * 30f, v * 40f) * 0.12f;
        int base = mix(0xA51C33, 0x420812, v + nap);
        int gold = mix(0xF6D36A, 0xB8861C, v);
        if (border(u, v, 0.45f, 0.42f)) return mix(gold, 0xFFF6D0, sheen(u, v, t, 5f));
        float x = u * 10f, y = v * 16f;
        boolean crown = (y > 3.6f && y < 4.8f && x > 3f && x < 7f) ||
                (y > 1.8f && y <= 3.6f && (Math.abs(x - 3.4f) < 0.45f || Math.abs(x - 6.6f) < 0.45f || (Math.abs(x - 5f) < 0.45f && y > 2.3f))) ||
                (Math.abs(y - 1.6f) < 0.35f && (Math.abs(x - 3.4f) < 0.35f || Math.abs(x - 6.6f) < 0.35f || Math.abs(x - 5f) < 0.35f));
        if (crown) return mix(gold, 0xFFF6D0, sheen(u, v, t, 5f) * 0.8f);
        return base;
    }

    private static int hollow(float u, float v, float t) {
        // bone mask on black: dark eyes and teeth, one red crack, a pulsing glow
        int base = mix(0x111014, 0x050506, v);
        float x = (u - 0.5f) * 10f, y = v * 16f - 5f;
        float mask = (x * x) / 9f + (y * y) / 16f; // skull ellipse
        if (mask < 1f) {
            int bone = mix(0xF2EEE4, 0xC9C2B0, (y + 4f) / 8f);
            boolean eye = Math.abs(Math.abs(x) - 1.3f) < 0.75f && Math.abs(y + 0.6f) < 0.6f;
            // Teeth alternate every 0.4 units across the mouth, from the integer part of (x + 1.6)
            // * 2.5.
            boolean teeth = y > 1.6f && y < 2.6f && Math.abs(x) < 1.6f && (((int) ((x + 1.6f) * 2.5f)) % 2 == 0);
            if (eye) return 0x0A0A0C;
            if (teeth) return 0x2A2622;
            if (Math.abs(x + 1.3f) < 0.18f && y > 0f && y < 2.2f) return 0xB21C1C;
            return bone;
        }
        return mix(base, 0x9A1A1A, Math.max(0, 1.4f - mask) * 0.3f * (0.6f + 0.4f * (float) Math.sin(t * 2f)));
    }

    private static int prism(float u, float v, float t) {
        float hue = (u * 0.35f + v * 0.9f + t * 0.12f) % 1f;
        return mix(Setting.Color.hsvToRgb(hue, 0.6f, 1f - v * 0.2f), 0xFFFFFF, sheen(u, v, t, 4f) * 0.3f);
    }

    // ── Helpers ───────────────────────────────────────────────────────

    /** Sparse twinkling points: one per grid cell whose hash is a multiple of 5. */
    private static float star(float x, float y, int seed, float t) {
        float sx = x * 1.6f, sy = y * 1.6f;
        int cx = (int) Math.floor(sx), cy = (int) Math.floor(sy);
        int h = hash(cx, cy, seed);
        // Only about one cell in five holds a star; the rest return 0 straight away.
        if (h % 5 != 0) return 0f;
        // The star sits 0.2 to 0.8 into its cell, so its 0.16 glow radius stays inside the cell.
        float px = cx + 0.2f + (h % 600) / 1000f;
        float py = cy + 0.2f + ((h / 600) % 600) / 1000f;
        float d = (float) Math.sqrt((sx - px) * (sx - px) + (sy - py) * (sy - py));
        // per-star phase + rate so they twinkle out of sync
        float twinkle = 0.45f + 0.55f * (float) Math.sin(t * (1.2f + (h % 7) * 0.3f) + h);
        return Math.max(0f, 1f - d / 0.16f) * twinkle;
    }

    /** Cheap value noise, smooth at integer grid spacing. */
    private static float noise(float x, float y) {
        int ix = (int) Math.floor(x), iy = (int) Math.floor(y);
        float fx = x - ix, fy = y - iy;
        // Smoothstep easing, so the noise has no creases at grid lines.
        fx = fx * fx * (3f - 2f * fx);
        fy = fy * fy * (3f - 2f * fy);
        float a = (hash(ix, iy, 1) % 1000) / 1000f;
        float b = (hash(ix + 1, iy, 1) % 1000) / 1000f;
        float c = (hash(ix, iy + 1, 1) % 1000) / 1000f;
        float d = (hash(ix + 1, iy + 1, 1) % 1000) / 1000f;
        return a + (b - a) * fx + (c + (d - c) * fx - (a + (b - a) * fx)) * fy;
    }

    private static int mix(int a, int b, float t) {
        // t is clamped, so callers may pass values outside 0-1 (e.g. (heat - 0.85f) * 5f) without
        // overshooting.
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
        int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static int shade(int rgb, float k) {
        // Each channel is clamped to 255, so factors above 1 saturate instead of spilling into the
        // next channel.
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * k));
        int g = Math.min(255, (int) (((rgb >> 8) & 255) * k));
        int b = Math.min(255, (int) ((rgb & 255) * k));
        return (r << 16) | (g << 8) | b;
    }

    private static int hash(int x, int y, int seed) {
        int h = x * 374761393 + y * 668265263 + seed * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Masking the sign bit keeps the result non-negative, so the % 1000 and % 5 tests in the
        // callers never see negative values.
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }
}
