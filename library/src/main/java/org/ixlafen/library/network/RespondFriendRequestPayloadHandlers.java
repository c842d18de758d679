/*
 * On the main thread, passes the responding ServerPlayer, the requester id and the accepted flag
 * to FriendService.respond. The pattern check skips the call when the context player is not a
 * ServerPlayer.
 */
package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.social.FriendService;

public final class RespondFriendRequestPayloadHandlers {
    private RespondFriendRequestPayloadHandlers() {}

    public static void handle(RespondFriendRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                FriendService.respond(serverPlayer, payload.fromId(), payload.accepted());
            }
        });
    }
}
