// Stand-in for Minecraft's SmithingTransformRecipe: template, base and addition make the result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result)
        implements Recipe<SmithingRecipeInput> {
    public static final RecipeType<SmithingTransformRecipe> SMITHING = new RecipeType<>() {
        @Override
        public String toString() {
            return "smithing";
        }
    };

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input) {
        // Ignores the base, while the game copies the base's components, such as enchantments,
        // onto the result.
        return result.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return SMITHING;
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(List.of(template, base, addition));
    }
}
