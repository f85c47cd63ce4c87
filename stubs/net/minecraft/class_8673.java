// Stand-in for Minecraft's ClientCommonNetworkHandler (class_8673): only what the mod calls.
package net.minecraft;

public abstract class class_8673 {
    public void method_52787(class_2596 p0) { }
}
