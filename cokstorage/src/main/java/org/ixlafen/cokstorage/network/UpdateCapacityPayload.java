/*
 * Sends a storage's used and total slot counts, with no item data, as a custom network payload
 * under the cokstorage:update_capacity id.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateCapacityPayload(int usedSlots, int totalSlots) implements CustomPacketPayload {
    
    public static final Type<UpdateCapacityPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cokstorage", "update_capacity"));
    
    /**
     * Both counts travel as VarInts, so values below 128 take one byte each, and they are read
     * back in the order written, used slots first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCapacityPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, UpdateCapacityPayload::usedSlots,
        ByteBufCodecs.VAR_INT, UpdateCapacityPayload::totalSlots,
        UpdateCapacityPayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
