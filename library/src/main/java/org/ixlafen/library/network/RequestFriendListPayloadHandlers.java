/*
 * On the main thread, replies to the requesting ServerPlayer with its friend list via
 * FriendListPayloadHandlers.sendTo. A context player that is not a ServerPlayer gets nothing.
 */
package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RequestFriendListPayloadHandlers {
    private RequestFriendListPayloadHandlers() {}

    public static void handle(RequestFriendListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                FriendListPayloadHandlers.sendTo(serverPlayer);
            }
        });
    }
}
