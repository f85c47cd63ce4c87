// Stand-in for Minecraft's BufferAllocator (class_9799): only what the mod calls.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    @Override public void close() { }
    public static class_9799 method_72201(int p0) { return new class_9799(); }
}
