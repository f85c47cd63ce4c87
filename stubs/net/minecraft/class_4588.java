// Stand-in for Minecraft's VertexConsumer (class_4588): only what the mod calls; each call chains, as in the game.
package net.minecraft;

public interface class_4588 {
    /**
     * Writes nothing, unlike the game; calls only chain.
     */
    default class_4588 method_22913(float p0, float p1) { return this; }
    default class_4588 method_22918(org.joml.Matrix4f p0, float p1, float p2, float p3) { return this; }
    default class_4588 method_22922(int p0) { return this; }
    default class_4588 method_39415(int p0) { return this; }
    default class_4588 method_56824(class_4587.class_4665 p0, float p1, float p2, float p3) { return this; }
    default class_4588 method_60803(int p0) { return this; }
    default class_4588 method_60831(class_4587.class_4665 p0, float p1, float p2, float p3) { return this; }
    default class_4588 method_70815(org.joml.Matrix3x2fc p0, float p1, float p2) { return this; }
}
