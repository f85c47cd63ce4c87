// Stand-in for Minecraft's PingResultS2CPacket (class_2923): only what the mod calls.
package net.minecraft;

public class class_2923 {
    /**
     * Always 0 here; the game's packet carries the time the ping was sent.
     */
    public long comp_2201() { return 0L; }
}
