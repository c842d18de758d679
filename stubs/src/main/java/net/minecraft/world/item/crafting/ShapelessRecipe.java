// Stand-in for Minecraft's ShapelessRecipe: a set of ingredients in any place.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            // Each stack claims the first unused ingredient that accepts it and never retries
            // other pairings as the game does, so overlapping ingredients can fail in one order.
            if (!left.removeIf(new java.util.function.Predicate<>() {
                boolean done;

                @Override
                public boolean test(Ingredient i) {
                    if (!done && i.test(stack)) return done = true;
                    return false;
                }
            })) return false;
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(ingredients);
    }
}
