// Stand-in for Minecraft's ExperienceOrbEntity (class_1303): only what the mod calls.
package net.minecraft;

public class class_1303 extends class_1297 {
}
