/*
 * A field-less request answered with an OnlinePlayersPayload through
 * RequestOnlinePlayersPayloadHandlers and OnlinePlayersPayloadHandlers.sendTo.
 */
package org.ixlafen.library.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestOnlinePlayersPayload() implements CustomPacketPayload {
    public static final Type<RequestOnlinePlayersPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "request_online_players"));

    /**
     * Writes no bytes and decodes to this shared instance; the type id alone tells the receiver
     * which request arrived.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestOnlinePlayersPayload> STREAM_CODEC = StreamCodec.unit(new RequestOnlinePlayersPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
