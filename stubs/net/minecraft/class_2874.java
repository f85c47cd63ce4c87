// Stand-in for Minecraft's DimensionType (class_2874): only what the mod calls.
package net.minecraft;

public class class_2874 {
    public static enum class_12326 {
        field_64386;
    }
}
