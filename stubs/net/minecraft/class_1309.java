// Stand-in for Minecraft's LivingEntity (class_1309): health, hurt time, effects and equipment.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    public int field_6235;                                       // hurtTime
    public int field_6254;                                       // hurtDuration
    public float field_6283;                                     // yBodyRot
    private float health = 20;
    public int deathTime;
    public final List<class_1293> effects = new ArrayList<>();
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(class_1937 level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    /** A hit for {@code amount} health, as the game applies damage. */
    public void hurt(float amount) {
        health = Math.max(0, health - amount);
        field_6235 = field_6254 = 10;
    }
    public void setHealth(float health) { this.health = health; }

    public boolean method_29504() { return health <= 0; }
    public class_1799 method_5998(class_1268 hand) { return equipment.getOrDefault(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, class_1799.field_8037); }
    public Collection<class_1293> method_6026() { return effects; }
    /** addEffect: adds the effect unless one of its type is there already. */
    public boolean method_6092(class_1293 effect) {
        // Refuses any effect whose type is present; the game merges a stronger or longer one into
        // the existing effect.
        if (method_6112(effect.method_5579()) != null) return false;
        effects.add(effect);
        return true;
    }
    /** removeEffect: removes the effect of this type, if any. */
    public boolean method_6016(class_6880<class_1291> type) {
        class_1293 e = method_6112(type);
        return e != null && effects.remove(e);
    }
    /** getEffect: the effect of this type, or null. */
    public class_1293 method_6112(class_6880<class_1291> type) {
        for (class_1293 e : effects) if (e.method_5579() == type) return e;
        return null;
    }
    public float method_6032() { return health; }
    public boolean method_6039() { return false; }
    public boolean method_6057(class_1297 other) { return true; }
    /**
     * Always 20 here; the game reads the max health attribute.
     */
    public float method_6063() { return 20; }
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
}
