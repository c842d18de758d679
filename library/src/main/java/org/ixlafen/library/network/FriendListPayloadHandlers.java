package org.ixlafen.library.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.client.ClientFriendlyData;

/** Server → client: the server pushes a player's friend list, and the client stores it.
 *  The payload class is {@link FriendListPayload}. */
public final class FriendListPayloadHandlers {
    private FriendListPayloadHandlers() {}

    /**
     * Server-side entry point that delegates to FriendListSync.
     */
    public static void sendTo(ServerPlayer player) {
        FriendListSync.sendTo(player);
    }

    /**
     * Decoding happens off the main thread; enqueueWork moves the store onto the client main
     * thread.
     */
    public static void handle(FriendListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientFriendlyData.updateFriends(payload.friends()));
    }
}
