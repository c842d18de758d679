// Stand-in for Minecraft's RecipeHolder: a recipe with its id; sent by id, looked up in the server's
// recipes.
package net.minecraft.world.item.crafting;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    /**
     * Minecraft sends the whole recipe, not just its id.
     */
    public static final StreamCodec<ByteBuf, RecipeHolder<?>> STREAM_CODEC = Identifier.STREAM_CODEC.map(
            id -> RecipeManager.byId(ResourceKey.create(Registries.RECIPE, id)),
            holder -> holder.id().location());
}
