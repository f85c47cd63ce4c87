package com.cynevel.client.gui;

import com.cynevel.client.util.Icons;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.Locale;

import net.minecraft.class_332;

/**
 * Shared drawing helpers for the windowed UI: surfaces, controls, cards and
 * rows. Components are stateless: callers pass eased 0..1 amounts (hover,
 * selection, open) and a screen-wide open `a` (alpha).
 */
public final class Ui {

    private Ui() {
    }

    // --- Scales ---------------------------------------------------------
    public static final float R_WINDOW = 12f;  // the app window itself
    /**
     * Radii step down with nesting depth: window 12, panel 10, card 8, row 6.
     */
    public static final float R_PANEL = 10f;   // panels
    public static final float R_CARD = 8f;     // cards
    public static final float R_ROW = 6f;      // rows, buttons, nav items, fields
    public static final float R_CONTROL = 6f;
    public static final float CONTROL_H = 16f;
    public static final float SMALL = 0.75f;   // secondary/meta text
    public static final float CAPS = 0.7f;     // chips
    public static final float LABEL = 0.8f;    // section titles / panel headers
    public static final float TITLE = 1.35f;   // page and dialog titles

    /** Button emphasis. */
    public enum Style {PRIMARY, SECONDARY, DANGER, DISABLED}

    // --- Surfaces -------------------------------------------------------

    /**
     * Draws the main app window: a tinted gradient surface with a hairline
     * border, a soft ambient glow behind it and a specular top edge.
     */
    public static void window(class_332 g, float x1, float y1, float x2, float y2, float a) {
        // Ambient glow sitting behind the window.
        Render.glow(g, (x1 + x2) / 2f, (y1 + y2) / 2f + 12f, (x2 - x1) * 0.7f, (y2 - y1) * 0.75f,
                Render.alpha(0xFF000000, 0.6f * a));
        // Blend the palette backgrounds toward fixed dark tones.
        int top = Render.lerpColor(Render.BG, 0xFF1C1C22, 0.35f);
        // Alpha is replaced below, so only the RGB of these blends is kept.
        int bottom = Render.lerpColor(Render.BG_DEEP, 0xFF0A0A0C, 0.30f);
        // Top is about 90% opaque (0xE6) and bottom about 94% (0xF0), so the glow shows faintly
        // through the upper part.
        Render.roundRectGradient(g, x1, y1, x2, y2, R_WINDOW,
                Render.alpha(0xE6000000 | (top & 0xFFFFFF), a),
                Render.alpha(0xF0000000 | (bottom & 0xFFFFFF), a));
        // Stroke is drawn after the fill so the hairline stays on top of the gradient.
        Render.roundRectStroke(g, x1, y1, x2, y2, R_WINDOW, Render.alpha(0x26FFFFFF, a));
        // Soft specular edge along the top, as if catching light.
        Render.roundRect(g, x1 + 14, y1 + 0.5f, x2 - 14, y1 + 1.0f, 0.25f,
                Render.alpha(0x1FFFFFFF, a));
    }

    /**
     * A translucent dark panel with a hairline border.
     */
    public static void panel(class_332 g, float x1, float y1, float x2, float y2, float a) {
        Render.roundRect(g, x1, y1, x2, y2, R_PANEL, Render.alpha(0x33000000, a));
        Render.roundRectStroke(g, x1, y1, x2, y2, R_PANEL, Render.alpha(0x0FFFFFFF, a));
    }

    /**
     * A near-opaque floating sheet with an outer glow, drawn above the window.
     */
    public static void sheet(class_332 g, float x1, float y1, float x2, float y2, float a) {
        // Sheets blend further toward a fixed dark tone than the window (0.6 versus 0.35), so they
        // read as a separate layer.
        int body = Render.lerpColor(Render.BG, 0xFF17171B, 0.6f);
        Render.glow(g, (x1 + x2) / 2f, (y1 + y2) / 2f + 6f, (x2 - x1) * 0.6f, (y2 - y1) * 0.6f,
                Render.alpha(0xFF000000, 0.5f * a));
        // The top colour is lightened a little from the body, and both ends take alpha 0xFA to
        // stay almost opaque.
        Render.roundRectGradient(g, x1, y1, x2, y2, 11,
                Render.alpha(0xFA000000 | (Render.lerpColor(body, 0xFF202026, 0.25f) & 0xFFFFFF), a),
                Render.alpha(0xFA000000 | (body & 0xFFFFFF), a));
        Render.roundRectStroke(g, x1, y1, x2, y2, 11, Render.alpha(0x2EFFFFFF, a));
    }

    // --- Cards, rows and fields ----------------------------------------

    /** A content card with the standard hover and selection states. */
    public static void card(class_332 g, float x1, float y1, float x2, float y2,
                            float hover, float selected, float a) {
        int fill = Render.lerpColor(0x17FFFFFF, 0x24FFFFFF, hover);
        int fill2 = Render.lerpColor(0x0AFFFFFF, 0x12FFFFFF, hover);
        Render.roundRectGradient(g, x1, y1, x2, y2, R_CARD, Render.alpha(fill, a),
                Render.alpha(fill2, a));
        int stroke = Render.lerpColor(0x14FFFFFF, 0x38FFFFFF, hover);
        // Selection tints the hover stroke toward the accent, so hover and selection can mix.
        stroke = Render.lerpColor(stroke, Render.alpha(Render.ACCENT, 0.6f), selected);
        // Stroke width jumps from 0.5 to 1 once selection passes the halfway mark rather than
        // scaling with it.
        Render.roundRectStroke(g, x1, y1, x2, y2, R_CARD, selected > 0.5f ? 1f : 0.5f,
                Render.alpha(stroke, a));
    }

    /** A list row. Same states as a card, tighter corners. */
    public static void row(class_332 g, float x1, float y1, float x2, float y2,
                           float hover, float a) {
        Render.roundRect(g, x1, y1, x2, y2, R_ROW,
                Render.alpha(Render.lerpColor(0x0BFFFFFF, 0x17FFFFFF, hover), a));
        Render.roundRectStroke(g, x1, y1, x2, y2, R_ROW,
                Render.alpha(Render.lerpColor(0x10FFFFFF, 0x26FFFFFF, hover), a));
    }

    /** A 1px divider in the standard tint. */
    public static void divider(class_332 g, float x1, float y, float x2, float a) {
        // Coordinates are rounded to whole pixels so the line stays one pixel tall and sharp.
        g.method_25294(Math.round(x1), Math.round(y), Math.round(x2), Math.round(y) + 1, Render.alpha(0x10FFFFFF, a));
    }

    // --- Type helpers ---------------------------------------------------

    /**
     * Normalises a label to Sentence case so every heading in the UI reads the
     * same way regardless of how it was written at the call site.
     */
    public static String sentence(String s) {
        // Returns an empty string unchanged because charAt(0) would throw on it.
        if (s.isEmpty()) return s;
        // Locale.ROOT keeps lowercasing the same on every system locale.
        String lower = s.toLowerCase(Locale.ROOT);
        // Only the first char is upper-cased, so "SAVE ALL" becomes "Save all".
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * A section header / panel title in the shared style: bold, sentence case.
     */
    public static void caps(class_332 g, String s, float x, float y, int color) {
        caps(g, s, x, y, LABEL, color);
    }

    /**
     * {@link #caps} at an explicit scale.
     */
    public static void caps(class_332 g, String s, float x, float y, float scale, int color) {
        // Despite the name, text is drawn in sentence case; it is shifted up 1px to line up with
        // the baseline.
        Text.scaled(g, sentence(s), x, y - 1, scale, color, true);
    }

    public static float capsWidth(String s) {
        return capsWidth(s, LABEL);
    }

    public static float capsWidth(String s, float scale) {
        // Measures the sentence-cased string so the width matches what caps() draws.
        return Text.widthBold(sentence(s)) * scale;
    }

    /**
     * Letter-spaced bold text drawn at a snapped scale.
     */
    public static void spaced(class_332 g, String s, float x, float y, float scale, int color) {
        // The scale is snapped before the transform so the glyphs fall on whole pixels.
        scale = Text.snapScale(g, scale);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        Text.spaced(g, s, 0, 0, 1.2f, color, true);
        // Push and pop must stay paired, or the translate and scale would carry over into later
        // drawing.
        g.method_51448().popMatrix();
    }

    public static float spacedWidth(String s, float scale) {
        // Uses the raw requested scale, which can differ a little from the snapped scale that
        // spaced() draws at.
        return Text.spacedWidth(s, 1.2f, true) * scale;
    }

    /** Big page or dialog title with an optional one-line description. */
    public static void title(class_332 g, String title, String sub, float x, float y, float a) {
        Text.scaled(g, title, x, y, TITLE, Render.alpha(Render.TEXT, a), true);
        if (sub != null) Text.scaled(g, sub, x, y + 15, SMALL, Render.alpha(Render.TEXT_DIM, a), false);
    }

    // --- Buttons --------------------------------------------------------

    /**
     * A bold centred button. PRIMARY is the accent block; SECONDARY is a glass
     * button; DANGER is the red outlined block; DISABLED is the muted strip.
     */
    public static void button(class_332 g, String label, float x1, float y1, float x2, float y2,
                              Style style, float hover, float a) {
        // The corner radius is capped at half the height, so short buttons become pills instead of
        // over-rounding.
        float r = Math.min(R_ROW, (y2 - y1) / 2f);
        int fill, text, stroke = 0;
        switch (style) {
            case PRIMARY -> {
                // On hover, PRIMARY is lightened by up to 15% toward white.
                fill = Render.lerpColor(Render.ACCENT, 0xFFFFFFFF, hover * 0.15f);
                text = Render.ON_ACCENT;
            }
            case DANGER -> {
                fill = Render.lerpColor(0x33FF5A5A, 0x55FF5A5A, hover);
                text = 0xFFFF8A8A;
                stroke = 0x66FF5A5A;
            }
            case DISABLED -> {
                fill = 0x14000000;
                text = Render.alpha(Render.TEXT_DIM, 0.7f);
                stroke = 0x1AFFFFFF;
            }
            default -> {
                fill = Render.lerpColor(0x33000000, 0x1AFFFFFF, hover);
                text = Render.TEXT;
                // An all-white accent would leave no visible hover change, so a fixed translucent
                // white is used for it instead.
                stroke = Render.lerpColor(0x40FFFFFF, Render.ACCENT == 0xFFFFFFFF ? 0xB3FFFFFF : Render.alpha(Render.ACCENT, 0.9f), hover);
            }
        }
        Render.roundRect(g, x1, y1, x2, y2, r, Render.alpha(fill, a));
        // A stroke of 0 means none, so PRIMARY gets no outline.
        if (stroke != 0) Render.roundRectStroke(g, x1, y1, x2, y2, r, 0.75f, Render.alpha(stroke, a));
        Text.centeredBold(g, label, Math.round((x1 + x2) / 2f), Math.round((y1 + y2) / 2f - 3.5f),
                Render.alpha(text, a));
    }

    /** Minimum width a non-stretch button needs for {@code label}. */
    public static float buttonWidth(String label) {
        // The label width plus 20 leaves 10px of padding on each side.
        return Text.widthBold(label) + 20;
    }

    /**
     * A status/filter chip in the given colour. Returns its width so callers
     * can lay chips out in a row.
     */
    public static float chip(class_332 g, String label, float x, float cy, int color, float a) {
        float s = CAPS;
        // Chip width is the scaled label plus 5px on each side; the chip is 10px tall, centred on
        // cy.
        float w = capsWidth(label, s) + 10;
        // Alpha is applied twice: a faint 16% fill of the colour, then the screen alpha on top.
        Render.roundRect(g, x, cy - 5, x + w, cy + 5, 5, Render.alpha(Render.alpha(color, 0.16f), a));
        caps(g, label, x + 5, cy - 2.6f, s, Render.alpha(color, a));
        return w;
    }

    /** A small round icon button. */
    public static void iconButton(class_332 g, Icons.Icon icon, float cx, float cy, float r,
                                  float hover, float a) {
        Render.circle(g, cx, cy, r, Render.alpha(Render.lerpColor(0x12FFFFFF, 0x30FFFFFF, hover), a));
        Icons.draw(g, icon, cx, cy, r, Render.alpha(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, hover), a));
    }

    // --- Fields ---------------------------------------------------------

    /** A text input shell. */
    public static void field(class_332 g, float x1, float y1, float x2, float y2,
                             boolean focused, float a) {
        float r = Math.min(R_ROW, (y2 - y1) / 2f);
        Render.roundRect(g, x1, y1, x2, y2, r, Render.alpha(0x40000000, a));
        Render.roundRectStroke(g, x1, y1, x2, y2, r,
                Render.alpha(focused ? Render.alpha(Render.ACCENT, 0.75f) : 0x1FFFFFFF, a));
    }

    /** A search field with a magnifier and a blinking caret when focused. */
    public static void search(class_332 g, float x1, float y1, float x2, float y2,
                              String text, String placeholder, boolean focused, float a) {
        field(g, x1, y1, x2, y2, focused, a);
        float cy = (y1 + y2) / 2f;
        Icons.draw(g, Icons.Icon.SEARCH, x1 + 11, cy, 9, Render.alpha(Render.TEXT_DIM, a));
        // The caret toggles every 0.5 s of System.nanoTime, so all focused fields blink together.
        boolean caret = focused && (System.nanoTime() / 500_000_000L) % 2 == 0;
        // The placeholder only shows while unfocused; a focused empty field shows just the caret.
        boolean empty = text.isEmpty() && !focused;
        // The text is fitted to the field width minus 30 for the icon and padding; the caret is
        // added after fitting.
        String shown = empty ? placeholder : Text.fit(text, Math.round(x2 - x1 - 30), false) + (caret ? "|" : "");
        Text.draw(g, shown, Math.round(x1 + 20), Math.round(cy - 3.5f),
                Render.alpha(empty ? Render.TEXT_DIM : Render.TEXT, a));
    }

    // --- Nav ------------------------------------------------------------

    /**
     * Paints the active/hover background for a nav destination. The active
     * page gets an accent tint plus a left signal rail.
     */
    public static void navBackground(class_332 g, float x1, float y1, float x2, float y2,
                                     float hover, float on, float a) {
        // States below 0.01 count as off and skip the draw, so nearly finished fades do not leave
        // faint traces.
        if (on > 0.01f || hover > 0.01f) {
            Render.roundRect(g, x1, y1, x2, y2, R_ROW,
                    Render.alpha(on > 0.01f
                            ? Render.alpha(Render.ACCENT, 0.13f + 0.04f * hover) : 0x0DFFFFFF,
                            a * Math.max(on, hover)));
        }
        if (on > 0.01f) {
            // The rail is 2px wide and inset 3.5px from the top and bottom.
            Render.roundRect(g, x1, y1 + 3.5f, x1 + 2, y2 - 3.5f, 1, Render.alpha(Render.ACCENT, a * on));
        }
    }

    /** The icon/text colour for a nav destination at the given state. */
    public static int navColor(float hover, float on) {
        // An all-white accent would match the active text, so TEXT is used in its place.
        int accent = Render.ACCENT == 0xFFFFFFFF ? Render.TEXT : Render.ACCENT;
        // Inactive items are 35% of the way from dim to normal text and brighten fully on hover
        // before blending to the accent.
        return Render.lerpColor(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, 0.35f + hover * 0.65f), accent, on);
    }
}
