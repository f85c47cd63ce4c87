/*
 * Builds the cosmetic catalog and draws it procedurally. Wing sheets are painted pixel by pixel by
 * paintWing, which picks a pattern by wing name. Each sheet is registered once as a texture and
 * cached in WING_TEX. Halos and hats instead share the single white texture from white() and take
 * all their color from the colors passed per vertex. wings, halo and hat bracket their transforms
 * with method_22903 and method_22909 on the pose and pass geometry down through quad, ring, box
 * and face to vertex. The names in WINGS, HALOS and HATS are the keys the switch statements match,
 * so a name no switch knows draws nothing or a fully transparent sheet.
 */
package com.cynevel.client.cosmetic;

import com.cynevel.client.SoulClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/** Procedural cosmetic models: painted wing sheets, a ring halo and hats built from shaded boxes. */
public final class CosmeticModels {
    private CosmeticModels() {}

    public record Wing(String name, String blurb) {}
    /**
     * color is a full ARGB value. halo() uses it unchanged for the body ring but keeps only its
     * low 24 bits for the translucent layers, so its alpha byte matters.
     */
    public record Halo(String name, String blurb, int color) {}
    public record Hat(String name, String blurb) {}

    /**
     * Each name here must match a case in paintWing exactly; an unmatched name paints a sheet
     * whose every pixel is 0, fully transparent.
     */
    public static final List<Wing> WINGS = List.of(
        new Wing("Angel", "Soft white feathers."),
        new Wing("Demon", "Bat wings, crimson membrane."),
        new Wing("Butterfly", "Iridescent blue and violet."),
        new Wing("Hollow", "Bare bone, nothing between."),
        new Wing("Crystal", "Faceted ice."),
        new Wing("Inferno", "Feathers made of fire."));

    public static final List<Halo> HALOS = List.of(
        new Halo("Angelic", "Warm gold.", 0xFFFFD86A),
        new Halo("Soul", "Pure white light.", 0xFFFFFFFF),
        new Halo("Void", "Violet glow.", 0xFFA36BFF),
        new Halo("Blood", "Deep red.", 0xFFFF3A3A),
        new Halo("Frost", "Ice blue.", 0xFF8FE3FF));

    /**
     * These names are matched verbatim by the switches in hat() and halo(); a name missing there
     * draws no hat and lifts the halo by 0.
     */
    public static final List<Hat> HATS = List.of(
        new Hat("Crown", "Gold, with gems."),
        new Hat("Top Hat", "Black silk, red band."),
        new Hat("Witch Hat", "Bent and pointy."),
        new Hat("Horns", "Curled bone horns."),
        new Hat("Cat Ears", "Black, pink inside."));

    // The picker lists include "None" first.
    public static String[] wingNames() { return names(WINGS.stream().map(Wing::name).toList()); }
    public static String[] haloNames() { return names(HALOS.stream().map(Halo::name).toList()); }
    public static String[] hatNames() { return names(HATS.stream().map(Hat::name).toList()); }
    /**
     * The result is one longer than the list, e.g. the six wings give seven entries with "None" at
     * index 0, so array index i holds list entry i - 1.
     */
    private static String[] names(List<String> list) {
        String[] out = new String[list.size() + 1]; out[0] = "None";
        for (int i = 0; i < list.size(); i++) out[i + 1] = list.get(i);
        return out;
    }

    /**
     * Linear search by exact name. It returns null for "None" or any unknown name, and the halo
     * renderer reads h.color, so a null from here cannot be handed to it.
     */
    public static Halo halo(String name) {
        for (Halo h : HALOS) if (h.name.equals(name)) return h;
        return null;
    }

    // ---- Shared white texture: we paint color through the entity vertex color ----
    private static class_2960 white;
    // Painted wing sheets, cached per name and mirror flag.
    private static final Map<String, class_2960> WING_TEX = new HashMap<>();
    /**
     * Wing sheet size. paintWing sees only the normalized u and v, so the patterns scale with
     * these numbers rather than depend on them.
     */
    private static final int TW = 128, TH = 64;

    /**
     * Built on the first call and returned from the static field afterwards; every pixel of the
     * 4x4 image is 0xFFFFFFFF.
     */
    public static class_2960 white() {
        if (white == null) {
            class_1011 img = new class_1011(4, 4, false);
            for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) img.method_61941(x, y, 0xFFFFFFFF);
            white = SoulClient.id("cosmetic/white");
            class_310.method_1551().method_1531().method_4616(white, new class_1043(white::toString, img));
        }
        return white;
    }

    public static class_2960 wingTexture(String name) { return wingTexture(name, false); }

    /** One cached 128x64 wing sheet per name and mirror flag; the mirrored sheet is flipped horizontally. */
    public static class_2960 wingTexture(String name, boolean mirrored) {
        // The cache key keeps the raw name, so "Angel" and its mirror are stored under "Angel" and
        // "Angel_m", and each sheet is painted and registered at most once.
        String cacheKey = name + (mirrored ? "_m" : "");
        class_2960 id = WING_TEX.get(cacheKey);
        if (id != null) return id;
        class_1011 img = new class_1011(TW, TH, true);
        for (int y = 0; y < TH; y++) for (int x = 0; x < TW; x++) {
            // Samples at pixel centres: x = 0 gives u = 0.5/128 ≈ 0.0039 and x = 127 gives ≈
            // 0.9961, so u and v never reach exactly 0 or 1.
            float u = (x + 0.5f) / TW, v = (y + 0.5f) / TH;
            // When mirrored, the pattern computed for column x is written to column 127 - x, e.g.
            // the root sampled at x = 0 lands on the right edge.
            img.method_61941(mirrored ? TW - 1 - x : x, y, paintWing(name, u, v));
        }
        // The texture path lowercases the name and turns spaces into underscores, e.g. "Angel"
        // mirrored becomes cosmetic/wing_angel_m.
        id = SoulClient.id("cosmetic/wing_" + name.toLowerCase(Locale.ROOT)
            .replace(' ', '_') + (mirrored ? "_m" : ""));
        class_2960 key = id;
        class_310.method_1551().method_1531().method_4616(id, new class_1043(key::toString, img));
        // Stored only after the id is registered, so later calls return this id without
        // repainting.
        WING_TEX.put(cacheKey, id);
        return id;
    }

    // Feather silhouette in UV space: u runs root(0) -> tip(1); v=0 is the top edge.
    private static boolean featherShape(float u, float v, int scallops) {
        // The top edge slopes down toward the tip with a bump in the middle, e.g. u = 0 gives 0.16
        // and u = 0.5 gives 0.16 - 0.065 + 0.06 = 0.155.
        float top = 0.16f - 0.13f * u + 0.06f * (float) Math.sin(u * Math.PI);
        // The bottom edge rises toward the tip, and |sin(u·π·scallops)| adds scallops that shrink
        // to half size at the tip. u = 0 gives 0.97; u = 0.5 with 8 scallops gives about 0.97 -
        // 0.62·0.555 = 0.626, since sin(4π) is 0.
        float bottom = 0.97f - 0.62f * (float) Math.pow(u, 0.85f)
            + 0.05f * (float) Math.abs(Math.sin(u * Math.PI * scallops)) * (1 - u * 0.5f);
        // The cut at u 0.995 leaves the last pixel column, u ≈ 0.9961, always transparent.
        return v > top && v < bottom && u < 0.995f;
    }

    /**
     * Returns an ARGB pixel for one sample point, with 0 meaning transparent. Cases OR in
     * 0xFF000000 because mix returns rgb with an empty alpha byte.
     */
    private static int paintWing(String name, float u, float v) {
        return switch (name) {
            // White overlapping feathers with shaded tips and quills.
            case "Angel" -> {
                if (!featherShape(u, v, 8)) yield 0;
                // Diagonal stripes: f rises 8 per unit of u and 1.4 per unit of v. Its integer
                // part idx names the feather, and the fraction l runs from 0 to 1 across it.
                float f = u * 8 + v * 1.4f, l = f - (float) Math.floor(f); // position within one feather
                int idx = (int) Math.floor(f);
                // The base shade darkens downward, and hash(idx, 0, 7) % 100 / 700 adds up to
                // 99/700 ≈ 0.14 per feather, so neighbouring feathers differ slightly.
                int c = mix(0xFAFAFD, 0xD6DAE4, (v * 0.7f + (hash(idx, 0, 7) % 100) / 700f));
                c = mix(c, 0xC4C8D4, (float) Math.pow(l, 3) * 0.6f); // shadow toward each feather's tip
                if (l < 0.05f) c = mix(c, 0xA9AEBC, 0.6f);             // the quill
                // Brighten the top edge near the root.
                if (v < 0.30f - 0.18f * u) c = mix(c, 0xFFFFFF, 0.5f);
                yield 0xFF000000 | c;
            }
            // Heat gradient from dark red at the root to pale yellow at the tip.
            case "Inferno" -> {
                if (!featherShape(u, v, 8)) yield 0;
                // heat is 1 at the top of the tip (u = 1, v = 0) and 0 at the bottom of the root
                // (u = 0, v = 1).
                float heat = u * 0.75f + (1 - v) * 0.25f;
                // Three gradient bands split at heat 0.4 and 0.75, each rescaled to 0..1; e.g.
                // heat 0.2 sits halfway from 0x7A0F0A to 0xE2471A.
                int c = heat < 0.4f ? mix(0x7A0F0A, 0xE2471A, heat / 0.4f)
                    : heat < 0.75f ? mix(0xE2471A, 0xFFA02E, (heat - 0.4f) / 0.35f)
                    : mix(0xFFA02E, 0xFFE88A, (heat - 0.75f) / 0.25f);
                if ((u * 10 + v * 3) % 1.0f < 0.06f) c = mix(c, 0x3A0605, 0.4f);  // dark seams
                yield 0xFF000000 | c;
            }
            // Voronoi cells with bright facet seams.
            case "Crystal" -> {
                if (!featherShape(u, v, 5)) yield 0;
                // The sheet is split into a 7 by 4 grid of cells, each owning one point placed
                // inside it by hash.
                float cx = u * 7, cy = v * 4;
                int ix = (int) cx, iy = (int) cy;
                // 9 is above any squared distance reached here: each neighbour point lies less
                // than 2 cells away on each axis, so the sum stays below 8.
                float best = 9, second = 9;
                for (int oy = -1; oy <= 1; oy++) for (int ox = -1; ox <= 1; ox++) {
                    int gx = ix + ox, gy = iy + oy;
                    float px = gx + (hash(gx, gy, 3) % 1000) / 1000f, py = gy + (hash(gx, gy, 9) % 1000) / 1000f;
                    float d = (px - cx) * (px - cx) + (py - cy) * (py - cy);
                    // Keeps the nearest and second-nearest squared distances; a new nearest pushes
                    // the old one into second place.
                    if (d < best) { second = best; best = d; } else if (d < second) second = d;
                }
                float edge = (float) Math.sqrt(second) - (float) Math.sqrt(best); // ~0 near a cell border
                // Color lightens toward the top, and hash(ix, iy, 5) % 100 / 400 shifts each cell
                // by up to about 0.25, so the facets differ.
                int c = mix(0xCFF0FF, 0x5AA8E8, v * 0.7f + (hash(ix, iy, 5) % 100) / 400f);
                if (edge < 0.06f) c = 0xFFFFFF;                                 // bright seams
                yield 0xFF000000 | c;
            }
            // Membrane between dark finger bones fanning out from the root, with a scalloped edge
            // and a dark leading edge.
            case "Demon" -> {
                float top = 0.14f - 0.12f * u;
                final int fingers = 4; final float fan = 1.45f;
                // Angles are measured from a pivot at u = -0.02, v = 0.12, just left of the sheet.
                float ang = (float) Math.atan2(v - 0.12f, u + 0.02f);
                // Maps the angle to a finger coordinate: 1.45 radians of fan cover four fingers,
                // so whole-number s values are the bone directions, offset by 0.10 radians.
                float s = (ang + 0.10f) / fan * fingers;
                float fr = Math.abs(s - Math.round(s)); // 0 on a bone
                // Distance from the pivot, with the v part weighted by 2.2, so the membrane
                // reaches less far downward than along u.
                float r = (float) Math.sqrt((u + 0.02f) * (u + 0.02f) + (v - 0.12f) * (v - 0.12f) * 2.2f);
                // Between bones fr reaches 0.5 and the outer edge pulls in to 0.82, while on a
                // bone it stays at 1, which gives the scalloped rim.
                float outer = 1f - 0.18f * (float) Math.sin(fr * Math.PI);   // bat scallop
                // Transparent above the leading edge, beyond the scalloped radius, or outside the
                // fan range of s from -0.2 to 4.15.
                if (v < top || r > outer || s < -0.2f || s > fingers + 0.15f) yield 0;
                if (fr < 0.05f || v - top < 0.025f) yield 0xFF1A0A0C;        // finger bones + leading edge
                // The membrane darkens with distance; r is at most outer ≤ 1 here, so the clamp in
                // mix is never reached.
                yield 0xFF000000 | mix(0x6E0D18, 0x2A0509, r);
            }
            // A large forewing lobe and a smaller hindwing lobe.
            case "Butterfly" -> {
                // e1 and e2 are normalized ellipse equations, below 1 inside. The forewing is
                // centred at (0.55, 0.32) with radii 0.48 by 0.3; the hindwing is centred at
                // (0.38, 0.72) with radii 0.36 by 0.26.
                float e1 = sq((u - 0.55f) / 0.48f) + sq((v - 0.32f) / 0.3f);
                float e2 = sq((u - 0.38f) / 0.36f) + sq((v - 0.72f) / 0.26f);
                if (e1 > 1 && e2 > 1) yield 0;
                // Taking the smaller value treats the two lobes as one shape, so a point inside
                // either lobe is measured against that lobe for the margin band 0.82..1.
                float e = Math.min(e1, e2);
                if (e > 0.82f) yield 0xFF0B0B14;                              // dark margin
                // Spots sit on a 30 by 15 grid of blocks. A block is white when its hash is
                // divisible by 9, roughly one block in nine, and only in the forewing past u =
                // 0.6.
                if (e1 < 1 && hash((int) (u * 30), (int) (v * 15), 4) % 9 == 0 && u > 0.6f)
                    yield 0xFFFFFFFF;                                         // white spots
                // Veins radiate from a point just left of the sheet at v = 0.5. Java's remainder
                // keeps the sign of atan2, so abs folds negative angles into 0..1.
                float vein = Math.abs(((float) Math.atan2(v - 0.5f, u + 0.05f) * 4.5f) % 1f);
                int c = mix(0x3E6BFF, 0xA24BFF, u * 0.8f + v * 0.2f);
                if (vein < 0.05f) c = 0x0B0B14;                               // veins
                // Blends toward pale blue by up to 0.25 at a lobe centre, where e is 0, fading to
                // nothing at e = 1.
                yield 0xFF000000 | mix(c, 0xBFE6FF, (1 - e) * 0.25f);
            }
            // Five bone fingers reaching down from an arm bone.
            case "Hollow" -> {
                // The arm bone follows this line; its half thickness of 0.035 narrows to 0.0175 at
                // u = 1.
                float armY = 0.14f - 0.10f * u;
                if (Math.abs(v - armY) < 0.035f * (1 - u * 0.5f)) yield boneColor(u, v);
                for (int i = 0; i < 5; i++) {
                    // Finger i is rooted on the arm line at u = 0.18 + 0.2i, and its tip moves
                    // right and up with i; e.g. finger 0 runs from (0.18, 0.122) to (0.12, 0.95).
                    float fx = 0.18f + i * 0.20f, fy = 0.14f - 0.10f * fx;
                    float tx = 0.12f + i * 0.17f, ty = 0.95f - i * 0.12f;
                    // Projects the sample onto the finger segment. Clamping t to 0..1 makes points
                    // past either end measure to the root or the tip.
                    float t = clamp(((u - fx) * (tx - fx) + (v - fy) * (ty - fy))
                        / (sq(tx - fx) + sq(ty - fy)));
                    float px = fx + (tx - fx) * t, py = fy + (ty - fy) * t;
                    // Halving the v offset makes distance grow more slowly vertically, so fingers
                    // come out wider in v than in u.
                    float d = (float) Math.sqrt(sq(u - px) + sq((v - py) * 0.5f));
                    // The half width tapers from 0.025 at the root to 0.01 at the tip (t = 1).
                    if (d < 0.025f * (1 - t * 0.6f)) yield boneColor(u, v);
                }
                yield 0;
            }
            // Any other name, including "None", paints a transparent pixel.
            default -> 0;
        };
    }

    /**
     * Darkens from cream toward grey-brown going down the sheet and, more weakly, toward the tip.
     */
    private static int boneColor(float u, float v) {
        return 0xFF000000 | mix(0xEDE3D0, 0xB8AC94, v * 0.6f + u * 0.2f);
    }

    /** Two wings, one mirrored through the pose; each has an inner and an outer panel that beat. */
    public static void wings(class_4587 pose, class_11659 out, int light, String name,
                             float t, float motion) {
        // Always the unmirrored sheet; the left wing is flipped instead by the (-1, 1, 1) call
        // below.
        class_2960 tex = wingTexture(name);
        // The flap rate rises from 1.8 to 4.8 radians per unit of t as motion goes from 0 to 1.
        // lag is the same wave 0.6 radians behind, so the outer panel trails the inner one.
        float beat = (float) Math.sin(t * (1.8f + 3.0f * motion));
        float lag = (float) Math.sin(t * (1.8f + 3.0f * motion) - 0.6f);
        // Spread swings ±10 degrees around 26 + 20·motion, e.g. 26 to 46 at motion 0.5. Fold
        // swings ±8 around 16 - 10·motion, so the fold angle shrinks as motion rises.
        float spread = 26f + 20f * motion + 10f * beat;
        float fold = 16f - 10f * motion + 8f * lag;
        // side takes only the values -1 and 1; its sign puts the root on the left or right and
        // decides whether the wing is mirrored.
        for (int side = -1; side <= 1; side += 2) {
            pose.method_22903();
            pose.method_22905(0.0625f, 0.0625f, 0.0625f);
            pose.method_46416(1.4f * side, 1.5f, 2.3f);  // root behind the shoulders
            if (side < 0) pose.method_22905(-1f, 1f, 1f);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-spread));
            pose.method_22907(class_7833.field_40718.rotationDegrees(-20f - 5f * beat));
            // split = 11/26 ≈ 0.423 is the texture u where the inner panel ends, so the two panels
            // sample one continuous sheet. top -9 and bottom 17 map to v 0 and 1 in quad.
            float w1 = 11f, w2 = 15f, top = -9f, bottom = 17f, split = w1 / (w1 + w2);
            // Color -1 is 0xFFFFFFFF, an opaque white vertex color.
            out.method_73483(pose, class_12249.method_75994(tex),
                (p, vc) -> quad(p, vc, light, 0, top, w1, bottom, 0, split, -1));
            pose.method_46416(w1, 0, 0);                 // hinge for the outer panel
            pose.method_22907(class_7833.field_40716.rotationDegrees(-fold));
            out.method_73483(pose, class_12249.method_75994(tex),
                (p, vc) -> quad(p, vc, light, 0, top, w2, bottom, split, 1, -1));
            pose.method_22909();
        }
    }

    /**
     * The halo: four stacked rings from a faint wide haze to a bright core, lifted above the worn hat.
     */
    public static void halo(class_4587 pose, class_11659 out, Halo h, float t,
                            String hat) {
        // Raises the halo clear of each hat's highest part; "None" and unknown hats use 0.
        float lift = switch (hat) {
            case "Top Hat" -> 8.5f; case "Witch Hat" -> 11f; case "Crown" -> 5f;
            case "Horns" -> 6f; case "Cat Ears" -> 3f; default -> 0f;
        };
        pose.method_22903();
        pose.method_22905(0.0625f, 0.0625f, 0.0625f);
        // Base height is -10.8 minus the lift, bobbing ±0.5 at 1.6 radians per unit of t; e.g.
        // with the Crown the centre sits near -15.8, above its tips at -13.
        pose.method_46416(0f, -10.8f - lift - 0.5f * (float) Math.sin(t * 1.6f), 0.6f);
        pose.method_22907(class_7833.field_40714.rotationDegrees(22f)); // tilted ring above the head
        // mix returns rgb with no alpha, so the core needs 0xFF000000 added back; body keeps the
        // alpha of h.color.
        int core = 0xFF000000 | mix(h.color, 0xFFFFFF, 0.45f); // bright centered ring line
        int body = h.color;                                    // full-color ring line
        // glow and haze keep the halo's rgb but replace its alpha with 0x70 and 0x2A.
        int glow = 0x70000000 | (h.color & 0xFFFFFF);           // full-color translucent bloom
        int haze = 0x2A000000 | (h.color & 0xFFFFFF);           // faint wide haze
        // All four rings share radius 4.4 and are emitted widest and faintest first, core last.
        out.method_73483(pose, class_12249.method_76002(white()), (p, vc) -> {
            ring(p, vc, 4.4f, 3.6f, haze);
            ring(p, vc, 4.4f, 2.0f, glow);
            ring(p, vc, 4.4f, 1.3f, body);
            ring(p, vc, 4.4f, 0.55f, core);
        });
        pose.method_22909();
    }

    /** The head cosmetic, built from shaded boxes. */
    public static void hat(class_4587 pose, class_11659 out, int light, String name) {
        pose.method_22903();
        pose.method_22905(0.0625f, 0.0625f, 0.0625f);
        // One white texture serves every hat part; each box carries its own color.
        out.method_73483(pose, class_12249.method_75994(white()), (p, vc) -> {
            switch (name) {
                case "Crown" -> crown(p, vc, light);
                case "Top Hat" -> {
                    // The brim is 12 wide and 0.6 thick. The band is 0.15 wider on each side than
                    // the 7.2-wide crown, so it wraps the walls.
                    box(p, vc, light, -6.0f, -8.8f, -6.0f, 6.0f, -8.2f, 6.0f, 0xFF141418); // brim
                    box(p, vc, light, -3.6f, -16f, -3.6f, 3.6f, -8.8f, 3.6f, 0xFF1C1C22); // tall crown
                    box(p, vc, light, -3.75f, -10.3f, -3.75f, 3.75f, -8.9f, 3.75f, 0xFFB3141E); // band
                }
                case "Witch Hat" -> {
                    box(p, vc, light, -7.0f, -8.8f, -7.0f, 7.0f, -8.2f, 7.0f, 0xFF261436); // brim
                    for (int k = 0; k < 7; k++) { // bent cone tapering toward the tip
                        // Slice k is 1.5 tall. Its half width shrinks from 4.2 to 0.72 at k = 6,
                        // and it shifts along z by 0.09·k², e.g. 3.24 for the top slice, which
                        // bends the cone.
                        float half = 4.2f - k * 0.58f, y0 = -8.8f - k * 1.5f, off = k * k * 0.09f;
                        // k / 7 never reaches 1, so even the top slice stops short of the lighter
                        // purple.
                        box(p, vc, light, -half, y0 - 1.5f, -half + off, half, y0, half + off,
                            mix(0x30184A, 0x4A2470, k / 7f) | 0xFF000000);
                    }
                    // The band's half width is 0.15 more than the bottom slice's 4.2.
                    box(p, vc, light, -4.35f, -10.4f, -4.35f, 4.35f, -9.3f, 4.35f, 0xFFE8B931); // band
                }
                case "Horns" -> { // two curled bone horns darkening toward the tips
                    for (int side = -1; side <= 1; side += 2) {
                        // Each horn starts beside the head at x = ±2.6 and grows as a chain of
                        // seven cubes.
                        float x = 2.6f * side, y = -7.8f, z = -0.6f;
                        for (int k = 0; k < 7; k++) {
                            // The cube edge shrinks from 1.5 to 0.42, and the color reaches the
                            // dark red at k = 6.
                            float s = 1.5f - k * 0.18f;
                            int c = mix(0xEDE3D0, 0x7A0F14, k / 6f) | 0xFF000000;
                            box(p, vc, light, x - s / 2, y - s / 2, z - s / 2, x + s / 2, y + s / 2, z + s / 2, c);
                            // Each next cube moves 0.55 outward, 1.15 - 0.08k upward (smaller y is
                            // up in box) and 0.3k further along z, which curls the horn.
                            x += 0.55f * side; y -= 1.15f - k * 0.08f; z += 0.3f * k;
                        }
                    }
                }
                case "Cat Ears" -> { // black ears with pink insides
                    for (int side = -1; side <= 1; side += 2) {
                        for (int k = 0; k < 4; k++) {
                            // Four slabs narrow from half width 1.7 to 0.44 and step 0.25 outward
                            // and 0.9 up each time, forming a pointed ear.
                            float w = 1.7f - k * 0.42f, cx = 2.7f * side + 0.25f * k * side;
                            float y0 = -8.2f - k * 0.9f;
                            box(p, vc, light, cx - w, y0 - 0.9f, -0.4f, cx + w, y0, 0.4f, 0xFF16161A);
                            // The pink inner part covers the lower three slabs at 0.55 of their
                            // width and sits 0.1 in front of the black slab's face at z = -0.4.
                            if (k < 3) box(p, vc, light, cx - w * 0.55f, y0 - 0.9f, -0.5f,
                                cx + w * 0.55f, y0, -0.4f, 0xFFF29BBE);
                        }
                    }
                }
                default -> {}
            }
        });
        pose.method_22909();
    }

    /** The crown: four gold walls with points on every side, dark tips, a brow ruby and side gems. */
    private static void crown(class_4587.class_4665 p, class_4588 vc, int light) {
        int gold = 0xFFE8B931, dark = 0xFFB8861C;
        box(p, vc, light, -4.6f, -10.4f, -4.6f, 4.6f, -8.3f, -4.2f, gold);   // front
        box(p, vc, light, -4.6f, -10.4f, 4.2f, 4.6f, -8.3f, 4.6f, gold);     // back
        box(p, vc, light, -4.6f, -10.4f, -4.2f, -4.2f, -8.3f, 4.2f, gold);   // left
        box(p, vc, light, 4.2f, -10.4f, -4.2f, 4.6f, -8.3f, 4.2f, gold);     // right
        // Three points per wall, at -3.6, 0 and 3.6 along it.
        float[] at = {-3.6f, 0f, 3.6f};
        for (float a : at) {
            // Points rise from the wall tops at y -10.4 to -12.2, and 0.6-wide dark tips continue
            // above them to -13.
            box(p, vc, light, a - 0.6f, -12.2f, -4.6f, a + 0.6f, -10.4f, -4.2f, gold);  // front/back points
            box(p, vc, light, a - 0.6f, -12.2f, 4.2f, a + 0.6f, -10.4f, 4.6f, gold);
            box(p, vc, light, -4.6f, -12.2f, a - 0.6f, -4.2f, -10.4f, a + 0.6f, gold);  // side points
            box(p, vc, light, 4.2f, -12.2f, a - 0.6f, 4.6f, -10.4f, a + 0.6f, gold);
            box(p, vc, light, a - 0.3f, -13f, -4.6f, a + 0.3f, -12.2f, -4.2f, dark);  // dark tips
            box(p, vc, light, a - 0.3f, -13f, 4.2f, a + 0.3f, -12.2f, 4.6f, dark);
        }
        // The gems sit 0.35 outside the walls (4.6 to 4.95), so they are not hidden inside the
        // gold.
        box(p, vc, light, -0.8f, -10f, -4.95f, 0.8f, -8.8f, -4.6f, 0xFFD62839);  // brow ruby
        box(p, vc, light, -4.95f, -10f, -0.6f, -4.6f, -8.8f, 0.6f, 0xFF2E6BE6);  // side gems
        box(p, vc, light, 4.6f, -10f, -0.6f, 4.95f, -8.8f, 0.6f, 0xFF2E6BE6);
    }

    // ---- Geometry primitives: a flat textured quad, a double-sided ring, and axis-aligned boxes ----

    private static void quad(class_4587.class_4665 p, class_4588 vc, int light, float x1, float y1, float x2, float y2,
                             float u1, float u2, int color) {
        // Corners go (x1,y1), (x1,y2), (x2,y2), (x2,y1). v is 0 at y1 and 1 at y2, u runs from u1
        // to u2, and the normal is +z.
        vertex(p, vc, light, x1, y1, 0, u1, 0, 0, 0, 1, color);
        vertex(p, vc, light, x1, y2, 0, u1, 1, 0, 0, 1, color);
        vertex(p, vc, light, x2, y2, 0, u2, 1, 0, 0, 1, color);
        vertex(p, vc, light, x2, y1, 0, u2, 0, 0, 0, 1, color);
    }

    private static void ring(class_4587.class_4665 p, class_4588 vc, float r, float width, int color) {
        // 40 segments of 2π/40, about 9 degrees each; 6.2832 approximates 2π.
        int seg = 40;
        // The width is split evenly around r, e.g. r 4.4 with width 3.6 spans radii 2.6 to 6.2.
        float r1 = r - width / 2, r2 = r + width / 2;
        for (int i = 0; i < seg; i++) {
            float a = (float) i / seg * 6.2832f, b = (float) (i + 1) / seg * 6.2832f;
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            float cb = (float) Math.cos(b), sb = (float) Math.sin(b);
            // Each segment emits the same quad twice: once with normal -y, then with the vertex
            // order reversed and normal +y, so the flat ring shows from both sides. u and v stay
            // at 0.5, the middle of the texture.
            vertex(p, vc, 0xF000F0, r1 * ca, 0, r1 * sa, 0.5f, 0.5f, 0, -1, 0, color);
            vertex(p, vc, 0xF000F0, r2 * ca, 0, r2 * sa, 0.5f, 0.5f, 0, -1, 0, color);
            vertex(p, vc, 0xF000F0, r2 * cb, 0, r2 * sb, 0.5f, 0.5f, 0, -1, 0, color);
            vertex(p, vc, 0xF000F0, r1 * cb, 0, r1 * sb, 0.5f, 0.5f, 0, -1, 0, color);
            vertex(p, vc, 0xF000F0, r1 * cb, 0, r1 * sb, 0.5f, 0.5f, 0, 1, 0, color);
            vertex(p, vc, 0xF000F0, r2 * cb, 0, r2 * sb, 0.5f, 0.5f, 0, 1, 0, color);
            vertex(p, vc, 0xF000F0, r2 * ca, 0, r2 * sa, 0.5f, 0.5f, 0, 1, 0, color);
            vertex(p, vc, 0xF000F0, r1 * ca, 0, r1 * sa, 0.5f, 0.5f, 0, 1, 0, color);
        }
    }

    // Each face gets its own shade of the color: up lit, down dark, sides graded, so one box
    // reads as a 3D block without any texture.
    private static void box(class_4587.class_4665 p, class_4588 vc, int light, float x1, float y1, float z1,
                            float x2, float y2, float z2, int color) {
        // shade keeps the alpha and scales the rgb, e.g. 0xFF808080 at 0.6 becomes 0xFF4C4C4C.
        int top = shade(color, 1.0f), side = shade(color, 0.86f), side2 = shade(color, 0.74f),
            bottom = shade(color, 0.60f);
        // Every caller passes the smaller coordinate first. The face at y1 has normal -y and is
        // the top, because smaller y is up in these models.
        face(p, vc, light, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0, -1, 0, top);  // up
        face(p, vc, light, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, 0, 1, 0, bottom);// down
        face(p, vc, light, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, 0, 0, -1, side); // front
        face(p, vc, light, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0, 0, 1, side);  // back
        face(p, vc, light, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1, 0, 0, side2);// left
        face(p, vc, light, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, 1, 0, 0, side2); // right
    }

    private static void face(class_4587.class_4665 p, class_4588 vc, int light, float ax, float ay, float az,
                             float bx, float by, float bz, float cx, float cy, float cz, float dx,
                             float dy, float dz, float nx, float ny, float nz, int color) {
        // Corners a, b, c, d get u,v of (0,0), (0,1), (1,1) and (1,0).
        vertex(p, vc, light, ax, ay, az, 0, 0, nx, ny, nz, color);
        vertex(p, vc, light, bx, by, bz, 0, 1, nx, ny, nz, color);
        vertex(p, vc, light, cx, cy, cz, 1, 1, nx, ny, nz, color);
        vertex(p, vc, light, dx, dy, dz, 1, 0, nx, ny, nz, color);
    }

    private static void vertex(class_4587.class_4665 p, class_4588 vc, int light, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz, int color) {
        // Passes, in order, the position, color, u and v, the class_4608.field_21444 constant,
        // light, then the normal, using p for both position and normal.
        vc.method_56824(p, x, y, z).method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444)
            .method_60803(light).method_60831(p, nx, ny, nz);
    }

    // ---- math helpers ----

    private static float sq(float x) { return x * x; }
    /**
     * mix relies on this clamp, so blend factors outside 0..1, such as in Crystal's base shade,
     * stay between the two colors.
     */
    private static float clamp(float x) { return Math.max(0, Math.min(1, x)); }

    /**
     * Each channel is scaled and truncated. Callers pass factors from 0.6 to 1.0, so channels stay
     * within 0..255 and never spill into the next byte.
     */
    private static int shade(int argb, float k) {
        int r = (int) (((argb >> 16) & 0xFF) * k);
        int g = (int) (((argb >> 8) & 0xFF) * k);
        int b = (int) ((argb & 0xFF) * k);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * A linear blend per channel, truncated toward zero; e.g. mix(0x000000, 0xFFFFFF, 0.5) gives
     * 127 per channel, 0x7F7F7F. Channels stay within 0..255, so the top byte of the result is
     * always 0 and callers add alpha themselves.
     */
    private static int mix(int a, int b, float t) {
        t = clamp(t);
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + (((b & 0xFF) - (a & 0xFF)) * t));
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * A fixed integer scramble of a cell position and a seed: equal inputs always give equal
     * output, so every painted pattern comes out the same each time.
     */
    private static int hash(int x, int y, int seed) {
        int h = x * 374761393 + y * 668265263 + seed * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Clearing the sign bit keeps the result non-negative. This matters because callers take %
        // 100, % 1000 or % 9, and Java's remainder of a negative number is negative.
        return (h ^ (h >>> 16)) & 0x7FFFFFFF;
    }
}
