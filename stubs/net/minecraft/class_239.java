// Stand-in for Minecraft's HitResult (class_239): only what the mod calls.
package net.minecraft;

public abstract class class_239 {
    /**
     * Type and position are null here; the game's are never null.
     */
    public class_239.class_240 method_17783() { return null; }
    public class_243 method_17784() { return null; }
    public static enum class_240 {
        field_1331;
    }
}
