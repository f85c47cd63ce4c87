// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): only what the mod calls.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 pixels;

    public class_1043(java.util.function.Supplier<String> label, class_1011 pixels) { this.pixels = pixels; }
    public class_1043(String label, class_1011 pixels) { this.pixels = pixels; }

    public void method_4524() { uploads++; }
    public class_1011 method_4525() { return pixels; }
    /** How often the pixels were uploaded (the stand-in has no GPU). */
    public int uploads;
}
