package com.cynevel.client.module;

import com.cynevel.client.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

public abstract class Module {
    public enum Category {
        HUD("HUD"),
        PVP("PvP"),
        VISUAL("Visual"),
        WORLD("World"),
        PERFORMANCE("Performance"),
        UTILITY("Utility");

        public final String label;

        Category(String label) {
            this.label = label;
        }
    }

    public final String id;
    public final String name;
    public final String description;
    public final Category category;

    private boolean enabled;

    private final List<Setting<?>> settings = new ArrayList<>();
    /** Settings shared by every module, listed after {@link #settings}. */
    protected final List<Setting<?>> commonSettings = new ArrayList<>();
    /**
     * The default of -1 means unbound; handleKeybinds ignores negative keys.
     */
    public final Setting.Key keybind = (Setting.Key) new Setting.Key("keybind", "Toggle key", -1).hint("Right-click to clear.");

    /** Animation progress for enable/disable transitions. */
    public float toggleAnim;
    /** Hover animation progress. */
    public float hoverAnim;

    protected Module(String id, String name, String description, Category category, boolean enabledByDefault) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.enabled = enabledByDefault;
        // The animation starts settled at the initial state, so nothing animates on load.
        this.toggleAnim = enabledByDefault ? 1f : 0f;
    }

    /**
     * Registration order is the order shown by allSettings().
     */
    protected <S extends Setting<?>> S setting(S s) {
        settings.add(s);
        return s;
    }

    /** Style option shared by every module. */
    protected <S extends Setting<?>> S common(S s) {
        commonSettings.add(s);
        return s;
    }

    /** Every setting: the module's own, then the common ones, keybind last. */
    public List<Setting<?>> allSettings() {
        // Because settingById returns the first match, a module's own setting hides a common one
        // with the same id.
        List<Setting<?>> out = new ArrayList<>(settings);
        out.addAll(commonSettings);
        out.add(keybind);
        return Collections.unmodifiableList(out);
    }

    public Setting<?> settingById(String id) {
        for (Setting<?> s : allSettings()) if (s.id.equals(id)) return s;
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Setting the current state again fires neither onEnable nor onDisable.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    protected void onEnable() {}

    protected void onDisable() {}

    /** Tick callback while enabled. */
    public void tick(class_310 mc) {}

    /** Tick callback regardless of enabled state. */
    public void tickAlways(class_310 mc) {}

    /** Hidden modules never appear in the GUI. */
    public boolean hidden() { return false; }

    // ------------------------------------------------------------------ preview

    /** Whether {@link #renderPreview} draws anything worth showing. */
    public boolean hasPreview() { return false; }

    /** Draw the live preview into the given panel rectangle. */
    public void renderPreview(class_332 g, int x, int y, int w, int h) {}

    /** Height the preview wants, for layouts that size by content. */
    public int previewHeight() { return 64; }

    /** Route a mouse event to an interactive preview. Returns true to consume it. */
    public boolean previewMouse(double x, double y, int w, int h, int button, boolean drag) {
        return false;
    }
}
