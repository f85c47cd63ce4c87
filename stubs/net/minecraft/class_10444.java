// Stand-in for Minecraft's ItemStackRenderState (class_10444): only what the mod calls.
package net.minecraft;

public class class_10444 {
    /** The item model resolver (its intermediary name is not known here): fills item render states. */
    public static class ItemModelResolver {
        public void method_65598(class_10444 state, class_1799 stack, class_811 display, class_1937 level, Object owner, int seed) { }
    }

    public void method_65604(class_4587 p0, class_11659 p1, int p2, int p3, int p4) { }
}
