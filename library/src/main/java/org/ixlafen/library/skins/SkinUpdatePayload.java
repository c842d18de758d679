package org.ixlafen.library.skins;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client to server: the sender's own skin as PNG bytes, and its player model ("wide" or "slim").
 */
public record SkinUpdatePayload(byte[] pngBytes, String model) implements CustomPacketPayload {
    /**
     * Carries no player ID; update takes the player from the sender, so a client cannot send a
     * skin in another player's name.
     */
    public static final Type<SkinUpdatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "skin_update"));

    /**
     * Wire order is the length-prefixed PNG, then the model name.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkinUpdatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE_ARRAY, SkinUpdatePayload::pngBytes,
            ByteBufCodecs.STRING_UTF8, SkinUpdatePayload::model,
            SkinUpdatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
