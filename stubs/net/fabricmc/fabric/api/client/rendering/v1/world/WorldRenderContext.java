// Stand-in for Fabric API's WorldRenderContext: what a world-render callback is handed.
package net.fabricmc.fabric.api.client.rendering.v1.world;

public interface WorldRenderContext {
}
