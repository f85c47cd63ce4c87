// Stand-in for Minecraft's GpuSampler (class_12137): only what the mod calls.
package net.minecraft;

public abstract class class_12137 {
}
