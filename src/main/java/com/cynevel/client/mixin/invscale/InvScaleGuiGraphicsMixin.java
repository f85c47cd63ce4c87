package com.cynevel.client.mixin.invscale;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.cynevel.client.module.modules.InventoryScaleModule;

import java.util.List;

import net.minecraft.class_10017;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector2i;
import org.joml.Vector2ic;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the tooltip scale to tooltips on container screens and redraws
 * entities in untransformed coordinates while the inventory is scaled.
 */
@Mixin(class_332.class)
public class InvScaleGuiGraphicsMixin {

    @Shadow
    private @Final Matrix3x2fStack field_44657;

    @Unique
    private int soul$frameX;
    @Unique
    private int soul$frameY;
    /** Set while the entity is redrawn, so the redraw is not intercepted again. */
    @Unique
    private boolean soul$inEntity;

    /**
     * On container screens the tooltip is positioned in scaled units; the
     * result is kept as the frame offset and the tooltip itself is placed at 0,0.
     */
    @WrapOperation(method = "method_51435", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_8000;method_47944(IIIIII)Lorg/joml/Vector2ic;"))
    private Vector2ic soul$tooltipPos(class_8000 instance, int width, int height, int mouseX, int mouseY,
                                      int x, int y, Operation<Vector2ic> original) {
        // Applies only on container screens with a scale other than 1; every other case keeps the
        // vanilla position.
        float scale = InventoryScaleModule.tooltipScale();
        if (class_310.method_1551().field_1755 instanceof class_465 && scale != 1.0F) {
            // Screen size and tooltip size are divided by the scale, so at 2.0 a 400-wide screen
            // is positioned as 200 wide.
            Vector2ic v = original.call(instance, (int) (width / scale), (int) (height / scale),
                    mouseX, mouseY, (int) (x / scale), (int) (y / scale));
            // The computed position is kept for soul$tooltipScale, which applies it as a
            // translation before scaling.
            soul$frameX = v.x();
            soul$frameY = v.y();
            // Oversized tooltips, wider or taller once scaled than the screen, are pinned near the
            // screen edge.
            if ((int) (x * scale) > width) soul$frameX = 4;
            if ((int) (y * scale) > height) soul$frameY = 4;
            // The tooltip is drawn at 0,0 because the stored offset is already applied by the
            // pose.
            return new Vector2i(0, 0);
        }
        return original.call(instance, width, height, mouseX, mouseY, x, y);
    }

    /**
     * Redraws the entity with its corners and size transformed by the current
     * pose, so it is rendered at the scaled position and size.
     */
    @Inject(method = "method_70856", at = @At("HEAD"), cancellable = true)
    private void soul$scaleEntity(class_10017 state, float size, Vector3f translation, Quaternionf rotation,
                                  @Nullable Quaternionf cameraRotation, int x1, int y1, int x2, int y2,
                                  CallbackInfo ci) {
        // The guard stops the redraw below from being intercepted again; at scale 1 the call runs
        // unchanged.
        if (soul$inEntity || InventoryScaleModule.scale() == 1.0F) return;

        Vector2f topLeft = field_44657.transformPosition(x1, y1, new Vector2f());
        Vector2f bottomRight = field_44657.transformPosition(x2, y2, new Vector2f());
        // The length of the first column gives the pose's x scale; for a pure scale of 2 it is 2.
        float poseScale = (float) Math.sqrt(
                field_44657.m00() * field_44657.m00() + field_44657.m01() * field_44657.m01());

        // Set around the recursive call and cleared in finally, so an exception cannot leave
        // interception off.
        soul$inEntity = true;
        try {
            ((class_332) (Object) this).method_70856(state, size * poseScale, translation, rotation,
                    cameraRotation, Math.round(topLeft.x), Math.round(topLeft.y),
                    Math.round(bottomRight.x), Math.round(bottomRight.y));
        } finally {
            soul$inEntity = false;
        }
        // Cancelled only after the transformed redraw, so the untransformed vanilla draw does not
        // also run.
        ci.cancel();
    }

    /** Moves the tooltip to the stored frame offset and scales it. */
    @Inject(method = "method_51435", at = @At(value = "INVOKE",
            target = "Lorg/joml/Matrix3x2fStack;pushMatrix()Lorg/joml/Matrix3x2fStack;",
            shift = At.Shift.AFTER))
    private void soul$tooltipScale(class_327 font, List<class_5684> components, int x, int y,
                                   class_8000 positioner, class_2960 background, CallbackInfo ci) {
        float scale = InventoryScaleModule.tooltipScale();
        // Same condition as in soul$tooltipPos.
        if (class_310.method_1551().field_1755 instanceof class_465 && scale != 1.0F) {
            // Applied straight after the push, so the offset and scale are undone when the
            // tooltip's matrix is popped.
            field_44657.translate(soul$frameX, soul$frameY);
            field_44657.scale(scale, scale);
        }
    }
}
