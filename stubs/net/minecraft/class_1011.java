// Stand-in for Minecraft's NativeImage (class_1011): only what the mod calls.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    public class_1011(int p0, int p1, boolean p2) { }
    public void method_4300(int p0, int p1, int p2, int p3, class_1011 p4) { }
    public int method_4307() { return 0; }
    public static class_1011 method_4309(java.io.InputStream p0) { return null; }
    public void method_4314(java.nio.file.Path p0) { }
    public void method_4317(class_1011 p0) { }
    public class_1011.class_1012 method_4318() { return null; }
    public int method_4323() { return 0; }
    public int[] method_48463() { return null; }
    public int method_61940(int p0, int p1) { return 0; }
    public void method_61941(int p0, int p1, int p2) { }
    public long method_67769() { return 0L; }
    @Override public void close() { }
    public static enum class_1012 {
        field_4997;
    }
}
