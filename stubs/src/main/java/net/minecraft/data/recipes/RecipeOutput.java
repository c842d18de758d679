// Stand-in for Minecraft's RecipeOutput: where built recipes are saved (into the game's recipes here).
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

@FunctionalInterface
public interface RecipeOutput {
    /**
     * No advancement argument, unlike Minecraft's.
     */
    void accept(ResourceKey<Recipe<?>> key, Recipe<?> recipe);
}
