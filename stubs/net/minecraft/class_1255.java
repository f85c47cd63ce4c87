// Stand-in for Minecraft's ThreadExecutor (class_1255): only what the mod calls.
package net.minecraft;

public class class_1255 {
    public boolean method_18854() { return false; }
}
