package com.cynevel.client.mixin;

import com.cynevel.client.gui.SoulIntro;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.SoulTextures;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4011;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the drawing of the loading overlay entirely - we cancel the vanilla
 * rendering and paint {@link SoulIntro} instead.
 */
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {

    /** Seconds the intro holds after loading finishes before it fades out. */
    private static final float SOUL_HOLD = 0.15f;
    /** Duration of the intro's own fade-out, in seconds. */
    private static final float SOUL_FADE = 0.6f;

    @Shadow @Final private class_310 field_18217;
    @Shadow @Final private class_4011 field_17767;
    @Shadow @Final private Consumer<Optional<Throwable>> field_18218;
    @Shadow @Final private boolean field_18219;
    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;

    /** Registers the client's textures once the texture manager is up. */
    @Inject(method = "method_18819", at = @At("TAIL"))
    private static void soul$registerTextures(class_1060 textures, CallbackInfo ci) {
        SoulTextures.register(textures);
    }

    /** Replaces the entire drawing with the intro. */
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void soul$render(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Cancelling first means the vanilla body never runs, so the fade start, progress
        // smoothing, finish callback and overlay removal must all happen in this method.
        ci.cancel();
        long now = class_156.method_658();
        // The fade-in start is stamped on the first frame only; -1 marks it as not yet set.
        if (field_18219 && field_18220 == -1L) {
            field_18220 = now;
        }
        // Once the reload is done (and a reload's fade-in has run), the finish callback gets its
        // outcome and the fade-out start is stamped.
        if (field_17771 == -1L && field_17767.method_18787() && (!field_18219 || now - field_18220 >= 500L)) {
            try {
                field_17767.method_18849();
                field_18218.accept(Optional.empty());
            } catch (Throwable t) {
                field_18218.accept(Optional.of(t));
            }
            field_17771 = now;
        }

        float alpha = 1.0f;
        boolean showScreen = false;
        boolean finished = false;
        if (field_17771 > -1L) {
            // Loading is done: the intro holds briefly, then fades out.
            float p = Ease.clamp01((((now - field_17771) / 1000.0f) - SOUL_HOLD) / SOUL_FADE);
            alpha = 1.0f - Ease.inOutCubic(p);
            // The screen underneath is drawn as soon as the fade-out starts, so it shows through
            // the fading intro.
            showScreen = p > 0.0f;
            finished = p >= 1.0f;
        } else if (field_18219) {
            // Fade-in runs over 500 ms; once it is complete, nothing underneath needs drawing.
            float f = Ease.clamp01((now - field_18220) / 500.0f);
            alpha = Ease.outCubic(f);
            showScreen = f < 1.0f;
        }

        if (showScreen) {
            // Draw what lies underneath while the intro is partly transparent.
            if (field_18217.field_1755 != null) {
                field_18217.field_1755.method_47413(graphics, 0, 0, delta);
            } else {
                field_18217.field_1705.method_72738();
            }
            graphics.method_71048();
        }

        // Each frame moves the bar 5% of the way toward the reported progress, kept within 0..1.
        field_17770 = class_3532.method_15363(field_17770 * 0.95f + field_17767.method_18229() * 0.050000012f, 0.0f, 1.0f);
        // the progress bar fades out quicker than the rest of the intro
        float barAlpha = field_17771 > -1L ? (1.0f - Ease.clamp01((now - field_17771) / 250.0f)) : 1.0f;
        SoulIntro.render(graphics, graphics.method_51421(), graphics.method_51443(), alpha, field_17770, barAlpha);

        // Removal waits until p reaches 1, so the last frame is drawn with alpha 0.
        if (finished) {
            field_18217.method_18502(null);    // remove the overlay
        }
    }
}
