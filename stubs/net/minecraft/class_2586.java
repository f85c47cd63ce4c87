// Stand-in for Minecraft's BlockEntity (class_2586): only what the mod calls.
package net.minecraft;

public abstract class class_2586 {
    /**
     * Null here; the game gives the block entity's position.
     */
    public class_2338 method_11016() { return null; }
}
