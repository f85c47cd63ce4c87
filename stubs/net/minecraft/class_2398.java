// Stand-in for Minecraft's ParticleTypes (class_2398): only what the mod calls, each type named as the game names it.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11201 = new class_2400("heart");
    public static final class_2400 field_11207 = new class_2400("end_rod");
    public static final class_2400 field_11210 = new class_2400("underwater");
    public static final class_2400 field_11214 = new class_2400("portal");
    public static final class_2400 field_11215 = new class_2400("enchant");
    /**
     * Typed on simple particles here; the game's block type carries a block state per effect and
     * is no simple particle.
     */
    public static final class_2396<?> field_11217 = new class_2396<class_2400>("block") { };
    public static final class_2400 field_11219 = new class_2400("mycelium");
    public static final class_2400 field_11220 = new class_2400("totem_of_undying");
    public static final class_2400 field_11221 = new class_2400("explosion_emitter");
    public static final class_2400 field_11224 = new class_2400("note");
    public static final class_2400 field_11236 = new class_2400("explosion");
    public static final class_2400 field_22246 = new class_2400("soul_fire_flame");
    public static final class_2400 field_22247 = new class_2400("ash");
    public static final class_2400 field_22248 = new class_2400("crimson_spore");
    public static final class_2400 field_22249 = new class_2400("warped_spore");
    public static final class_2400 field_23956 = new class_2400("white_ash");
    public static final class_2400 field_28013 = new class_2400("snowflake");
    public static final class_2400 field_28803 = new class_2400("spore_blossom_air");
    public static final class_2400 field_43379 = new class_2400("cherry_leaves");
}
