package com.cynevel.client.module;

import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** A module that can be drawn on the screen and dragged around the HUD editor. */
public abstract class HudModule extends Module {
    public int x, y;

    /** Screen anchoring: region per axis (0..2, or -1 when unset) and the offset from it. */
    private int anchorX = -1, anchorY = -1;
    private int offsetX, offsetY;
    public int width = 10, height = 10;

    public final Setting.Number scale = common(new Setting.Number("scale", "Scale", 1.0, 0.5, 2.5, 0.05).suffix("x"));
    public final Setting.Bool background = common(new Setting.Bool("background", "Background", true));
    public final Setting.Color bgColor = (Setting.Color) common(new Setting.Color("bg_color", "Background color", Render.HUD_BG, true)
            .theme(() -> Render.HUD_BG)).visibleWhen(background::on);
    public final Setting.Bool border = common(new Setting.Bool("border", "Border", false));
    public final Setting.Color borderColor = (Setting.Color) common(new Setting.Color("border_color", "Border color", Render.HUD_STROKE, true)
            .theme(() -> Render.HUD_STROKE)).visibleWhen(border::on);
    public final Setting.Color textColor = common(new Setting.Color("text_color", "Text color", Render.TEXT, false)
            .theme(() -> Render.TEXT));
    /** Accent color used for labels. */
    public final Setting.Color accentColor = common(new Setting.Color("accent_color", "Accent color", Render.ACCENT, false)
            .theme(() -> Render.ACCENT));
    public final Setting.Bool shadow = common(new Setting.Bool("shadow", "Text shadow", false));

    public static final float RADIUS = 5f;

    protected HudModule(String id, String name, String description, boolean enabledByDefault, int defaultX, int defaultY) {
        this(id, name, description, Category.HUD, enabledByDefault, defaultX, defaultY);
    }

    protected HudModule(String id, String name, String description, Category category, boolean enabledByDefault, int defaultX, int defaultY) {
        super(id, name, description, category, enabledByDefault);
        this.x = defaultX;
        this.y = defaultY;
    }

    /** Draw the element with (0,0) as its top-left corner. */
    public abstract void draw(class_332 g, class_327 tr, boolean editing);

    public float scale() { return Render.crispScale(scale.f()); }

    public int scaledW() { return Math.round(width * scale()); }

    public int scaledH() { return Math.round(height * scale()); }

    /** Whether the element should render at all this frame. */
    public boolean showing(boolean editing) { return true; }

    /** Position from the anchor for the current screen size, or just clamp when there is none. */
    public void prepareLayout(int screenW, int screenH) {
        // Unplaced elements keep their raw position and are only kept on screen.
        if (placed()) {
            layout(screenW, screenH);
        } else {
            clamp(screenW, screenH);
        }
    }

    /** Distance from its anchor edges, for collision resolution (smaller = higher priority). */
    public int edgeDistance() {
        if (!placed()) return 0;
        // Centre-anchored elements always sort after edge-anchored ones. For example, offsetY -30
        // gives 10030, while an edge element scores its offset, floored at 0.
        return anchorY == 1 ? 10000 + Math.abs(offsetY) : Math.max(0, offsetY);
    }

    public boolean bottomAnchored() { return anchorY == 2; }

    /** Move while keeping the anchor, used by collision resolution. */
    public void nudgeTo(int nx, int ny) {
        class_310 mc = class_310.method_1551();
        this.x = nx;
        this.y = ny;
        // The anchor is left untouched. prepareLayout recomputes x/y from it every frame, so a
        // nudge only lasts for that layout pass.
        clamp(mc.method_22683().method_4486(), mc.method_22683().method_4502());
    }

    /**
     * Render at the current x/y — scale is applied here so modules just lay out
     * their contents in unscaled local coordinates starting at (0,0).
     */
    public void renderAt(class_332 g, boolean editing) {
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        boolean placed = placed();
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale(), scale());
        draw(g, mc.field_1772, editing);
        g.method_51448().popMatrix();
        // Elements without an anchor yet take one from where they were drawn.
        if (!placed) anchor(sw, sh);
    }

    public boolean placed() { return anchorX >= 0 && anchorY >= 0; }

    /** Move to a new position and capture the anchor for it. */
    public void moveTo(int nx, int ny) {
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        this.x = nx;
        this.y = ny;
        clamp(sw, sh);
        anchor(sw, sh);
    }

    private void clamp(int sw, int sh) {
        // min is applied before max, so an element wider than the screen ends up at 0 rather than
        // negative.
        this.x = Math.max(0, Math.min(x, sw - scaledW()));
        this.y = Math.max(0, Math.min(y, sh - scaledH()));
    }

    /** Pick a screen region from where the element currently sits. */
    private void anchor(int sw, int sh) {
        int w = scaledW(), h = scaledH();
        int cx = x + w / 2, cy = y + h / 2;
        // The screen is split into thirds per axis. With sw=900, a centre below 300 anchors left
        // and a centre above 600 anchors right. The offset is kept from that edge, or from the
        // screen centre to the element centre.
        if (cx < sw / 3) { anchorX = 0; offsetX = x; }
        else if (cx > sw * 2 / 3) { anchorX = 2; offsetX = sw - x - w; }
        else { anchorX = 1; offsetX = cx - sw / 2; }

        if (cy < sh / 3) { anchorY = 0; offsetY = y; }
        else if (cy > sh * 2 / 3) { anchorY = 2; offsetY = sh - y - h; }
        else { anchorY = 1; offsetY = cy - sh / 2; }
    }

    private void layout(int sw, int sh) {
        int w = scaledW(), h = scaledH();
        // This is the inverse of anchor(), so the gap to the chosen edge survives a resize. With
        // sw=900, w=100 and a right anchor with offsetX=20, x=780.
        this.x = switch (anchorX) { case 0 -> offsetX; case 2 -> sw - w - offsetX; default -> sw / 2 + offsetX - w / 2; };
        this.y = switch (anchorY) { case 0 -> offsetY; case 2 -> sh - h - offsetY; default -> sh / 2 + offsetY - h / 2; };
        clamp(sw, sh);
    }

    public int[] anchorData() { return new int[]{ anchorX, anchorY, offsetX, offsetY }; }

    public void setAnchorData(int ax, int ay, int ox, int oy) {
        // Out-of-range regions become -1. placed() needs both axes at 0..2.
        this.anchorX = (ax < 0 || ax > 2) ? -1 : ax;
        this.anchorY = (ay < 0 || ay > 2) ? -1 : ay;
        this.offsetX = ox;
        this.offsetY = oy;
    }

    /** Forget the anchor, so the element is only clamped at its raw position. */
    public void clearAnchor() { anchorY = -1; anchorX = -1; }

    // ---------------------------------------------------------------- helpers

    /** Rounded background panel, with optional border. */
    protected void panel(class_332 g, int x1, int y1, int x2, int y2, int radius) {
        if (background.on()) {
            Render.roundRect(g, x1, y1, x2, y2, RADIUS, bgColor.color());
        }
        if (border.on()) {
            Render.roundRectStroke(g, x1, y1, x2, y2, RADIUS, borderColor.color());
        }
    }

    /** Bold accent label + themed value text, and auto-size the element. */
    protected void textBox(class_332 g, String label, String value) {
        textBox(g, label, value, textColor.color());
    }

    protected void textBox(class_332 g, String label, String value, int valueColor) {
        // The label is followed by a 4 px gap, and padding is 6 px per side (12 total). A label 20
        // wide and a value 30 wide give width 66.
        int lw = label.isEmpty() ? 0 : Text.widthBold(label) + 4;
        int vw = Text.width(value);
        width = lw + vw + 12;
        height = 16;
        panel(g, 0, 0, width, height, 5);
        if (!label.isEmpty()) Text.drawBold(g, label, 6, 4, accentColor.color(), shadow.on());
        Text.draw(g, value, 6 + lw, 4, valueColor, shadow.on());
    }

    public boolean contains(double mx, double my) {
        // The right and bottom edges are exclusive.
        return mx >= x && my >= y && mx < x + scaledW() && my < y + scaledH();
    }

    @Override public boolean hasPreview() { return true; }

    @Override
    public void renderPreview(class_332 g, int px, int py, int pw, int ph) {
        // The preview is fitted inside the panel with 16 px horizontal and 12 px vertical slack,
        // capped at 1.6x. Math.max(1, ...) guards against a zero size.
        float s = Render.crispScale(g, Math.min(1.6f,
                Math.min((pw - 16f) / Math.max(1, width), (ph - 12f) / Math.max(1, height))));
        g.method_51448().pushMatrix();
        g.method_51448().translate(px + (pw - width * s) / 2f, py + (ph - height * s) / 2f);
        g.method_51448().scale(s, s);
        // Drawn in editor mode.
        draw(g, class_310.method_1551().field_1772, true);
        g.method_51448().popMatrix();
    }
}
