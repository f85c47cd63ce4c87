// Stand-in for Minecraft's ClientWorld (class_638): only what the mod calls.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638.class_5271 method_28104() { return null; }
    public static class class_5271 implements class_5217 {
    }
}
