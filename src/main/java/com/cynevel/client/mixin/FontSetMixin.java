/*
 * Changes how class_377 builds a font only when the stitcher's font id has the namespace "soul";
 * other fonts go through vanilla unchanged. For a soul font, method_57037 returns the providers
 * whose filter accepts the options, skips vanilla's body and sets a pending flag. The first later
 * call to method_2013 then fills field_2249 from field_49121, mapping each width bucket to its
 * codepoints. A check of the flag, a lock on this and a second check make sure only one thread
 * builds the map.
 */
package com.cynevel.client.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_11642;
import net.minecraft.class_11759;
import net.minecraft.class_3532;
import net.minecraft.class_377;
import net.minecraft.class_390;
import net.minecraft.class_5819;
import net.minecraft.class_7191;
import net.minecraft.class_9243;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For fonts in the {@code soul} namespace only, provider selection just filters the
 * providers by the active options and skips vanilla's own handling; the width-bucketed
 * codepoint map is then built lazily, the first time {@code method_2013} is called.
 */
@Mixin(class_377.class)
public abstract class FontSetMixin {

    /**
     * Cast to GlyphStitcherAccessor to read the font id for the namespace guard.
     */
    @Shadow @Final class_11642 field_61611;
    @Shadow private List<class_390> field_49121;
    /**
     * Maps a width bucket to its codepoints; soul$widths adds to it and never clears it.
     */
    @Shadow @Final private Int2ObjectMap<IntList> field_2249;

    /**
     * Volatile, so the unlocked check in soul$widths sees the false written inside the lock by
     * another thread.
     */
    @Unique private volatile boolean soul$widthsPending;

    @Inject(method = "method_57037", at = @At("HEAD"), cancellable = true)
    private void soul$lazySelect(List<class_390.class_9241> all, Set<class_9243> options,
                                 CallbackInfoReturnable<List<class_390>> cir) {
        // Non-soul fonts return here, and vanilla's selection runs as usual.
        if (!"soul".equals(((GlyphStitcherAccessor) field_61611).soul$fontId().method_12836())) return;
        List<class_390> out = new ArrayList<>();
        for (class_390.class_9241 c : all) {
            // A provider is kept when its filter, comp_2349(), accepts the active options.
            if (c.comp_2349().method_57032(options)) out.add(c.comp_2348());
        }
        soul$widthsPending = true;
        // Setting the return value on this cancellable injection skips vanilla's selection.
        cir.setReturnValue(out);
    }

    @Inject(method = "method_2013", at = @At("HEAD"))
    private void soul$widths(class_5819 random, int width,
                             CallbackInfoReturnable<?> cir) {
        if (!soul$widthsPending) return;
        synchronized (this) {
            // Checked again under the lock, so a thread that waited does not rebuild the map.
            if (!soul$widthsPending) return;
            IntOpenHashSet codepoints = new IntOpenHashSet();
            // Collected into a set, so a codepoint offered by several providers is bucketed only
            // once.
            for (class_390 provider : field_49121) codepoints.addAll(provider.method_27442());
            codepoints.forEach(i -> {
                // The first provider that has the glyph decides its width bucket.
                for (class_390 provider : field_49121) {
                    class_11759 g = provider.method_2040(i);
                    if (g == null) continue;
                    // A glyph equal to field_37899 gets no bucket, yet it still ends the search at
                    // the break below.
                    if (g.method_73331() != class_7191.field_37899) {
                        field_2249.computeIfAbsent(class_3532.method_15386(
                                g.method_73331().method_16798(false)), k -> new IntArrayList()).add(i);
                    }
                    break;
                }
            });
            // Cleared only after the map is complete and while still inside the lock.
            soul$widthsPending = false;
        }
    }
}
