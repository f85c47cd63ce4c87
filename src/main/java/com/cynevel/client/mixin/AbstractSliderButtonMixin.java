/*
 * Redirects the two method_52707 calls inside class_357's method_48579. Ordinal 0 becomes the
 * track and ordinal 1 becomes the handle. Both handlers ignore the pipeline, the sprite and the
 * last int, and paint rounded rectangles in the same x, y, w, h box. The track uses the same
 * colour endpoints as the button skin, but it switches instantly on hover rather than easing,
 * since these handlers keep no state. Each colour goes through Render.alpha with the widget's
 * method_75798 value.
 */
package com.cynevel.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.cynevel.client.util.Render;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Re-skins sliders: flat rounded track with a rounded accent handle.
 * Reuses vanilla's slider logic, only the two sprite draws change.
 */
@Mixin(class_357.class)
public abstract class AbstractSliderButtonMixin {

    /**
     * Ordinal 0 is the first matching call in method_48579. If the two calls were reordered, the
     * track and handle drawing would swap.
     */
    @Redirect(method = "method_48579", at = @At(value = "INVOKE", ordinal = 0,
            target = "Lnet/minecraft/class_332;method_52707(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIII)V"))
    private void soul$track(class_332 graphics, RenderPipeline p, class_2960 sprite,
                            int x, int y, int w, int h, int c) {
        class_339 self = (class_339) (Object) this;
        float a = self.method_75798();
        // hot picks one of the two fill and stroke endpoints outright, with no animation between
        // them.
        boolean hot = self.field_22763 && self.method_25367();
        // The same radius rule as the button applies: a height of 20 gives 6, and a height of 8
        // gives 4.
        float r = Math.min(6f, h / 2f);
        Render.roundRect(graphics, x, y, x + w, y + h, r,
                Render.alpha(hot ? 0x80101014 : 0x59000000, a));
        Render.roundRectStroke(graphics, x, y, x + w, y + h, r, 0.75f,
                Render.alpha(hot ? (Render.ACCENT == 0xFFFFFFFF ? 0xCCFFFFFF
                        : Render.alpha(Render.ACCENT, 0.90f)) : 0x4DFFFFFF, a));
    }

    @Redirect(method = "method_48579", at = @At(value = "INVOKE", ordinal = 1,
            target = "Lnet/minecraft/class_332;method_52707(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIII)V"))
    private void soul$handle(class_332 graphics, RenderPipeline p, class_2960 sprite,
                             int x, int y, int w, int h, int c) {
        class_339 self = (class_339) (Object) this;
        float a = self.method_75798();
        // The handle is the accent, moved 30% toward white while method_25367 is true. When
        // field_22763 is clear, it uses a fixed grey regardless of hover.
        int col = self.field_22763
                ? (self.method_25367() ? Render.lerpColor(Render.ACCENT, 0xFFFFFFFF, 0.3f) : Render.ACCENT)
                : 0xFF4A4A50;
        // The handle is inset 1.5 at the sides and 2.5 at the top and bottom. For example, an 8 by
        // 20 handle becomes a 5 by 15 rect with radius min(2.5, (8 - 3) / 2) = 2.5.
        Render.roundRect(graphics, x + 1.5f, y + 2.5f, x + w - 1.5f, y + h - 2.5f,
                Math.min(2.5f, (w - 3) / 2f), Render.alpha(col, a));
    }
}
