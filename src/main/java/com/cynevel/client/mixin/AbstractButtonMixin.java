/*
 * Replaces the sprite draw of class_4264 with a rounded rectangle whose fill and stroke blend
 * toward a highlight as a hover value eases up. On each call the HEAD hook cancels the original
 * method and measures real time since the previous call. It then steps soul$hover toward 1 or 0
 * with Ease.approach. Finally it hands the widget's bounds, that value, its field_22763 flag and
 * method_75798's value to soul$draw. Both @Unique fields live on each button instance, so every
 * button animates on its own.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla's sprite button rendering with a flat rounded rect, smoothly animated on hover.
 * Cancels vanilla's method so the sprite is never drawn.
 */
@Mixin(class_4264.class)
public abstract class AbstractButtonMixin {
    /**
     * Hover blend between 0 and 1. It starts at 0, so a button that is already under the cursor
     * fades in over its first frames.
     */
    @Unique private float soul$hover;
    /**
     * Time of the previous draw. It is set when the button is built, so the first frame's step
     * covers the time since then and is then capped.
     */
    @Unique private long soul$last = System.nanoTime();

    @Inject(method = "method_75794", at = @At("HEAD"), cancellable = true)
    private void soul$sprite(class_332 graphics, CallbackInfo ci) {
        ci.cancel();
        class_339 widget = (class_339) (Object) this;

        long now = System.nanoTime();
        // Capping the step at 0.1 s stops a long gap between draws from jumping the animation. For
        // example, 0.5 s since the last draw still advances only 0.1 s.
        float dt = Math.min(0.1f, (now - soul$last) / 1_000_000_000f);
        soul$last = now;
        // The target is 1 only while field_22763 is set and method_25367 is true, so an inactive
        // button never lights up. The 16 sets how fast Ease.approach closes the gap.
        soul$hover = Ease.approach(soul$hover,
                (widget.field_22763 && widget.method_25367()) ? 1f : 0f, 16f, dt);

        soul$draw(graphics, widget.method_46426(), widget.method_46427(),
                widget.method_46426() + widget.method_25368(), widget.method_46427() + widget.method_25364(),
                soul$hover, widget.field_22763, widget.method_75798());
    }

    @Unique
    private static void soul$draw(class_332 g,
                                  float x1, float y1, float x2, float y2, float hover, boolean active, float a) {
        // The corner radius is at most 6 and never more than half the height. A 20-tall button
        // gets 6, while an 8-tall one gets 4, which makes its ends fully round.
        float r = Math.min(6f, (y2 - y1) / 2f);
        // The inactive look ignores hover entirely, and the early return skips the stroke below.
        if (!active) {
            Render.roundRectOutlined(g, x1, y1, x2, y2, r,
                    Render.alpha(0x40000000, a), Render.alpha(0x1AFFFFFF, a));
            return;
        }
        Render.roundRect(g, x1, y1, x2, y2, r,
                Render.alpha(Render.lerpColor(0x59000000, 0x80101014, hover), a));

        // The stroke fades from faint white toward the accent passed through Render.alpha with
        // 0.90. A pure white accent uses the fixed 0xCCFFFFFF instead.
        int stroke = Render.lerpColor(0x4DFFFFFF, Render.ACCENT == 0xFFFFFFFF ? 0xCCFFFFFF
                        : Render.alpha(Render.ACCENT, 0.90f), hover);
        Render.roundRectStroke(g, x1, y1, x2, y2, r, 0.75f, Render.alpha(stroke, a));
    }
}
