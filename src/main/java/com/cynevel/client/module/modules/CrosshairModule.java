/*
 * Draws a replacement crosshair, either as a built-in shape sized by length, gap and thickness or
 * as a 15×15 custom bitmap kept in a hidden text setting. The static draw entry point returns
 * false so the caller can fall back to the vanilla crosshair. Otherwise it undoes the GUI scale,
 * picks the color, eases a movement spread value, hands off to shape, and may add an
 * attack-cooldown bar. The bitmap is decoded by cells() and cached until the text changes; paint
 * writes a whole new string, so the setting stays the single source of the grid. The preview shows
 * an editable grid next to a sample, and previewMouse maps clicks onto grid cells.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

import net.minecraft.class_1934;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Draw your own crosshair, or pick one of the built-in styles. */
public class CrosshairModule extends com.cynevel.client.module.Module {
    /** Canvas: 15 columns × 15 rows. */
    private static final int N = 15;

    /**
     * shape() matches these names with equals, startsWith and endsWith: "Cross + Dot" draws the
     * cross and the dot, and "Circle + Dot" draws the circle and the dot, so renaming an entry
     * changes what is drawn.
     */
    private final Setting.Mode style =
            setting(new Setting.Mode("style", "Style", "Cross", "Cross", "Cross + Dot", "Dot", "Circle", "Circle + Dot", "T-Shape", "X", "Custom"));

    // ---- Custom ---------------------------------------------------------

    private final Setting.Label drawHelp = setting(new Setting.Label("draw_help", () -> "Left click to draw, right click to erase."))
            .visibleWhen(this::custom);

    /** The grid's pixels, stored as a 225-character bitstring. */
    private final Setting.Text pixels = setting(new Setting.Text("pixels", "Pixels",
            defaultPixels(), N * N, false, "")).visibleWhen(() -> false);

    /**
     * The custom canvas spans N times this size, from 15 to 60 px, and half of that span also
     * places the cooldown bar.
     */
    private final Setting.Number pixelSize = setting(new Setting.Number("pixel_size", "Pixel size", 2, 1, 4, 1).suffix("px"))
            .visibleWhen(this::custom);

    /**
     * When on, paint also writes the cell's reflections across the center column and the center
     * row.
     */
    private final Setting.Bool mirror = setting(new Setting.Bool("mirror", "Mirror", true))
            .hint("Draws on all four sides at once.").visibleWhen(this::custom);

    /**
     * Setting 225 zeros gives cells() a different string, so the cached grid is rebuilt on its
     * next call.
     */
    private final Setting.Action clear = setting(new Setting.Action("clear", "Canvas", () -> "Clear",
            () -> pixels.set("0".repeat(N * N)))).visibleWhen(this::custom);

    // ---- Appearance -----------------------------------------------------

    private final Setting.Color color = setting(new Setting.Color("color", "Color", 0xFFFFFFFF, true));
    /**
     * Besides the arm length, length plus gap sets how far below the center the cooldown bar sits.
     */
    private final Setting.Number size = setting(new Setting.Number("size", "Length", 7, 1, 30, 1).suffix("px"))
            .visibleWhen(() -> !custom());
    private final Setting.Number gap = setting(new Setting.Number("gap", "Gap", 3, 0, 20, 1).suffix("px"))
            .visibleWhen(() -> !custom());
    /**
     * shape() splits this into h1 = t/2 and h2 = t - h1 around the center line.
     */
    private final Setting.Number thickness = setting(new Setting.Number("thickness", "Thickness", 2, 1, 8, 1).suffix("px"))
            .visibleWhen(() -> !custom());

    private final Setting.Bool outline = setting(new Setting.Bool("outline", "Outline", true));
    private final Setting.Color outlineColor = setting(new Setting.Color("outline_color", "Outline color", 0xC0000000, true))
            .visibleWhen(outline::on);

    private final Setting.Bool targetHighlight = setting(new Setting.Bool("target", "Color on target", true))
            .hint("When aiming at a mob or player.");
    /**
     * The theme supplier yields Render.ACCENT, or the same red as the default when ACCENT is -1.
     */
    private final Setting.Color targetColor = setting(new Setting.Color("target_color", "Target color", 0xFFFF5A5A, true)
            .theme(() -> Render.ACCENT == -1 ? 0xFFFF5A5A : Render.ACCENT))
            .visibleWhen(targetHighlight::on);

    private final Setting.Bool dynamic = setting(new Setting.Bool("dynamic", "Dynamic gap", false))
            .hint("Opens up while you move.").visibleWhen(() -> !custom());

    private final Setting.Bool attack = setting(new Setting.Bool("attack", "Attack cooldown", true));

    private final Setting.Bool thirdPerson = setting(new Setting.Bool("third_person", "Show in third person", false));

    /**
     * Smoothed movement amount in the range 0 to 6 px, carried from one draw call to the next.
     */
    private float spread;
    /**
     * Cached grid decoded from cellsFor; cellsFor starts as null, so the first cells() call always
     * decodes.
     */
    private boolean[] cells;
    private String cellsFor;

    public CrosshairModule() {
        super("crosshair", "Crosshair", "Pick a crosshair or draw your own.", Category.VISUAL, false);
    }

    private boolean custom() {
        return style.is("Custom");
    }

    /** Draw the crosshair; false to fall back to the vanilla one. */
    public static boolean draw(class_332 g) {
        CrosshairModule m = ModuleManager.get(CrosshairModule.class);
        if (m == null || !m.isEnabled()) return false;
        class_310 mc = class_310.method_1551();
        // Returning true here draws nothing and still suppresses the vanilla crosshair, unless the
        // third-person setting is on.
        if (!m.thirdPerson.on() && !mc.field_1690.method_31044().method_31034()) return true;

        // No crosshair for spectators.
        if (mc.field_1761 != null && mc.field_1761.method_2920() == class_1934.field_9219) return true;
        // GuiGraphics is scaled to GUI units; the crosshair is drawn in pixels, so undo that for the draw
        // and put the matrix back when we are done.

        float gs = mc.method_22683().method_4495();
        // Scaling by 1/gs lets every coordinate below be given in real pixels; the popMatrix at
        // the end must pair with this push.
        g.method_51448().pushMatrix();
        g.method_51448().scale(1f / gs, 1f / gs);

        // The center in pixels is the GUI size times the scale, halved: a width of 480 at gs 2
        // gives cx = 480.
        int cx = Math.round(g.method_51421() * gs / 2f);
        int cy = Math.round(g.method_51443() * gs / 2f);
        // Only a hit result of type field_1331 counts as a target.
        boolean onTarget = mc.field_1765 != null
                && mc.field_1765.method_17783() == class_239.class_240.field_1331;
        int c = m.targetHighlight.on() && onTarget ? m.targetColor.color() : m.color.color();

        if (mc.field_1724 != null) {
            double v = mc.field_1724.method_18798().method_37267();
            // Eases spread 20% of the way toward min(6, speed×30) each frame: at speed 0.1 the
            // target is 3, so spread goes 0, 0.6, 1.08 and so on.
            m.spread += ((float) Math.min(6.0, v * 30.0) - m.spread) * 0.2f;
        }
        // Spread keeps updating even with dynamic off; only its use is switched.
        int extra = m.dynamic.on() ? Math.round(m.spread) : 0;

        m.shape(g, cx, cy, c, m.gap.i() + extra);

        if (m.attack.on() && mc.field_1724 != null) {
            float s = mc.field_1724.method_7261(0f);
            if (s < 1f) {
                // For custom styles this is half the canvas (15 × 2 / 2 = 15); otherwise length
                // plus gap (7 + 3 = 10), which puts the bar at cy + 18.
                int reach = m.custom() ? N * m.pixelSize.i() / 2 : m.size.i() + m.gap.i();
                // Width is 16 px times max(1, round(gs/2)): gs 1 or 2 gives 16, gs 4 gives 32.
                int w = 16 * Math.max(1, Math.round(gs / 2f));
                int y = cy + reach + 8;
                g.method_25294(cx - w / 2, y, cx + w / 2, y + 2, 0x80000000);
                // The dark track is drawn first, then the filled part in proportion to s, in the
                // crosshair color.
                g.method_25294(cx - w / 2, y, cx - w / 2 + Math.round(w * s), y + 2, c);
            }
        }
        g.method_51448().popMatrix();
        return true;
    }

    private void shape(class_332 g, int cx, int cy, int c, int gp) {
        String s = style.get();
        if (s.equals("Custom")) {
            drawCustom(g, cx, cy, c);
            return;
        }
        int len = size.i(), t = thickness.i();
        // For t = 3, h1 = 1 and h2 = 2, so a bar runs from cx-1 to cx+2, exactly 3 px wide.
        int h1 = t / 2, h2 = t - h1;

        // Covers "Cross", "Cross + Dot" and "T-Shape"; the T-shape only skips the top arm.
        boolean cross = s.startsWith("Cross") || s.equals("T-Shape");
        if (cross) {
            if (!s.equals("T-Shape")) bar(g, cx - h1, cy - gp - len, cx + h2, cy - gp, c); // top
            bar(g, cx - h1, cy + gp, cx + h2, cy + gp + len, c); // bottom
            bar(g, cx - gp - len, cy - h1, cx - gp, cy + h2, c);
            bar(g, cx + gp, cy - h1, cx + gp + len, cy + h2, c);
        }
        if (s.equals("X")) {
            g.method_51448().pushMatrix();
            // The same four arms are drawn around the origin after translating to the center and
            // rotating 45°; the pop restores the unrotated pixel frame.
            g.method_51448().translate(cx, cy);
            g.method_51448().rotate((float) Math.toRadians(45));
            bar(g, -h1, -gp - len, h2, -gp, c);
            bar(g, -h1, gp, h2, gp + len, c);
            bar(g, -gp - len, -h1, -gp, h2, c);
            bar(g, gp, -h1, gp + len, h2, c);
            g.method_51448().popMatrix();
        }
        if (s.startsWith("Circle")) {
            // With the defaults (gap 3, length 7, thickness 2), r = 3 + 3 + 2 = 8.
            int r = gp + len / 2 + t;
            // The outline is one ring just outside the stroke plus, at 153, one ring just inside
            // it.
            if (outline.on()) Render.roundRectStroke(g, cx - r - 1, cy - r - 1, cx + r + 1, cy + r + 1, r + 1, outlineColor.color());
            for (int i = 0; i < t; i++) // stroke by stacking rings
                Render.roundRectStroke(g, cx - r + i, cy - r + i, cx + r - i, cy + r - i, r - i, c);
            if (outline.on()) Render.roundRectStroke(g, cx - r + t, cy - r + t, cx + r - t, cy + r - t, r - t, outlineColor.color());

        }
        if (s.equals("Dot") || s.endsWith("+ Dot")) {
            // The dot is at least 2 px: d = 2 covers cx-1 to cx+1.
            int d = Math.max(2, t);
            bar(g, cx - d / 2, cy - d / 2, cx - d / 2 + d, cy - d / 2 + d, c);
        }
    }

    /** Draw the grid around the center. */
    private void drawCustom(class_332 g, int cx, int cy, int c) {
        boolean[] px = cells();
        int ps = pixelSize.i();
        // N*ps/2 uses integer division: with ps 1 the canvas starts at cx-7 and ends at cx+8.
        int ox = cx - N * ps / 2, oy = cy - N * ps / 2;
        if (outline.on()) {
            int oc = outlineColor.color();
            // All outlines go down before any fill, so one cell's border never covers a
            // neighbouring filled cell.
            for (int i = 0; i < px.length; i++) {
                if (!px[i]) continue;
                // The index is row-major, matching the bitstring: column i % N, row i / N.
                int x = ox + (i % N) * ps, y = oy + (i / N) * ps;
                g.method_25294(x - 1, y - 1, x + ps + 1, y + ps + 1, oc);
            }
        }
        for (int i = 0; i < px.length; i++) {
            if (!px[i]) continue;
            int x = ox + (i % N) * ps, y = oy + (i / N) * ps;
            g.method_25294(x, y, x + ps, y + ps, c);
        }
    }

    private void bar(class_332 g, int x1, int y1, int x2, int y2, int c) {
        // The outline is a rectangle 1 px larger on every side, drawn before the fill.
        if (outline.on()) g.method_25294(x1 - 1, y1 - 1, x2 + 1, y2 + 1, outlineColor.color());
        g.method_25294(x1, y1, x2, y2, c);
    }

    private boolean[] cells() {
        String s = pixels.get();
        // Rebuilds only when the string differs, and into a new array, so the array returned
        // earlier is not changed.
        if (!s.equals(cellsFor)) {
            cells = new boolean[N * N];
            // Only '1' sets a cell; a short string leaves the remaining cells off, and extra
            // characters are ignored.
            for (int i = 0; i < Math.min(s.length(), cells.length); i++) cells[i] = s.charAt(i) == '1';
            cellsFor = s;
        }
        return cells;
    }

    private void paint(int col, int row, boolean on) {
        // Works on a copy so the cached array keeps matching cellsFor; the new string is decoded
        // on the next cells() call.
        boolean[] c = cells().clone();
        c[row * N + col] = on;
        if (mirror.on()) {
            // For col 2, row 5 the reflections are column 12 and row 9; on the center row or
            // column some writes land on the same cell.
            int mc = N - 1 - col, mr = N - 1 - row;
            c[row * N + mc] = on;
            c[mr * N + col] = on;
            c[mr * N + mc] = on;
        }
        StringBuilder sb = new StringBuilder(N * N);
        for (boolean b : c) sb.append(b ? '1' : '0');
        pixels.set(sb.toString());
    }

    /** A plus with a center dot as starter. */
    private static String defaultPixels() {
        StringBuilder sb = new StringBuilder(N * N);
        // With mid = 7 the pattern is the center cell plus arms 3 to 6 cells out on each axis: 1 +
        // 4 × 4 = 17 cells on.
        int mid = N / 2;
        for (int r = 0; r < N; r++)
            for (int c = 0; c < N; c++) {
                int dx = Math.abs(c - mid), dy = Math.abs(r - mid);
                boolean on = (dx == 0 && dy == 0) || (dx == 0 && dy >= 3 && dy <= 6)
                        || (dy == 0 && dx >= 3 && dx <= 6);
                sb.append(on ? '1' : '0');
            }
        return sb.toString();
    }

    // ---- Preview --------------------------------------------------------

    private static int cell(int h) {
        // Cell size in the preview is (h - 12) / N with a floor of 3: h = 96 gives 5 px.
        return Math.max(3, (h - 12) / N);
    }

    @Override public boolean hasPreview() { return true; }
    /**
     * The custom style needs the taller panel to fit the grid.
     */
    @Override public int previewHeight() { return custom() ? 96 : 72; }

    @Override
    public void renderPreview(class_332 g, int x, int y, int w, int h) {
        int sx = x + 1;
        if (custom()) {
            int cs = cell(h), size = N * cs;
            // The grid sits 8 px in from the left and is centered vertically; previewMouse repeats
            // these offsets, so both places must change together.
            int gx = x + 8, gy = y + (h - size) / 2;
            g.method_25294(gx - 1, gy - 1, gx + size + 1, gy + size + 1, 0x33FFFFFF);
            boolean[] px = cells();
            int mid = N / 2, on = color.color();
            for (int i = 0; i < px.length; i++) {
                int c = i % N, r = i / N;
                // The center row and column get a lighter shade; the other cells alternate in a
                // checkerboard.
                int bg = (c == mid || r == mid) ? 0xFF24242B : ((c + r) % 2 == 0 ? 0xFF1A1A1F : 0xFF151519);
                int x1 = gx + c * cs, y1 = gy + r * cs;
                g.method_25294(x1, y1, x1 + cs, y1 + cs, bg);
                if (px[i]) g.method_25294(x1, y1, x1 + cs, y1 + cs, on);
            }
            // The sample crosshair moves to the right of the grid.
            sx = gx + size + 8;
        }

        // A two-band backdrop behind the crosshair.
        int sw = x + w - 1 - sx;
        Render.roundRectGradient(g, sx + 4, y + 4, x + w - 4, y + h - 4, 5f, 0xFF4C78A8, 0xFF86B3DA);
        Render.roundRectGradient(g, sx + 4, y + h * 2 / 3f, x + w - 4, y + h - 4, 5f, 0xFF3F6A33, 0xFF2C4E25);

        // Same unscaling as in draw: the GUI-unit center is multiplied by gs, and the gap gets no
        // dynamic extra.
        float gs = class_310.method_1551().method_22683().method_4495();
        g.method_51448().pushMatrix();
        g.method_51448().scale(1f / gs, 1f / gs);
        shape(g, Math.round((sx + sw / 2f) * gs), Math.round((y + h / 2f) * gs), color.color(), gap.i());
        g.method_51448().popMatrix();
    }

    @Override
    public boolean previewMouse(double mx, double my, int w, int h, int button, boolean drag) {
        // only the custom style has grid to draw on
        if (!custom()) return false;
        int cs = cell(h);
        int gy = (h - N * cs) / 2;
        // Math.floor sends points just left of or above the grid to -1, where an int cast would
        // truncate them to 0.
        int c = (int) Math.floor((mx - 8) / cs), r = (int) Math.floor((my - gy) / cs);
        boolean inside = c >= 0 && r >= 0 && c < N && r < N;
        // Button 0 paints; any other button erases.
        if (inside) paint(c, r, button == 0);
        // Reports the event as handled while dragging, even outside the grid.
        return inside || drag;
    }
}
