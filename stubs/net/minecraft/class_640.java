// Stand-in for Minecraft's PlayerListEntry (class_640): a player in the server's list, with the latency it reports.
package net.minecraft;

public class class_640 {
    public int latency;

    public int method_2959() { return latency; }
}
