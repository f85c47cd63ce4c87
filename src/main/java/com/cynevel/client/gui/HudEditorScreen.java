/*
 * Previews the laid-out HUD elements with their bounds and lets the mouse move, scale and
 * configure them, saving the config after each change. A left press on an element stores it with
 * the cursor offset; each drag event turns the cursor into a new position, snaps it to the screen
 * centre or margins and records guide lines that render then draws; release clears that state. The
 * Auto arrange and Done rectangles are rebuilt on every render and read by the click handler, so
 * clicks before the first frame miss them. Closing saves and returns to the parent menu.
 */
package com.cynevel.client.gui;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Full-screen HUD layout editor: every enabled HUD element can be dragged,
 * with snapping and alignment guides, resized by scrolling, or right-clicked
 * for its settings. ESC / Done returns to the menu.
 */
public class HudEditorScreen extends class_437 {
    /**
     * Snap distance in pixels: within 4 px of a target the element jumps onto it.
     */
    private static final int SNAP = 4;
    /**
     * Gap kept from each screen edge when snapping to a margin.
     */
    private static final int MARGIN = 4;

    private final SoulMenuScreen parent;
    private HudModule dragging;
    private double offX;
    private double offY;
    /**
     * Guide positions drawn while dragging; -1 means no guide on that axis.
     */
    private int guideX = -1;
    private int guideY = -1;
    /**
     * Hover levels eased toward 0 or 1 each frame.
     */
    private float hoverArrange;
    private float hoverDone;
    private long last = System.nanoTime();

    public HudEditorScreen(SoulMenuScreen parent) {
        super(class_2561.method_43470("SOUL HUD Editor"));
        this.parent = parent;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Wallpaper only outside a world, then a vertical dim over everything.
        if (field_22787.field_1687 == null) SoulBackground.render(g, field_22789, field_22790);
        g.method_25296(0, 0, field_22789, field_22790, 0x59000000, 0x80000000);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a long frame gap does not make the hover easing jump.
        float dt = Math.min(0.1f, (now - last) / 1e9f);
        last = now;

        method_25420(g, mouseX, mouseY, partialTick);

        if (dragging != null) {
            // faint grid while arranging
            for (int x = 0; x < field_22789; x += 20) g.method_25294(x, 0, x + 1, field_22790, 0x0CFFFFFF);
            for (int y = 0; y < field_22790; y += 20) g.method_25294(0, y, field_22789, y + 1, 0x0CFFFFFF);
            if (guideX >= 0) g.method_25294(guideX, 0, guideX + 1, field_22790, Render.alpha(Render.ACCENT, 0.7f));
            if (guideY >= 0) g.method_25294(0, guideY, field_22789, guideY + 1, Render.alpha(Render.ACCENT, 0.7f));
        }

        // Preview every laid-out element with its bounds; the hovered or
        // dragged one is highlighted.
        HudModule hovered = null;
        for (HudModule h : ModuleManager.layoutHud(true, dragging)) {
            h.renderAt(g, true);
            // The held element stays highlighted even if the cursor outruns it; with nothing held,
            // the last element under the cursor in iteration order wins.
            boolean hot = h == dragging || (dragging == null && h.contains(mouseX, mouseY));
            if (hot) hovered = h;
            float x1 = h.x - 2.5f, y1 = h.y - 2.5f;
            float x2 = h.x + h.scaledW() + 2.5f, y2 = h.y + h.scaledH() + 2.5f;
            if (hot) Render.roundRect(g, x1, y1, x2, y2, 5, Render.alpha(Render.ACCENT, 0.08f));
            Render.roundRectStroke(g, x1, y1, x2, y2, 5, hot ? 0.75f : 0.5f,
                    hot ? Render.ACCENT : 0x40FFFFFF);
        }

        // Chip with the hovered element's name + current scale, drawn on top
        // of every box so it reads even when boxes overlap.
        if (hovered != null) {
            String label = hovered.name + "  ·  " + Math.round(hovered.scale() * 100f) + "%";
            float lw = Text.widthBold(label) + 14;
            // The chip sits 17 px above the element unless that would cross the screen top; at y =
            // 10, 10 - 17 = -7, so it goes 5 px below the element instead.
            int ly = hovered.y - 17 < 0 ? hovered.y + hovered.scaledH() + 5 : hovered.y - 17;
            Render.roundRect(g, hovered.x - 2, ly, hovered.x - 2 + lw, ly + 13, 6,
                    Render.alpha(Render.ACCENT, 0.95f));
            Text.drawBold(g, label, hovered.x + 5, ly + 3, Render.ON_ACCENT);
        }

        // bottom bar: hint + Arrange + Done
        String hint = "Drag to move · Scroll to resize · Right-click for settings";
        // Multiplied by the same 0.75 text scale used to draw the hint, so the bar fits it.
        float hw = Text.width(hint) * Text.snapScale(g, 0.75f);
        float aw = Ui.buttonWidth("Auto arrange");
        float dw = Ui.buttonWidth("Done");
        // Left pad 14, the hint, a 12 px gap, both buttons with a 6 px gap between, and a 6 px
        // right pad; the bar is centred 10 px above the bottom.
        float barW = 14 + hw + 12 + aw + 6 + dw + 6;
        float barH = 26;
        float bx1 = field_22789 / 2f - barW / 2f;
        float by1 = field_22790 - barH - 10;
        float cy = by1 + barH / 2f;
        Ui.sheet(g, bx1, by1, bx1 + barW, by1 + barH, 1f);
        Text.scaled(g, hint, bx1 + 14, cy - 3, 0.75f, Render.TEXT_DIM, false);
        float bx = bx1 + 14 + hw + 12;
        // Buttons are 16 px tall around the bar's centre line; the rectangles are kept for the
        // click handler.
        arrange = new float[]{bx, cy - 8, bx + aw, cy + 8};
        bx += aw + 6;
        done = new float[]{bx, cy - 8, bx + dw, cy + 8};
        hoverArrange = Ease.approach(hoverArrange, in(mouseX, mouseY, arrange) ? 1f : 0f, 18f, dt);
        hoverDone = Ease.approach(hoverDone, in(mouseX, mouseY, done) ? 1f : 0f, 18f, dt);
        Ui.button(g, "Auto arrange", arrange[0], arrange[1], arrange[2], arrange[3], Ui.Style.SECONDARY, hoverArrange, 1f);
        Ui.button(g, "Done", done[0], done[1], done[2], done[3], Ui.Style.PRIMARY, hoverDone, 1f);
    }

    private float[] arrange;
    private float[] done;

    private static boolean in(double mx, double my, float[] r) {
        // A null rectangle, as before the first render, never hits.
        return r != null && mx >= r[0] && my >= r[1] && mx < r[2] && my < r[3];
    }

    private HudModule at(double mx, double my) {
        List<com.cynevel.client.module.Module> mods = ModuleManager.all();
        // Walks the list backwards so the last matching element in list order is picked; disabled
        // elements cannot be grabbed or scaled.
        for (int i = mods.size() - 1; i >= 0; i--)
            if (mods.get(i) instanceof HudModule h && h.isEnabled() && h.contains(mx, my)) return h;
        return null;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The bar buttons are tested before elements, so they win when an element lies under the
        // bar.
        if (event.method_74245() == 0 && in(event.comp_4798(), event.comp_4799(), arrange)) {
            ModuleManager.arrangeHud();
            SoulConfig.save();
            Toasts.show("HUD Editor", "Elements arranged", true);
            return true;
        }
        if (event.method_74245() == 0 && in(event.comp_4798(), event.comp_4799(), done)) {
            method_25419();
            return true;
        }
        HudModule h = at(event.comp_4798(), event.comp_4799());
        if (h == null) return false;
        // Button 1 saves the layout, then opens the element's settings through the parent.
        if (event.method_74245() == 1) {
            SoulConfig.save();
            field_22787.method_1507(parent.openSettings(h));
            parent.reopen();
            return true;
        }
        // Other buttons are not consumed.
        if (event.method_74245() != 0) return false;
        dragging = h;
        // Cursor offset within the element, so it keeps its grab point instead of moving its
        // corner to the cursor.
        offX = event.comp_4798() - h.x;
        offY = event.comp_4799() - h.y;
        return true;
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (dragging == null) return false;
        int w = dragging.scaledW();
        int h = dragging.scaledH();
        int nx = (int) Math.round(event.comp_4798() - offX);
        int ny = (int) Math.round(event.comp_4799() - offY);
        // Guides reset each event, so they show only while the current position snaps.
        guideX = -1;
        guideY = -1;
        int cx = nx + w / 2;
        int cy = ny + h / 2;
        // Horizontal targets are tried as centre, left margin, right margin, and only the first
        // within SNAP applies. Example: width 400, element 60 wide, nx 168 gives centre 198, 2 px
        // from 200, so nx becomes 170 and the guide sits at x = 200.
        if (Math.abs(cx - field_22789 / 2) <= SNAP) {
            nx = field_22789 / 2 - w / 2;
            guideX = field_22789 / 2;
        } else if (Math.abs(nx - MARGIN) <= SNAP) {
            nx = MARGIN;
            guideX = MARGIN;
        } else if (Math.abs(nx + w - (field_22789 - MARGIN)) <= SNAP) {
            nx = field_22789 - MARGIN - w;
            guideX = field_22789 - MARGIN;
        }
        // The same three targets on the vertical axis, in the same order.
        if (Math.abs(cy - field_22790 / 2) <= SNAP) {
            ny = field_22790 / 2 - h / 2;
            guideY = field_22790 / 2;
        } else if (Math.abs(ny - MARGIN) <= SNAP) {
            ny = MARGIN;
            guideY = MARGIN;
        } else if (Math.abs(ny + h - (field_22790 - MARGIN)) <= SNAP) {
            ny = field_22790 - MARGIN - h;
            guideY = field_22790 - MARGIN;
        }
        dragging.moveTo(nx, ny);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (dragging != null) {
            dragging = null;
            guideX = guideY = -1;
            // The position is saved once on release, not on every drag event.
            SoulConfig.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        HudModule h = at(mouseX, mouseY);
        if (h == null) return false;
        // Step shrinks with the GUI scale and is halved when a client font is set.
        float gs = field_22787.method_22683().method_4495();
        // Example: GUI scale 2 gives 0.5 per notch without a client font and 0.25 with one.
        float unit = (ClientSettingsModule.clientFont(false) == null ? 1f : 0.5f) / gs;
        // Only the scroll direction counts; scale is floored at 0.5 with no upper limit.
        h.scale.set(Math.max(0.5, h.scale() + Math.signum(scrollY) * unit));
        SoulConfig.save();
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Done ends up here too, so both exits save, call reopen on the parent, then show it.
        SoulConfig.save();
        parent.reopen();
        field_22787.method_1507(parent);
    }
}
