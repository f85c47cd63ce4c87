package com.cynevel.client.world;

import net.minecraft.class_1058;
import net.minecraft.class_3940;
import net.minecraft.class_638;

/**
 * A single meteor fragment: a small, stationary billboarded particle that shrinks and fades over
 * its lifetime and is drawn at full brightness.
 */
public class MeteorParticle extends class_3940 {
    private final float startSize;
    private final float startAlpha;

    public MeteorParticle(class_638 level, double x, double y, double z, class_1058 sprite,
                          float size, int lifetime, int rgb, float alpha) {
        super(level, x, y, z, sprite);
        field_3862 = false;
        field_3844 = 0f;
        field_3850 = 0.0;
        field_3869 = 0.0;
        field_3852 = 0.0;
        field_3847 = lifetime;
        startSize = size;
        field_17867 = size;
        startAlpha = alpha;
        field_62636 = alpha;
        method_74305(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    @Override
    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        // Post-increment compares the old age, so the particle lives through its final tick before
        // removal.
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        // Shrink and fade out near the end of the streak's life.
        float k = 1f - (float) field_3866 / field_3847;
        // Size never drops below 35% of the start size, even at k 0.
        field_17867 = startSize * (0.35f + 0.65f * k);
        // Squared so alpha falls faster than size; k 0.5 leaves a quarter of the start alpha.
        field_62636 = startAlpha * k * k;
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62641;
    }

    @Override
    protected int method_3068(float partialTick) {
        // Fixed packed light value, so the particle's brightness ignores world lighting.
        return 0xF000F0;
    }
}
