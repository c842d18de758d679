/*
 * Payload carrying a block position and an on/off flag under the id cokstorage:bus_control.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BusControlPacket(BlockPos pos, boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BusControlPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "bus_control"));

    /**
     * Writes the position first and then one boolean, and reads them back in the same order to
     * rebuild the record.
     */
    public static final StreamCodec<FriendlyByteBuf, BusControlPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BusControlPacket::pos,
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()), BusControlPacket::enabled,
            BusControlPacket::new
    );

    @Override
    public Type<BusControlPacket> type() {
        return TYPE;
    }
}
