package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Full brightness, by a client-side night vision effect: the game's lightmap lights everything
 * fully while the player has night vision that is infinite or has more than ten seconds left.
 *
 * <p>The effect is hidden (no particles, no icon) and only ever added when the player has no night
 * vision of their own, so a potion or a server's effect is never replaced or removed. It is added
 * again after respawning or changing worlds, and removed when the module is turned off.
 */
public class FullbrightModule extends Module {

    /** The duration of an effect that never runs out. */
    private static final int INFINITE = -1;

    /** The effect this module added, the only one it removes. */
    private class_1293 ours;

    public FullbrightModule() {
        super("fullbright", "Fullbright", "See everything at full brightness, even in caves.", Category.WORLD, false);
    }

    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            // Without a player, the instance is forgotten, so the next player object always gets a
            // fresh effect.
            ours = null;
            return;
        }
        // Checked every tick. This is what adds the effect again after a respawn or world change,
        // and it never touches an effect the player already has.
        if (player.method_6112(class_1294.field_5925) == null) {
            // Amplifier 0 and infinite duration. The three false flags keep the effect hidden, as
            // the class comment describes.
            ours = new class_1293(class_1294.field_5925, INFINITE, 0, false, false, false);
            player.method_6092(ours);
        }
    }

    @Override
    protected void onDisable() {
        class_746 player = class_310.method_1551().field_1724;
        // A server's effect replaces ours in the player's map, so an effect that is not the very
        // instance added here is left in place.
        if (player != null && ours != null && player.method_6112(class_1294.field_5925) == ours) {
            player.method_6016(class_1294.field_5925);
        }
        // Cleared even when the effect was not ours, so a later enable starts with no stale
        // instance.
        ours = null;
    }
}
