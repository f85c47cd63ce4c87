/*
 * Holds the single list of modules, fills it in init(), and on each tick runs module callbacks and
 * then keybind toggles. On each frame, renderHud resets the matrix and calls renderHudElements.
 * That method asks layoutHud to anchor each visible HUD element, push overlapping ones apart, and
 * return them for renderAt to draw. MODULES is shared static state, so lookups through get()
 * depend on init() having run first. arrangeHud stacks elements into columns and re-anchors them,
 * and the arrangeOnFirstFrame flag makes it run once after a frame has been drawn.
 */
package com.cynevel.client.module;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.gui.HudEditorScreen;
import com.cynevel.client.gui.Toasts;
import com.cynevel.client.module.modules.ArmorStatusModule;
import com.cynevel.client.module.modules.BlockOutlineModule;
import com.cynevel.client.module.modules.ChatTweaksModule;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.module.modules.ClockModule;
import com.cynevel.client.module.modules.CoordinatesModule;
import com.cynevel.client.module.modules.CosmeticsModule;
import com.cynevel.client.module.modules.CpsModule;
import com.cynevel.client.module.modules.CrosshairModule;
import com.cynevel.client.module.modules.DynamicFpsModule;
import com.cynevel.client.module.modules.EndCrystalModule;
import com.cynevel.client.module.modules.EntityCullingModule;
import com.cynevel.client.module.modules.EntityDistanceModule;
import com.cynevel.client.module.modules.EnvironmentModule;
import com.cynevel.client.module.modules.FogModule;
import com.cynevel.client.module.modules.FpsBoostModule;
import com.cynevel.client.module.modules.FpsModule;
import com.cynevel.client.module.modules.FullbrightModule;
import com.cynevel.client.module.modules.GlintColorModule;
import com.cynevel.client.module.modules.HitColorModule;
import com.cynevel.client.module.modules.HitboxModule;
import com.cynevel.client.module.modules.InventoryScaleModule;
import com.cynevel.client.module.modules.KeystrokesModule;
import com.cynevel.client.module.modules.KillSoundsModule;
import com.cynevel.client.module.modules.MotionBlurModule;
import com.cynevel.client.module.modules.OverlayTweaksModule;
import com.cynevel.client.module.modules.ParticleLimiterModule;
import com.cynevel.client.module.modules.PerformanceHudModule;
import com.cynevel.client.module.modules.PingModule;
import com.cynevel.client.module.modules.PlayerOutlineModule;
import com.cynevel.client.module.modules.PotionEffectsModule;
import com.cynevel.client.module.modules.ReachComboModule;
import com.cynevel.client.module.modules.ScreenTintModule;
import com.cynevel.client.module.modules.ShieldModule;
import com.cynevel.client.module.modules.SpeedModule;
import com.cynevel.client.module.modules.SpotifyModule;
import com.cynevel.client.module.modules.TexturesModule;
import com.cynevel.client.module.modules.ToggleSprintModule;
import com.cynevel.client.module.modules.TotemPopCounterModule;
import com.cynevel.client.module.modules.TotemTweaksModule;
import com.cynevel.client.module.modules.ZoomModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;

public final class ModuleManager {
    private ModuleManager() {}

    private static final List<Module> MODULES = new ArrayList<>();
    /**
     * Modules whose key was down at the last check, so that holding a key toggles its module once
     * rather than on every tick.
     */
    private static final Set<Module> KEY_HELD = new HashSet<>();

    public static void init() {
        MODULES.clear();

        // Registration order is also tick order and the order layoutHud collects HUD elements in;
        // because List.sort is stable, elements with equal edgeDistance keep this order during
        // overlap resolution.
        MODULES.add(new FpsModule());
        MODULES.add(new CpsModule());
        MODULES.add(new KeystrokesModule());
        MODULES.add(new CoordinatesModule());
        MODULES.add(new ArmorStatusModule());
        MODULES.add(new PingModule());
        MODULES.add(new ClockModule());
        MODULES.add(new SpotifyModule());
        MODULES.add(new PotionEffectsModule());
        MODULES.add(new SpeedModule());

        MODULES.add(new ToggleSprintModule());
        MODULES.add(new KillSoundsModule());
        MODULES.add(new TotemTweaksModule());
        MODULES.add(new TotemPopCounterModule());
        MODULES.add(new ReachComboModule());
        MODULES.add(new EndCrystalModule());
        MODULES.add(new ShieldModule());

        MODULES.add(new TexturesModule());
        MODULES.add(new CrosshairModule());
        MODULES.add(new HitboxModule());
        MODULES.add(new MotionBlurModule());
        MODULES.add(new PlayerOutlineModule());
        MODULES.add(new GlintColorModule());
        MODULES.add(new BlockOutlineModule());
        MODULES.add(new HitColorModule());
        MODULES.add(new OverlayTweaksModule());
        MODULES.add(new ScreenTintModule());
        MODULES.add(new ClientSettingsModule());
        MODULES.add(new CosmeticsModule());

        MODULES.add(new EnvironmentModule());
        MODULES.add(new FogModule());
        MODULES.add(new FullbrightModule());
        MODULES.add(new FpsBoostModule());
        MODULES.add(new DynamicFpsModule());
        MODULES.add(new EntityDistanceModule());
        MODULES.add(new EntityCullingModule());
        MODULES.add(new ParticleLimiterModule());
        MODULES.add(new PerformanceHudModule());
        MODULES.add(new ZoomModule());
        MODULES.add(new InventoryScaleModule());
        MODULES.add(new ChatTweaksModule());
    }

    public static List<Module> all() {
        return Collections.unmodifiableList(MODULES);
    }

    public static Module byId(String id) {
        // Linear scan returning the first module with an equal id, or null when none matches.
        for (Module m : MODULES) if (m.id.equals(id)) return m;
        return null;
    }

    /** Cached lookup by class, so repeated lookups don't scan the list. */
    private static final ClassValue<Module> BY_TYPE = new ClassValue<>() {
        // ClassValue runs this once per class and caches the answer; the first instance of the
        // type or a subtype wins, so asking for an abstract base returns the earliest registered
        // match.
        @Override protected Module computeValue(Class<?> type) {
            for (Module m : MODULES) if (type.isInstance(m)) return m;
            return null;
        }
    };

    /** First module of the given class, or null before init() / if absent. */
    @SuppressWarnings("unchecked")
    public static <T extends Module> T get(Class<T> type) {
        // Returning early while the list is empty keeps ClassValue from computing and caching null
        // for a type before init() has run.
        if (MODULES.isEmpty()) return null;
        return (T) BY_TYPE.get(type);
    }

    public static void tick(class_310 mc) {
        for (Module m : MODULES) {
            // tickAlways runs whether or not the module is enabled, before tick; keybinds are
            // handled only after every module has ticked.
            m.tickAlways(mc);
            if (m.isEnabled()) m.tick(mc);
        }
        handleKeybinds(mc);
    }

    private static void handleKeybinds(class_310 mc) {
        for (Module m : MODULES) {
            int key = m.keybind.get();
            // A negative key means unbound (the keybind default is -1), and keys are read only
            // while field_1755 is null.
            boolean down = key >= 0 && mc.field_1755 == null && class_3675.method_15987(mc.method_22683(), key);
            // KEY_HELD.add returns true only on the first tick of a press, so the toggle, toast
            // and config save happen once per press.
            if (down && KEY_HELD.add(m)) {
                m.toggle();
                Toasts.show(m.name, m.isEnabled() ? "Enabled" : "Disabled", m.isEnabled());
                SoulConfig.save();
            } else if (!down) {
                // Releasing the key, or unbinding it, clears the held mark so the next press
                // toggles again.
                KEY_HELD.remove(m);
            }
        }
    }

    /** Render all enabled HUD modules and toasts with a reset matrix. */
    public static void renderHud(class_332 g) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        g.method_51448().pushMatrix();
        // The identity matrix makes element x/y plain screen coordinates whatever transform the
        // caller had, and the finally block restores that transform even if a module throws.
        g.method_51448().identity();
        try { renderHudElements(g, mc); }
        finally { g.method_51448().popMatrix(); }
    }

    private static void renderHudElements(class_332 g, class_310 mc) {
        // The HUD editor draws the elements itself.
        if (!(mc.field_1755 instanceof HudEditorScreen)) {
            // Samples mouse buttons once per frame; CpsTracker itself ignores repeat calls within
            // the same millisecond.
            CpsTracker.update();
            for (HudModule h : layoutHud(false, null)) {
                h.renderAt(g, false);
            }
            // Arranging after the draw uses the sizes each element measured while drawing (textBox
            // sets width and height), instead of the 10x10 defaults.
            if (arrangeOnFirstFrame) {
                arrangeOnFirstFrame = false;
                arrangeHud();
                SoulConfig.save();
            }
        }
        Toasts.render(g);
    }

    /**
     * The visible HUD elements, with layout and collision resolution applied but
     * nothing drawn.
     *
     * <p>When {@code fixed} is given, overlap resolution is skipped entirely.
     */
    public static List<HudModule> layoutHud(boolean editing, HudModule fixed) {
        class_310 mc = class_310.method_1551();
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        List<HudModule> shown = new ArrayList<>();
        for (Module m : MODULES) {
            if (!(m instanceof HudModule h) || !h.isEnabled() || !h.showing(editing)) continue;
            h.prepareLayout(sw, sh);
            shown.add(h);
        }
        // With a fixed element, the anchored and clamped positions from prepareLayout are returned
        // as they are, and nothing is moved to avoid overlaps.
        if (fixed != null) return shown;
        // Overlap resolution: elements closest to their anchor edge keep their place,
        // later ones move to the cheapest free spot beside an element already placed.
        List<HudModule> order = new ArrayList<>(shown);
        // Top- or bottom-anchored elements sort by their vertical offset from that edge;
        // vertically centered ones score 10000 or more and so are placed after them.
        order.sort((p, q) -> Integer.compare(p.edgeDistance(), q.edgeDistance()));
        List<int[]> taken = new ArrayList<>(); // x1, y1, x2, y2
        for (HudModule h : order) {
            int w = h.scaledW(), ht = h.scaledH();
            if (overlaps(taken, h.x, h.y, w, ht)) {
                int bx = h.x, by = h.y;
                long best = Long.MAX_VALUE;
                for (int[] r : taken) {
                    // Four candidate spots around each already placed rectangle: below it, above
                    // it, right of it, left of it, each with a 2px gap.
                    for (int[] s : new int[][]{
                            new int[]{h.x, r[3] + 2},
                            new int[]{h.x, r[1] - ht - 2},
                            new int[]{r[2] + 2, h.y},
                            new int[]{r[0] - w - 2, h.y}}) {
                        if (s[0] < 0 || s[1] < 0 || s[0] + w > sw || s[1] + ht > sh) continue;
                        if (overlaps(taken, s[0], s[1], w, ht)) continue;
                        // Horizontal shifts cost double: for example, moving down 20px costs 20
                        // while moving right 15px costs 30, so the downward spot wins.
                        long cost = Math.abs(s[1] - h.y) + 2L * Math.abs(s[0] - h.x);
                        // Adds 4 when the element would move down if bottom-anchored, or up
                        // otherwise, so that among near-equal spots the other direction is
                        // preferred.
                        if (h.bottomAnchored() == (s[1] > h.y) && s[1] != h.y) cost += 4;
                        if (cost < best) { best = cost; bx = s[0]; by = s[1]; }
                    }
                }
                // If no candidate fits on screen without overlap, bx/by keep the original position
                // and nudgeTo only clamps it; the anchor itself is left unchanged.
                h.nudgeTo(bx, by);
            }
            // The element's final rectangle is reserved whether or not it moved, so later elements
            // avoid it.
            taken.add(new int[]{h.x, h.y, h.x + w, h.y + ht});
        }
        return shown;
    }

    private static boolean overlaps(List<int[]> taken, int x, int y, int w, int h) {
        for (int[] r : taken) {
            // Bounds are half-open, so rectangles that only share an edge do not count as
            // overlapping.
            if (x < r[2] && x + w > r[0] && y < r[3] && y + h > r[1]) return true;
        }
        return false;
    }

    /** When set, the HUD is arranged once on the next rendered frame and saved. */
    public static boolean arrangeOnFirstFrame;

    /**
     * Groups every enabled HUD element in the top-left. Columns flow downward and
     * spill rightwards when the height runs out.
     */
    public static void arrangeHud() {
        class_310 mc = class_310.method_1551();
        int sh = mc.method_22683().method_4502();
        int margin = 4, gap = 3;
        List<HudModule> huds = new ArrayList<>();
        for (Module m : MODULES) {
            if (m instanceof HudModule h && h.isEnabled()) huds.add(h);
        }
        // Sorting by y, then x, keeps the existing top-to-bottom reading order in the new columns.
        huds.sort((p, q) -> p.y != q.y ? Integer.compare(p.y, q.y) : Integer.compare(p.x, q.x));
        int x = margin, y = margin, colW = 0;
        for (HudModule h : huds) {
            int w = h.scaledW(), ht = h.scaledH();
            // A column wraps only when it already holds something (y > margin), so an element
            // taller than the screen still starts a column rather than wrapping forever; e.g. with
            // sh=240, an element at y=200 with height 40 reaches 240 > 236 and moves to x + colW +
            // 6.
            if (y + ht > sh - margin && y > margin) {
                x += colW + gap * 2;
                y = margin;
                colW = 0;
            }
            // moveTo clamps and captures a fresh anchor, so the arrangement is kept when the
            // screen is resized.
            h.moveTo(x, y);
            y += ht + gap;
            colW = Math.max(colW, w);
        }
    }
}
