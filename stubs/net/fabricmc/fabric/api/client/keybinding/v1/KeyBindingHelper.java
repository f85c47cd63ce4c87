// Stand-in for Fabric API's KeyBindingHelper: registers a key mapping (the stand-in's mappings all reach the input handler).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    /**
     * Fabric API adds the key to the game's key list; this stub records nothing.
     */
    public static class_304 registerKeyBinding(class_304 key) {
        return key;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 key) {
        return key.bound;
    }
}
