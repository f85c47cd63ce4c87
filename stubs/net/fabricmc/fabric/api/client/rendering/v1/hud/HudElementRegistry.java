// Stand-in for Fabric API's HudElementRegistry: keeps the HUD layers in order; the host draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> LAYERS = new LinkedHashMap<>();

    public static void addLast(class_2960 id, HudElement element) {
        LAYERS.put(id, element);
    }

    /** The host's HUD pass: every layer, in order. */
    public static void renderAll(class_332 graphics, class_9779 tickCounter) {
        for (HudElement element : LAYERS.values()) element.render(graphics, tickCounter);
    }
}
