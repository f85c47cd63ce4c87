// Stand-in for Minecraft's ItemStack (class_1799): only what the mod calls.
package net.minecraft;

public class class_1799 {
    private final class_1935 item;

    public class_1799(class_1935 item) { this.item = item; }
    public static class_1799 field_8037;
    public boolean method_31574(class_1792 p0) { return false; }
    public int method_7919() { return 0; }
    public int method_7936() { return 0; }
    public int method_7947() { return 0; }
    public boolean method_7960() { return false; }
    public boolean method_7963() { return false; }
    public class_1799 method_7972() { return null; }
}
