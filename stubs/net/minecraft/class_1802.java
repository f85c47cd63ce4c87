// Stand-in for Minecraft's Items (class_1802): only what the mod calls.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_22022 = new class_1792();
    public static final class_1792 field_22027 = new class_1792();
    public static final class_1792 field_22028 = new class_1792();
    public static final class_1792 field_22029 = new class_1792();
    public static final class_1792 field_22030 = new class_1792();
    public static final class_1792 field_8255 = new class_1792();
    public static final class_1792 field_8288 = new class_1792();
}
