/*
 * Carries one player's skin from server to client as a record of UUID, PNG bytes and model name,
 * with STREAM_CODEC turning it to and from the wire. The TYPE identifier names this payload so the
 * networking layer can route it, and type() reports that same constant for every instance.
 */
package org.ixlafen.library.skins;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client: one player's skin, as uploaded with a {@link SkinUpdatePayload}.
 */
public record SkinBroadcastPayload(UUID playerId, byte[] pngBytes, String model) implements CustomPacketPayload {
    /**
     * Namespaced under cok_library, next to the skin_update type of the upload payload.
     */
    public static final Type<SkinBroadcastPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "skin_broadcast"));

    /**
     * Wire order is UUID, length-prefixed PNG, model name.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkinBroadcastPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SkinBroadcastPayload::playerId,
            ByteBufCodecs.BYTE_ARRAY, SkinBroadcastPayload::pngBytes,
            ByteBufCodecs.STRING_UTF8, SkinBroadcastPayload::model,
            SkinBroadcastPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
