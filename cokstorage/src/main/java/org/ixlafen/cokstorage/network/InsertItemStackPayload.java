/*
 * Carries an item stack to insert and the position of the terminal it targets, as the
 * cokstorage:insert_item payload.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record InsertItemStackPayload(
    BlockPos terminalPos,
    ItemStack insertedStack) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<InsertItemStackPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("cokstorage", "insert_item"));

    /**
     * A registry-aware buffer is needed because ItemStack.STREAM_CODEC uses registry access to
     * encode the item and its components. The position is written first, then the stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InsertItemStackPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, InsertItemStackPayload::terminalPos,
        ItemStack.STREAM_CODEC, InsertItemStackPayload::insertedStack,
        InsertItemStackPayload::new);


    @Override
    public @org.jetbrains.annotations.NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
