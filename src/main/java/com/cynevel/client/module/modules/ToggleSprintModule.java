/*
 * Holds the sprint key binding down on every tick, either always or according to a latch that
 * physical presses of the bound key flip. tick reads the raw key state, catches each new press
 * with wasDown, and writes the binding state. onDisable releases the binding.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.gui.Toasts;
import com.cynevel.client.setting.Setting;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Keeps sprinting on without holding the key. */
public class ToggleSprintModule extends com.cynevel.client.module.Module {

    private final Setting.Mode mode = setting(new Setting.Mode(
            "mode", "Mode", "Always", "Always", "Toggle with sprint key"));
    private final Setting.Bool notify = setting(new Setting.Bool(
            "notify", "Notify when toggled", true))
            .visibleWhen(() -> mode.is("Toggle with sprint key"));

    /**
     * Starts true, so Toggle mode begins with sprint held.
     */
    private boolean toggled = true;
    private boolean wasDown;

    public ToggleSprintModule() {
        super("togglesprint", "Toggle Sprint", "No more holding sprint.", Category.PVP, false);
    }

    @Override
    public void tick(class_310 mc) {
        if (mc.field_1724 == null) return;
        var sprint = mc.field_1690.field_1867;

        // physical key down? (follows the key the sprint binding is bound to)
        var key = KeyBindingHelper.getBoundKeyOf(sprint);
        // Only keyboard-type bindings with a non-negative key code are polled; any other binding
        // counts as not pressed.
        boolean physical = key.method_1442() == class_3675.class_307.field_1668
                && key.method_1444() >= 0
                && class_3675.method_15987(mc.method_22683(), key.method_1444());

        if (mode.is("Toggle with sprint key")) {
            // Flips only on the press edge (down now, up last tick) and only when field_1755 is
            // null, so holding the key flips the latch once.
            if (physical && !wasDown && mc.field_1755 == null) {
                toggled = !toggled;
                if (notify.on()) {
                    Toasts.show("Sprint", toggled ? "Toggled on" : "Toggled off", toggled);
                }
            }
        } else {
            toggled = true;
        }
        // Updated in both modes, so switching to Toggle mode while the key is held does not flip
        // the latch on the first tick.
        wasDown = physical;

        if (mc.field_1755 == null) {
            // The physical key still sprints when the latch is off; nothing is written while
            // field_1755 is set.
            sprint.method_23481(toggled || physical);
        }
    }

    @Override
    protected void onDisable() {
        class_310.method_1551().field_1690.field_1867.method_23481(false);
    }
}
