// Stand-in for Minecraft's BuiltBuffer (class_9801): only what the mod calls.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    @Override public void close() { }
    public java.nio.ByteBuffer method_60818() { return java.nio.ByteBuffer.allocate(0); }
}
