package com.cynevel.client.mixin;

import net.minecraft.class_11642;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the glyph stitcher's font id for {@link FontSetMixin}'s soul-font guard. */
@Mixin(class_11642.class)
public interface GlyphStitcherAccessor {
    /**
     * Read only to compare the namespace of the font id.
     */
    @Accessor("field_61622") class_2960 soul$fontId();
}
