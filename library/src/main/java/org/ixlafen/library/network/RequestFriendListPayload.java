/*
 * A field-less request answered with a FriendListPayload. The handler calls
 * FriendListPayloadHandlers.sendTo, which builds the list in FriendListSync for the requesting
 * player.
 */
package org.ixlafen.library.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: the client asks for its current friend list. */
public record RequestFriendListPayload() implements CustomPacketPayload {
    public static final Type<RequestFriendListPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "request_friend_list"));

    /**
     * Writes no bytes, and every received packet decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestFriendListPayload> STREAM_CODEC = StreamCodec.unit(new RequestFriendListPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
