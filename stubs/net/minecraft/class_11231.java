// Stand-in for Minecraft's TextureSetup (class_11231): the textures a GUI element samples (none here).
package net.minecraft;

public final class class_11231 {
    private static final class_11231 NONE = new class_11231();

    public static class_11231 method_70899() { return NONE; }
}
