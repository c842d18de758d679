package org.ixlafen.library.skins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.network.ServerNet;

/**
 * Server side: the latest skin of each online player, kept so that players who join later get it.
 */
public final class PlayerSkinRegistry {

    private record Skin(byte[] png, String model) {}

    private static final Map<UUID, Skin> skins = new ConcurrentHashMap<>();

    private PlayerSkinRegistry() {}

    /** Keeps the sender's new skin and sends it to every player, the sender included. */
    public static void update(ServerPlayer sender, byte[] png, String model) {
        // Replaces the sender's earlier skin, so later joiners get only the latest one.
        skins.put(sender.getUUID(), new Skin(png, model));
        SkinBroadcastPayload payload = new SkinBroadcastPayload(sender.getUUID(), png, model);
        // The sender is included and receives the skin it already applied locally.
        for (ServerPlayer player : sender.level().getServer().getPlayerList().getPlayers()) {
            ServerNet.send(player, payload);
        }
    }

    public static void sendAllTo(ServerPlayer player) {
        // One payload per stored skin, the joining player's own included if it is already stored.
        skins.forEach((id, skin) -> ServerNet.send(player, new SkinBroadcastPayload(id, skin.png(), skin.model())));
    }

    public static void remove(UUID playerId) {
        skins.remove(playerId);
    }
}
