// Stand-in for Minecraft's ResourcePackSource (class_5352): only what the mod calls.
package net.minecraft;

public interface class_5352 {
    class_5352 field_25348 = null;
}
