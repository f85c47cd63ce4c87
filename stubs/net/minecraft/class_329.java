// Stand-in for Minecraft's InGameHud (class_329): only what the mod calls.
package net.minecraft;

public class class_329 {
    /**
     * Null here; the game always gives its chat HUD.
     */
    public class_338 method_1743() { return null; }
    public static class_2960 method_71644(class_6880 p0) { return null; }
    public void method_72738() { }
}
