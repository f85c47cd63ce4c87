// Stand-in for Minecraft's Util (class_156): only what the mod calls.
package net.minecraft;

public class class_156 {
    public static long method_658() { return 0L; }
    public static class_156.class_158 method_668() { return null; }
    public static enum class_158 {
        field_1133;
        public void method_60932(java.nio.file.Path p0) { }
        public void method_673(java.net.URI p0) { }
    }
}
