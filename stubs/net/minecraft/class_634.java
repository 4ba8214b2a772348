/* Stand-in for Minecraft's ClientPlayNetworkHandler (host part; not the mod). */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The connection to the world: holds the player list. */
public final class class_634 {

    final Map<UUID, class_640> players = new HashMap<>();

    class_634() {
    }

    /** The player-list entry of that player, or null. */
    public class_640 method_2871(UUID uuid) {
        return players.get(uuid);
    }
}
