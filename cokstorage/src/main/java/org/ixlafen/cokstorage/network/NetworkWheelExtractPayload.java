/*
 * A record that carries one scroll-to-extract request: the terminal position, the stack to take,
 * how many to take, and whether the items go to the cursor. STREAM_CODEC writes and reads the four
 * fields in declaration order, and TYPE identifies the packet as
 * "cokstorage:network_wheel_extract".
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Payload sent when scrolling on a network terminal slot.
 */
public record NetworkWheelExtractPayload(BlockPos terminalPos, ItemStack requestedStack, int amount, boolean toCursor) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NetworkWheelExtractPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("cokstorage", "network_wheel_extract"));

    /**
     * Field order here sets the wire order; the amount is a variable-length int, so small counts
     * take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkWheelExtractPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, NetworkWheelExtractPayload::terminalPos,
        ItemStack.STREAM_CODEC, NetworkWheelExtractPayload::requestedStack,
        ByteBufCodecs.VAR_INT, NetworkWheelExtractPayload::amount,
        ByteBufCodecs.BOOL, NetworkWheelExtractPayload::toCursor,
        NetworkWheelExtractPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
