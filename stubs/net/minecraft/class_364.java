// Stand-in for Minecraft's GuiEventListener (class_364): input a screen or widget can take.
package net.minecraft;

public interface class_364 {
    default boolean method_16803(class_11908 key) { return false; }
    default boolean method_25400(class_11905 character) { return false; }
    default boolean method_25401(double x, double y, double scrollX, double scrollY) { return false; }
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
    default boolean method_25403(class_11909 click, double dx, double dy) { return false; }
    default boolean method_25404(class_11908 key) { return false; }
    default boolean method_25406(class_11909 click) { return false; }
}
