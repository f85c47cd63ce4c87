// Stand-in for Minecraft's ParticleGroup<P> (class_11938): only what the mod calls.
package net.minecraft;

public abstract class class_11938<P> {
    public int method_74289() { return 0; }
}
