package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_310;
import net.minecraft.class_465;

/**
 * Draws container screens (inventory, chests, furnaces...) bigger or smaller than the rest of
 * the GUI.
 *
 * <p>The mixins in {@code mixin/invscale} do the work: they lay the screen out in a space divided
 * by {@link #scale()}, scale its drawing back up by the same factor and convert the cursor to
 * match. They run for every screen and every cursor conversion, so {@link #scale()} is exactly 1
 * whenever it should not apply.
 */
public class InventoryScaleModule extends Module {

    /**
     * From 0.5 to 2.0 in steps of 0.05. 1.0 is the value the mixins skip on.
     */
    private final Setting.Number container = setting(new Setting.Number("container", "Container scale", 1.0, 0.5, 2.0, 0.05)
            .suffix("x"))
            .hint("Size of inventories and chests compared to the rest of the GUI.");
    private final Setting.Number tooltip = setting(new Setting.Number("tooltip", "Tooltip scale", 1.0, 0.5, 2.0, 0.05)
            .suffix("x"))
            .hint("Size of item tooltips in containers.");
    private final Setting.Bool hidePlayer = setting(new Setting.Bool("hide_player", "Hide player model", false))
            .hint("Leave the player out of the inventory screen.");

    public InventoryScaleModule() {
        super("invscale", "Inventory Scale", "Make inventories bigger or smaller.", Category.UTILITY, false);
    }

    private static InventoryScaleModule active() {
        InventoryScaleModule m = ModuleManager.get(InventoryScaleModule.class);
        // null both when the manager has no instance and when the module is off; callers treat
        // both as off.
        return m != null && m.isEnabled() ? m : null;
    }

    /**
     * Scale of the open screen: the container setting while the module is on and a container
     * screen is open (the screen field is already set when the screen's init runs), otherwise
     * exactly 1.
     */
    public static float scale() {
        InventoryScaleModule m = active();
        // Even while on, any screen that is not a class_465 gets exactly 1.
        if (m == null || !(class_310.method_1551().field_1755 instanceof class_465)) return 1.0F;
        return exact(m.container.f());
    }

    /** Extra scale of tooltips on container screens; 1 when the module is off. */
    public static float tooltipScale() {
        InventoryScaleModule m = active();
        // Unlike scale(), this does not check the open screen.
        return m == null ? 1.0F : exact(m.tooltip.f());
    }

    /** Whether the inventory screen should skip drawing the player. */
    public static boolean hidePlayerModel() {
        InventoryScaleModule m = active();
        // False whenever the module is off, whatever the setting holds.
        return m != null && m.hidePlayer.on();
    }

    /**
     * The mixins skip their work only on exactly 1, so a value a rounding step away from it
     * (snapping to the 0.05 grid) is made exactly 1.
     */
    private static float exact(float s) {
        // The tolerance is far below the 0.05 step, so 0.95 and 1.05 are kept as they are.
        // Example: 1.0000001 becomes 1.
        return Math.abs(s - 1.0F) < 1e-4F ? 1.0F : s;
    }
}
