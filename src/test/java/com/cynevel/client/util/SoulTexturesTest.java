/*
 * Registers the textures the mod ships into a freshly built texture manager and checks that each
 * id holds a class_1043 of the expected width, and of the expected height for the wordmark and the
 * backdrop.
 */
package com.cynevel.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SoulTextures.register, as LoadingOverlayMixin calls it, on the images the mod ships. */
class SoulTexturesTest {
    @TempDir
    static Path gameDir;

    private static int width(class_1060 tm, class_2960 id) {
        // assertInstanceOf checks the type, naming the id if it fails, and returns the value
        // already cast.
        return assertInstanceOf(class_1043.class, tm.method_4619(id), id.toString()).method_4525().method_4307();
    }

    private static int height(class_1060 tm, class_2960 id) {
        // Casts with no check: each call comes after a width call on the same id, which has
        // already asserted the type.
        return ((class_1043) tm.method_4619(id)).method_4525().method_4323();
    }

    @Test
    void registersEveryTextureFromTheShippedImages() {
        System.setProperty("soul.gameDir", gameDir.toString());
        class_1060 tm = new class_1060();
        SoulTextures.register(tm);
        // register is expected to leave ready set once it returns.
        assertTrue(SoulTextures.ready);
        assertEquals(256, width(tm, SoulTextures.LOGO));
        assertEquals(112, width(tm, SoulTextures.LOGO_112));
        assertEquals(48, width(tm, SoulTextures.LOGO_48));
        assertEquals(256, width(tm, SoulTextures.EMBLEM));
        assertEquals(64, width(tm, SoulTextures.EMBLEM_64));
        assertEquals(512, width(tm, SoulTextures.WORDMARK));
        assertEquals(256, height(tm, SoulTextures.WORDMARK));
        assertEquals(64, width(tm, SoulTextures.GLOW));
        // The backdrop is checked against the class's own size constants rather than against fixed
        // numbers.
        assertEquals(SoulTextures.BACKDROP_W, width(tm, SoulTextures.BACKDROP));
        assertEquals(SoulTextures.BACKDROP_H, height(tm, SoulTextures.BACKDROP));
        assertEquals(64, width(tm, SoulTextures.BUTTERFLY));
    }
}
