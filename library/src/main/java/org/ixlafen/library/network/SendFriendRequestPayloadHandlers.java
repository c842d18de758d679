/*
 * Handles a friend request from a client on the server. enqueueWork defers
 * FriendService.sendRequest to the main thread. The ServerPlayer pattern check makes the sender
 * the requester and skips the call for any other context player.
 */
package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.social.FriendService;

// ═════════════════════════════════════════════════════════════════════════════════════════════════════
//  Server-side (client → server)
// ═════════════════════════════════════════════════════════════════════════════════════════════════════

public final class SendFriendRequestPayloadHandlers {
    private SendFriendRequestPayloadHandlers() {}

    public static void handle(SendFriendRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer requester) {
                FriendService.sendRequest(requester, payload.target());
            }
        });
    }
}
