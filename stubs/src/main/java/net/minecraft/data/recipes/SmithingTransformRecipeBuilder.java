// Stand-in for Minecraft's SmithingTransformRecipeBuilder.
package net.minecraft.data.recipes;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

public class SmithingTransformRecipeBuilder {
    private final Ingredient template, base, addition;
    private final Item result;

    private SmithingTransformRecipeBuilder(Ingredient template, Ingredient base, Ingredient addition, Item result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    public static SmithingTransformRecipeBuilder smithing(Ingredient template, Ingredient base, Ingredient addition, RecipeCategory category, Item result) {
        return new SmithingTransformRecipeBuilder(template, base, addition, result);
    }

    /**
     * The criterion is dropped; the game's builder records it and refuses to save without one.
     */
    public SmithingTransformRecipeBuilder unlocks(String name, Criterion<?> criterion) {
        return this;
    }

    public void save(RecipeOutput output, String name) {
        output.accept(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath(BuiltInRegistries.ITEM.getKey(result).getNamespace(), name)),
                new SmithingTransformRecipe(template, base, addition, new ItemStack(result)));
    }
}
