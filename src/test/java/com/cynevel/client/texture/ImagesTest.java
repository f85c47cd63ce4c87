package com.cynevel.client.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The rules ThumbRenderer, Thumbnails and CustomSky rest on: null in, null out, and sampling clamped to the image. */
class ImagesTest {
    @Test
    void missingOrUndecodableInputGivesNullWithoutThrowing() {
        assertNull(Images.decode(null));
        assertNull(Images.decode(new byte[0]));
        assertNull(Images.decode("not an image".getBytes()));
        assertNull(Images.of(null));
    }

    @Test
    void samplingOutsideTheImageClampsToTheNearestEdge() {
        // 2x2: top row 1 2, bottom row 3 4
        Images.Tex t = new Images.Tex(2, 2, new int[] {1, 2, 3, 4});
        // Coordinates below zero clamp to the first pixel, and 1 or more to the last, so (1, 1)
        // gives 4.
        assertEquals(1, t.sample(-0.5f, -0.1f));
        assertEquals(4, t.sample(1f, 1f));
        assertEquals(2, t.sample(1.5f, 0f));
        assertEquals(3, t.sample(0.2f, 0.9f));
        // at takes pixel indices and clamps them the same way.
        assertEquals(4, t.at(9, 9));
        assertEquals(1, t.at(-3, 0));
    }
}
