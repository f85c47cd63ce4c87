// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): only what the mod calls.
package net.minecraft;

public class class_1007<T extends class_11890> extends class_922<T, class_10055, class_591> implements class_3883<class_10055, class_591> {
    @Override public class_591 method_4038() { return new class_591(); }
}
