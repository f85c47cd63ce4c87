// Stand-in for Minecraft's Pack (class_3288): only what the mod calls.
package net.minecraft;

public class class_3288 {
    public static interface class_7680 {
        default class_3262 method_52424(class_9224 p0) { return null; }
    }
}
