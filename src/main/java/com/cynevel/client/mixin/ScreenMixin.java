/*
 * Replaces the panorama of every screen with SoulBackground and lets ScreenTintModule supply the
 * method_52752 backdrop instead of vanilla.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.gui.SoulBackground;
import com.cynevel.client.module.modules.ScreenTintModule;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenMixin {

    @Shadow public int field_22789;
    @Shadow public int field_22790;

    /** Draws the SOUL backdrop instead of the panorama. */
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void soul$panorama(class_332 graphics, float tickDelta, CallbackInfo ci) {
        // The cancel is unconditional, so the vanilla panorama never draws on any screen.
        ci.cancel();
        // SoulBackground gets the screen's field_22789 and field_22790 as they stand.
        SoulBackground.render(graphics, this.field_22789, this.field_22790);
    }

    /** Lets ScreenTintModule draw the backdrop; the vanilla one is skipped
        when it did. */
    @Inject(method = "method_52752", at = @At("HEAD"), cancellable = true)
    private void soul$transparent(class_332 graphics, CallbackInfo ci) {
        // The return value of ScreenTintModule.draw decides: true skips vanilla's backdrop, and
        // false lets it run as well.
        if (ScreenTintModule.draw(graphics, this.field_22789, this.field_22790)) ci.cancel();
    }
}
