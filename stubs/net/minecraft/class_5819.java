// Stand-in for Minecraft's RandomSource (class_5819).
package net.minecraft;

public interface class_5819 {
    double method_43058();
}
