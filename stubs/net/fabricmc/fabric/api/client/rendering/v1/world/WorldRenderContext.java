// Stand-in for Fabric API's WorldRenderContext: what a world-render callback is handed.
package net.fabricmc.fabric.api.client.rendering.v1.world;

public interface WorldRenderContext {
    /** The game renderer, which holds the camera. */
    net.minecraft.class_757 gameRenderer();

    /** The pose stack of the world pass: world space relative to the camera. */
    net.minecraft.class_4587 matrices();

    /** Where geometry is submitted for this frame (OrderedSubmitNodeCollector). */
    net.minecraft.class_11785 commandQueue();
}
