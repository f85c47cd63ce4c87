// Stand-in for Minecraft's LayoutElement (class_8021): position and size.
package net.minecraft;

public interface class_8021 {
    int method_25364();
    int method_25368();
    void method_46421(int x);
    int method_46426();
    int method_46427();
}
