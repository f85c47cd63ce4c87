// Stand-in for Minecraft's GameRenderer (class_757): only what the mod calls.
package net.minecraft;

public class class_757 {
    public class_4184 method_19418() { return null; }
    public class_308 method_71114() { return null; }
}
