// Stand-in for Minecraft's ActionResult (class_1269): only what the mod calls.
package net.minecraft;

public interface class_1269 {
    /**
     * Null in this stub; in the game the pass result is a real instance.
     */
    class_1269.class_9859 field_5811 = null;
    public static class class_9859 implements class_1269 {
    }
}
