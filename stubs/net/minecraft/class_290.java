// Stand-in for Minecraft's VertexFormats (class_290): only what the mod calls.
package net.minecraft;

public class class_290 {
    public static com.mojang.blaze3d.vertex.VertexFormat field_1575;
    public static com.mojang.blaze3d.vertex.VertexFormat field_60033;
}
