// Stand-in for Minecraft's ChatHud (class_338): only what the mod calls.
package net.minecraft;

public class class_338 {
    /**
     * Drops the message; the game shows it in chat.
     */
    public void method_1812(class_2561 p0) { }
}
