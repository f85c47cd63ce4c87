// Stand-in for Minecraft's ParticleTypes (class_2398): only what the mod calls.
package net.minecraft;

public class class_2398 {
    public static class_2400 field_11201;
    public static class_2400 field_11207;
    public static class_2400 field_11210;
    public static class_2400 field_11214;
    public static class_2400 field_11215;
    public static class_2396 field_11217;
    public static class_2400 field_11219;
    public static class_2400 field_11220;
    public static class_2400 field_11221;
    public static class_2400 field_11224;
    public static class_2400 field_11236;
    public static class_2400 field_22246;
    public static class_2400 field_22247;
    public static class_2400 field_22248;
    public static class_2400 field_22249;
    public static class_2400 field_23956;
    public static class_2400 field_28013;
    public static class_2400 field_28803;
    public static class_2400 field_43379;
}
