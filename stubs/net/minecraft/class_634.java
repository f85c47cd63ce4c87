// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the connection to the server and its player list.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 extends class_8673 {
    /** The server's player list (the tab list), by player id. */
    public final Map<UUID, class_640> players = new HashMap<>();

    public class_640 method_2871(UUID id) { return players.get(id); }
}
