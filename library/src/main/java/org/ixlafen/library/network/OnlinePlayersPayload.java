/*
 * Carries the list of online players to the client, where OnlinePlayersPayloadHandlers passes it
 * to ClientFriendlyData.updateOnline. The server side builds it in OnlinePlayersSync, which is
 * reached through OnlinePlayersPayloadHandlers.sendTo.
 */
package org.ixlafen.library.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OnlinePlayersPayload(List<PlayerEntry> players) implements CustomPacketPayload {
    public static final Type<OnlinePlayersPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "online_players"));

    /**
     * Encodes the entry count, then each PlayerEntry in list order; an empty list round-trips as a
     * zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OnlinePlayersPayload> STREAM_CODEC = StreamCodec.composite(
            PlayerEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), OnlinePlayersPayload::players,
            OnlinePlayersPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record PlayerEntry(UUID id, String name) {
        /**
         * Wire order is the UUID, then the name as length-prefixed UTF-8.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, PlayerEntry::id,
                ByteBufCodecs.STRING_UTF8, PlayerEntry::name,
                PlayerEntry::new
        );
    }
}
