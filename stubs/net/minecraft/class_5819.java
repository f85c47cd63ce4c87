// Stand-in for Minecraft's Random (class_5819): only what the mod calls.
package net.minecraft;

public interface class_5819 {
    default double method_43058() { return 0.0; }
}
