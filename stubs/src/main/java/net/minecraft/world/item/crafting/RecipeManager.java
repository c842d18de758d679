// Stand-in for Minecraft's RecipeManager: the recipes of the game (a few vanilla ones and the recipe
// files of the mods' data, loaded as the server starts), matched against a grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    /**
     * Shared by every manager, unlike the game's per-server recipes; adding an id again replaces
     * the recipe in its old place.
     */
    private static final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> RECIPES = new LinkedHashMap<>();

    static {
        add(Identifier.withDefaultNamespace("firework_rocket_simple"), new FireworkRocketRecipe());
        add(Identifier.withDefaultNamespace("diamond_block"), new ShapedRecipe(3, 3, java.util.Collections.nCopies(9, Ingredient.of(Items.DIAMOND)), new ItemStack(Items.DIAMOND_BLOCK)));
        add(Identifier.withDefaultNamespace("diamond"), new ShapelessRecipe(List.of(Ingredient.of(Items.DIAMOND_BLOCK)), new ItemStack(Items.DIAMOND, 9)));
    }

    public static RecipeHolder<?> add(Identifier id, Recipe<?> recipe) {
        RecipeHolder<?> holder = new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe);
        RECIPES.put(holder.id(), holder);
        return holder;
    }

    /** Loads every data/<namespace>/recipe/*.json on the class path. */
    public void loadRecipeFiles() {
        org.ixlafen.standin.RecipeFiles.readAll().forEach(RecipeManager::add);
    }

    public static RecipeHolder<?> byId(ResourceKey<Recipe<?>> id) {
        return RECIPES.get(id);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> id) {
        return Optional.ofNullable(RECIPES.get(id));
    }

    public List<RecipeHolder<?>> getRecipes() {
        return new ArrayList<>(RECIPES.values());
    }

    @SuppressWarnings("unchecked")
    public <I, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Tries even an empty grid, which the game answers with no recipe.
        for (RecipeHolder<?> holder : RECIPES.values()) {
            Recipe<I> recipe = (Recipe<I>) holder.value();
            if (recipe.getType() == type && recipe.matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }
}
