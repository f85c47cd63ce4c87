// Stand-in for Minecraft's Util (class_156): only what the mod calls.
package net.minecraft;

public class class_156 {
    public static long method_658() { return 0L; }
    /** getOperatingSystem: this machine's; the mod only tells Windows (field_1133) apart from the rest. */
    public static class_156.class_158 method_668() {
        return System.getProperty("os.name", "").startsWith("Windows") ? class_158.field_1133 : class_158.field_1135;
    }
    /** The operating systems; opening a folder or link needs a desktop, which the stand-in game has not. */
    public static enum class_158 {
        field_1133, field_1135;
        public void method_60932(java.nio.file.Path p0) { }
        public void method_673(java.net.URI p0) { }
    }
}
