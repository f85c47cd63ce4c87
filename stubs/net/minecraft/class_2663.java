// Stand-in for Minecraft's EntityStatusS2CPacket (class_2663): only what the mod calls.
package net.minecraft;

public class class_2663 {
    /**
     * No entity and status 0 always here; the game reads both from the packet.
     */
    public class_1297 method_11469(class_1937 p0) { return null; }
    public byte method_11470() { return (byte) 0; }
}
