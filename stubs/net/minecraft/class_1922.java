// Stand-in for Minecraft's BlockView (class_1922): only what the mod calls.
package net.minecraft;

public interface class_1922 {
    /**
     * Null unless overridden, as class_1937 does; the game always gives a state.
     */
    default class_2680 method_8320(class_2338 p0) { return null; }
}
