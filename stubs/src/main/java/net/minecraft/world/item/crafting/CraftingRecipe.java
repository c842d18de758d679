// Stand-in for Minecraft's CraftingRecipe: a recipe over a crafting grid; what stays in the grid is
// nothing by default.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Always empty; Minecraft leaves items' crafting remainders.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }
}
