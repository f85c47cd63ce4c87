// Stand-in for Minecraft's EndCrystalEntityModel (class_9946): only what the mod calls.
package net.minecraft;

public class class_9946 extends class_583<class_10014> {
    public class_9946(class_630 root) { }
    public class_630 field_52899;
    public class_630 field_52900;
    public class_630 field_52901;
    public class_630 field_52902;
}
