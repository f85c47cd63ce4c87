// Stand-in for Minecraft's InventoryScreen (class_490): the player's inventory.
package net.minecraft;

public class class_490 extends class_465 {
    public class_490(class_1657 player) { super(class_2561.method_43470("Inventory")); }

    /**
     * Only counts a draw here; the game renders the entity.
     */
    public static void method_2486(class_332 g, int x1, int y1, int x2, int y2, int scale, float yOffset, float mouseX,
            float mouseY, class_1309 entity) { g.images++; }
}
