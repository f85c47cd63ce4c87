package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

/**
 * Recolors the outline around the block you're looking at, in a chosen
 * colour that can follow the theme.
 */
public class BlockOutlineModule extends Module {

    /**
     * The last argument and theme() let the colour follow the accent at 80% alpha.
     */
    private final Setting.Color color = setting(new Setting.Color(
                    "color", "Outline color", 0xCCFFFFFF,
                    true)
            .theme(() -> Render.alpha(Render.ACCENT, 0.8F)));
    /**
     * Defaults to 2.5 px, limited to 1-8 in half-pixel steps.
     */
    private final Setting.Number width = setting(
            new Setting.Number("width", "Thickness", 2.5, 1, 8,
                    0.5).suffix("px"));

    public BlockOutlineModule() {
        super("blockoutline", "Block Outline",
                "Change the block selection outline.",
                Category.VISUAL, false);
    }

    /** The bound module if it's on, otherwise null - callers fall back to vanilla. */
    public static BlockOutlineModule active() {
        BlockOutlineModule m = com.cynevel.client.module.ModuleManager.get(BlockOutlineModule.class);
        return (m != null && m.isEnabled()) ? m : null;
    }

    public int color() {
        return color.color();
    }

    /** Outline thickness in pixels. */
    public float width() {
        // The setting holds a double; it's narrowed for the renderer.
        return width.f();
    }
}
