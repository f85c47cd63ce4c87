package com.cynevel.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EaseTest {
    @Test
    void curvesClampTheirInput() {
        // Callers pass raw time ratios that run past 1 (SoulMenuScreen's open curve) or start below 0.
        assertEquals(1f, Ease.outCubic(7.5f));
        assertEquals(0f, Ease.outCubic(-2f));
        assertEquals(1f, Ease.inOutCubic(3f));
        // The tolerance allows for rounding in outBack's arithmetic at its end points.
        assertEquals(1f, Ease.outBack(40f), 1e-6f);
        assertEquals(0f, Ease.outBack(-1f), 1e-6f);
        assertTrue(Ease.outBack(0.6f) > 1f, "outBack overshoots before it settles");
        // With these arguments, 1.5 maps to 0.5, and inputs before or past the window clamp to 0
        // and 1.
        assertEquals(0.5f, Ease.window(1.5f, 1f, 1f));
        assertEquals(0f, Ease.window(0.5f, 1f, 1f));
        assertEquals(1f, Ease.window(9f, 1f, 1f));
    }

    @Test
    void approachIsExponentialAndFrameRateIndependent() {
        // One 1/30 s step lands where two 1/60 s steps do.
        float once = Ease.approach(0, 300, 18, 1 / 30f);
        float twice = Ease.approach(Ease.approach(0, 300, 18, 1 / 60f), 300, 18, 1 / 60f);
        assertEquals(once, twice, 1e-3f);
        // Proportional: a long distance is mostly covered in a tenth of a second, not crawled through.
        assertTrue(Ease.approach(0, 300, 18, 0.1f) > 250f);
        // It snaps once it is close, and never passes the target.
        assertEquals(1f, Ease.approach(0.9999f, 1f, 18, 1 / 60f));
        // A rate of 1000 over a whole step would carry a linear step far past the target. The
        // result must still stop at 1.
        assertTrue(Ease.approach(0, 1, 1000, 1) <= 1f);
    }
}
