// Stand-in for Minecraft's Font (class_390): only what the mod calls.
package net.minecraft;

public interface class_390 {
    default class_11759 method_2040(int p0) { return null; }
    default it.unimi.dsi.fastutil.ints.IntSet method_27442() { return null; }
    public static class class_9241 {
        public class_390 comp_2348() { return null; }
        public class_9243.class_9244 comp_2349() { return null; }
    }
}
