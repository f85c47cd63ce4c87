// Stand-in for Minecraft's ZipResourcePack (class_3258): only what the mod calls.
package net.minecraft;

public class class_3258 {
    public static class class_8615 implements class_3288.class_7680 {
        private final java.nio.file.Path zip;

        public class_8615(java.nio.file.Path zip) { this.zip = zip; }
    }
}
