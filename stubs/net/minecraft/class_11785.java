// Stand-in for Minecraft's OrderedSubmitNodeCollector (class_11785): only what the mod calls.
package net.minecraft;

public interface class_11785 {
    /**
     * Both submits are dropped here; the game queues them for the frame.
     */
    default void method_73483(class_4587 p0, class_1921 p1, class_11660 p2) { }
    default void method_73490(class_3879 p0, Object p1, class_4587 p2, class_1921 p3, int p4, int p5, int p6, class_1058 p7, int p8, class_11683.class_11792 p9) { }
}
