// Stand-in for Minecraft's ItemCooldownManager (class_1796): only what the mod calls.
package net.minecraft;

public class class_1796 {
    /**
     * Always false here; the game reports whether the item is on cooldown.
     */
    public boolean method_7904(class_1799 p0) { return false; }
}
