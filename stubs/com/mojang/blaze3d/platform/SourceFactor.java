// Stand-in for Blaze3D's SourceFactor: source blend factors the mod names.
package com.mojang.blaze3d.platform;

public enum SourceFactor {
    SRC_ALPHA,
    ONE_MINUS_DST_COLOR,
    DST_COLOR,
    ONE,
    ZERO
}
