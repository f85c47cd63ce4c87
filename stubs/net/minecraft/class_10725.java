// Stand-in for Minecraft's AtlasIds (class_10725): only what the mod calls.
package net.minecraft;

public class class_10725 {
    public static class_2960 field_56389;
    public static class_2960 field_64477;
}
