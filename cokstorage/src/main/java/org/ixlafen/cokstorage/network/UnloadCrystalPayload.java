/*
 * Network payload that carries the position of a storage crystal to unload, registered under the
 * cokstorage:unload_crystal id.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UnloadCrystalPayload(BlockPos crystalPos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UnloadCrystalPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "unload_crystal"));

    /**
     * The codec writes and reads only the BlockPos and rebuilds the record through its canonical
     * constructor, so any added component needs a matching codec entry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnloadCrystalPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, UnloadCrystalPayload::crystalPos,
                    UnloadCrystalPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
