/*
 * Tells a client who sent it a friend request. IncomingFriendRequestPayloadHandlers stores fromId
 * and fromName through ClientFriendRequestState.setIncoming.
 */
package org.ixlafen.library.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IncomingFriendRequestPayload(UUID fromId, String fromName) implements CustomPacketPayload {
    public static final Type<IncomingFriendRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "incoming_friend_request"));

    /**
     * Encodes fromId as a UUID, then fromName as length-prefixed UTF-8. Decoding reads them in
     * that order into the canonical constructor, so reordering the fields breaks compatibility
     * with an unchanged peer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IncomingFriendRequestPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, IncomingFriendRequestPayload::fromId,
            ByteBufCodecs.STRING_UTF8, IncomingFriendRequestPayload::fromName,
            IncomingFriendRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
