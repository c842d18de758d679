/*
 * Sends a list of item stacks together with used and total slot counts as one custom payload under
 * the cokstorage:update_gui id, so a receiver gets both contents and capacity in a single packet.
 */
package org.ixlafen.cokstorage.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record UpdateGUIPayload(List<ItemStack> items, int usedSlots, int totalSlots) implements CustomPacketPayload {
    
    public static final Type<UpdateGUIPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cokstorage", "update_gui"));
    
    /**
     * Writes the list length and then each stack with the standard item stack codec, followed by
     * the two counts as VarInts; decoding reads them back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateGUIPayload> STREAM_CODEC = StreamCodec.composite(
        ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()), UpdateGUIPayload::items,
        ByteBufCodecs.VAR_INT, UpdateGUIPayload::usedSlots,
        ByteBufCodecs.VAR_INT, UpdateGUIPayload::totalSlots,
        UpdateGUIPayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
