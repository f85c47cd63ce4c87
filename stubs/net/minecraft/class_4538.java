// Stand-in for Minecraft's WorldView (class_4538): only what the mod calls.
package net.minecraft;

public interface class_4538 {
    /**
     * Always null here; the game returns the position's biome holder.
     */
    default class_6880<?> method_23753(class_2338 p0) { return null; }
    default boolean method_8608() { return false; }
}
