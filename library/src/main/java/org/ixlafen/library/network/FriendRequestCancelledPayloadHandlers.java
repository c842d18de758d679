/*
 * Clears the client's pending friend-request state when this arrives. enqueueWork runs
 * ClientFriendRequestState.cancel on the main thread.
 */
package org.ixlafen.library.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.client.ClientFriendRequestState;

public final class FriendRequestCancelledPayloadHandlers {
    private FriendRequestCancelledPayloadHandlers() {}

    public static void handle(FriendRequestCancelledPayload payload, IPayloadContext context) {
        context.enqueueWork(ClientFriendRequestState::cancel);
    }
}
