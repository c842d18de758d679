/*
 * Queues a main-thread task that records the sender's id and name via
 * ClientFriendRequestState.setIncoming.
 */
package org.ixlafen.library.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.client.ClientFriendRequestState;

public final class IncomingFriendRequestPayloadHandlers {
    private IncomingFriendRequestPayloadHandlers() {}

    public static void handle(IncomingFriendRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientFriendRequestState.setIncoming(payload.fromId(), payload.fromName()));
    }
}
