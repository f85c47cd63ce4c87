// Stand-in for Blaze3D's VertexFormat: a vertex layout reduced to its size in bytes, with the draw-mode and index-type enums.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    // Draw mode (obfuscated inner class): field_27379 = triangles, field_27382 = quads.
    public enum class_5596 {
        field_27379,
        field_27382
    }

    // Index type (obfuscated inner class); the constants' real intermediary names are unknown, so plain names are used.
    public enum class_5595 {
        SHORT,
        INT
    }
}
