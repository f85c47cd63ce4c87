// Stand-in for Minecraft's KeyboardHandler (class_309): the clipboard.
package net.minecraft;

public class class_309 {
    /**
     * Held in memory here; the game reads and writes the system clipboard.
     */
    private String clipboard = "";

    public void method_1455(String text) { clipboard = text; }
    public String method_1460() { return clipboard; }
}
