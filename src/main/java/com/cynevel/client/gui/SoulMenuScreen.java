/*
 * Draws and drives the client's menu in immediate mode. Each frame, method_25394 works out the
 * window geometry in scaled units and paints the sidebar, the header, the active page, the
 * settings sheet and the colour picker, in that order. While drawing, every clickable rect is
 * recorded into hits. The mouse handlers walk that list from the end, so whatever was drawn last
 * wins. The fields drag, picker, focused and listening carry a press, a modal picker, typing and
 * key binding across frames. Eased values, scroll positions and content heights live in
 * string-keyed maps that outlast each frame, and dt steps them.
 */
package com.cynevel.client.gui;

import com.cynevel.client.SoulClient;
import com.cynevel.client.community.Community;
import com.cynevel.client.config.Presets;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.cosmetic.Capes;
import com.cynevel.client.cosmetic.CosmeticModels;
import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.module.modules.CosmeticsModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Icons;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Spooky;
import com.cynevel.client.util.Text;
import com.cynevel.client.util.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_10055;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The main menu window: a sidebar of categories and pages, a header, and the
 * page content to the right of it.
 *
 * Module settings slide in as an overlay over the whole window; a press
 * anywhere outside the sheet closes it. The menu leaves screen with a short
 * slide-fade.
 *
 * Interaction is hit-tested against the rects recorded while drawing
 * (modals, overlays and the scissor all need to know what is actually on
 * top), and every control is drawn through {@link Ui}.
 */
public class SoulMenuScreen extends class_437 {

    /**
     * Grid metrics in scaled units. A card is at least CARD_MIN_W wide and exactly CARD_H tall,
     * and GAP separates cards both across and down. grid() uses all three to pick the column count
     * and the row pitch.
     */
    private static final float CARD_MIN_W = 100, CARD_H = 86, GAP = 8;
    /**
     * Opaque green shared by the profile footer's status dot and the ACTIVE chip on featured
     * presets.
     */
    private static final int ACTIVE_GREEN = 0xFF7CF29A;

    /**
     * Handed to method_1507 once the close fade completes. The no-argument constructor leaves it
     * null.
     */
    private final class_437 parent;
    /** The player's skin, looked up once. */
    private final Supplier<class_8685> skin;

    /**
     * The four content pages. The header, activeScrollKey and the render switch each branch on all
     * four.
     */
    private enum Page { MODS, COSMETICS, PRESETS, THEME }

    /**
     * Starts on the mod grid unless openCosmetics or openSettings changes it before the first
     * frame.
     */
    private Page page = Page.MODS;
    /** Category filter for the mod grid; null = every module. */
    private Module.Category filter;
    /** The Enabled tab narrows the grid to modules that are on. */
    private boolean enabledOnly;
    /**
     * Committed search query, read by visibleModules and by the header and sidebar to decide what
     * is highlighted. While the bar is focused, every keystroke copies textBuf here, so the grid
     * filters live.
     */
    private String search = "";
    /**
     * Start of the current page entry. It drives the content slide in method_25394 and the
     * staggered card entry in itemIn. It is restarted on page, filter, wardrobe tab and search
     * changes, so each replays the entry.
     */
    private long pageSwitch = System.nanoTime();

    /** The module whose settings are on screen; null = no settings open. */
    private Module editing;
    /**
     * The last module open: it is what the overlay still has to paint while
     * it shrinks back down after {@link #editing} clears, so the close is a
     * collapse rather than a cut.
     */
    private Module shown;
    /** 0..1: how open the settings overlay is, eased each frame. */
    private float detail;
    /** The open colour picker, drawn over everything; null when closed. */
    private ColorPicker picker;
    /** The active drag handler, or null. */
    private Drag drag;
    /**
     * Receives scaled mouse positions from method_25403 for as long as the button stays down.
     * method_25406 clears it and saves the config.
     */
    @FunctionalInterface private interface Drag { void drag(double mx, double my); }

    /** What the keyboard is currently typing into: a text setting, the preset name or the search bar. */
    private Field focused;
    /** The focused field's buffer; committed to the setting on ESC/Enter/blur. */
    private String textBuf = "";
    /** The key-bind currently waiting for a press. */
    private Setting.Key listening;
    /** The key-bind that was listening when the mouse went down. */
    private Setting.Key prevListening;

    /** What a text box writes its buffer into. */
    private interface Field {
        String get();
        void set(String value);
        /**
         * Upper bound on the buffer length, checked when a character is typed and when text is
         * pasted. get and set work on the committed value, not on textBuf.
         */
        int max();
    }

    /**
     * Reads and writes search directly. commitText stores its buffer untrimmed, so spaces typed
     * into the query survive.
     */
    private final Field searchField = new Field() {
        public String get() { return search; }
        public void set(String v) { search = v; }
        public int max() { return 32; }
    };
    /**
     * Keeps the name typed on the presets page in a value of its own, tied to no setting.
     * savePreset reads it and clears it after a successful save.
     */
    private final Field presetName = new Field() {
        String value = "";
        public String get() { return value; }
        public void set(String v) { value = v; }
        public int max() { return 32; }
    };

    /**
     * Cached saved presets, so the rows draw without listing them every frame. The list is
     * reloaded on entering the page and after every save, delete, update, load or apply made from
     * this screen.
     */
    private List<Presets.Preset> presets = new ArrayList<>();
    /** Key of the action armed by a first click, awaiting its confirming second click. */
    private String confirm;
    /**
     * When confirm was armed. The render drops confirm once 3 seconds pass, so a lapsed first
     * click cannot be completed later.
     */
    private long confirmAt;

    // ---- motion ----------------------------------------------------------
    private long openNanos = System.nanoTime();
    /**
     * Timestamp of the previous render, from which dt is taken.
     */
    private long lastFrame = System.nanoTime();
    /**
     * Negative while the menu is open, otherwise the moment the close fade began. Once set, live
     * stays false and method_25402 swallows every press.
     */
    private long closeNanos = -1;
    /**
     * Seconds since the last frame, capped at 0.1. A long stall therefore advances every eased
     * value by at most a tenth of a second.
     */
    private float dt;
    /**
     * Eased 0..1 values keyed by strings such as "card_" plus a module id. A missing key reads as
     * 0, so a control seen for the first time fades in from nothing.
     */
    private final Map<String, Float> anims = new HashMap<>();
    /**
     * Smoothed scroll offset per pane key ("grid", "settings", "cosmetics", "presets", "theme").
     * stepScroll eases it toward scrollTarget.
     */
    private final Map<String, Float> scroll = new HashMap<>();
    /**
     * Where the wheel wants each pane to be. It is clamped to the pane's overflow inside
     * stepScroll.
     */
    private final Map<String, Float> scrollTarget = new HashMap<>();
    /**
     * Height of each pane's content as last laid out. The settings, cosmetics, presets and theme
     * pages store it after stepping their scroll, so their clamp uses the previous frame's height.
     * The grid stores it before.
     */
    private final Map<String, Integer> contentH = new HashMap<>();

    // ---- per-frame geometry ---------------------------------------------
    private int wx, wy, ww, wh, sideW, mainX;
    /**
     * Bounds of the content area, reset each frame in method_25394 before the page draws. Every
     * page lays out, clips and scrolls inside them.
     */
    private int cx1, cy1, cx2, cy2;
    /**
     * Menu scale from the client settings. All drawing happens in units that the matrix multiplies
     * by ui, so mouse coordinates are divided by ui before any hover or hit test.
     */
    private float ui = 1;
    /**
     * Viewport size in scaled units. For example, a width of 1280 at ui 1.25 gives vw 1024.
     */
    private int vw, vh;

    private interface Click { void click(double mx, double my, int button); }
    /**
     * A rect in rounded scaled units, half-open on its right and bottom edges, with the action a
     * press inside it runs.
     */
    private record Hit(int x1, int y1, int x2, int y2, Click c) {}
    /** Paints a preview into a box, so a grid can show something better than an icon. */
    private interface Art { void draw(class_332 g, float x1, float y1, float x2, float y2, float a, float hover); }
    /**
     * Cleared at the start of every render and refilled as controls draw. A press always tests
     * against exactly what the last frame showed.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * The active scroll clip as x1, y1, x2, y2, or null. hit() and hover() both cut against it, so
     * content scrolled out of view neither lights up nor takes clicks.
     */
    private int[] clip;
    /**
     * live gates hit() and hover(). It is false while the picker is open or the menu is closing,
     * and it is narrowed for the page body while the settings sheet is up. A field's own click
     * sets keepFocus, so method_25402 does not commit the field that was just focused.
     */
    private boolean live, keepFocus;

    public SoulMenuScreen() {
        this(null);
    }

    public SoulMenuScreen(class_437 parent) {
        super(class_2561.method_43470("SOUL"));
        this.parent = parent;
        class_310 mc = class_310.method_1551();
        // The skin supplier is looked up once here. The sidebar footer and the wardrobe call get()
        // on it every frame.
        this.skin = mc.method_1582().method_73544(mc.method_53462(), false);
    }

    /** Open the menu straight on the wardrobe. */
    public SoulMenuScreen openCosmetics() {
        // Only sets the page, and returns this so a caller can construct and configure the screen
        // in one expression.
        page = Page.COSMETICS;
        return this;
    }

    /** Open the menu straight onto a module's settings. */
    public SoulMenuScreen openSettings(Module m) {
        page = Page.MODS;
        // shown must be set as well as editing, because the overlay paints from shown. detail
        // starts at 1 so the sheet is fully open on the first frame instead of sliding in.
        shown = m;
        editing = m;
        detail = 1;
        resetScroll("settings");
        return this;
    }

    /**
     * Debug-only: jump the menu to a given state. Steps:
     * <ol>
     *   <li>crosshair settings
     *   <li>colour picker over those settings
     *   <li>back out, then the presets page
     *   <li>the theme page
     *   <li>the wardrobe's halo tab with one of each cosmetic worn
     * </ol>
     */
    public void debugStep(int step) {
        // Step 2 scans the settings of whatever module editing holds, which step 1 set, and puts
        // the picker at half the viewport width and a third of its height.
        switch (step) {
            case 1 -> openModule(ModuleManager.byId("crosshair"));
            case 2 -> {
                for (Setting<?> s : editing.allSettings()) {
                    if (s instanceof Setting.Color col) { picker = new ColorPicker(col, vw / 2, vh / 3); break; }
                }
            }
            // switchPage calls closeSettings again; that second call returns at once because
            // editing is already null.
            case 3 -> { picker = null; closeSettings(); switchPage(Page.PRESETS); }
            case 4 -> switchPage(Page.THEME);
            case 5 -> {
                // Index 2 in WARDROBE_TABS is the Halos tab.
                picker = null; closeSettings(); switchPage(Page.COSMETICS); wardrobeTab = 2;
                // Wear one of each so the preview shows the whole stack.
                CosmeticsModule cm = CosmeticsModule.get();
                cm.cape.set("Void");
                cm.wings.set("Angel");
                cm.halo.set("Angelic");
                cm.hat.set("Crown");
            }
            default -> {}
        }
    }

    /** Restart the open curve for a screen that is being pulled back up rather than opened fresh. */
    public void reopen() {
        // Restarts the open curve so the slide and fade replay from zero. Clearing closeNanos
        // cancels any close already under way.
        openNanos = System.nanoTime();
        closeNanos = -1;
    }

    /** Register a clickable rect: later hits win, and it is clipped to the current scroll clip. */
    private void hit(float x1, float y1, float x2, float y2, Click c) {
        // Ignored while not live. Rects drawn under the picker, during the close, or behind the
        // settings sheet therefore never register.
        if (!live) return;
        // Rounded so the rects compare cleanly with integer mouse positions. A rect from 10.4 to
        // 20.6 becomes 10..21.
        int ax1 = Math.round(x1), ay1 = Math.round(y1), ax2 = Math.round(x2), ay2 = Math.round(y2);
        // Intersects the rect with the scroll clip. A card spanning y 40..126 under a clip ending
        // at 100 stays clickable only over 40..100.
        if (clip != null) {
            ax1 = Math.max(ax1, clip[0]); ay1 = Math.max(ay1, clip[1]);
            ax2 = Math.min(ax2, clip[2]); ay2 = Math.min(ay2, clip[3]);
            if (ax2 <= ax1 || ay2 <= ay1) return; // scrolled out of view: not clickable either
        }
        // Appended after every earlier rect, so where rects overlap, the one added later takes the
        // press.
        hits.add(new Hit(ax1, ay1, ax2, ay2, c));
    }

    /**
     * Eases the stored value toward 1 or 0 at the given speed using this frame's dt, then writes
     * it back. Each call site needs a distinct key, or two controls would share one animation.
     */
    private float anim(String key, boolean on, float speed) {
        float v = Ease.approach(anims.getOrDefault(key, 0f), on ? 1 : 0, speed, dt);
        anims.put(key, v);
        return v;
    }

    private boolean hover(int mx, int my, float x1, float y1, float x2, float y2) {
        // Uses the same half-open test as the hits, and returns false whenever not live. Nothing
        // under a modal or behind the sheet highlights.
        if (!live || mx < x1 || my < y1 || mx >= x2 || my >= y2) return false;
        // The pointer must also be inside the current clip, so a row scrolled past the pane's edge
        // does not highlight.
        return clip == null || (mx >= clip[0] && my >= clip[1] && mx < clip[2] && my < clip[3]);
    }

    /**
     * Zeroes both the target and the position, so the pane jumps straight to the top instead of
     * gliding there.
     */
    private void resetScroll(String key) {
        scroll.put(key, 0f);
        scrollTarget.put(key, 0f);
    }

    /** Spring the page's scroll toward its target and resolve it. */
    private float stepScroll(String key, int viewH) {
        // max is the overflow. Content 500 in a 300 view allows scrolling over 0..200; content
        // shorter than the view allows none.
        float max = Math.max(0, contentH.getOrDefault(key, 0) - viewH);
        // The wheel moves the target without limit. Clamping it here and writing it back stops it
        // drifting beyond either end, so reversing direction responds at once.
        float target = Math.max(0, Math.min(scrollTarget.getOrDefault(key, 0f), max));
        scrollTarget.put(key, target);
        // The position eases toward the target at speed 18, so each wheel notch glides instead of
        // jumping.
        float s = Ease.approach(scroll.getOrDefault(key, 0f), target, 18, dt);
        scroll.put(key, s);
        return s;
    }

    /** A slim thumb at the page's right edge, only while it overflows. */
    private void scrollbar(class_332 g, String key, float x, float y, int viewH, float a) {
        int content = contentH.getOrDefault(key, 0);
        // Nothing is drawn unless the content overflows. That also keeps max below positive, so
        // the division is sound.
        if (content <= viewH) return;
        float s = scroll.getOrDefault(key, 0f), max = content - viewH;
        // The thumb height is the visible share of the track, floored at 18. View 300 over content
        // 600 gives 150; view 300 over content 6000 gives 15, which is raised to 18.
        float barH = Math.max(18, viewH * (viewH / (float) content));
        // Maps scroll 0..max onto the free track. With view 300, thumb 150 and scroll at half of
        // max, the thumb sits 75 below y.
        float barY = y + (viewH - barH) * (s / max);
        Render.roundRect(g, x, barY, x + 2.5f, barY + barH, 1.25f, Render.alpha(0x40FFFFFF, a));
    }

    /** Which pane the wheel steers right now. */
    private String activeScrollKey() {
        // Once the sheet is more than half open, the wheel steers the settings list instead of the
        // page beneath it.
        if (detail > 0.5f && shown != null) return "settings";
        return switch (page) {
            case MODS -> "grid";
            case COSMETICS -> "cosmetics";
            case PRESETS -> "presets";
            case THEME -> "theme";
        };
    }

    private void click() {
        // Plays only when the UI sounds setting is on. Nearly every action in the menu calls this
        // after it acts.
        if (ClientSettingsModule.uiSounds())
            field_22787.method_1483()
                    .method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), 1.1f, 0.35f));
    }

    /** Page transitions and clicks both start here. */
    private void switchPage(Page p) {
        // Settings close first, even when the page does not change. Clicking the current page's
        // nav item therefore still dismisses the sheet.
        closeSettings();
        if (page == p) return;
        page = p;
        pageSwitch = System.nanoTime();
        // Saved presets are listed only on entering the presets page, not on every frame.
        if (p == Page.PRESETS) presets = Presets.list();
        click();
    }

    /** Sidebar navigation: shows the mod grid with a filter and clears the search. */
    private void showMods(Module.Category c, boolean onlyEnabled) {
        closeSettings();
        // Worked out before any field changes. Re-clicking the tab already shown, with an empty
        // search, skips the entry replay and the scroll reset.
        boolean same = page == Page.MODS && filter == c && enabledOnly == onlyEnabled && search.isEmpty();
        page = Page.MODS;
        filter = c;
        enabledOnly = onlyEnabled;
        // The bar drops its focus without commitText, since the query is cleared on the next line
        // anyway.
        if (focused == searchField) focused = null;
        search = "";
        if (!same) {
            pageSwitch = System.nanoTime();
            resetScroll("grid");
            click();
        }
    }

    /**
     * Unlike closeSettings, this commits no text. When a click opens a module, method_25402
     * commits the previously focused field after the action runs.
     */
    private void openModule(Module m) {
        shown = m;
        editing = m;
        resetScroll("settings");
        click();
    }

    /** Closes the settings; the overlay keeps drawing {@link #shown} while it collapses. */
    private void closeSettings() {
        // Does nothing when no sheet is open, so page switches and navigation can call it freely.
        if (editing == null) return;
        if (focused != searchField) commitText(); // an open search bar keeps its focus
        listening = null;
        picker = null;
        // The config is written once as the sheet closes, persisting every change made in it.
        SoulConfig.save();
        // Clearing editing starts the collapse. shown stays set until detail falls below 0.005 in
        // method_25394.
        editing = null;
    }

    /** Grid entry animation, staggered by index. */
    private float itemIn(int i) {
        // Card i waits min(i, 14) × 0.018 s before its 0.22 s window: card 3 starts at 0.054 s,
        // and every card from the 14th on starts at 0.252 s. A long grid therefore never waits
        // long for its last cards.
        return Ease.outCubic(Ease.window((System.nanoTime() - pageSwitch) / 1e9f, Math.min(i, 14) * 0.018f, 0.22f));
    }

    /** The modules the grid shows: a search matches every category, otherwise the filter applies. */
    private List<Module> visibleModules() {
        List<Module> out = new ArrayList<>();
        // Lowercased with the root locale and trimmed, so "  Zoom " matches anything containing
        // "zoom" in any case.
        String q = search.toLowerCase(Locale.ROOT).trim();
        for (Module m : ModuleManager.all()) {
            // Hidden modules are left out in both the search and the filter branches.
            if (m.hidden()) continue;
            if (!q.isEmpty()) {
                if (!m.name.toLowerCase(Locale.ROOT).contains(q) && !m.description.toLowerCase(Locale.ROOT).contains(q)
                        && !m.category.label.toLowerCase(Locale.ROOT).contains(q)) continue;
                // A search bypasses both the category filter and the Enabled tab, so it always
                // looks across every category.
                out.add(m);
                continue;
            }
            // && binds tighter than ||, so this skips a module outside the filter or, on the
            // Enabled tab, a module that is off.
            if (filter != null && m.category != filter || enabledOnly && !m.isEnabled()) continue;
            out.add(m);
        }
        return out;
    }

    /**
     * Lets the sidebar leave out categories that have no visible module.
     */
    private static boolean hasModules(Module.Category c) {
        for (Module m : ModuleManager.all()) {
            if (!m.hidden() && m.category == c) return true;
        }
        return false;
    }

    private static boolean spooky() {
        return Theme.current().spooky();
    }

    private void moduleIcon(class_332 g, Module m, float cx, float cy, float size, float on, float lift, float a) {
        // Two blends: dim to full text by lift, then toward the accent by on. A fully enabled
        // module's icon ends on the accent whatever its hover.
        int ic = Render.lerpColor(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, lift), Render.ACCENT, on);
        Icons.glyph(g, ModuleIcons.of(m), cx, cy, size, Render.alpha(ic, a));
    }

    // ---- background ------------------------------------------------------

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Everything paints in the main pass below.
    }

    // ---- layout ----------------------------------------------------------

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // For example, a 250 ms hitch still advances everything by only 0.1 s.
        dt = Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;
        if (confirm != null && now - confirmAt > 3_000_000_000L) confirm = null; // arm window lapsed

        // Open progress: elapsed time over 0.24 s, eased out.
        float open = Ease.outCubic((now - openNanos) / 1e9f / 0.24f);
        // While closing, c runs over 0.14 s and open is capped at 1 - c, so the fade-out starts
        // from wherever the open had reached. Once c reaches 1, parent goes to method_1507 and
        // nothing more is drawn this frame.
        if (closeNanos >= 0) {
            float c = (now - closeNanos) / 1e9f / 0.14f;
            open = Math.min(open, 1 - Ease.clamp01(c));
            if (c >= 1) { field_22787.method_1507(parent); return; }
        }
        // Nearly every draw multiplies its alpha by a, so the whole menu fades as one.
        float a = open;

        // Whatever is behind fades up as we open.
        if (field_22787.field_1687 == null) SoulBackground.render(g, field_22789, field_22790);
        else if (ClientSettingsModule.blurMenus()) method_57734(g);
        // A darkening gradient over the whole screen, scaled by the open alpha so it fades up with
        // the menu.
        g.method_25296(0, 0, field_22789, field_22790, Render.alpha(0x80000000, a), Render.alpha(0xB0000000, a));
        // Bats fly only when the spooky theme is active and field_1687 is set.
        if (spooky() && field_22787.field_1687 != null)
            Spooky.bats(g, 0, 0, field_22789, field_22790, SoulBackground.clock(), 6, a * 0.8f);

        // The matrix is scaled by ui below. Layout therefore works in vw × vh units, and the mouse
        // is divided to match.
        ui = ClientSettingsModule.menuScale();
        vw = Math.round(field_22789 / ui); vh = Math.round(field_22790 / ui);
        mouseX = (int) (mouseX / ui); mouseY = (int) (mouseY / ui);

        // The window: compact and centred, never full-bleed.
        ww = Math.max(380, Math.min(720, vw - 28));
        // Each size clamps between a floor and a cap after a 14-unit margin on each side. A vw of
        // 900 gives ww 720 and a vw of 500 gives 472; a vh of 300 gives wh 272. Below a vw of 408
        // the window stays at 380 and runs past the viewport.
        wh = Math.max(230, Math.min(430, vh - 28));
        wx = (vw - ww) / 2;
        wy = (vh - wh) / 2;
        // The sidebar narrows from 138 to 114 when the window is under 560 wide.
        sideW = ww >= 560 ? 138 : 114;
        mainX = wx + sideW;
        // Hits are rebuilt from scratch on every frame, so a press is always tested against the
        // frame just drawn.
        hits.clear();
        // Dead while the picker is open or the menu is closing. The picker handles its own clicks
        // in method_25402.
        live = picker == null && closeNanos < 0;

        g.method_51448().pushMatrix();
        g.method_51448().scale(ui, ui);
        // Drops the menu by up to 10 units, rounded to whole units, as it opens or closes.
        g.method_51448().translate(0, Math.round((1f - open) * 10));

        window(g, a);
        sidebar(g, mouseX, mouseY, a);

        // Page entry progress over 0.22 s. It offsets the content by up to 6 units and multiplies
        // the page's alpha.
        float pk = Ease.outCubic((now - pageSwitch) / 1e9f / 0.22f);
        header(g, mouseX, mouseY, a);

        // The content area: each page lays out and interacts within these bounds.
        g.method_51448().pushMatrix();
        g.method_51448().translate(0, Math.round((1f - pk) * 6));
        // With wy 40 and wh 430, for example, the content runs from y 94 to 460, starting 14 in
        // from the sidebar.
        cx1 = mainX + 14; cx2 = wx + ww - 14; cy1 = wy + 54; cy2 = wy + wh - 10;
        // live is saved, then narrowed so the page body registers nothing once the sheet is more
        // than 2% open. It is restored after the page, so the sheet's own controls can register.
        boolean wasLive = live;
        // Clicks on the page are dead while the settings overlay is up.
        detail = Ease.approach(detail, editing != null ? 1 : 0, 15, dt);
        // shown is dropped only when the collapse has nearly finished, so the sheet keeps its
        // content while it slides away.
        if (editing == null && detail < 0.005f) shown = null;
        live = wasLive && detail < 0.02f;

        switch (page) {
            // Pages fade by the menu alpha times the entry progress.
            case MODS -> grid(g, mouseX, mouseY, a * pk);
            case COSMETICS -> cosmeticsPage(g, mouseX, mouseY, a * pk);
            case PRESETS -> presetsPage(g, mouseX, mouseY, a * pk);
            case THEME -> themePage(g, mouseX, mouseY, a * pk);
        }
        live = wasLive;
        g.method_51448().popMatrix();

        // Drawn after the page, so the sheet's hits come later in the list and win over anything
        // beneath it.
        if (shown != null && detail > 0.005f) settingsOverlay(g, mouseX, mouseY, a);

        if (spooky()) {
            Spooky.cobweb(g, wx + ww - 2, wy + wh - 2, 34, -1, -1, Render.alpha(0x38FFFFFF, a));
        }

        // The picker paints last, above the sheet and the page.
        if (picker != null) { g.method_71048(); picker.render(g, a); }

        g.method_51448().popMatrix();
        // Toasts draw here only when there is no player or the GUI is hidden.
        if (field_22787.field_1724 == null || field_22787.field_1690.field_1842) Toasts.render(g);
    }

    // ---- The window: sidebar, header and the swapping content -----------

    private void window(class_332 g, float a) { Ui.window(g, wx, wy, wx + ww, wy + wh, a); }

    /** A small caps section label. */
    private static void caps(class_332 g, String s, float x, float y, int color) {
        Ui.caps(g, s, x, y, color);
    }

    private void sidebar(class_332 g, int mx, int my, float a) {
        // The panel is inset 6 units on three sides and 2 on the right.
        float x1 = wx + 6, x2 = wx + sideW - 2, y1 = wy + 6, y2 = wy + wh - 6;
        Ui.panel(g, x1, y1, x2, y2, a);

        logo(g, x1, y1, x2, "CLIENT", a);

        // Footer only when it fits with a usable item height.
        float fixed = 70;
        // Counts All and Enabled, one per category and the five client entries. Categories that
        // hasModules later skips are still counted.
        int items = 2 + Module.Category.values().length + 5;
        // The 34-unit footer is kept only if each item still gets at least 14 after reserving it.
        // With a height of 418, 70 fixed and 12 items, (418 - 70 - 34) / 12 = 26.2, so it shows.
        float footer = (y2 - y1 - fixed - 34) / items >= 14 ? 34 : 0;
        // Items share what is left, clamped between 11.5 and 18 each.
        float itemH = Math.max(11.5f, Math.min(18, (y2 - y1 - fixed - footer) / items));

        float y = y1 + 38;
        caps(g, "MODS", x1 + 9, y + 2, Render.alpha(Render.TEXT_DIM, a * 0.8f));
        y += 14;
        // While a search is active, no mods entry is highlighted, since the grid then ignores the
        // filter.
        boolean mods = page == Page.MODS && search.isEmpty();
        y = nav(g, mx, my, Icons.Icon.MODULES, "All", mods && filter == null && !enabledOnly, y, itemH, a, () -> showMods(null, false));
        y = nav(g, mx, my, Icons.Icon.POWER, "Enabled", mods && enabledOnly, y, itemH, a, () -> showMods(null, true));
        for (Module.Category c : Module.Category.values())
            if (hasModules(c))
                y = nav(g, mx, my, Icons.of(c), c.label, mods && filter == c && !enabledOnly, y, itemH, a, () -> showMods(c, false));

        y += 4;
        caps(g, "CLIENT", x1 + 9, y + 2, Render.alpha(Render.TEXT_DIM, a * 0.8f));
        y += 14;
        // Saves before leaving, so the next screen starts from persisted settings. This screen is
        // passed to it.
        y = nav(g, mx, my, Icons.Icon.TEXTURES, "Textures", false, y, itemH, a, () -> {
            click(); SoulConfig.save(); field_22787.method_1507(new TextureScreen(this));
        });
        y = nav(g, mx, my, Icons.Icon.EDIT, "HUD Editor", false, y, itemH, a, () -> {
            click(); SoulConfig.save(); field_22787.method_1507(new HudEditorScreen(this));
        });
        y = nav(g, mx, my, Icons.Icon.COSMETICS, "Cosmetics", page == Page.COSMETICS, y, itemH, a, () -> switchPage(Page.COSMETICS));
        y = nav(g, mx, my, Icons.Icon.PRESETS, "Presets", page == Page.PRESETS, y, itemH, a, () -> switchPage(Page.PRESETS));
        // The last entry's returned y is not needed.
        nav(g, mx, my, Icons.Icon.THEME, "Theme", page == Page.THEME, y, itemH, a, () -> switchPage(Page.THEME));

        // Without a footer, the sidebar ends here.
        if (footer == 0) return;
        // Profile footer.
        float py = y2 - footer + 4;
        Ui.row(g, x1 + 5, py, x2 - 5, py + 25, 0, a);
        // The face is drawn only once the menu alpha passes 0.4.
        if (a > 0.4f)
            class_7532.method_52722(g, skin.get(), Math.round(x1 + 10), Math.round(py + 5), 15);
        String name = field_22787.method_1548().method_1676();
        // The name is fitted 40 units narrower than the panel, leaving room for the face.
        Text.drawBold(g, Text.fit(name, Math.round(x2 - x1 - 40), true), Math.round(x1 + 30), Math.round(py + 4), Render.alpha(Render.TEXT, a));

        // Status dot beside the active theme's name.
        Render.circle(g, x1 + 32, py + 17.5f, 1.8f, Render.alpha(ACTIVE_GREEN, a));
        // Drawn at 0.75 scale, so the fit width is divided by 0.75 to stay within the same
        // on-screen space.
        Text.scaled(g, Text.fit(Theme.current().label + " theme", Math.round((x2 - x1 - 46) / 0.75f), false),
                x1 + 36, py + 14.5f, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
    }

    /** Soul's emblem and wordmark with a subtitle underneath. */
    static void logo(class_332 g, float x1, float y1, float x2, String subtitle, float a) {
        Render.emblem(g, x1 + 17, y1 + 17, 20, Render.alpha(0xFFFFFFFF, a));
        Text.drawBold(g, "SOUL", Math.round(x1 + 31), Math.round(y1 + 9), Render.alpha(Render.TEXT, a));
        Ui.caps(g, subtitle, x1 + 31.5f, y1 + 19.5f, Render.alpha(Render.TEXT_DIM, a));
        // Spooky theme only: a pumpkin at the head of the window.
        if (Theme.current().spooky()) Spooky.pumpkin(g, x2 - 15, y1 + 17, 6, a);
    }

    /**
     * Returns the y where the next entry starts, so callers chain entries down the sidebar.
     * Animation keys come from the label, so two entries sharing a label would also share hover
     * and active state.
     */
    private float nav(class_332 g, int mx, int my, Icons.Icon icon, String label, boolean active, float y, float h, float a, Runnable action) {
        float x1 = wx + 12, x2 = wx + sideW - 8;
        float hv = anim("nav_" + label, hover(mx, my, x1, y, x2, y + h - 1), 18);
        float on = anim("navon_" + label, active, 16);
        Ui.navBackground(g, x1, y, x2, y + h - 1, hv, on, a);

        int col = Ui.navColor(hv, on);
        // The icon and text centre on h - 1, leaving a 1-unit gap between stacked entries.
        float cy = y + (h - 1) / 2f;
        Icons.draw(g, icon, x1 + 11, cy, 9, Render.alpha(col, a));
        // The label turns bold once the active animation passes halfway.
        if (on > 0.5f) Text.drawBold(g, label, Math.round(x1 + 21), Math.round(cy - 3.5f), Render.alpha(Render.TEXT, a));
        else Text.draw(g, label, Math.round(x1 + 21), Math.round(cy - 3.5f), Render.alpha(col, a));

        // Any mouse button runs the action.
        hit(x1, y, x2, y + h - 1, (mx2, my2, b) -> action.run());
        return y + h;
    }

    private void header(class_332 g, int mx, int my, float a) {
        String title;
        String sub = null;
        switch (page) {
            case COSMETICS -> { title = "Cosmetics"; sub = "Only you can see these"; }
            case PRESETS -> { title = "Presets"; sub = "Switch your whole setup in one click"; }
            case THEME -> { title = "Theme"; sub = "Colours, fonts and interface"; }
            // A search takes the title first, then the Enabled tab, then the category, falling
            // back to "All Mods".
            default -> title = !search.isEmpty() ? "Search"
                    : enabledOnly ? "Enabled"
                    : filter == null ? "All Mods" : filter.label;
        }

        // The title sits at 19 alone and moves up to 14 when a subtitle follows it.
        float tx = mainX + 14, ty = wy + (sub == null ? 19 : 14);
        Ui.title(g, title, sub, tx, ty, a);

        // Close button.
        float ccx = wx + ww - 22, ccy = wy + 24;
        float ch = anim("close", hover(mx, my, ccx - 9, ccy - 9, ccx + 9, ccy + 9), 18);
        Ui.iconButton(g, Icons.Icon.CLOSE, ccx, ccy, 9, ch, a);
        // Starts the fade through method_25419 rather than leaving at once.
        hit(ccx - 9, ccy - 9, ccx + 9, ccy + 9, (mx2, my2, b) -> method_25419());

        // Search only means something on the module grid; other pages hide it entirely.
        float sx2 = ccx - 16;
        // Up to 150 wide, less the title's bold width times 1.35 and a 16 gap. Below 50 the bar is
        // left out entirely. With 400 to spare and a title 40 wide, 400 - 54 - 16 = 330 is capped
        // to 150.
        float sw = Math.min(150, sx2 - tx - Text.widthBold(title) * 1.35f - 16);
        float sy = wy + 15;
        if (page == Page.MODS && sw > 50) {
            float sx1 = sx2 - sw;
            boolean f = focused == searchField;
            // Shows the live buffer while focused, so typed text appears before it is committed.
            Ui.search(g, sx1, sy, sx2, sy + 18, f ? textBuf : search, "Search mods", f, a);
            hit(sx1, sy, sx2, sy + 18, (mx2, my2, b) -> {
                // keepFocus stops method_25402 from committing the bar it just focused. A
                // right-click empties the query and the buffer first. Focusing commits any other
                // field that was being typed into.
                keepFocus = true;
                if (b == 1) { search = ""; textBuf = ""; }
                if (focused != searchField) { commitText(); focused = searchField; textBuf = search; }
            });
        }
        Ui.divider(g, mainX + 14, wy + 45, wx + ww - 14, a);
    }

    // ---- Mod market ------------------------------------------------------

    private void grid(class_332 g, int mx, int my, float a) {
        List<Module> mods = visibleModules();
        // As many minimum-width cards as fit with gaps. Width 500 gives 508 / 108 = 4 columns, so
        // cardW = (500 - 24) / 4 = 119.
        int cols = Math.max(1, (int) ((cx2 - cx1 + GAP) / (CARD_MIN_W + GAP)));
        float cardW = (cx2 - cx1 - (cols - 1) * GAP) / cols;

        // Rows, rounded up: 9 modules over 4 columns make 3 rows.
        int total = (mods.size() + cols - 1) / cols;
        // Rows times the pitch, less the trailing gap, plus 4 of bottom room. Three rows give 3 ×
        // 94 - 8 + 4 = 278. It is stored before stepping, so the clamp sees this frame's count.
        contentH.put("grid", Math.round(total * (CARD_H + GAP) - GAP + 4));
        int viewH = cy2 - cy1;
        float s = stepScroll("grid", viewH);

        g.method_44379(cx1 - 4, cy1 - 2, cx2 + 4, cy2);
        // The scissor and the hit clip share one rect, so what is cut from view is also cut from
        // clicks.
        clip = new int[]{cx1 - 4, cy1 - 2, cx2 + 4, cy2};
        for (int i = 0; i < mods.size(); i++) {
            float x = cx1 + (i % cols) * (cardW + GAP);
            // Row and column come from the index; the scroll offset moves every card up.
            float y = cy1 + 2 + (i / cols) * (CARD_H + GAP) - s;
            // Cards wholly outside the view are neither drawn nor registered.
            if (y > cy2 || y + CARD_H < cy1 - 4) continue;
            float in = itemIn(i);
            // Cards whose entry has not started are skipped entirely, hits included.
            if (in < 0.01f) continue;
            // Each card rises 8 units into place as it enters.
            card(g, mods.get(i), x, y + (1 - in) * 8, cardW, mx, my, a * in);
        }
        // The clip is cleared before the scissor is popped, so later hits, like the scrollbar area
        // and the header, are not clipped.
        clip = null;
        g.method_44380();

        if (mods.isEmpty()) {
            // The empty message says why the grid is empty: the search, the Enabled tab or the
            // category.
            String msg = !search.isEmpty() ? "Nothing matches \"" + search + "\""
                    : enabledOnly ? "No mods are on yet." : "No mods here.";
            Text.centered(g, msg, (cx1 + cx2) / 2, (cy1 + cy2) / 2 - 4, Render.alpha(Render.TEXT_DIM, a));
        }
        // Drawn 6 units right of the content, inside the window padding.
        scrollbar(g, "grid", cx2 + 6, cy1, viewH, a);
    }

    private void card(class_332 g, Module m, float x, float y, float w, int mx, int my, float a) {
        float h = CARD_H;
        boolean hov = hover(mx, my, x, y, x + w, y + h);
        float hv = anim("card_" + m.id, hov, 16);
        // toggleAnim lives on the module, so the card and the settings sheet share one eased
        // state.
        m.toggleAnim = Ease.approach(m.toggleAnim, m.isEnabled() ? 1 : 0, 14, dt);
        float on = m.toggleAnim;

        // One card recipe for on and off: an enabled mod's card is the same
        // translucent white tile as every other, just held at a brighter point.
        int fill = Render.lerpColor(0x0FFFFFFF, 0x17FFFFFF, on);
        // Hover lifts the fill up to 60% of the way toward a brighter white.
        fill = Render.lerpColor(fill, 0x21FFFFFF, hv * 0.6f);
        Render.roundRect(g, x, y, x + w, y + h, 8, Render.alpha(fill, a));
        Render.roundRectStroke(g, x, y, x + w, y + h, 8,
                Render.alpha(Render.lerpColor(0x12FFFFFF, 0x2EFFFFFF, hv), a));

        float icx = x + w / 2, icy = y + 22;
        moduleIcon(g, m, icx, icy, 17, on, hv, a);

        // The name lifts 3 units on hover, making room for the description below it.
        Text.centeredBold(g, Text.fit(m.name, Math.round(w - 14), true), Math.round(icx), Math.round(y + 40 - hv * 3), Render.alpha(Render.TEXT, a));
        // The description appears only while the card is hovered.
        if (hv > 0.01f) {
            String d = Text.fit(m.description, Math.round((w - 14) / 0.75f), false);
            Text.scaled(g, d, icx - Text.width(d) * 0.75f / 2, y + 50 - hv, 0.75f, Render.alpha(Render.TEXT_DIM, a * hv), false);
        }

        // Every module gets the settings gear.
        float gx = x + w - 12, gy = y + 12;
        // The gear's hover works on its own; its icon shows only while the card is hovered, but
        // its hit is always registered.
        boolean gh = hover(mx, my, gx - 8, gy - 8, gx + 8, gy + 8);
        float gv = anim("gear_" + m.id, gh, 18);
        if (gv > 0.01f) Render.circle(g, gx, gy, 7.5f, Render.alpha(0x1AFFFFFF, a * gv));
        if (hv > 0.01f)
            Icons.draw(g, Icons.Icon.SETTINGS, gx, gy, 8, Render.alpha(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, gv), a * hv));

        // The state bar spans the card's width, 7 units in from each side, along the bottom.
        float bx1 = x + 7, bx2 = x + w - 7, by1 = y + h - 24, by2 = y + h - 7;
        float bh = anim("bar_" + m.id, hover(mx, my, bx1, by1, bx2, by2), 18);
        int offFill = Render.lerpColor(0x12FFFFFF, 0x22FFFFFF, bh);
        int onFill = Render.lerpColor(Render.ACCENT, 0xFFFFFFFF, bh * 0.15f);
        Render.roundRect(g, bx1, by1, bx2, by2, 6, Render.alpha(Render.lerpColor(offFill, onFill, on), a));
        String label = m.isEnabled() ? "Enabled" : "Disabled";
        // The label follows the bar's hover and state.
        int lc = Render.lerpColor(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, bh), Render.ON_ACCENT, on);
        Text.centeredBold(g, label, Math.round(icx), Math.round((by1 + by2) / 2 - 3.5f), Render.alpha(lc, a));

        // Three rects, added body first, so the gear and the bar take their presses ahead of the
        // body. On the body, a right-click toggles and any other button opens the settings.
        hit(x, y, x + w, y + h, (mx2, my2, b) -> { if (b == 1) toggle(m); else openModule(m); });
        hit(gx - 8, gy - 8, gx + 8, gy + 8, (mx2, my2, b) -> openModule(m));
        hit(bx1, by1, bx2, by2, (mx2, my2, b) -> toggle(m));
    }

    private void toggle(Module m) {
        // Each toggle is saved at once, with no batching.
        m.toggle();
        click();
        SoulConfig.save();
    }

    // ---- Mod settings ------------------------------------------------------
    //
    // A settings click never leaves the page: the panel slides over from the
    // right and the grid keeps its place underneath.

    private void settingsOverlay(class_332 g, int mx, int my, float a) {
        // method_25394 calls this only with a non-null shown.
        Module m = shown;
        float d = Ease.outCubic(detail);
        // Scrim over the whole window; once fully open, a press on it closes the settings.
        Render.roundRect(g, wx, wy, wx + ww, wy + wh, 12, Render.alpha(0x99000000, a * d));
        // Only once the sheet is nearly fully open, so a click during the slide does not close it.
        // The sheet's own rect is added after this one, so presses on the sheet never reach the
        // scrim.
        if (detail > 0.98f) hit(wx, wy, wx + ww, wy + wh, (mx2, my2, b) -> { closeSettings(); click(); });

        // The sheet takes 68% of the space right of the sidebar, at least 260 and at most 10 less
        // than that space. With 582 available, it is 395.8 wide.
        float pw = Math.max(260, Math.min(wx + ww - mainX - 10, (wx + ww - mainX) * 0.68f));
        // At d 0 the sheet sits pw + 20 to the right of its open place, outside the window clip.
        float x2 = wx + ww - 7 + (1 - d) * (pw + 20);
        float x1 = x2 - pw;
        float y1 = wy + 7, y2 = wy + wh - 7;
        // Clip to the window so the sliding sheet can't spill past it.
        g.method_44379(wx, wy, wx + ww, wy + wh);
        // The window scissor pushed above stays on until the final pop, covering everything the
        // sheet draws.
        Ui.sheet(g, x1, y1, x2, y2, a);
        // An empty action that absorbs presses on the sheet's face, so they never reach the scrim
        // behind.
        hit(x1, y1, x2, y2, (mx2, my2, b) -> { }); // the sheet owns clicks over its face

        // Header: back arrow, name, description, then reset and the state toggle.
        float hy = y1 + 10;
        float bcx = x1 + 18, bcy = hy + 11;
        float bh = anim("back", hover(mx, my, bcx - 9, bcy - 9, bcx + 9, bcy + 9), 18);
        Ui.iconButton(g, Icons.Icon.BACK, bcx, bcy, 9, bh, a);
        hit(bcx - 9, bcy - 9, bcx + 9, bcy + 9, (mx2, my2, b) -> { closeSettings(); click(); });

        moduleIcon(g, m, x1 + 44, bcy, 13, m.toggleAnim, 1, a);

        m.toggleAnim = Ease.approach(m.toggleAnim, m.isEnabled() ? 1 : 0, 14, dt);
        float tgx = x2 - 32;
        Render.toggle(g, tgx, bcy - 5.5f, m.toggleAnim, a);
        hit(tgx - 4, bcy - 8, tgx + 24, bcy + 8, (mx2, my2, b) -> toggle(m));

        // Armed per module, so arming one module's reset and then opening another shows that one
        // unarmed.
        boolean armed = ("reset_" + m.id).equals(confirm);
        String reset = armed ? "Sure?" : "Reset";
        float rw = Ui.buttonWidth(reset);
        float rx2 = tgx - 8, rx1 = rx2 - rw;
        float rh = anim("reset", hover(mx, my, rx1, bcy - 8, rx2, bcy + 8), 18);
        // Switches to the danger style while armed, so the second click is plainly destructive.
        Ui.button(g, reset, rx1, bcy - 8, rx2, bcy + 8, armed ? Ui.Style.DANGER : Ui.Style.SECONDARY, rh, a);

        // Name + description live in the gap between the back arrow and reset.
        float tx = x1 + 60;
        // The width left between the icon and the reset button. Text is fitted to it at each
        // text's own scale.
        float tw = rx1 - 8 - tx;
        Text.scaled(g, Text.fit(m.name, Math.round(tw / 1.25f), true), tx, hy + 1.5f, 1.25f, Render.alpha(Render.TEXT, a), true);
        Text.scaled(g, Text.fit(m.description, Math.round(tw / 0.75f), false), tx, hy + 15, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);

        // The first press arms; a press within 3 seconds resets every setting, saves and clears
        // confirm.
        hit(rx1, bcy - 8, rx2, bcy + 8, (mx2, my2, b) -> {
            if (armed) {
                for (Setting<?> st : m.allSettings()) st.reset();
                confirm = null;
                SoulConfig.save();
                Toasts.show(m.name, "Settings reset", false);
            } else {
                confirm = "reset_" + m.id;
                confirmAt = System.nanoTime();
            }
            click();
        });

        Ui.divider(g, x1 + 10, hy + 32, x2 - 10, a);

        // The list runs from just below the divider to 8 above the sheet's bottom.
        int top = Math.round(hy + 38), bottom = Math.round(y2 - 8);
        int viewH = bottom - top;
        float lx1 = x1 + 10, lx2 = x2 - 12;
        float s = stepScroll("settings", viewH);
        g.method_44379(Math.round(lx1 - 2), top, Math.round(lx2 + 2), bottom);
        // The hit clip matches the list's scissor, so rows scrolled under the header cannot be
        // clicked.
        clip = new int[]{Math.round(lx1 - 2), top, Math.round(lx2 + 2), bottom};

        // start keeps the unscrolled origin, so ry - start is the list's full height whatever the
        // scroll.
        float start = top - s;
        float ry = start;
        if (m.hasPreview()) {
            int h = m.previewHeight();
            Render.roundRectOutlined(g, lx1, ry, lx2, ry + h, 8, Render.alpha(0x99060608, a), Render.alpha(0x1AFFFFFF, a));
            // The preview clips to the card's inner box as well as the list.
            g.method_44379(Math.round(lx1) + 1, Math.max(Math.round(ry) + 1, top),
                    Math.round(lx2) - 1, Math.min(Math.round(ry + h) - 1, bottom));
            // The preview rect in whole units, shared by the draw and by both mouse callbacks.
            int px = Math.round(lx1), py = Math.round(ry), prw = Math.round(lx2 - lx1);
            m.renderPreview(g, px, py, prw, h);
            g.method_44380();
            // The press reaches the preview in coordinates relative to its top-left. Only when
            // previewMouse returns true does a drag begin, which keeps passing the same button
            // with the final flag set to true.
            hit(lx1, ry, lx2, ry + h, (mx2, my2, b) -> {
                if (!m.previewMouse(mx2 - px, my2 - py, prw, h, b, false)) return;
                drag = (x, y2b) -> m.previewMouse(x - px, y2b - py, prw, h, b, true);
            });
            // 8 units of space separate the preview from the first row.
            ry += h + 8;
        }
        for (Setting<?> st : m.allSettings()) {
            if (!st.visible()) continue;
            // Each row returns its own height, so rows of mixed height stack without gaps.
            ry += row(g, st, m.id, lx1, lx2, ry, mx, my, a);
        }
        // stepScroll already ran this frame, so the clamp uses this height from the next frame on.
        contentH.put("settings", Math.round(ry - start));
        clip = null;
        g.method_44380(); // the sheet body
        scrollbar(g, "settings", lx2 + 4, top, viewH, a);
        g.method_44380(); // the window
    }

    private static void rowCard(class_332 g, float x1, float y1, float x2, float y2, float hv, float a) {
        Ui.row(g, x1, y1, x2, y2, hv, a);
    }

    /** One setting row; returns the height it occupies. */
    private float row(class_332 g, Setting<?> st, String owner, float x1, float x2, float y,
                      int mx, int my, float a) {
        // Labels wrap to the row width less 18 and take 10 per line plus 6, with 2 of spacing.
        // Three lines come to 38.
        if (st instanceof Setting.Label l) {
            List<class_5481> lines = Text.wrap(l.text(), Math.round(x2 - x1 - 18));
            float h = lines.size() * 10 + 6;
            Text.wrapped(g, l.text(), x1 + 9, y + 3, Math.round(x2 - x1 - 18), 1f, 10f, lines.size(), Render.alpha(Render.TEXT_DIM, a));
            return h + 2;
        }

        String hint = st.hint();
        // A hint adds a second line, making the row 28 instead of 20. The row returns 3 more than
        // this.
        float h = hint != null ? 28 : 20;
        boolean hov = hover(mx, my, x1, y, x2, y + h);
        // Keyed by owner and setting id, so the same setting shown on two pages keeps separate
        // hover.
        float hv = anim("row_" + owner + st.id, hov, 18);
        if (hv > 0.01f) Render.roundRect(g, x1, y, x2, y + h, 4, Render.alpha(0x0DFFFFFF, a * hv));
        Ui.divider(g, x1 + 4, y + h + 1, x2 - 4, a * 0.7f);

        Text.draw(g, st.name, Math.round(x1 + 9), Math.round(y + (hint != null ? 5 : 6)), Render.alpha(Render.TEXT, a));

        float rx = x2 - 9, cy = y + h / 2f;
        float controlW = 0;
        // Per-control animation keys build on this.
        String key = owner + "_" + st.id;

        if (st instanceof Setting.Bool b) {
            float t = anim("bool_" + key, b.on(), 14);
            Render.toggle(g, rx - 20, cy - 5.5f, t, a);
            controlW = 24;
            // The whole row flips the boolean, not just the switch.
            hit(x1, y, x2, y + h, (mx2, my2, btn) -> { b.toggle(); click(); });
        } else if (st instanceof Setting.Number n) {
            // Slider track up to 104 wide, or 36% of the row if narrower.
            float sw = Math.min(104, (x2 - x1) * 0.36f);
            float sx1 = rx - sw;
            float f = n.fraction(), kx = sx1 + sw * f;
            Render.roundRect(g, sx1, cy - 1.25f, rx, cy + 1.25f, 1.25f, Render.alpha(0x26FFFFFF, a));
            // The fill is at least 2.5 wide, so a value at its minimum still shows a sliver.
            Render.roundRect(g, sx1, cy - 1.25f, Math.max(sx1 + 2.5f, kx), cy + 1.25f, 1.25f, Render.alpha(Render.ACCENT, a));
            // The knob also grows while any drag is active, not only a drag of this slider.
            float kh = anim("knob_" + key, hov || drag != null, 18);
            Render.circle(g, kx, cy, 4 + kh, Render.alpha(0xFFFFFFFF, a));
            Render.ring(g, kx, cy, 4 + kh, 0.5f, Render.alpha(0x40000000, a));
            String v = n.display();
            float vw = Text.width(v) + 12;
            Ui.field(g, sx1 - 8 - vw, cy - 7, sx1 - 8, cy + 7, false, a);
            Text.centered(g, v, Math.round(sx1 - 8 - vw / 2), Math.round(cy - 3.5f), Render.alpha(Render.TEXT, a));
            controlW = sw + 8 + vw;
            // Maps x back to a fraction clamped to 0..1. With sx1 200 and sw 100, x 250 sets 0.5
            // and x 320 sets 1.
            Drag d = (x, y2) -> n.setFraction(Math.max(0, Math.min(1, (x - sx1) / sw)));
            // The press applies the value immediately, then keeps the same Drag for the motion
            // that follows.
            hit(sx1 - 6, cy - 8, rx + 6, cy + 8, (mx2, my2, btn) -> { d.drag(mx2, my2); drag = d; });
        } else if (st instanceof Setting.Color c) {
            float sw = 26;
            float sx1 = rx - sw;
            // The swatch is drawn opaque whatever the colour's own alpha.
            Render.roundRect(g, sx1, cy - 7, rx, cy + 7, 7, Render.alpha(c.color() | 0xFF000000, a));
            Render.roundRectStroke(g, sx1, cy - 7, rx, cy + 7, 7, Render.alpha(0x40FFFFFF, a));
            // Shows "Theme", "Chroma" or the low 24 bits as hex. When alpha is allowed and below
            // 255, a percentage follows: alpha 128 gives 128 / 2.55 ≈ 50.2, shown as 50%.
            String label = c.followsTheme() ? "Theme"
                    : c.chroma() ? "Chroma"
                    : String.format("#%06X", c.base() & 0xFFFFFF)
                            + (c.alpha && (c.base() >>> 24 & 0xFF) < 255
                            ? " · " + Math.round((c.base() >>> 24 & 0xFF) / 2.55f) + "%" : "");
            Text.draw(g, label, Math.round(sx1 - 7 - Text.width(label)), Math.round(cy - 3.5f), Render.alpha(Render.TEXT_DIM, a));
            controlW = sw + 7 + Text.width(label);
            hit(x1, y, x2, y + h, (mx2, my2, btn) -> {
                int ph = ColorPicker.height(c);
                // Right-aligned near the swatch but kept inside the viewport. It opens below the
                // row unless it would cross vh - 6, then above. Both coordinates are at least 6.
                int ppx = Math.round(Math.min(rx - ColorPicker.W + 6, vw - ColorPicker.W - 8));
                int ppy = Math.round(cy + 12);
                if (ppy + ph > vh - 6) ppy = Math.round(cy - 12 - ph);
                picker = new ColorPicker(c, Math.max(6, ppx), Math.max(6, ppy));
                click();
            });
        } else if (st instanceof Setting.Mode m) {
            String v = m.get();
            // At least 96 wide, or the value plus 36, which leaves room for both chevrons.
            float w = Math.max(96, Text.width(v) + 36);
            float mx1 = rx - w;
            Ui.field(g, mx1, cy - 7, rx, cy + 7, false, a);
            // The two halves cycle on their own: the arrows say so before you click.
            float lh = anim("ml_" + key, hover(mx, my, mx1, cy - 8, mx1 + w / 2, cy + 8), 18);
            float rh = anim("mr_" + key, hover(mx, my, mx1 + w / 2, cy - 8, rx, cy + 8), 18);
            chevron(g, mx1 + 9, cy, -1, Render.alpha(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, lh), a));
            chevron(g, rx - 9, cy, 1, Render.alpha(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, rh), a));
            Text.centered(g, Text.fit(v, Math.round(w - 30), false), Math.round(mx1 + w / 2), Math.round(cy - 3.5f), Render.alpha(Render.TEXT, a));
            controlW = w;
            // The left half steps back and the right half forward through the modes.
            hit(mx1, cy - 8, mx1 + w / 2, cy + 8, (mx2, my2, btn) -> { m.cycle(-1); click(); });
            hit(mx1 + w / 2, cy - 8, rx, cy + 8, (mx2, my2, btn) -> { m.cycle(1); click(); });
        } else if (st instanceof Setting.Text t) {
            Field f = fieldFor(t);
            // The box is up to 130 wide, or half the row if narrower.
            controlW = textField(g, f, t.placeholder, t.secret, rx - Math.min(130, (x2 - x1) * 0.5f), cy - 7, rx, cy + 7, a);
        } else if (st instanceof Setting.Key k) {
            boolean listen = listening == k;
            String v = listen ? "Press a key…" : k.display();
            float w = Math.max(64, Text.width(v) + 18);
            float kx1 = rx - w;
            // Pulses on a sine of time while waiting, with a period of about 0.94 s.
            float pulse = listen ? 0.5f + 0.5f * (float) Math.sin(System.nanoTime() / 1.5e8) : 1;
            Ui.field(g, kx1, cy - 7, rx, cy + 7, listen, a * (listen ? 0.6f + 0.4f * pulse : 1));
            Text.centered(g, v, Math.round(kx1 + w / 2), Math.round(cy - 3.5f), Render.alpha(listen ? Render.ACCENT : Render.TEXT, a));
            controlW = w;
            hit(kx1, cy - 8, rx, cy + 8, (mx2, my2, btn) -> {
                // A right-click clears the bind to -1. Otherwise the bind toggles: method_25402
                // has already cleared listening, so prevListening shows whether this key was the
                // one waiting, and a second click stops it.
                if (btn == 1) k.set(-1); else listening = prevListening == k ? null : k;
                click();
            });
        } else if (st instanceof Setting.Action ac) {
            String v = ac.label();
            float w = Ui.buttonWidth(v);
            controlW = button(g, v, rx - w, cy - 7, rx, cy + 7, "act_" + key, mx, my, a, false, () -> {
                click();
                // Typed text is committed before the action runs, so the action sees what was just
                // typed.
                commitText();
                ac.action.run();
            });
        }

        if (hint != null) {
            // Clip against the control so the hint can't run underneath it.
            int maxW = Math.round((x2 - x1 - controlW - 30) / 0.75f);
            // The hint may use the row width less the control and 30 of padding, divided by 0.75
            // for its scale.
            Text.scaled(g, Text.fit(hint, maxW, false), x1 + 9, y + 16, 0.75f, Render.alpha(Render.TEXT_DIM, a * 0.8f), false);
        }
        return h + 3;
    }

    /** A chevron pointing left (dir -1) or right (dir +1). */
    private static void chevron(class_332 g, float cx, float cy, int dir, int c) {
        // Two strokes meeting at the tip; dir mirrors the x offsets.
        Render.line(g, cx - 1.5f * dir, cy - 3, cx + 1.5f * dir, cy, 0.6f, c);
        Render.line(g, cx + 1.5f * dir, cy, cx - 1.5f * dir, cy + 3, 0.6f, c);
    }

    private float button(class_332 g, String label, float x1, float y1, float x2, float y2, String key,
                         int mx, int my, float a, boolean primary, Runnable action) {
        float bh = anim(key, hover(mx, my, x1, y1, x2, y2), 18);
        Ui.button(g, label, x1, y1, x2, y2, primary ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, bh, a);
        hit(x1, y1, x2, y2, (mx2, my2, b) -> action.run());
        // Returns the width, so a row can report how much space its control took.
        return x2 - x1;
    }

    /** A one-line text box: click to focus and type. */
    private float textField(class_332 g, Field f, String placeholder, boolean secret,
                            float x1, float y1, float x2, float y2, float a) {
        boolean isFocused = focused == f;
        Ui.field(g, x1, y1, x2, y2, isFocused, a);

        // While focused, the box shows the live buffer; otherwise, the committed value.
        String raw = isFocused ? textBuf : f.get();
        // Secret values show up to 16 bullets, and only while unfocused.
        String shown = secret && !isFocused ? "•".repeat(Math.min(raw.length(), 16)) : raw;
        int tx = Math.round(x1 + 9), ty = Math.round((y1 + y2) / 2 - 3.5f);

        // The text scrolls inside the box so a long value can't spill past it.
        g.method_44379(Math.round(x1 + 6), Math.round(y1), Math.round(x2 - 6), Math.round(y2));
        if (raw.isEmpty() && !isFocused) {
            Text.draw(g, placeholder, tx, ty, Render.alpha(Render.TEXT_DIM, a * 0.7f));
        } else {
            int tw = Text.width(shown);
            // Text wider than the box minus 20 shifts left by the excess, so its end and the caret
            // stay in view. Width 150 in a 130 box shifts by 40.
            int off = Math.max(0, tw - Math.round(x2 - x1 - 20));
            Text.draw(g, shown, tx - off, ty, Render.alpha(Render.TEXT, a));
            if (isFocused && System.nanoTime() / 500_000_000 % 2 == 0) // caret blink
                g.method_25294(tx - off + tw + 1, ty - 1, tx - off + tw + 2, ty + 9, Render.alpha(Render.ACCENT, a));
        }
        g.method_44380();

        // Clicking the box marks keepFocus. Focusing commits any other field and loads this one's
        // value into the buffer.
        hit(x1, y1, x2, y2, (mx2, my2, b) -> {
            keepFocus = true;
            if (focused != f) { commitText(); focused = f; textBuf = f.get(); }
        });
        return x2 - x1;
    }

    /** The Field each text setting draws, created on first use. */
    private final Map<Setting.Text, Field> fields = new HashMap<>();

    /**
     * One Field per setting, cached so that focused == f still holds on later frames. A fresh
     * Field each frame would never match focused.
     */
    private Field fieldFor(Setting.Text t) {
        return fields.computeIfAbsent(t, k -> new Field() {
            public String get() { return k.get(); }
            // Each commit saves the config straight away.
            public void set(String v) { k.set(v); SoulConfig.save(); }
            public int max() { return k.maxLength; }
        });
    }

    /** Push the focused field's buffer into its setting; everything but the search is trimmed. */
    private void commitText() {
        if (focused != null) {
            // Only the search keeps surrounding spaces; every other field is trimmed as it lands.
            focused.set(focused == searchField ? textBuf : textBuf.trim());
            focused = null;
        }
    }

    // ---- Cosmetics -------------------------------------------------------
    //
    // The wardrobe: a live preview of you, and a grid of what you can wear.

    /** The wardrobe tabs, in order. */
    private static final String[] WARDROBE_TABS = {"Capes", "Wings", "Halos", "Hats", "Trails"};
    /**
     * Index into WARDROBE_TABS, 0..4. Any value outside 0..3 shows trails.
     */
    private int wardrobeTab;
    /**
     * Preview yaw in degrees, turned by the turntable and by drags.
     */
    private float wardrobeYaw = 25;
    private float wardrobeLastX;
    /**
     * Last drag time. The turntable waits 2.5 s after it; wearing something sets it to 0 so the
     * turntable resumes at once.
     */
    private long wardrobeTouched;
    /** Name of the preset being published; the row shows it and locks. */
    private String publishing;

    private void cosmeticsPage(class_332 g, int mx, int my, float a) {
        CosmeticsModule cm = CosmeticsModule.get();
        if (cm == null) return; // nothing to wear

        // The preview takes 34% of the content width, clamped to 130..200.
        float pw = Math.max(130, Math.min(200, (cx2 - cx1) * 0.34f));
        wardrobePreview(g, cx1, cy1, cx1 + pw, cy2, mx, my, a);

        float rx1 = cx1 + pw + 12;
        float tx = rx1;
        for (int i = 0; i < WARDROBE_TABS.length; i++) {
            String label = WARDROBE_TABS[i];
            float w = Ui.buttonWidth(label);
            int idx = i;
            // The current tab draws in the primary style.
            button(g, label, tx, cy1, tx + w, cy1 + 16, "wtab_" + i, mx, my, a, wardrobeTab == i, () -> {
                // Changing tab resets the scroll and replays the tile entry; re-clicking the
                // current tab only clicks.
                if (wardrobeTab != idx) { wardrobeTab = idx; resetScroll("cosmetics"); pageSwitch = System.nanoTime(); }
                click();
            });
            tx += w + 5;
        }

        // The tile list starts 10 below the 16-high tab row.
        int top = cy1 + 16 + 10, viewH = cy2 - top;
        float s = stepScroll("cosmetics", viewH);
        g.method_44379(Math.round(rx1 - 4), top - 2, cx2 + 4, cy2);
        clip = new int[]{Math.round(rx1 - 4), top - 2, cx2 + 4, cy2};
        float y = top + 2 - s, start = y;

        // Each tab is a grid of wearables, with "None" first.
        int cols = Math.max(2, (int) ((cx2 - rx1 + 8) / 92));
        // At least two columns of roughly 92 each. Tile width splits the space less 8 per gap, and
        // tiles are 98 tall.
        float tw = (cx2 - rx1 - (cols - 1) * 8) / cols, th = 98;
        List<String> names = new ArrayList<>();
        List<String> blurbs = new ArrayList<>();
        List<Art> arts = new ArrayList<>();
        Setting.Mode target;

        switch (wardrobeTab) {
            case 0 -> {
                target = cm.cape;
                for (Capes.Cape c : Capes.ALL) {
                    names.add(c.name()); blurbs.add(c.blurb());
                    arts.add((g2, x1, y1, x2, y2, a2, hv) -> capeArt(g2, c, x1, y1, x2, y2, a2, hv));
                }
            }
            case 1 -> {
                target = cm.wings;
                for (CosmeticModels.Wing w : CosmeticModels.WINGS) {
                    names.add(w.name()); blurbs.add(w.blurb());
                    arts.add((g2, x1, y1, x2, y2, a2, hv) -> wingArt(g2, w.name(), x1, y1, x2, y2, a2, hv));
                }
            }
            case 2 -> {
                target = cm.halo;
                for (CosmeticModels.Halo h : CosmeticModels.HALOS) {
                    names.add(h.name()); blurbs.add(h.blurb());
                    arts.add((g2, x1, y1, x2, y2, a2, hv) -> haloArt(g2, h.color(), x1, y1, x2, y2, a2));
                }
            }
            case 3 -> {
                target = cm.hat;
                for (CosmeticModels.Hat h : CosmeticModels.HATS) {
                    names.add(h.name()); blurbs.add(h.blurb());
                    arts.add((g2, x1, y1, x2, y2, a2, hv) -> hatArt(g2, h.name(), x1, y1, x2, y2, a2));
                }
            }
            default -> {
                target = cm.trail;
                // Starts at index 1; the shared "None" entry is inserted at the front below for
                // every tab.
                for (int i = 1; i < CosmeticsModule.TRAILS.length; i++) {
                    String t = CosmeticsModule.TRAILS[i];
                    names.add(t); blurbs.add("Particles as you move.");
                    arts.add((g2, x1, y1, x2, y2, a2, hv) -> trailArt(g2, t, x1, y1, x2, y2, a2));
                }
            }
        }
        // "None" goes first in all three lists together, so names, blurbs and arts stay aligned by
        // index.
        names.add(0, "None");
        blurbs.add(0, "Nothing worn");
        arts.add(0, (g2, x1, y1, x2, y2, a2, hv) -> Icons.draw(g2, Icons.Icon.CLOSE, (x1 + x2) / 2f, (y1 + y2) / 2f, 13, Render.alpha(Render.TEXT_DIM, a2)));

        for (int i = 0; i < names.size(); i++) {
            float x = rx1 + (i % cols) * (tw + 8), ty = y + (i / cols) * (th + 8);
            if (ty > cy2 || ty + th < top - 4) continue;
            // The entry animation multiplies the tile's alpha; wearTile draws nothing below 0.01.
            wearTile(g, target, names.get(i), blurbs.get(i), arts.get(i), x, ty, tw, th, mx, my, a * itemIn(i));
        }
        // Moves past the tile rows, rounded up, before the tab's own settings.
        y += ((names.size() + cols - 1) / cols) * (th + 8) + 4;

        // The active tab's leftover settings.
        for (Setting<?> st : cm.allSettings()) {
            // The capes tab shows elytra and overrideOwn, the trails tab shows trailAmount, and
            // the other tabs show no extra settings.
            boolean mine = wardrobeTab == 0 ? st == cm.elytra || st == cm.overrideOwn
                : wardrobeTab == 4 && st == cm.trailAmount;
            if (mine && st.visible()) y += row(g, st, "cosmetics", rx1, cx2, y, mx, my, a);
        }

        // The total height plus 4 of bottom room.
        contentH.put("cosmetics", Math.round(y - start + 4));
        clip = null;
        g.method_44380();
        scrollbar(g, "cosmetics", cx2 + 6, top, viewH, a);
    }

    /** Your character, posed, turning on its own and in your hand. */
    private void wardrobePreview(class_332 g, float x1, float y1, float x2, float y2, int mx, int my, float a) {
        Render.roundRectGradient(g, x1, y1, x2, y2, 8,
                Render.alpha(Render.lerpColor(0x15FFFFFF, Render.alpha(Render.ACCENT, 0.12f), 0.5f), a),
                Render.alpha(0x0AFFFFFF, a));
        Render.roundRectStroke(g, x1, y1, x2, y2, 8, Render.alpha(0x1FFFFFFF, a));
        float cxp = (x1 + x2) / 2, floor = y2 - 34;
        Render.glow(g, cxp, (y1 + y2) / 2 - 10, (x2 - x1) * 0.55f, (y2 - y1) * 0.4f, Render.alpha(Render.ACCENT_GLOW, 0.10f * a));
        Render.glow(g, cxp, floor, (x2 - x1) * 0.32f, 6, Render.alpha(0xFF000000, 0.5f * a));

        // Slow turntable; yields to your drag and waits a beat before resuming.
        long now = System.nanoTime();
        // Turns 22 degrees a second, but only after 2.5 s without a drag.
        if (now - wardrobeTouched > 2_500_000_000L) wardrobeYaw += dt * 22;

        // Time wraps every hour, keeping t small for the sine terms below.
        float t = (now % 3_600_000_000_000L) / 1e9f;
        CosmeticsModule cm = CosmeticsModule.get();
        if (a > 0.5f && cm != null) {
            // Draw the player with their own skin.
            class_10055 st = new class_10055();
            // The state is refilled every frame. The sine terms vary over time, and field_53446
            // takes 180 plus the turntable yaw.
            st.field_53520 = CosmeticsModule.skinFor(skin.get());
            st.field_53528 = -2147483641;
            st.field_58171 = class_1299.field_6097;
            st.field_61820 = 0x00F000F0;
            st.field_53329 = 0.6f;
            st.field_53330 = 1.8f;
            st.field_53328 = t * 20;
            st.field_53537 = 8 + 6 * (float) Math.sin(t * 0.9f);
            st.field_53536 = 4 * (float) Math.sin(t * 1.7f);
            st.field_53538 = 3 * (float) Math.sin(t * 0.6f);
            st.field_53446 = 180 + wardrobeYaw;
            st.field_53447 = 0;
            st.field_53448 = 0;
            float px1 = x1 + 4, py1 = y1 + 8, px2 = x2 - 4, py2 = floor + 4;
            // The figure's size is the box height divided by 2.6.
            float size = (py2 - py1) / 2.6f;
            // Size and bounds are multiplied by ui before this call, unlike the other draws in
            // this screen.
            g.method_70856(st, size * ui, new Vector3f(0, 1.15f, 0),
                    new Quaternionf().rotateZ((float) Math.PI), null,
                    Math.round(px1 * ui), Math.round(py1 * ui), Math.round(px2 * ui), Math.round(py2 * ui));
        }

        String name = field_22787.method_1548().method_1676();
        Text.centeredBold(g, Text.fit(name, Math.round(x2 - x1 - 16), true), Math.round(cxp), Math.round(y2 - 26), Render.alpha(Render.TEXT, a));
        String hint = "Drag to turn";
        Text.scaled(g, hint, cxp - Text.width(hint) * 0.75f / 2, y2 - 14, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);

        // A press records the start x and pauses the turntable. The drag turns yaw by 1.6 degrees
        // per unit, against the motion: dragging right 10 units lowers yaw by 16. Each move keeps
        // the turntable paused.
        hit(x1, y1, x2, y2, (mx2, my2, b) -> {
            wardrobeLastX = (float) mx2;
            wardrobeTouched = System.nanoTime();
            drag = (x, unused) -> {
                wardrobeYaw -= ((float) x - wardrobeLastX) * 1.6f;
                wardrobeLastX = (float) x;
                wardrobeTouched = System.nanoTime();
            };
        });
    }

    /**
     * One wearable: a preview, the name and a blurb; clicking the tile wears it.
     */
    private void wearTile(class_332 g, Setting.Mode target, String name, String blurb, Art art,
                          float x, float y, float w, float h, int mx, int my, float a) {
        // A tile still fading in under 1% alpha is neither drawn nor clickable.
        if (a < 0.01f) return;
        boolean worn = target.is(name);
        // Keyed by setting id and name, so the same name on two tabs animates separately.
        String key = target.id + "_" + name;
        float hv = anim("wear_" + key, hover(mx, my, x, y, x + w, y + h), 16);
        float sel = anim("wearsel_" + key, worn, 14);

        // The fill brightens with hover, up to 70%, or with selection, up to 50%, whichever is
        // higher.
        Render.roundRect(g, x, y, x + w, y + h, 8,
                Render.alpha(Render.lerpColor(0x0FFFFFFF, 0x1CFFFFFF, Math.max(hv * 0.7f, sel * 0.5f)), a));
        Render.roundRectStroke(g, x, y, x + w, y + h, 8, 0.5f + sel * 0.5f,
                Render.alpha(Render.lerpColor(Render.lerpColor(0x12FFFFFF, 0x2EFFFFFF, hv), Render.ACCENT, sel), a));

        // The art box leaves 32 units at the bottom for the name and blurb.
        float bx1 = x + 5, by1 = y + 5, bx2 = x + w - 5, by2 = y + h - 32;
        Render.roundRect(g, bx1, by1, bx2, by2, 5, Render.alpha(0x40000000, a));
        art.draw(g, bx1, by1, bx2, by2, a, hv);

        // The check badge fades with the selection.
        if (sel > 0.01f) {
            float ccx = x + w - 12, ccy = y + 12;
            Render.circle(g, ccx, ccy, 5.5f, Render.alpha(Render.ACCENT, a * sel));
            int ck = Render.alpha(Render.ON_ACCENT, a * sel);
            Render.line(g, ccx - 2.4f, ccy, ccx - 0.7f, ccy + 1.7f, 0.7f, ck);
            Render.line(g, ccx - 0.7f, ccy + 1.7f, ccx + 2.4f, ccy - 1.7f, 0.7f, ck);
        }

        Text.drawBold(g, Text.fit(name, Math.round(w - 14), true), Math.round(x + 7), Math.round(y + h - 26), Render.alpha(Render.TEXT, a));
        Text.scaled(g, Text.fit(blurb, Math.round((w - 14) / 0.75f), false), x + 7, y + h - 14, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);

        hit(x, y, x + w, y + h, (mx2, my2, b) -> {
            // Clicking what is already worn does nothing. Wearing something saves it and restarts
            // the turntable.
            if (!worn) { target.set(name); SoulConfig.save(); wardrobeTouched = 0; click(); }
        });
    }

    /** Cape tile preview: the front of the cape texture. */
    private static void capeArt(class_332 g, Capes.Cape c, float x1, float y1, float x2, float y2, float a, float hv) {
        class_2960 tex = Capes.texture(c);
        // A whole-number zoom keeps texture pixels square. A 60 × 70 box gives min(52 / 10, 64 /
        // 16) = 4, so the cape draws 40 × 64.
        int z = Math.max(1, (int) Math.min((x2 - x1 - 8) / 10f, (y2 - y1 - 6) / 16f));
        int cw = 10 * z, ch = 16 * z, s = 4;
        // The cape rises 1.5 units on hover.
        int px = Math.round((x1 + x2) / 2 - cw / 2f), py = Math.round((y1 + y2) / 2 - ch / 2f - hv * 1.5f);
        g.method_25293(class_10799.field_56883, tex, px, py, s, s, cw, ch, 10 * s, 16 * s, 64 * s, 32 * s, Render.alpha(0xFFFFFFFF, a));
    }

    /** Wing tile preview: the left and right wing textures side by side. */
    private static void wingArt(class_332 g, String name, float x1, float y1, float x2, float y2, float a, float hv) {
        float cxw = (x1 + x2) / 2;
        // The wings share the box: each is up to twice the height wide, or half the width less 8
        // if narrower, and half as tall as it is wide.
        float h = y2 - y1 - 8, w = Math.min(h * 2f, (x2 - x1 - 8) / 2f);
        float hh = w / 2, top = (y1 + y2) / 2 - hh / 2 - hv;
        for (int side = -1; side <= 1; side += 2) {
            class_2960 tex = CosmeticModels.wingTexture(name, side < 0);
            g.method_51448().pushMatrix();
            // The left wing ends at the centre and the right wing starts there.
            g.method_51448().translate(side < 0 ? cxw - w : cxw, top);
            g.method_51448().scale(w / 128f, hh / 64f);
            g.method_25291(class_10799.field_56883, tex, 0, 0, 0, 0,
                128, 64, 128, 64, Render.alpha(0xFFFFFFFF, a));
            g.method_51448().popMatrix();
        }
    }

    /** A halo: glowing ring seen at angle. */
    private static void haloArt(class_332 g, int color, float x1, float y1, float x2, float y2, float a) {
        float cxh = (x1 + x2) / 2, cyh = (y1 + y2) / 2;
        // The ring is 32% of the smaller of the width and twice the height, flattened to 32% of
        // that for the tilt.
        float rx = Math.min(x2 - x1, (y2 - y1) * 2f) * 0.32f, ry = rx * 0.32f;
        Render.glow(g, cxh, cyh, rx * 1.6f, ry * 3.5f, Render.alpha(color, 0.35f * a));
        float lx = cxh + rx, ly = cyh;
        // Drawn as 48 joined segments around a full turn, each starting where the last ended.
        for (int i = 1; i <= 48; i++) {
            float ang = i / 48f * 6.2832f;
            float x = cxh + (float) Math.cos(ang) * rx, y = cyh + (float) Math.sin(ang) * ry;
            Render.line(g, lx, ly, x, y, 1.6f, Render.alpha(color, a));
            lx = x; ly = y;
        }
    }

    /** Hat tile previews, drawn from shapes. */
    private static void hatArt(class_332 g, String name, float x1, float y1, float x2, float y2, float a) {
        float cxh = (x1 + x2) / 2, cyh = (y1 + y2) / 2;
        // Shapes are drawn in units of 1/40 of the box's shorter side, so they scale with the
        // tile. Any name not listed draws nothing.
        float s = Math.min(x2 - x1, y2 - y1) / 40f;
        switch (name) {
            case "Top Hat" -> {
                Render.roundRect(g, cxh - 15 * s, cyh + 7 * s, cxh + 15 * s, cyh + 10 * s, 1.5f * s, Render.alpha(0xFF101014, a));
                Render.roundRect(g, cxh - 9 * s, cyh - 12 * s, cxh + 9 * s, cyh + 7.5f * s, s, Render.alpha(0xFF1C1C22, a));
                Render.roundRect(g, cxh - 9 * s, cyh + 2 * s, cxh + 9 * s, cyh + 5.5f * s, 0, Render.alpha(0xFFB3141E, a));
                Render.roundRectStroke(g, cxh - 9 * s, cyh - 12 * s, cxh + 9 * s, cyh + 7.5f * s, s, Render.alpha(0x40FFFFFF, a));
            }
            case "Witch Hat" -> {
                Render.roundRect(g, cxh - 16 * s, cyh + 7 * s, cxh + 16 * s, cyh + 10 * s, 1.5f * s, Render.alpha(0xFF2A1640, a));
                Render.triangle(g, cxh - 9 * s, cyh + 7.5f * s, cxh + 9 * s, cyh + 7.5f * s, cxh + 6 * s, cyh - 14 * s, Render.alpha(0xFF4A2470, a));
                Render.roundRect(g, cxh - 8 * s, cyh + 3 * s, cxh + 8 * s, cyh + 6 * s, 0, Render.alpha(0xFFE8B931, a));
            }
            case "Crown" -> {
                int gold = Render.alpha(0xFFE8B931, a);
                Render.roundRect(g, cxh - 12 * s, cyh + 2 * s, cxh + 12 * s, cyh + 9 * s, 1.5f * s, gold);
                for (int i = -1; i <= 1; i++)
                    Render.triangle(g, cxh + i * 9 * s - 4 * s, cyh + 2.5f * s, cxh + i * 9 * s + 4 * s, cyh + 2.5f * s,
                            cxh + i * 9 * s, cyh - 9 * s, gold);
                Render.circle(g, cxh, cyh + 5.5f * s, 2 * s, Render.alpha(0xFFD62839, a));
                Render.circle(g, cxh - 8 * s, cyh + 5.5f * s, 1.4f * s, Render.alpha(0xFF2E6BE6, a));
                Render.circle(g, cxh + 8 * s, cyh + 5.5f * s, 1.4f * s, Render.alpha(0xFF2E6BE6, a));
            }
            case "Horns" -> {
                for (int side = -1; side <= 1; side += 2) {
                    float px = cxh + side * 6 * s, py = cyh + 8 * s;
                    for (int k = 0; k < 7; k++) {
                        float nx = px + side * (2.2f - k * 0.1f) * s, ny = py - (3.2f - k * 0.25f) * s;
                        Render.line(g, px, py, nx, ny, (4.2f - k * 0.5f) * s, Render.alpha(Render.lerpColor(0xFFEDE3D0, 0xFF7A0F14, k / 6f), a));
                        px = nx; py = ny;
                    }
                }
            }
            case "Cat Ears" -> {
                for (int side = -1; side <= 1; side += 2) {
                    float ex = cxh + side * 8 * s;
                    Render.triangle(g, ex - 7 * s, cyh + 8 * s, ex + 7 * s, cyh + 8 * s, ex + side * 2 * s, cyh - 10 * s, Render.alpha(0xFF16161A, a));
                    Render.triangle(g, ex - 3.5f * s, cyh + 6 * s, ex + 3.5f * s, cyh + 6 * s, ex + side * 1 * s, cyh - 4 * s, Render.alpha(0xFFF29BBE, a));
                }
            }
        }
    }

    /** Trail tile preview: a contained burst of the particle with its color. */
    private static void trailArt(class_332 g, String t, float x1, float y1, float x2, float y2, float a) {
        // Each known trail maps to a fixed colour; any other name gets the default.
        int color = switch (t) {
            case "Soul Flames" -> 0xFF4FD8FF;
            case "Sparkles" -> 0xFFFFF4C2;
            case "Hearts" -> 0xFFFF4F6E;
            case "Notes" -> 0xFF7CF29A;
            case "Petals" -> 0xFFF7A8C8;
            case "Enchant" -> 0xFFB79CFF;
            case "Snow" -> 0xFFFFFFFF;
            default -> 0xFFA348FF;
        };
        float cxt = (x1 + x2) / 2, cyt = (y1 + y2) / 2;
        long ms = System.currentTimeMillis();
        Render.glow(g, cxt, cyt, (x2 - x1) * 0.3f, (y2 - y1) * 0.35f, Render.alpha(color, 0.22f * a));
        for (int p = 0; p < 9; p++) {
            // Each particle loops every 1 / 0.35 ≈ 2.86 s, offset by 0.111 each, so nine particles
            // are spread over one loop.
            float life = ((ms / 1000f) * 0.35f + p * 0.111f) % 1f;
            float px = cxt + (float) Math.sin(p * 2.4f) * (x2 - x1) * 0.28f;
            // Particles rise through 60% of the box height and fade as they go.
            float py = cyt + (y2 - y1) * 0.3f - life * (y2 - y1) * 0.6f;
            Render.circle(g, px, py, 1.2f + (p % 3) * 0.5f, Render.alpha(color, (1 - life) * a));
        }
    }

    // ---- Preset page -----------------------------------------------------

    private void presetsPage(class_332 g, int mx, int my, float a) {
        int viewH = cy2 - cy1;
        float s = stepScroll("presets", viewH);
        g.method_44379(cx1 - 4, cy1 - 2, cx2 + 4, cy2);
        clip = new int[]{cx1 - 4, cy1 - 2, cx2 + 4, cy2};
        float y = cy1 + 2 - s;
        float start = y;
        caps(g, "FEATURED", cx1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 10;

        // Two cards side by side while there's room, otherwise stacked.
        List<Presets.Builtin> builtins = Presets.builtins();
        // The featured cards sit side by side from 420 units wide, and stack below that.
        boolean twoUp = cx2 - cx1 >= 420;
        float fw = twoUp ? (cx2 - cx1 - 8) / 2f : cx2 - cx1;
        float fh = 78;
        for (int i = 0; i < builtins.size(); i++) {
            float fx = twoUp ? cx1 + i * (fw + 8) : cx1;
            float fy = twoUp ? y : y + i * (fh + 8);
            featured(g, builtins.get(i), fx, fy, fx + fw, fy + fh, mx, my, a);
        }
        // Two-up advances by one card; stacked advances by every card and its gap.
        y += twoUp ? fh + 14 : builtins.size() * (fh + 8) + 6;

        caps(g, "YOUR PRESETS", cx1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 10;

        float bw = Ui.buttonWidth("Save current");
        // The name box leaves room for the save button and a 6 gap.
        textField(g, presetName, "Name your current setup", false, cx1, y, cx2 - bw - 6, y + 16, a);
        button(g, "Save current", cx2 - bw, y, cx2, y + 16, "save_preset", mx, my, a, true, this::savePreset);
        y += 16 + 6;

        // The placeholder row takes the list's place when nothing is saved.
        if (presets.isEmpty()) {
            rowCard(g, cx1, y, cx2, y + 34, 0, a);
            Text.centered(g, "Saved presets show up here.", (cx1 + cx2) / 2, Math.round(y + 13), Render.alpha(Render.TEXT_DIM, a));
            y += 34 + 4;
        }
        for (Presets.Preset p : presets) {
            // Each row returns its height, so rows stack one after another.
            y += presetRow(g, p, y, mx, my, a);
        }

        y += 8;
        caps(g, "Community presets", cx1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        float rw = Ui.buttonWidth("Refresh");
        // The button sits 4 above the caps line, so it aligns with the label.
        button(g, "Refresh", cx2 - rw, y - 4, cx2, y - 4 + 16, "c_refresh", mx, my, a, false, () -> { Community.refresh(); click(); });
        y += 16;

        List<Community.Item> shared = Community.presets();
        // null means the list has not arrived yet; an empty list shows the error, if there is one,
        // or an invite to publish.
        if (shared == null || shared.isEmpty()) {
            String err = Community.error();
            String msg = shared == null ? "Loading…"
                : err != null ? "Couldn't load: " + err : "None yet. Publish one of yours above.";
            rowCard(g, cx1, y, cx2, y + 34, 0, a);
            Text.centered(g, Text.fit(msg, Math.round(cx2 - cx1 - 20), false), (cx1 + cx2) / 2, Math.round(y + 13), Render.alpha(Render.TEXT_DIM, a));
            y += 38;
        } else for (Community.Item it : shared)
            y += communityPresetRow(g, it, y, mx, my, a);

        contentH.put("presets", Math.round(y - start + 4));
        clip = null;
        g.method_44380();
        scrollbar(g, "presets", cx2 + 6, cy1, viewH, a);
    }

    /** One featured preset card with its thumbnail. */
    private void featured(class_332 g, Presets.Builtin b, float x1, float y1, float x2, float y2,
                          int mx, int my, float a) {
        // The halloween preset counts as active while the theme is spooky; every other builtin
        // counts as active while the theme is MONO.
        boolean halloween = b.id().equals("halloween");
        boolean active = halloween ? spooky() : Theme.current() == Theme.MONO;
        float hv = anim("feat_" + b.id(), hover(mx, my, x1, y1, x2, y2), 16);
        Ui.card(g, x1, y1, x2, y2, hv, active ? 1 : 0, a);

        // The thumbnail.
        float ax1 = x1 + 6, ay1 = y1 + 6, ax2 = x1 + 6 + Math.min(96, (x2 - x1) * 0.36f), ay2 = y2 - 6;
        // Clipped to the page clip too, so the art can never spill past the scroll area.
        g.method_44379(Math.round(ax1), Math.max(Math.round(ay1), clip[1]), Math.round(ax2), Math.min(Math.round(ay2), clip[3]));
        if (halloween) {
            Render.roundRectGradient(g, ax1, ay1, ax2, ay2, 7, Render.alpha(0xFF2A1240, a), Render.alpha(0xFF5A2208, a));
            float acx = (ax1 + ax2) / 2, acy = (ay1 + ay2) / 2;
            // Moon, then bats against it.
            Render.circle(g, ax2 - 16, ay1 + 14, 8, Render.alpha(0xFFFFE9C2, a));
            // A circle in the background colour over the moon leaves a crescent.
            Render.circle(g, ax2 - 12, ay1 + 11, 7, Render.alpha(0xFF2A1240, a));
            float t = SoulBackground.clock();
            Spooky.bat(g, ax1 + 18, ay1 + 14 + (float) Math.sin(t * 2) * 2, 5, (float) Math.sin(t * 11), Render.alpha(0xFF0A0610, a));
            Spooky.bat(g, ax1 + 34, ay1 + 9 + (float) Math.sin(t * 2.6f + 1) * 2, 3.5f, (float) Math.sin(t * 13 + 1), Render.alpha(0xFF0A0610, a));
            Spooky.pumpkin(g, acx, ay2 - 15, 11, a);
        } else {
            Render.roundRectGradient(g, ax1, ay1, ax2, ay2, 7, Render.alpha(0xFF1E1E22, a), Render.alpha(0xFF0B0B0D, a));
            Render.glow(g, (ax1 + ax2) / 2, (ay1 + ay2) / 2, 30, 26, Render.alpha(0xFFFFFFFF, 0.08f * a));
            Render.emblem(g, (ax1 + ax2) / 2, (ay1 + ay2) / 2, 32, Render.alpha(0xFFFFFFFF, a));
        }
        g.method_44380();

        float tx = ax2 + 10;
        Text.drawBold(g, b.name(), Math.round(tx), Math.round(y1 + 9), Render.alpha(Render.TEXT, a));
        if (active) Ui.chip(g, "ACTIVE", tx + Text.widthBold(b.name()) + 6, y1 + 12.5f, ACTIVE_GREEN, a);
        Text.wrapped(g, b.description(), tx, y1 + 22, Math.round(x2 - tx - 10), 0.75f, 8, 3, Render.alpha(Render.TEXT_DIM, a));

        // Apply, highlighted unless the preset is already active.
        float bw = Ui.buttonWidth("Apply");
        // Primary only while the preset is not active.
        button(g, "Apply", x2 - 8 - bw, y2 - 8 - 16, x2 - 8, y2 - 8, "apply_" + b.id(), mx, my, a, !active, () -> {
            Presets.applyBuiltin(b);
            // The list is reloaded after applying, since the old setup is saved as a preset.
            presets = Presets.list();
            Toasts.show("Presets", b.name() + " applied · old setup saved", true);
            click();
        });
    }

    private float presetRow(class_332 g, Presets.Preset p, float y, int mx, int my, float a) {
        float h = 32;
        float x1 = cx1, x2 = cx2;
        float hv = anim("preset_" + p.name(), hover(mx, my, x1, y, x2, y + h), 18);
        rowCard(g, x1, y, x2, y + h, hv, a);

        boolean backup = Presets.isBackup(p);
        Icons.draw(g, backup ? Icons.Icon.RESET : Icons.Icon.PRESETS, x1 + 14, y + h / 2f, 10, Render.alpha(Render.TEXT_DIM, a));
        // The name gives up 240 units of width to the buttons on the right.
        String name = Text.fit(p.name(), Math.round(x2 - x1 - 240), true);
        Text.drawBold(g, name, Math.round(x1 + 26), Math.round(y + 7), Render.alpha(Render.TEXT, a));
        if (backup) Ui.chip(g, "AUTO", x1 + 32 + Text.widthBold(name), y + 10.5f, Render.TEXT_DIM, a);

        String meta = p.savedLabel();
        Text.scaled(g, Text.fit(meta, Math.round((x2 - x1 - 220) / 0.75f), false), x1 + 26, y + 18.5f, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);

        // Right to left: Delete, Publish and Update (named presets only), Load/Restore.
        float bx2 = x2 - 8, by = y + (h - 16) / 2;
        // Armed per preset name, so arming one row's delete leaves the others unarmed.
        String delKey = "delete_" + p.name();
        boolean delArmed = delKey.equals(confirm);
        String del = delArmed ? "Sure?" : "Delete";
        float dw = Ui.buttonWidth(del);
        button(g, del, bx2 - dw, by, bx2, by + 16, "del_" + p.name(), mx, my, a, false, () -> {
            if (delKey.equals(confirm)) {
                Presets.delete(p);
                confirm = null;
                presets = Presets.list();
                Toasts.show("Presets", "Deleted " + p.name(), false);
            } else {
                confirm = delKey;
                confirmAt = System.nanoTime();
            }
            click();
        });
        // Each button moves bx2 left by its width and a 5 gap, laying them out right to left.
        bx2 -= dw + 5;
        if (!backup) {
            String pl = p.name().equals(publishing) ? "Publishing…" : "Publish";
            float pw = Ui.buttonWidth(pl);
            button(g, pl, bx2 - pw, by, bx2, by + 16, "pub_" + p.name(), mx, my, a, false, () -> {
                // One publish at a time: while one is in flight, the other publish buttons do
                // nothing.
                if (publishing != null) return;
                publishing = p.name();
                click();
                // The callback clears publishing, which unlocks the buttons, and reports the
                // outcome.
                Community.publish(p, "", err -> {
                    publishing = null;
                    Toasts.show("Community", err == null ? p.name() + " is now public" : err, err == null);
                });
            });
            bx2 -= pw + 5;
        }
        if (!backup) {
            float uw = Ui.buttonWidth("Update");
            button(g, "Update", bx2 - uw, by, bx2, by + 16, "upd_" + p.name(), mx, my, a, false, () -> {
                Presets.save(p.name());
                presets = Presets.list();
                Toasts.show("Presets", "Updated " + p.name(), true);
                click();
            });
            bx2 -= uw + 5;
        }
        // Backups show Restore, and every other preset shows Load; both call the same load.
        float lw = Ui.buttonWidth(backup ? "Restore" : "Load");
        button(g, backup ? "Restore" : "Load", bx2 - lw, by, bx2, by + 16, "load_" + p.name(), mx, my, a, false, () -> {
            if (Presets.load(p))
                Toasts.show("Presets", (backup ? "Restored " : "Loaded ") + p.name(), true);
            // The list is reloaded whether or not the load succeeded.
            presets = Presets.list();
            click();
        });

        return h + 5;
    }

    /** One shared preset from the community list. */
    private float communityPresetRow(class_332 g, Community.Item it,
                                      float y, int mx, int my, float a) {
        float h = 32;
        float x1 = cx1, x2 = cx2;
        float hv = anim("cpreset_" + it.id(), hover(mx, my, x1, y, x2, y + h), 18);
        rowCard(g, x1, y, x2, y + h, hv, a);
        Icons.draw(g, Icons.Icon.PRESETS, x1 + 14, y + h / 2f, 10, Render.alpha(Render.TEXT_DIM, a));
        Text.drawBold(g, Text.fit(it.name(), Math.round(x2 - x1 - 240), true), Math.round(x1 + 26), Math.round(y + 7), Render.alpha(Render.TEXT, a));
        // Pluralises downloads: 1 reads "1 download" and 3 reads "3 downloads". The description is
        // added only when non-empty.
        String meta = "by " + it.author() + "  ·  " + (it.downloads() == 1 ? "1 download" : it.downloads() + " downloads")
            + (it.description().isEmpty() ? "" : "  ·  " + it.description());
        Text.scaled(g, Text.fit(meta, Math.round((x2 - x1 - 220) / 0.75f), false), x1 + 26, y + 18.5f, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);

        // Right to left: the poster's own preset gets Take down, anyone else's
        // gets Report, then Apply. Either needs a second click within 3 s.
        float bx2 = x2 - 8, by = y + (h - 16) / 2;
        // The poster gets Take down and everyone else gets Report. The confirm key is prefixed to
        // match.
        boolean mine = Community.isMine(it);
        String key = (mine ? "cdel_" : "crep_") + it.id();
        boolean armed = key.equals(confirm);
        String second = mine ? (armed ? "Sure?" : "Take down") : (armed ? "Report it?" : "Report");
        float sw = Ui.buttonWidth(second);
        button(g, second, bx2 - sw, by, bx2, by + 16, key, mx, my, a, false, () -> {
            // The first press arms and returns. A press within 3 seconds clears confirm and sends
            // the request.
            if (!key.equals(confirm)) { confirm = key; confirmAt = System.nanoTime(); click(); return; }
            confirm = null;
            if (mine)
                Community.remove(it, err ->
                    Toasts.show("Community", err == null ? "Taken down" : err, err == null));
            else
                Community.report(it, err ->
                    Toasts.show("Community", err == null ? "Thanks, reported" : err, err == null));
            click();
        });
        bx2 -= sw + 5;
        float aw = Ui.buttonWidth("Apply");
        // The list is reloaded once the apply finishes, since the apply saves the old setup too.
        button(g, "Apply", bx2 - aw, by, bx2, by + 16, "capply_" + it.id(), mx, my, a, true, () -> {
            click();
            Community.apply(it, err -> {
                presets = Presets.list();
                Toasts.show("Presets", err == null ? it.name() + " applied · old setup saved" : err, err == null);
            });
        });
        return h + 5;
    }

    private void savePreset() {
        // Commits first, so a name still in the buffer lands in presetName before it is read.
        commitText();
        String name = Presets.clean(presetName.get());
        // A name that is empty after cleaning is refused with a toast.
        if (name.isEmpty()) {
            Toasts.show("Presets", "Give the preset a name first", false);
            return;
        }
        if (Presets.save(name)) {
            Toasts.show("Presets", "Saved " + name, true);
            // The box clears only after a successful save, keeping the name if saving failed.
            presetName.set("");
            presets = Presets.list();
        }
        click();
    }

    // ---- Theme: visual swatches first --------------------------------

    private void themePage(class_332 g, int mx, int my, float a) {
        ClientSettingsModule cs = ClientSettingsModule.get();
        int viewH = cy2 - cy1;
        float s = stepScroll("theme", viewH);
        g.method_44379(cx1 - 4, cy1 - 2, cx2 + 4, cy2);
        clip = new int[]{cx1 - 4, cy1 - 2, cx2 + 4, cy2};
        float y = cy1 + 2 - s;
        float start = y;

        caps(g, "THEMES", cx1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 10;

        Theme[] themes = Theme.values();
        // At least two columns of roughly 112, and never more than there are themes.
        int cols = Math.max(2, Math.min(themes.length, (cx2 - cx1 + 8) / 112));
        float cw = (cx2 - cx1 - (cols - 1) * 8f) / cols, chh = 96;
        for (int i = 0; i < themes.length; i++) {
            float tx = cx1 + (i % cols) * (cw + 8);
            float ty = y + (i / cols) * (chh + 8);
            themeCard(g, themes[i], tx, ty, cw, chh, mx, my, a, cs);
        }
        // Moves past the theme rows, rounded up, plus 6.
        y += ((themes.length + cols - 1) / cols) * (chh + 8) + 6;

        caps(g, "INTERFACE", cx1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 10;
        if (cs != null)
            for (Setting<?> st : cs.allSettings()) {
                // The theme setting is left out because the cards above set it; the keybind is
                // left out too.
                if (st == cs.theme || st == cs.keybind) continue;
                if (st.visible()) y += row(g, st, "client", cx1, cx2, y, mx, my, a);
            }

        contentH.put("theme", Math.round(y - start));
        clip = null;
        g.method_44380();
        scrollbar(g, "theme", cx2 + 6, cy1, viewH, a);
    }

    /** A theme as a swatch of itself: each card is a screen in miniature. */
    private void themeCard(class_332 g, Theme t, float x, float y, float w, float h,
                           int mx, int my, float a, ClientSettingsModule cs) {
        boolean selected = Theme.current() == t;
        float hv = anim("theme_" + t.name(), hover(mx, my, x, y, x + w, y + h), 18);
        float sel = anim("themesel_" + t.name(), selected, 14);
        // Hovered cards lift 1.5 units. The hit below uses the lifted y.
        y -= hv * 1.5f;

        // The card's own ground is the theme's bg, so each one reads as that world.
        Render.roundRectGradient(g, x, y, x + w, y + h, 8,
                Render.alpha(Render.lerpColor(t.bgDeep, 0xFF2A2A2E, 0.2f + hv * 0.1f), a), Render.alpha(t.bg, a));
        // The border blends toward the theme's accent, fully when selected and halfway on hover.
        Render.roundRectStroke(g, x, y, x + w, y + h, 8, 0.5f + sel * 0.5f,
                Render.alpha(Render.lerpColor(0x26FFFFFF, t.accent, Math.max(sel, hv * 0.5f)), a));

        // The mini screen: a little HUD on a little world.
        float mx1 = x + 7, my1 = y + 7, mx2 = x + w - 7, my2 = y + 52;
        // The theme background at 0xCC alpha: the theme's colour bits are kept and its own alpha
        // is masked off.
        Render.roundRect(g, mx1, my1, mx2, my2, 6, Render.alpha(0xCC000000 | Render.lerpColor(t.bg, 0xFF202024, 0.35f) & 0x00FFFFFF, a));
        Render.roundRect(g, mx1 + 4, my1 + 4, mx1 + 20, my2 - 4, 3, Render.alpha(0x22000000, a));       // HUD panel
        Render.roundRect(g, mx1 + 6, my1 + 8, mx1 + 18, my1 + 11, 1.5f, Render.alpha(t.accent, a));     // its accent line
        for (int i = 0; i < 3; i++) Render.roundRect(g, mx1 + 6, my1 + 15 + i * 5, mx1 + 16, my1 + 17 + i * 5, 1, Render.alpha(0x26FFFFFF, a)); // its rows
        float cw = (mx2 - mx1 - 30) / 2;
        for (int i = 0; i < 2; i++) { // two cards on its canvas
            float cx1 = mx1 + 24 + i * (cw + 3);
            Render.roundRect(g, cx1, my1 + 4, cx1 + cw, my2 - 4, 3, Render.alpha(0x1AFFFFFF, a));
            Render.roundRect(g, cx1 + 2, my2 - 10, cx1 + cw - 2, my2 - 6, 2, Render.alpha(i == 0 ? t.accent : 0x22FFFFFF, a)); // a pill, then a dim line
        }
        if (t.spooky()) Spooky.pumpkin(g, mx1 + 24 + cw / 2, my1 + 17, 5, a);

        Text.drawBold(g, t.label, Math.round(x + 9), Math.round(y + 59), Render.alpha(t.text, a));
        Text.wrapped(g, t.tagline, x + 9, y + 71, Math.round(w - 18), 0.72f, 8, 2, Render.alpha(t.textDim, a));

        if (sel > 0.01f) {
            float ccx = x + w - 11, ccy = y + 11;
            Render.circle(g, ccx, ccy, 5.5f, Render.alpha(t.accent, a * sel));
            int ck = Render.alpha(t.onAccent, a * sel);
            Render.line(g, ccx - 2.3f, ccy, ccx - 0.5f, ccy + 1.8f, 0.6f, ck);
            Render.line(g, ccx - 0.5f, ccy + 1.8f, ccx + 2.4f, ccy - 1.8f, 0.6f, ck);
        }

        hit(x, y, x + w, y + h, (mx3, my3, b) -> {
            // Re-clicking the selected theme does nothing. Otherwise the theme is stored by label
            // and saved.
            if (cs != null && !selected) {
                cs.theme.set(t.label);
                SoulConfig.save();
                click();
            }
        });
    }

    // ---- events ----------------------------------------------------------

    /** Half-open bounds, like the rects the hits record. */
    private static boolean in(double mx, double my, int x1, int y1, int x2, int y2) {
        // Right and bottom edges are excluded, matching how the hits and hover treat them.
        return mx >= x1 && my >= y1 && mx < x2 && my < y2;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // While the close fade runs, every press is swallowed.
        if (closeNanos >= 0) return true; // already closing
        // Divided by ui, like the render mouse, so presses compare against scaled rects.
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
        // The picker is modal: it eats every click, and closes on one outside.
        if (picker != null) {
            // A press the picker does not use closes it and saves the colour.
            if (!picker.click(mx, my)) { picker = null; SoulConfig.save(); }
            return true;
        }
        // prevListening lets a key-bind's own click tell whether it was already waiting; every
        // press cancels listening first.
        prevListening = listening;
        listening = null;
        Field before = focused;
        keepFocus = false;
        // Searched from the end, because the last rect added was drawn on top.
        for (int i = hits.size() - 1; i >= 0; i--) { // last drawn = topmost
            Hit h = hits.get(i);
            if (in(mx, my, h.x1, h.y1, h.x2, h.y2)) {
                h.c.click(mx, my, event.method_74245());
                // The field focused before the press is committed unless the click kept focus or
                // moved it elsewhere.
                if (before != null && focused == before && !keepFocus) commitText();
                return true;
            }
        }
        // A press on nothing commits any typing and passes the event on.
        commitText(); // a click anywhere else lands the typing
        return false;
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        // The picker's own drag comes first, then any page drag.
        if (picker != null && picker.dragging()) {
            picker.drag(event.comp_4798() / ui, event.comp_4799() / ui);
            return true;
        }
        if (drag != null) {
            drag.drag(event.comp_4798() / ui, event.comp_4799() / ui);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (picker != null) picker.release();
        // Releasing a drag saves the config once, not on every move.
        if (drag != null) { drag = null; SoulConfig.save(); }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (picker != null) return true; // the picker eats the wheel too
        // Each pane keeps its own place; the spring smooths both directions.
        String key = activeScrollKey();
        // Each notch moves the target 28 units; scrolling down, with negative scrollY, increases
        // it.
        scrollTarget.put(key, scrollTarget.getOrDefault(key, 0f) - (float) scrollY * 28);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;

        if (listening != null) { // binding a key
            // Escape and Backspace clear the bind to -1; any other key becomes the bind.
            listening.set(key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_BACKSPACE ? -1 : key);
            listening = null;
            SoulConfig.save();
            return true;
        }

        if (focused != null) {
            switch (key) {
                // Commits first so presetName holds the buffer; savePreset then commits again as a
                // no-op and saves.
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    boolean preset = focused == presetName;
                    commitText();
                    if (preset) savePreset(); // Enter names the preset
                }
                // Escape on the search bar empties the query before committing.
                case GLFW.GLFW_KEY_ESCAPE -> { if (focused == searchField) textBuf = ""; commitText(); }
                // Ctrl+Backspace, or Backspace on an empty buffer, clears it; otherwise one char
                // is removed.
                case GLFW.GLFW_KEY_BACKSPACE -> textBuf = ctrl || textBuf.isEmpty() ? "" : textBuf.substring(0, textBuf.length() - 1);
                case GLFW.GLFW_KEY_V -> { if (ctrl) paste(); }
            }
            // Mirrors the buffer into the query after any key, so deleting also refilters the
            // grid.
            if (focused == searchField) { search = textBuf; resetScroll("grid"); }
            return true;
        }

        // Escape unwinds one layer at a time: the picker, then the sheet, then the menu itself.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (picker != null) { picker = null; SoulConfig.save(); }
            else if (editing != null) { closeSettings(); click(); }
            else method_25419();                            // menu leaves with its fade
            return true;
        }
        // Ctrl+F jumps to the search from any page.
        if (ctrl && key == GLFW.GLFW_KEY_F) { focusSearch(); return true; }
        // Pressing the menu's own bind closes it.
        if (SoulClient.menuKey.method_1417(event)) { method_25419(); return true; }
        // Everything else goes to the base screen.
        return super.method_25404(event);
    }

    /** Leave the settings and start typing into the mods search. */
    private void focusSearch() {
        // Closing the sheet comes first, so focusing the search never leaves the sheet open over
        // it.
        closeSettings();
        if (page != Page.MODS) { page = Page.MODS; pageSwitch = System.nanoTime(); }
        focused = searchField;
        textBuf = search;
    }

    private void paste() {
        // Line breaks are stripped and the clip trimmed, so a paste stays one line.
        String clip = field_22787.field_1774.method_1460().replaceAll("[\\r\\n]", "").trim();
        textBuf += clip;
        // Cut to the field's max: a 40-char paste into a 32-char field keeps the first 32.
        if (textBuf.length() > focused.max()) textBuf = textBuf.substring(0, focused.max());
    }

    @Override
    public boolean method_25400(class_11905 input) {
        int cp = input.comp_4793();
        // Control characters and DEL are ignored, leaving them to method_25404.
        if (cp < 32 || cp == 127) return false;
        // Built from the code point, so characters outside the basic plane arrive whole.
        String ch = new String(Character.toChars(cp));
        // Start typing anywhere and it lands in search; never on the presets
        // page, where a keypress must not vanish into a field you cannot see.
        if (focused == null && editing == null && page != Page.PRESETS) focusSearch();
        // The character is typed into whichever field took focus, including the search just
        // focused above.
        if (focused != null) {
            // Past the field's max, further characters are dropped.
            if (textBuf.length() < focused.max()) textBuf += ch;
            // The search refilters live and replays the grid entry from the top.
            if (focused == searchField) { search = textBuf; pageSwitch = System.nanoTime(); resetScroll("grid"); }
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        // Commits typing and saves, but only starts the fade. method_25394 passes parent to
        // method_1507 when it completes. The guard keeps repeated calls from restarting the fade.
        commitText();
        if (closeNanos < 0) closeNanos = System.nanoTime();
        SoulConfig.save();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
