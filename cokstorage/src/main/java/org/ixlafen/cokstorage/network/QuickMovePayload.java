/*
 * A record that carries a quick-move request: a block position and the menu slot id to move.
 * STREAM_CODEC writes the position and then the slot id, and TYPE names the packet
 * "cokstorage:quick_move".
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload sent from client to server to move an item stack into network storage.
 */
public record QuickMovePayload(BlockPos blockPos, int slotId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<QuickMovePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "quick_move"));

    /**
     * The slot id is a variable-length int; composite decodes in field order and builds the record
     * through its constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuickMovePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, QuickMovePayload::blockPos,
                    ByteBufCodecs.VAR_INT, QuickMovePayload::slotId,
                    QuickMovePayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
