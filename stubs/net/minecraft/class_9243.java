// Stand-in for Minecraft's FontFilterType (class_9243): only what the mod calls.
package net.minecraft;

public enum class_9243 {
    ;
    public static class class_9244 {
        public boolean method_57032(java.util.Set p0) { return false; }
    }
}
