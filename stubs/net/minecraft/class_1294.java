// Stand-in for Minecraft's StatusEffects (class_1294): only what the mod calls.
package net.minecraft;

public class class_1294 {
    public static class_6880<class_1291> field_5904;
    public static class_6880<class_1291> field_5910;
    public static class_6880<class_1291> field_5918;
}
