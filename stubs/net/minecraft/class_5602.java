// Stand-in for Minecraft's EntityModelLayers (class_5602): only what the mod calls.
package net.minecraft;

public class class_5602 {
    public static class_5601 field_27563;
}
