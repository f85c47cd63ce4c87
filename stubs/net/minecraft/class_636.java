// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): only what the mod calls.
package net.minecraft;

public class class_636 {
    public class_1934 method_2920() { return null; }
}
