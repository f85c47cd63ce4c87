// Stand-in for Minecraft's LogoRenderer (class_8020): only what the mod calls.
package net.minecraft;

public class class_8020 {
    public void method_48209(class_332 g, int width, float alpha) { }
}
