/*
 * Payload carrying a block position and an on/off flag under the id cokstorage:bus_enabled.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BusEnabledPacket(BlockPos pos, boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BusEnabledPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "bus_enabled"));

    /**
     * The position is encoded first and the flag second; both sides must use this codec so the
     * field order matches.
     */
    public static final StreamCodec<FriendlyByteBuf, BusEnabledPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BusEnabledPacket::pos,
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()), BusEnabledPacket::enabled,
            BusEnabledPacket::new
    );

    @Override
    public Type<BusEnabledPacket> type() {
        return TYPE;
    }
}
