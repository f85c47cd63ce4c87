package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.PlayerOutlineModule;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftMixin {

    /**
     * Overrides the window title. require = 0 makes a missing target a silent
     * skip instead of a hard mixin failure.
     */
    @Inject(method = "method_24287", at = @At("RETURN"), cancellable = true, require = 0)
    private void soul$title(CallbackInfoReturnable<String> cir) {
        // A fixed string replaces whatever title vanilla computed.
        cir.setReturnValue("SOUL Client 1.21.11");
    }

    /**
     * PlayerOutlineModule can force-enable the glowing outline; otherwise the
     * vanilla result stands.
     */
    @Inject(method = "method_27022", at = @At("RETURN"), cancellable = true)
    private void soul$outline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is overridden; entities vanilla already outlines stay outlined
        // whatever the module says.
        if (!cir.getReturnValueZ() && PlayerOutlineModule.shouldOutline(entity)) {
            cir.setReturnValue(true);
        }
    }
}
