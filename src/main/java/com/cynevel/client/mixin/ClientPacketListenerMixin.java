/*
 * Adds two hooks to class_634's packet handlers. After method_11148 handles a class_2663, event id
 * 35 is resolved to an entity, provided field_3699 is non-null and method_18854 is true. If that
 * entity is a class_1657, it is reported to the active TotemPopCounterModule. The pong handler
 * passes every comp_2201 value to PingModule.onPong before the vanilla handler runs.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.PingModule;
import com.cynevel.client.module.modules.TotemPopCounterModule;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2663;
import net.minecraft.class_2923;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {
    @Shadow private class_638 field_3699;

    /** Hooks the entity event handler: event 35 = totem pop. */
    @Inject(method = "method_11148", at = @At("RETURN"))
    private void soul$totemPop(class_2663 packet, CallbackInfo ci) {
        // The cheap id check runs first. field_3699 must be non-null because method_11469 looks
        // the entity up in it.
        if (packet.method_11470() != 35 || field_3699 == null || !class_310.method_1551().method_18854()) {
            return;
        }
        var module = TotemPopCounterModule.active();
        if (module == null) {
            return;
        }
        class_1297 entity = packet.method_11469(field_3699);
        if (entity instanceof class_1657 player) {
            module.onPop(player);
        }
    }

    /** Forwards every pong's id to the ping module. */
    @Inject(method = "method_12666", at = @At("HEAD"))
    private void soul$pong(class_2923 packet, CallbackInfo ci) {
        // Unlike the totem hook, this one does not check for an active module first.
        PingModule.onPong(packet.comp_2201());
    }
}
