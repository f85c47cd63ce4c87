// Stand-in for Minecraft's EntityHitResult (class_3966): only what the mod calls.
package net.minecraft;

public class class_3966 extends class_239 {
    /**
     * Null here; the game gives the entity that was hit.
     */
    public class_1297 method_17782() { return null; }
}
