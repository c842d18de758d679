/*
 * Carries an import bus configuration change (block position, allow-mode flag and speed) as the
 * cokstorage:import_bus custom payload.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Packet for updating ImportBus configuration.
 */
public record ImportBusPacket(
        BlockPos pos,
        boolean allowMode,
        int speed
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ImportBusPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "import_bus"));

    /**
     * Fields go on the wire in declaration order: the position, then a one-byte boolean, then a
     * four-byte int. The decoder reads them back in the same order into the canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, ImportBusPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ImportBusPacket::pos,
                    StreamCodec.of((FriendlyByteBuf buf, Boolean value) -> buf.writeBoolean(value), (FriendlyByteBuf buf) -> buf.readBoolean()), ImportBusPacket::allowMode,
                    StreamCodec.of((FriendlyByteBuf buf, Integer value) -> buf.writeInt(value), (FriendlyByteBuf buf) -> buf.readInt()), ImportBusPacket::speed,
                    ImportBusPacket::new
            );

    @Override
    public CustomPacketPayload.Type<ImportBusPacket> type() {
        return TYPE;
    }
}
