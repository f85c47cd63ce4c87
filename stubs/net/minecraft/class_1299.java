// Stand-in for Minecraft's EntityType (class_1299): only what the mod calls.
package net.minecraft;

public class class_1299<T> {
    public static class_1299 field_6097;
}
