/*
 * Works out a frame-rate cap to use in place of the configured limit, based on window state.
 * adjust tries minimized, then unfocused, then the pause-menu cap, and stops at the first that
 * applies; each returns the lower of the limit and the setting, so the limit is never raised.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/** Lowers the frame rate while the window is unfocused, minimized or in a pause menu. */
public class DynamicFpsModule extends com.cynevel.client.module.Module {
    private final Setting.Number unfocused = setting(new Setting.Number("unfocused", "When unfocused", 20, 1, 120, 1).suffix(" fps"));
    private final Setting.Number minimized = setting(new Setting.Number("minimized", "When minimized", 1, 1, 30, 1).suffix(" fps"));
    private final Setting.Bool capMenus = setting(new Setting.Bool("cap_pause", "Cap in pause menus", true))
            .hint("Only the pause and settings screens.");
    private final Setting.Number menus = setting(new Setting.Number("pause_fps", "Pause-menu FPS", 60, 15, 240, 5).suffix(" fps"))
            .visibleWhen(capMenus::on);

    public DynamicFpsModule() {
        super("dynamicfps", "Dynamic FPS", "Lowers your FPS when you tab out.", Category.PERFORMANCE, true);
    }

    /** The frame limit to use in place of {@code limit}. */
    public static int adjust(int limit) {
        DynamicFpsModule m = ModuleManager.get(DynamicFpsModule.class);
        if (m == null || !m.isEnabled()) return limit;
        class_310 mc = class_310.method_1551();
        // With no window, the limit passes through unchanged.
        if (mc.method_22683() == null) return limit;

        // GLFW_ICONIFIED: window minimized
        if (GLFW.glfwGetWindowAttrib(mc.method_22683().method_4490(), GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE)
            return Math.min(limit, m.minimized.i());
        // The unfocused cap applies when method_1569 returns false.
        if (!mc.method_1569()) return Math.min(limit, m.unfocused.i());
        // Needs field_1687 and field_1755 to be non-null and method_25421 to be true; otherwise
        // the limit is kept.
        if (m.capMenus.on() && mc.field_1687 != null && mc.field_1755 != null && mc.field_1755.method_25421())
            return Math.min(limit, m.menus.i());

        return limit;
    }
}
