// Stand-in for Minecraft's Items (class_1802): the items the mod names, with the game's durabilities.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_22022 = new class_1792("netherite_sword", 2031);
    public static final class_1792 field_22027 = new class_1792("netherite_helmet", 407);
    public static final class_1792 field_22028 = new class_1792("netherite_chestplate", 592);
    public static final class_1792 field_22029 = new class_1792("netherite_leggings", 555);
    public static final class_1792 field_22030 = new class_1792("netherite_boots", 481);
    public static final class_1792 field_8255 = new class_1792("shield", 336);
    public static final class_1792 field_8288 = new class_1792("totem_of_undying", 0);
}
