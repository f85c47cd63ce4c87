// Stand-in for Minecraft's ClientPingResultPacketListener (class_8763): only what the mod calls.
package net.minecraft;

public interface class_8763 {
}
