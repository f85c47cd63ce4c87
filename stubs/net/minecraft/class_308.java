// Stand-in for Minecraft's DiffuseLighting (class_308): only what the mod calls.
package net.minecraft;

public class class_308 {
    public void method_71034(class_308.class_11274 p0) { }
    public static enum class_11274 {
        field_60027;
    }
}
