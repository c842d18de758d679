/*
 * Carries a recipe together with the storage block position it applies to, as the
 * cokstorage:jei_transfer_recipe payload.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;

public record JeiTransferRecipePayload(BlockPos storagePos, RecipeHolder<?> recipe) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<JeiTransferRecipePayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("cokstorage", "jei_transfer_recipe")
    );

    /**
     * The recipe goes through RecipeHolder.STREAM_CODEC, which needs the registry-aware buffer.
     * The position is encoded before the recipe and decoded in that order into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JeiTransferRecipePayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC,
        JeiTransferRecipePayload::storagePos,
        RecipeHolder.STREAM_CODEC,
        JeiTransferRecipePayload::recipe,
        JeiTransferRecipePayload::new
    );

    @Override
    public @org.jetbrains.annotations.NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
