// Stand-in for Minecraft's EntityModelLayer (class_5601): only what the mod calls.
package net.minecraft;

public class class_5601 {
}
