// Stand-in for Minecraft's BipedEntityModel (class_572): only what the mod calls.
package net.minecraft;

public class class_572<T extends class_10034> extends class_583<T> {
    public class_630 field_3391;
    public class_630 field_3398;
}
