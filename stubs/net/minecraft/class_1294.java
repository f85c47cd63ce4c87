// Stand-in for Minecraft's MobEffects (class_1294): the effects the mod names.
package net.minecraft;

/**
 * Only these four effects exist here; the game registers many more.
 */
public class class_1294 {
    public static final class_6880<class_1291> field_5904 = class_6880.of("speed", new class_1291("Speed", 0x33EBFF));
    public static final class_6880<class_1291> field_5910 = class_6880.of("strength", new class_1291("Strength", 0xFFC700));
    public static final class_6880<class_1291> field_5918 = class_6880.of("fire_resistance", new class_1291("Fire Resistance", 0xFF9900));
    public static final class_6880<class_1291> field_5925 = class_6880.of("night_vision", new class_1291("Night Vision", 0xC2FF66));
}
