// Stand-in for Minecraft's RenderPipelines (class_10799): only what the mod calls.
package net.minecraft;

public class class_10799 {
    public static com.mojang.blaze3d.pipeline.RenderPipeline field_56879;
    public static com.mojang.blaze3d.pipeline.RenderPipeline field_56883;
    public static com.mojang.blaze3d.pipeline.RenderPipeline.Snippet field_60125;
}
