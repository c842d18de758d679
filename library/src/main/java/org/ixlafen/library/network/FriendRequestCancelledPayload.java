/*
 * A field-less signal whose only content is its type id. FriendRequestCancelledPayloadHandlers
 * reacts to it by calling ClientFriendRequestState.cancel.
 */
package org.ixlafen.library.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FriendRequestCancelledPayload() implements CustomPacketPayload {
    public static final Type<FriendRequestCancelledPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "friend_request_cancelled"));

    /**
     * The unit codec writes no bytes, and every received packet decodes to this one shared
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendRequestCancelledPayload> STREAM_CODEC = StreamCodec.unit(new FriendRequestCancelledPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
