// Stand-in for Minecraft's IntegratedServerLoader (class_7196): only what the mod calls.
package net.minecraft;

public class class_7196 {
    public void method_57784(String p0, Runnable p1) { }
}
