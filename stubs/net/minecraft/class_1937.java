// Stand-in for Minecraft's World (class_1937): only what the mod calls.
package net.minecraft;

public class class_1937 implements class_1936, class_4538, class_1922, class_1924 {
    public static class_5321 field_25179;
    public class_5321 method_27983() { return null; }
    public float method_8430(float p0) { return 0.0F; }
    public class_1297 method_8469(int p0) { return null; }
    public float method_8478(float p0) { return 0.0F; }
    public long method_8532() { return 0L; }
}
