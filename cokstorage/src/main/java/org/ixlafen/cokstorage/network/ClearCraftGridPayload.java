/*
 * Payload with no fields under the id cokstorage:clear_craft_grid; only its type carries meaning.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearCraftGridPayload() implements CustomPacketPayload {
    public static final Type<ClearCraftGridPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("cokstorage", "clear_craft_grid")
    );

    /**
     * The unit codec writes nothing, and decoding yields this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearCraftGridPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearCraftGridPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
