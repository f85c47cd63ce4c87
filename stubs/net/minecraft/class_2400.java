// Stand-in for Minecraft's SimpleParticleType (class_2400): only what the mod calls.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String name) { super(name); }

    /** getType: a simple particle is its own type. */
    @Override public class_2396<?> method_10295() { return this; }
}
