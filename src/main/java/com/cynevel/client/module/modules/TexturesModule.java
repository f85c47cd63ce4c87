/*
 * Backs the texture settings page: an action that opens TextureScreen, a live summary label, and
 * the custom sky options. Static lookups let other code read these settings without holding the
 * instance. Toggling the module or changing either sky setting goes through reloadLater, which
 * asks TextureLibrary for a reload only while field_1687 or field_1755 is set.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.gui.TextureScreen;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.texture.StyleCollection;
import com.cynevel.client.texture.TextureLibrary;

import net.minecraft.class_310;

/**
 * The texture hub: opens the style archive, summarizes what is
 * styled, and holds the custom sky settings.
 */
public class TexturesModule extends com.cynevel.client.module.Module {

    /**
     * Builds a new TextureScreen from the client's field_1755 as read at click time, and opens it.
     */
    private final Setting.Action open = setting(new Setting.Action(
            "open", "Style archive", () -> "Open",
            () -> class_310.method_1551().method_1507(
                    new TextureScreen(class_310.method_1551().field_1755))))
            .hint("You can add your own packs too.");

    /**
     * The label text comes from summary() through a method reference, so the counts follow later
     * style changes.
     */
    private final Setting.Label summary = setting(new Setting.Label(
            "summary", this::summary));

    // ---- details ----

    private final Setting.Bool customSkies = setting(new Setting.Bool(
            "custom_skies", "Custom skies", true))
            .hint("Works with OptiFine sky packs.")
            .onChange(TexturesModule::reloadLater);

    private final Setting.Mode skyQuality = setting(new Setting.Mode(
            "sky_quality", "Sky quality", "Balanced", "High", "Balanced", "Low"))
            .hint("Lower if big sky packs lag.")
            .visibleWhen(customSkies::on)
            .onChange(TexturesModule::reloadLater);

    public TexturesModule() {
        super("textures", "Textures",
                "Custom crystals, anchors, armor, skies and more.",
                Category.VISUAL, true);
    }

    private String summary() {
        int slots = 0;
        // Counts the slots in StyleCollection.SLOTS that have an active style; extras are counted
        // separately by TextureLibrary.
        for (StyleCollection c : StyleCollection.SLOTS) {
            if (TextureLibrary.active(c) != null) slots++;
        }
        int extras = TextureLibrary.extrasOn();
        if (slots == 0 && extras == 0) return "Everything is vanilla right now.";
        // Each count is pluralized on its own: 1 slot and 2 extras gives "1 collection styled, 2
        // extra packs.", and 3 slots with no extras gives "3 collections styled."
        return slots + " collection" + (slots == 1 ? "" : "s") + " styled"
                + (extras > 0 ? ", " + extras + " extra pack" + (extras == 1 ? "" : "s") : "") + ".";
    }

    @Override
    protected void onEnable() {
        reloadLater();
    }

    @Override
    protected void onDisable() {
        reloadLater();
    }

    private static void reloadLater() {
        class_310 mc = class_310.method_1551();
        // A reload is requested only when field_1687 or field_1755 is non-null; otherwise the
        // change is just stored.
        if (mc != null && (mc.field_1687 != null || mc.field_1755 != null)) {
            TextureLibrary.requestReload();
        }
    }

    // ---- static lookups ----

    private static TexturesModule get() {
        return ModuleManager.get(TexturesModule.class);
    }

    public static boolean enabled() {
        TexturesModule m = get();
        return m != null && m.isEnabled();
    }

    public static boolean customSkies() {
        TexturesModule m = get();
        // Also requires the module to be enabled, so custom skies report off while the module is
        // off, even if the setting is on.
        return m != null && m.isEnabled() && m.customSkies.on();
    }

    public static int skyMaxWidth() {
        TexturesModule m = get();
        // Falls back to Balanced when no instance is registered; unlike customSkies(), this
        // ignores whether the module is enabled.
        String q = m == null ? "Balanced" : m.skyQuality.get();
        // Maps the quality to a width cap: High gives 6144, Low gives 2048, and Balanced or any
        // other value gives 4096.
        return switch (q) {
            case "High" -> 6144;
            case "Low" -> 2048;
            default -> 4096;
        };
    }
}
