/*
 * Queues a main-thread task that sends the online-players list back to the requesting ServerPlayer
 * through OnlinePlayersPayloadHandlers.sendTo. If the context player is not a ServerPlayer,
 * nothing is sent.
 */
package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RequestOnlinePlayersPayloadHandlers {
    private RequestOnlinePlayersPayloadHandlers() {}

    public static void handle(RequestOnlinePlayersPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                OnlinePlayersPayloadHandlers.sendTo(serverPlayer);
            }
        });
    }
}
