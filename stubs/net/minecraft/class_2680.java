// Stand-in for Minecraft's BlockState (class_2680): only what the mod calls; a state is air or a solid block.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    public static final class_2680 AIR = new class_2680(false), SOLID = new class_2680(true);
    private final boolean solid;

    public class_2680(boolean solid) { this.solid = solid; }

    /** A solid block hides what is behind it. */
    @Override public boolean method_26216() { return solid; }
}
