// Stand-in for Minecraft's WorldProperties (class_5217): only what the mod calls.
package net.minecraft;

public interface class_5217 {
    default long method_217() { return 0L; }
}
