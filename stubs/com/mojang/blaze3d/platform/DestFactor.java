// Stand-in for Blaze3D's DestFactor: destination blend factors the mod names.
package com.mojang.blaze3d.platform;

public enum DestFactor {
    ONE,
    ZERO,
    ONE_MINUS_SRC_ALPHA,
    ONE_MINUS_SRC_COLOR,
    SRC_COLOR
}
