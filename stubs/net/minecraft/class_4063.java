// Stand-in for Minecraft's CloudStatus (class_4063): OFF, FAST, FANCY.
package net.minecraft;

public enum class_4063 {
    field_18162, field_18163, field_18164;
}
