// Stand-in for Blaze3D's DepthTestFunction: depth test modes the mod names.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST
}
