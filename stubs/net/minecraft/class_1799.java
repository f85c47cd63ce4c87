// Stand-in for Minecraft's ItemStack (class_1799): only what the mod calls.
package net.minecraft;

public class class_1799 {
    private final class_1935 item;

    public class_1799(class_1935 item) {
        this.item = item;
        if (item instanceof class_1792 i) maxDamage = i.maxDamage;
    }
    public static final class_1799 field_8037 = new class_1799(null);
    public int count = 1, damage, maxDamage;

    public boolean method_31574(class_1792 other) { return item == other; }
    /**
     * Unclamped here; the game clamps damage between zero and the maximum.
     */
    public int method_7919() { return damage; }
    public int method_7936() { return maxDamage; }
    public int method_7947() { return item == null ? 0 : count; }
    public boolean method_7960() { return item == null || count <= 0; }
    public boolean method_7963() { return maxDamage > 0; }
    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item);
        copy.count = count; copy.damage = damage; copy.maxDamage = maxDamage;
        return copy;
    }
}
