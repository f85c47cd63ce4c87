package com.cynevel.client.util;

import net.minecraft.class_332;

/** Halloween-only decorations. Everything is driven by explicit time/count
 *  parameters — no shared mutable state. */
public final class Spooky {

    // ---- Halloween palette --------------------------------------------------
    public static final int PUMPKIN = 0xFFFF8A1F;
    public static final int PUMPKIN_DARK = 0xFFC2410C;
    public static final int CANDLE = 0xFFFFD27A;
    public static final int HEX = 0xFF9B5CFF;

    private Spooky() {}

    /** A tiny flapping bat built from eight triangles and two circles. flap:
     *  0 = wings level, sign flips for the down-stroke. size is the bat's
     *  reach. Pure stateless geometry. */
    public static void bat(class_332 g, float cx, float cy, float size, float flap, int color) {
        // sway shifts the wing tips up by as much as half of size. With a negative flap the tips
        // drop below the body instead.
        float sway = flap * size * 0.5f;
        for (int s = -1; s <= 1; s += 2) {
            // Wing: body joint -> membrane tip -> lower trailing edge.
            float tipX = cx + s * size, tipY = cy - sway;
            float midX = cx + s * size * 0.45f, midY = cy - sway * 0.6f - size * 0.12f;
            // Inner panel (humerus) plus two finger blades for the jagged look.
            Render.triangle(g, cx + s * size * 0.12f, cy - size * 0.08f, midX, midY, cx + s * size * 0.30f, cy + size * 0.22f, color);
            // The outer finger blade runs from the mid joint to the tip. Its trailing corner
            // follows 30% of sway, so the edge flexes a little less than the tip.
            Render.triangle(g, midX, midY, tipX, tipY, cx + s * size * 0.62f, cy + size * 0.18f - sway * 0.3f, color);
            Render.triangle(g, midX, midY, cx + s * size * 0.62f, cy + size * 0.18f - sway * 0.3f, cx + s * size * 0.30f, cy + size * 0.22f, color);
        }
        Render.circle(g, cx, cy + size * 0.05f, size * 0.17f, color); // body
        Render.circle(g, cx, cy - size * 0.15f, size * 0.12f, color); // head
        // Two little ear tufts.
        Render.triangle(g, cx - size * 0.11f, cy - size * 0.20f, cx - size * 0.03f, cy - size * 0.20f, cx - size * 0.09f, cy - size * 0.36f, color);
        Render.triangle(g, cx + size * 0.03f, cy - size * 0.20f, cx + size * 0.11f, cy - size * 0.20f, cx + size * 0.09f, cy - size * 0.36f, color);
    }

    /** Flying bats crossing a canvas. time is an increasing time offset;
     *  w/h is the canvas the bats cross, offset by (x1, y1). Deterministic
     *  from (index, time). */
    public static void bats(class_332 g, float x1, float y1, float w, float h,
                            float time, int count, float alpha) {
        for (int i = 0; i < count; i++) {
            // Stable pseudo-random plan for this bat — no stored state.
            float period = 16f + i * 5.3f;                       // length of one crossing
            // Each bat starts 7.1 time units further into its own cycle, so they are staggered.
            // Example: i = 2 gives period 26.6; at time 30, (30 + 14.2) % 26.6 = 17.6, which is t
            // ≈ 0.66.
            float t = ((time + i * 7.1f) % period) / period;     // 0..1 progress
            boolean leftToRight = (i % 2) == 0;
            // The 20 px margin on each side lets a bat start and end fully off the canvas. Even
            // indices fly rightward and odd indices fly leftward.
            float cx = leftToRight ? x1 - 20 + t * (w + 40)
                    : (x1 + w + 20) - t * (w + 40);
            // Row band + gentle wobble so the swarm doesn't look laser-straight.
            float baseY = y1 + h * (0.12f + 0.17f * (i % 4));
            float cy = baseY + (float) Math.sin(t * Math.PI * 6 + i) * h * 0.04f;
            float size = 5.5f + (i % 3) * 1.6f;
            // Each bat flaps at its own rate, 11 + 1.7·i radians per time unit. This keeps
            // neighbouring wings from beating in step.
            float flap = (float) Math.sin(time * (11f + i * 1.7f));
            // Fade in/out at the screen edges so they enter/leave smoothly.
            float edge = Math.min(1f, Math.min(t, 1f - t) * 10f);
            bat(g, cx, cy, size, flap, Render.alpha(0xFF050307, alpha * edge * 0.9f));
        }
    }

    /** A corner cobweb: translucent radial + ring strands. dx/dy gives the
     *  inward direction (1 or -1 per axis) from the anchor corner. */
    public static void cobweb(class_332 g, float ax, float ay, float size, int dx, int dy, int color) {
        int rings = 4;
        int spokes = 6;
        float[][] pts = new float[spokes][2];
        for (int i = 0; i < spokes; i++) {
            // The spokes are spread evenly over a quarter circle, from 0 to 90 degrees, so the
            // first and last lie along the two edges. spokes must be at least 2, or this divides
            // by zero.
            double a = Math.PI / 2.0 * i / (spokes - 1);
            pts[i][0] = ax + dx * (float) Math.cos(a) * size;
            pts[i][1] = ay + dy * (float) Math.sin(a) * size;
            Render.line(g, ax, ay, pts[i][0], pts[i][1], 0.5f, color);
        }
        for (int r = 1; r <= rings; r++) {
            // Ring r sits at r/rings of the spoke length. With 4 rings that is 25%, 50%, 75% and
            // 100%.
            float k = r / (float) rings;
            for (int i = 0; i < spokes - 1; i++) {
                float x1 = ax + (pts[i][0] - ax) * k, y1 = ay + (pts[i][1] - ay) * k;
                float x2 = ax + (pts[i + 1][0] - ax) * k, y2 = ay + (pts[i + 1][1] - ay) * k;
                // Bow slightly toward the corner for the drooping web look.
                float mx = (x1 + x2) / 2f + (ax - (x1 + x2) / 2f) * 0.12f;
                float my = (y1 + y2) / 2f + (ay - (y1 + y2) / 2f) * 0.12f;
                Render.line(g, x1, y1, mx, my, 0.5f, color);
                Render.line(g, mx, my, x2, y2, 0.5f, color);
            }
        }
    }

    /** Carved pumpkin face, drawn with round-rect lobes, two eye triangles and
     *  a jagged mouth. */
    public static void pumpkin(class_332 g, float cx, float cy, float r, float alpha) {
        // The glow is drawn first so that the body is painted over it.
        Render.glow(g, cx, cy, r * 2.6f, r * 2.2f, Render.alpha(PUMPKIN, 0.22f * alpha));

        // Main body: darker side lobes behind a lighter centre lobe.
        float lobe = r * 0.62f;
        // The two darker side lobes are drawn before the centre lobe so the lighter centre
        // overlaps them.
        Render.roundRect(g, cx - r, cy - r * 0.82f, cx - r + lobe * 1.6f, cy + r * 0.82f, lobe, Render.alpha(PUMPKIN_DARK, alpha));
        Render.roundRect(g, cx + r - lobe * 1.6f, cy - r * 0.82f, cx + r, cy + r * 0.82f, lobe, Render.alpha(PUMPKIN_DARK, alpha));
        Render.roundRect(g, cx - lobe, cy - r * 0.86f, cx + lobe, cy + r * 0.86f, lobe, Render.alpha(PUMPKIN, alpha));

        // Stem.
        Render.roundRect(g, cx - r * 0.10f, cy - r * 1.12f, cx + r * 0.10f, cy - r * 0.78f, r * 0.08f, Render.alpha(0xFF4A6B2A, alpha));

        // Face in glowing candle colour; teeth cut back in pumpkin orange.
        int face = Render.alpha(CANDLE, alpha);
        // Eyes.
        Render.triangle(g, cx - r * 0.50f, cy - r * 0.05f, cx - r * 0.15f, cy - r * 0.05f, cx - r * 0.32f, cy - r * 0.40f, face);
        Render.triangle(g, cx + r * 0.15f, cy - r * 0.05f, cx + r * 0.50f, cy - r * 0.05f, cx + r * 0.32f, cy - r * 0.40f, face);
        // Jagged mouth: a wide grin broken by two pumpkin-coloured teeth.
        float my = cy + r * 0.20f;
        Render.triangle(g, cx - r * 0.55f, my, cx + r * 0.55f, my, cx, my + r * 0.40f, face);
        // Teeth are drawn after the mouth so they paint pumpkin orange back over it. Their top
        // edge is raised 0.01 so it covers the mouth's top edge.
        Render.triangle(g, cx - r * 0.20f, my - 0.01f, cx - r * 0.05f, my - 0.01f, cx - r * 0.12f, my + r * 0.14f, Render.alpha(PUMPKIN, alpha));
        Render.triangle(g, cx + r * 0.05f, my - 0.01f, cx + r * 0.20f, my - 0.01f, cx + r * 0.12f, my + r * 0.14f, Render.alpha(PUMPKIN, alpha));
    }
}
