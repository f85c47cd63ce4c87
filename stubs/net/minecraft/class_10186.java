// Stand-in for Minecraft's EquipmentModel (class_10186): only what the mod calls.
package net.minecraft;

public class class_10186 {
    public static enum class_10190 {
        field_54125, field_54127;
    }
}
