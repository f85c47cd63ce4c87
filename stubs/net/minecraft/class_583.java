// Stand-in for Minecraft's EntityModel (class_583): only what the mod calls.
package net.minecraft;

public abstract class class_583<T> extends class_3879<T> {
}
