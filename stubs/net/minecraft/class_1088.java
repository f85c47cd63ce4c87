// Stand-in for Minecraft's ModelBaker (class_1088): only what the mod calls.
package net.minecraft;

public class class_1088 {
    public static class_4730 field_21558;
}
