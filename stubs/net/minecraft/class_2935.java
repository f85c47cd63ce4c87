// Stand-in for Minecraft's QueryPingC2SPacket (class_2935): only what the mod calls.
package net.minecraft;

public record class_2935(long time) implements class_2596 {
}
