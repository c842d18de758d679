/*
 * Asks the server to drop a friendship. RemoveFriendPayloadHandlers passes target, together with
 * the sending player, to FriendService.remove.
 */
package org.ixlafen.library.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RemoveFriendPayload(UUID target) implements CustomPacketPayload {
    public static final Type<RemoveFriendPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "remove_friend"));

    /**
     * The body holds only the target UUID. The remover is not encoded; the handler takes it from
     * the connection's player.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveFriendPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RemoveFriendPayload::target,
            RemoveFriendPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
