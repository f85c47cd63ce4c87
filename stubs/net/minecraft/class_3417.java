// Stand-in for Minecraft's SoundEvents (class_3417): the game's sounds the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_6880<class_3414> field_14622 = sound("block.note_block.pling");
    public static final class_3414 field_14627 = new class_3414(class_2960.method_60656("entity.experience_orb.pickup"));
    public static final class_3414 field_14833 = new class_3414(class_2960.method_60656("block.anvil.land"));
    public static final class_6880<class_3414> field_15015 = sound("ui.button.click");

    private static class_6880<class_3414> sound(String id) {
        return class_6880.of(id, new class_3414(class_2960.method_60656(id)));
    }
}
