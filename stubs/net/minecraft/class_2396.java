// Stand-in for Minecraft's ParticleType (class_2396): only what the mod calls, plus the type's name.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    private final String name;

    protected class_2396(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
