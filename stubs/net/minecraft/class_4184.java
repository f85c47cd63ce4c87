// Stand-in for Minecraft's Camera (class_4184): only what the mod calls.
package net.minecraft;

public class class_4184 {
    public class_5636 method_19334() { return null; }
    public class_243 method_71156() { return null; }
}
