// Stand-in for Minecraft's PlayerListEntry (class_640): only what the mod calls.
package net.minecraft;

public class class_640 {
    public int method_2959() { return 0; }
}
