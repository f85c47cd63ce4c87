// Stand-in for Minecraft's ParticleEffect (class_2394): only what the mod calls.
package net.minecraft;

public interface class_2394 {
    /**
     * Null unless overridden, as class_2400 does; the game requires a type.
     */
    default class_2396<?> method_10295() { return null; }
}
