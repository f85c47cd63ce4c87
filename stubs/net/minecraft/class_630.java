// Stand-in for Minecraft's ModelPart (class_630): only what the mod calls.
package net.minecraft;

public class class_630 {
    public boolean field_3665;
    public boolean field_38456;
    public void method_22703(class_4587 p0) { }
    /**
     * Always null here; the game returns the named child or throws.
     */
    public class_630 method_32086(String p0) { return null; }
}
