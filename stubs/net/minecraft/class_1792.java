// Stand-in for Minecraft's Item (class_1792): an item's id and how much damage it takes before it breaks.
package net.minecraft;

public class class_1792 implements class_1935 {
    public final String id;
    public final int maxDamage;

    public class_1792(String id, int maxDamage) {
        this.id = id;
        this.maxDamage = maxDamage;
    }
}
