// Stand-in for Minecraft's ShapedRecipeBuilder: a pattern of keyed ingredients and its result.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();

    private ShapedRecipeBuilder(ItemLike result, int count) {
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result) {
        return new ShapedRecipeBuilder(result, 1);
    }

    public static ShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(result, count);
    }

    /**
     * Rows of unequal width pass here; the game's builder throws.
     */
    public ShapedRecipeBuilder pattern(String row) {
        rows.add(row);
        return this;
    }

    /**
     * A redefined symbol is replaced; the game's builder throws.
     */
    public ShapedRecipeBuilder define(char symbol, ItemLike item) {
        key.put(symbol, Ingredient.of(item));
        return this;
    }

    /**
     * The criterion is dropped; the game's builder records it and refuses to save without one.
     */
    public ShapedRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        return this;
    }

    /** Saved under the result's id. */
    public void save(RecipeOutput output) {
        save(output, BuiltInRegistries.ITEM.getKey(result).getPath());
    }

    public void save(RecipeOutput output, String name) {
        output.accept(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath(BuiltInRegistries.ITEM.getKey(result).getNamespace(), name)),
                ShapedRecipe.of(key, rows, new ItemStack(result, count)));
    }
}
