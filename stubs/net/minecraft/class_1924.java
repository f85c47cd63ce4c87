// Stand-in for Minecraft's EntityView (class_1924): only what the mod calls.
package net.minecraft;

public interface class_1924 {
    default java.util.List<? extends class_1657> method_18456() { return null; }
}
