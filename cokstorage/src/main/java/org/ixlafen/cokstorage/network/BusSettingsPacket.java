/*
 * Payload carrying a block position, an allow-list flag and a signed speed delta under the id
 * cokstorage:bus_settings.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BusSettingsPacket(BlockPos pos, boolean allowList, int speedDelta) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BusSettingsPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "bus_settings"));

    /**
     * The field order on the wire is position, then one boolean, then speedDelta as a plain
     * four-byte int, so negative deltas pass through unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, BusSettingsPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BusSettingsPacket::pos,
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()), BusSettingsPacket::allowList,
            StreamCodec.of((buf, value) -> buf.writeInt(value), buf -> buf.readInt()), BusSettingsPacket::speedDelta,
            BusSettingsPacket::new
    );

    @Override
    public Type<BusSettingsPacket> type() {
        return TYPE;
    }
}
