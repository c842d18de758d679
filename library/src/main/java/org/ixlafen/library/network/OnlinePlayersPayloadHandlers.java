package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.client.ClientFriendlyData;

/** Server → client: the server sends the online-players list, and the client stores it. */
public final class OnlinePlayersPayloadHandlers {
    private OnlinePlayersPayloadHandlers() {}

    /**
     * Server-side entry point that delegates to OnlinePlayersSync.
     */
    public static void sendTo(ServerPlayer player) {
        OnlinePlayersSync.sendTo(player);
    }

    /**
     * Replaces the client's stored list on the client main thread.
     */
    public static void handle(OnlinePlayersPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientFriendlyData.updateOnline(payload.players()));
    }
}
