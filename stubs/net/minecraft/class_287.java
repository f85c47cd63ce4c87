// Stand-in for Minecraft's BufferBuilder (class_287): only what the mod calls.
package net.minecraft;

public class class_287 implements class_4588 {
    public class_287(class_9799 buffer, com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode, com.mojang.blaze3d.vertex.VertexFormat format) { }

    public class_9801 method_60800() { return new class_9801(); }
}
