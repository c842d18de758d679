/*
 * Asks the server to send a friend request to target. SendFriendRequestPayloadHandlers passes it,
 * with the sending player as requester, to FriendService.sendRequest.
 */
package org.ixlafen.library.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SendFriendRequestPayload(UUID target) implements CustomPacketPayload {
    public static final Type<SendFriendRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "send_friend_request"));

    /**
     * The body is the target UUID alone; the requester is taken from the connection on receipt
     * rather than encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendFriendRequestPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SendFriendRequestPayload::target,
            SendFriendRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
