// Stand-in for Minecraft's ResourceKey (class_5321): the id a value is registered under.
package net.minecraft;

public record class_5321<T>(class_2960 id) {
    public class_2960 method_29177() { return id; }
}
