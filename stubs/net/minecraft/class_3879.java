// Stand-in for Minecraft's Model (class_3879): only what the mod calls.
package net.minecraft;

public abstract class class_3879<S> {
    public void method_17087(Object p0) { }
    public class_630 method_63512() { return null; }
}
