// Stand-in for Minecraft's WorldAccess (class_1936): only what the mod calls.
package net.minecraft;

public interface class_1936 {
    default void method_8406(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6) { }
}
