// Stand-in for JEI's RecipeTypes.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Only CRAFTING exists here, unlike JEI's many types.
 */
public final class RecipeTypes {
    private RecipeTypes() {
    }

    public static final IRecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = new IRecipeType<>(Identifier.withDefaultNamespace("crafting"));
}
