/*
 * A record that carries an item request from a terminal: the terminal's position, the wanted
 * stack, and whether the click was a shift-click and a right-click. STREAM_CODEC writes the four
 * fields in declaration order, and TYPE names the packet "cokstorage:request_item".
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
 * Payload sent when a player requests a specific item stack from storage.
 */
public record RequestItemStackPayload(BlockPos terminalPos, ItemStack requestedStack, boolean isShiftClick, boolean isRightClick) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestItemStackPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "request_item"));

    /**
     * The stack is sent with the item stack codec, and each click flag as one boolean in the order
     * shown.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestItemStackPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, RequestItemStackPayload::terminalPos,
        ItemStack.STREAM_CODEC, RequestItemStackPayload::requestedStack,
        ByteBufCodecs.BOOL, RequestItemStackPayload::isShiftClick,
        ByteBufCodecs.BOOL, RequestItemStackPayload::isRightClick,
        RequestItemStackPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
