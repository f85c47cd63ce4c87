// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only what the mod calls.
package net.minecraft;

public class class_634 extends class_8673 {
    public class_640 method_2871(java.util.UUID p0) { return null; }
}
