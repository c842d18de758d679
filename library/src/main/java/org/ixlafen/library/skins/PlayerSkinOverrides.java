package org.ixlafen.library.skins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client side: the custom skin received for each player, newest wins, read by the skin renderer.
 */
public final class PlayerSkinOverrides {

    public record Override(byte[] png, String model) {}

    /**
     * A concurrent map, so puts and reads from different threads need no lock. Entries are never
     * removed here.
     */
    private static final Map<UUID, Override> overrides = new ConcurrentHashMap<>();

    private PlayerSkinOverrides() {}

    public static void applyRemote(UUID playerId, byte[] png, String model) {
        // Replaces any earlier skin for the player.
        overrides.put(playerId, new Override(png, model));
    }

    /** The skin to draw for the player, or null for the default one. */
    public static Override get(UUID playerId) {
        return overrides.get(playerId);
    }
}
