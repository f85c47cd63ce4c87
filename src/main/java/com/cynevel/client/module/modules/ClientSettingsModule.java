package com.cynevel.client.module.modules;

import com.cynevel.client.SoulClient;
import com.cynevel.client.gui.Backdrops;
import com.cynevel.client.module.Module;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Theme;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_310;

/**
 * The look of the client itself: the theme, the two fonts and interface preferences.
 *
 * Registered as a {@link Module} so its settings are stored and edited like any
 * other, but it's never listed and always stays on.
 */
public class ClientSettingsModule extends Module {

    /** Choices for the client font. */
    private static final String[] FONTS = {"Metropolis", "Manrope", "Poppins", "Minecraft"};

    /**
     * Set by the constructor; static helpers fall back to defaults while it's still null.
     */
    private static ClientSettingsModule instance;

    /** The open-menu look; changing it applies the theme and prepares its backdrop. */
    public final Setting.Mode theme = setting(
                    new Setting.Mode("theme", "Theme",
                            Theme.MONO.label, Theme.labels())
                            .alias("Renji", "Zabimaru"))
            .onChange(this::applyTheme);

    /** Everything drawn by SOUL: menus, the HUD and every notification. */
    public final Setting.Mode clientFont = setting(
                    new Setting.Mode("client_font", "Client font",
                            "Metropolis", FONTS))
            .hint("SOUL menus, HUD and notifications.");

    /** Font for chat, vanilla menus, signs and name tags. */
    public final Setting.Mode gameFont = setting(
                    new Setting.Mode("game_font", "Minecraft font",
                            "Minecraft", "Minecraft", "Metropolis", "Manrope", "Poppins"))
            .hint("Chat, vanilla menus, signs and name tags.");

    /**
     * The SOUL menu's scale, independent of the game's own GUI scale.
     * Auto aims for the same size at every GUI scale.
     */
    public final Setting.Mode menuSize = setting(
                    new Setting.Mode("menu_size", "Menu size",
                            "Auto", "Auto", "Large", "GUI scale"))
            .hint("Auto keeps the menu the same size whatever your GUI scale.");

    /** Whether the theme scenes animate. */
    public final Setting.Bool animatedBackground = setting(
                    new Setting.Bool("animated_bg", "Animated background", true))
            .hint("The moving parts of each theme's scene.");

    /** Blur behind the SOUL menu only. */
    public final Setting.Bool blur = setting(
            new Setting.Bool("blur", "Blur behind the SOUL menu", true));

    /** Opening, toggling and switching tabs. */
    public final Setting.Bool sounds = setting(
            new Setting.Bool("sounds", "Interface sounds", true));

    public static final int MIN_SHARPNESS = 2;
    public static final int MAX_SHARPNESS = 12;

    /**
     * Font sharpness step for a GUI scale, clamped to the available range.
     */
    public static int sharpness(float pixelsPerUnit) {
        // Two steps per GUI pixel, e.g. scale 3 gives 6; scale 0.5 gives 1, raised to 2; scale 7
        // gives 14, capped at 12.
        return Math.max(MIN_SHARPNESS, Math.min(MAX_SHARPNESS, Math.round(pixelsPerUnit * 2F)));
    }

    private static int guiSharpness() {
        class_310 mc = class_310.method_1551();
        // Before the window exists, sharpness 4 is used, matching GUI scale 2.
        return (mc == null || mc.method_22683() == null)
                ? 4 : sharpness(mc.method_22683().method_4495());
    }

    public ClientSettingsModule() {
        super("client", "Client",
                "Theme, fonts and interface preferences.",
                Category.UTILITY, true);
        instance = this;
    }

    /** Never listed in the Modules tab, never drawn, skipped by the binds screen. */
    @Override
    public boolean hidden() {
        return true;
    }

    /** Always stays on, whatever is requested. */
    @Override
    public void setEnabled(boolean enabled) {
        // Any request, including a disable, keeps the module on.
        super.setEnabled(true);
    }

    private void applyTheme() {
        // Applies the theme first so Backdrops.prepare receives the current one.
        Theme picked = Theme.byLabel(theme.get());
        Theme.apply(picked);
        Backdrops.prepare(Theme.current());
    }

    public static ClientSettingsModule get() {
        return instance;
    }

    // One font per sharpness step, regular and bold, prepared up front.
    private static final Map<String, class_11719[]> REGULAR = new HashMap<>();
    private static final Map<String, class_11719[]> BOLD = new HashMap<>();

    static {
        // Only these fonts get entries; "Minecraft" has none, so font() returns null for it.
        for (String[] f : new String[][] {
                {"Metropolis", "metropolis"}, {"Manrope", "manrope"}, {"Poppins", "poppins"}}) {
            // Sized MAX_SHARPNESS + 1 so the step can index directly; entries below MIN_SHARPNESS
            // stay null.
            class_11719[] r = new class_11719[MAX_SHARPNESS + 1];
            class_11719[] b = new class_11719[MAX_SHARPNESS + 1];
            for (int o = MIN_SHARPNESS; o <= MAX_SHARPNESS; o++) {
                r[o] = new class_11719.class_11721(SoulClient.id(f[1] + "_" + o));
                b[o] = new class_11719.class_11721(SoulClient.id(f[1] + "_bold_" + o));
            }
            REGULAR.put(f[0], r);
            BOLD.put(f[0], b);
        }
    }

    /** The client's GUI font at the requested sharpness. */
    private static class_11719 font(String name, boolean bold, int sharpness) {
        class_11719[] v = (bold ? BOLD : REGULAR).get(name);
        if (v == null) return null; // Minecraft -> the vanilla font
        // Clamped again so callers passing any value never hit a null or out-of-range slot.
        int o = Math.max(MIN_SHARPNESS, Math.min(MAX_SHARPNESS, sharpness));
        return v[o];
    }

    /** The global client font - SOUL menus, the HUD, notifications. */
    public static class_11719 clientFont(boolean bold, int sharpness) {
        // Metropolis is used until the module has been constructed.
        return font(instance == null ? "Metropolis" : instance.clientFont.get(), bold, sharpness);
    }

    /** {@link #clientFont(boolean, int)} at this client's current GUI scale. */
    public static class_11719 clientFont(boolean bold) {
        return clientFont(bold, guiSharpness());
    }

    /** null = the player asked for vanilla: no swap at all. */
    public static class_11719 gameFont() {
        // Null both before construction and when "Minecraft" is chosen, and callers then keep the
        // vanilla font.
        return instance == null ? null : font(instance.gameFont.get(), false, guiSharpness());
    }

    /** Window width per menu scale step for the Large and Auto sizes. */
    private static final float REF_LARGE = 400F, REF_NORMAL = 540F;

    /**
     * The SOUL menu's scale relative to the game's GUI scale.
     */
    public static float menuScale() {
        class_310 mc = class_310.method_1551();
        String mode = instance == null ? "Auto" : instance.menuSize.get();
        // Reads the window without a null check, so this must only run once the window exists.
        double gui = mc.method_22683().method_4495();
        if (mode.equals("GUI scale")) return 1F;
        float ref = mode.equals("Large") ? REF_LARGE : REF_NORMAL;
        // Never above the game's scale: the menu is shrunk rather than enlarged.
        int target = Math.max(1, Math.round(mc.method_22683().method_4506() / ref));
        return (float) Math.min(1F, target / gui);
    }

    public static boolean animatedBackground() {
        // These default to on until the module exists.
        return instance == null || instance.animatedBackground.on();
    }

    public static boolean blurMenus() {
        return instance == null || instance.blur.on();
    }

    public static boolean uiSounds() {
        return instance == null || instance.sounds.on();
    }
}
