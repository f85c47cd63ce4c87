// Stand-in for Minecraft's FeatureRendererContext (class_3883): only what the mod calls.
package net.minecraft;

public interface class_3883<S, M> {
    M method_4038();
}
