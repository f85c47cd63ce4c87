// Stand-in for Minecraft's RenderTypes (class_12249): only what the mod calls.
package net.minecraft;

public class class_12249 {
    /**
     * Each gives null here; the game returns a render type.
     */
    public static class_1921 method_75982(class_2960 p0) { return null; }
    public static class_1921 method_75994(class_2960 p0) { return null; }
    public static class_1921 method_76000(class_2960 p0) { return null; }
    public static class_1921 method_76002(class_2960 p0) { return null; }
}
