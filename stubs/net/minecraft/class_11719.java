// Stand-in for Minecraft's FontDescription (class_11719): which font a text is drawn in.
package net.minecraft;

public interface class_11719 {
    class_11719 field_61972 = new class_11721(class_2960.method_60656("default"));

    record class_11721(class_2960 id) implements class_11719 {
    }
}
