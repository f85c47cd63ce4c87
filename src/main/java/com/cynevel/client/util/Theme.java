package com.cynevel.client.util;

/**
 * Visual identity themes. Each theme is a small palette (accent + a few
 * surfaces) applied globally; the renderer reads the "live" color fields so
 * retinting is instant.
 */
public enum Theme {
    //        label        tagline                          accent      deep        onAccent   bg          bgDeep      text       dim
    MONO(      "Black & White", "Default \u00b7 clean monochrome", 0xFFFFFFFF, 0xFFBDBDC2, 0xFF0B0B0C, 0xFF060607, 0xFF141416, 0xFFF4F4F5, 0xFF8D8D94),
    ULQUIORRA( "Ulquiorra",     "Cuarta Espada \u00b7 bone white & tear green", 0xFF3DDC97, 0xFF1F9E6A, 0xFF04120C, 0xFF040606, 0xFF0F1513, 0xFFF2F7F4, 0xFF85948D),
    RUKIA(     "Rukia",         "Sode no Shirayuki \u00b7 ice & frost", 0xFF9AD8FF, 0xFF5AA9E6, 0xFF06131E, 0xFF04070C, 0xFF0F1622, 0xFFF3F8FF, 0xFF8792A3),
    RENJI("Zabimaru",      "Bankai \u00b7 crimson bone & ash", 0xFFE5383B, 0xFFA4161A, 0xFFFFF1F1, 0xFF080405, 0xFF170C0E, 0xFFFFF4F4, 0xFF9C8A8C),
    HALLOWEEN("Halloween",     "Spooky season \u00b7 pumpkin glow & hex purple", Spooky.PUMPKIN, Spooky.PUMPKIN_DARK, 0xFF1C0A00, 0xFF0F0814, 0xFF070409, 0xFFFFF3E6, 0xFFA394A8);

    public final String label, tagline;
    public final int accent, accentDeep, onAccent;
    public final int bg, bgDeep, text, textDim;

    /** True for the Halloween theme. */
    public boolean spooky() { return this == HALLOWEEN; }

    Theme(String label, String tagline, int accent, int accentDeep, int onAccent,
          int bg, int bgDeep, int text, int textDim) {
        this.label = label; this.tagline = tagline;
        this.accent = accent; this.accentDeep = accentDeep; this.onAccent = onAccent;
        this.bg = bg; this.bgDeep = bgDeep; this.text = text; this.textDim = textDim;
    }

    private static Theme current = MONO;
    public static Theme current() { return current; }
    public static Theme byLabel(String l) {
        for (Theme t : values()) if (t.label.equals(l)) return t;
        // "Renji" matches no label, since RENJI's label is "Zabimaru", so it is mapped explicitly.
        // Any other unknown or null label gives MONO.
        return "Renji".equals(l) ? RENJI : MONO;
    }
    public static String[] labels() {
        Theme[] v = values();
        String[] out = new String[v.length];
        for (int i = 0; i < v.length; i++) out[i] = v[i].label;
        return out;
    }

    /** Re-tints the global Render color fields from the given theme. Surfaces are
     *  derived from a dark tint shifted slightly toward the accent. */
    public static void apply(Theme t) {
        // Only current and the Render fields change. Anything that cached earlier values keeps the
        // old ones until it reads them again.
        current = t;
        boolean mono = t == MONO;
        // Card surfaces: a dark near-neutral shifted gently toward the accent.
        // MONO stays neutral dark.
        int tint = mono ? 0xFF16161A : Render.lerpColor(0xFF141418, t.accent | 0xFF000000, 0.10f);
        Render.ACCENT = t.accent;
        Render.ACCENT_DEEP = t.accentDeep;
        // ACCENT_GLOW is white on MONO, the theme accent otherwise.
        Render.ACCENT_GLOW = mono ? 0xFFFFFFFF : t.accent;
        Render.ON_ACCENT = t.onAccent;
        Render.BG = t.bg;
        Render.BG_DEEP = t.bgDeep;
        Render.TEXT = t.text;
        Render.TEXT_DIM = t.textDim;
        // Every derived surface keeps only the RGB of the blend and sets its own alpha, so the
        // translucency is the same across themes.
        Render.PANEL = 0xE6000000 | (Render.lerpColor(0xFF09090B, tint, 0.35f) & 0xFFFFFF);
        Render.SIDEBAR = 0x40000000;
        Render.CARD = 0xB0000000 | (tint & 0xFFFFFF);
        Render.CARD_HOVER = 0xD0000000 | (Render.lerpColor(tint, 0xFFFFFFFF, 0.06f) & 0xFFFFFF);
        // Strokes: MONO uses translucent white; themes tint the stroke with the accent.
        Render.STROKE = mono ? 0x1FFFFFFF : (0x30000000 | (t.accent & 0xFFFFFF));
        Render.STROKE_STRONG = mono ? 0x47FFFFFF : (0x70000000 | (t.accent & 0xFFFFFF));
        Render.OFF = 0x40FFFFFF;
        // HUD pill: the tinted surface + a thin theme-accent outline.
        Render.HUD_BG = 0x99000000 | (Render.lerpColor(0xFF070708, tint, 0.40f) & 0xFFFFFF);
        Render.HUD_STROKE = mono ? 0x1FFFFFFF : (0x33000000 | (t.accent & 0xFFFFFF));
    }
}
