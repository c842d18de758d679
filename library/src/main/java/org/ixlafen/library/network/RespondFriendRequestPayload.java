/*
 * Carries a player's answer to a friend request, where fromId names the requester.
 * RespondFriendRequestPayloadHandlers passes fromId and accepted, with the responding player, to
 * FriendService.respond.
 */
package org.ixlafen.library.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RespondFriendRequestPayload(UUID fromId, boolean accepted) implements CustomPacketPayload {
    public static final Type<RespondFriendRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "respond_friend_request"));

    /**
     * Encodes fromId as a UUID, then accepted as a single byte. The responder is not encoded but
     * taken from the connection.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RespondFriendRequestPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RespondFriendRequestPayload::fromId,
            ByteBufCodecs.BOOL, RespondFriendRequestPayload::accepted,
            RespondFriendRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
