/*
 * Queues a main-thread call to FriendService.remove with the sending player and target. The
 * pattern check skips it when the context player is not a ServerPlayer.
 */
package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.social.FriendService;

public final class RemoveFriendPayloadHandlers {
    private RemoveFriendPayloadHandlers() {}

    public static void handle(RemoveFriendPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                FriendService.remove(player, payload.target());
            }
        });
    }
}
