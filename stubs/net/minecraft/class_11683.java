// Stand-in for Minecraft's ModelFeatureRenderer (class_11683): only what the mod calls.
package net.minecraft;

public class class_11683 {
    public static class class_11792 {
    }
}
