// Stand-in for Minecraft's ResourceReload (class_4011): only what the mod calls.
package net.minecraft;

public interface class_4011 {
    default float method_18229() { return 0.0F; }
    /** isComplete */
    boolean method_18787();
    /** throwException: rethrows what the reload failed with */
    void method_18849();
}
