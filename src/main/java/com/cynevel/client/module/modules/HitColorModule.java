package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_310;

/**
 * Recolours the flash an entity shows when it is hurt.
 *
 * <p>The flash comes from the game's 16x16 overlay texture: its top eight rows hold the hurt
 * colour (vanilla 0xB2FF0000). OverlayTextureMixin hands that texture over with
 * {@link #setOverlay} as soon as it exists; {@link #reapply} paints the rows and uploads them.
 *
 * <p>The entity shader mixes {@code mix(overlay.rgb, color.rgb, overlay.a)}, so the texture's
 * alpha is how much of the entity's own colour is kept. The setting's alpha is the opacity of the
 * tint instead, and is painted inverted: vanilla's 0xB2 (70 % kept) is a 30 % tint, 0x4D.
 */
public class HitColorModule extends Module {

    /** The hurt rows of the vanilla overlay texture. */
    public static final int VANILLA = 0xB2FF0000;
    /**
     * A 16x16 texture whose hurt colour fills rows 0 to 7; the lower rows are never written.
     */
    private static final int SIZE = 16, HURT_ROWS = 8;

    /**
     * Static, because the mixin may hand the texture over before the module instance exists.
     */
    private static class_1043 overlay;

    /**
     * The default 0x4DFF0000 paints as 0xFFFF0000 with alpha 0xB2, which is exactly VANILLA, so
     * the default looks the same as off.
     */
    private final Setting.Color color = setting(new Setting.Color("color", "Hit color", 0x4DFF0000, true))
            .hint("Opacity is how strongly the color covers the entity.")
            .onChange(HitColorModule::reapply);

    /** The colour last painted while enabled, so chroma and theme changes are picked up. */
    private int painted;

    public HitColorModule() {
        super("hitcolor", "Hit Color", "Change the red flash when something gets hit.", Category.VISUAL, false);
    }

    /** Keeps the overlay texture; called by OverlayTextureMixin when the game creates it. */
    public static void setOverlay(class_1043 texture) {
        overlay = texture;
    }

    /**
     * Paints the hurt rows in the chosen colour while the module is on, vanilla red otherwise, and
     * uploads the texture. Does nothing before the overlay exists; before ModuleManager.init()
     * the module counts as off.
     */
    public static void reapply() {
        class_1043 tex = overlay;
        if (tex == null) return;
        class_1011 pixels = tex.method_4525();
        if (pixels == null) return;
        HitColorModule m = ModuleManager.get(HitColorModule.class);
        int argb = VANILLA;
        if (m != null && m.isEnabled()) {
            // painted changes only while enabled, which is what tick() compares against.
            m.painted = m.color.color();
            argb = overlayColor(m.painted);
        }
        for (int y = 0; y < HURT_ROWS; y++) {
            for (int x = 0; x < SIZE; x++) pixels.method_61941(x, y, argb);
        }
        // Without this upload, the painted rows stay in memory and the flash keeps its old colour.
        tex.method_4524();
    }

    /** The overlay pixel for a tint colour: same RGB, alpha turned from "tint" into "kept". */
    static int overlayColor(int tint) {
        // The unsigned shift keeps the opacity between 0 and 255. Example: opacity 0xFF paints
        // alpha 0, so no entity colour is kept; opacity 0 paints alpha 0xFF, so there is no tint.
        int opacity = tint >>> 24;
        return (255 - opacity) << 24 | (tint & 0xFFFFFF);
    }

    @Override
    protected void onEnable() {
        reapply();
    }

    @Override
    protected void onDisable() {
        reapply();
    }

    @Override
    public void tick(class_310 mc) {
        // A chroma or theme-following colour changes without a setting change.
        if (color.color() != painted) reapply();
    }
}
