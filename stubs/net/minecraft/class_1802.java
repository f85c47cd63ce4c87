// Stand-in for Minecraft's Items (class_1802): only what the mod calls.
package net.minecraft;

public class class_1802 {
    public static class_1792 field_22022;
    public static class_1792 field_22027;
    public static class_1792 field_22028;
    public static class_1792 field_22029;
    public static class_1792 field_22030;
    public static class_1792 field_8255;
    public static class_1792 field_8288;
}
