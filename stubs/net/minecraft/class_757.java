// Stand-in for Minecraft's GameRenderer (class_757): only what the mod calls.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }
    public class_308 method_71114() { return null; }
}
