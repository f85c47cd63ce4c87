// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: fired as entity renderers are made.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_10017;
import net.minecraft.class_3887;
import net.minecraft.class_583;
import net.minecraft.class_5617;
import net.minecraft.class_922;

public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners -> (type, renderer, helper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback l : listeners) l.registerRenderers(type, renderer, helper, context);
    });

    void registerRenderers(class_1299<? extends class_1309> type, class_922<?, ?, ?> renderer, RegistrationHelper helper,
            class_5617.class_5618 context);

    interface RegistrationHelper {
        <T extends class_10017> void register(class_3887<T, ? extends class_583<T>> layer);
    }
}
