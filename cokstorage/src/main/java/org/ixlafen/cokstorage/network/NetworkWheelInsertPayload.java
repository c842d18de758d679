/*
 * A record that carries a scroll-to-insert request: a terminal position, a menu slot id and an
 * amount. STREAM_CODEC writes them in declaration order, and TYPE names the packet
 * "cokstorage:network_wheel_insert".
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NetworkWheelInsertPayload(BlockPos terminalPos, int slotId, int amount) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NetworkWheelInsertPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("cokstorage", "network_wheel_insert"));

    /**
     * The slot id and amount are both variable-length ints, decoded in the same order they are
     * written.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkWheelInsertPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, NetworkWheelInsertPayload::terminalPos,
        ByteBufCodecs.VAR_INT, NetworkWheelInsertPayload::slotId,
        ByteBufCodecs.VAR_INT, NetworkWheelInsertPayload::amount,
        NetworkWheelInsertPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
