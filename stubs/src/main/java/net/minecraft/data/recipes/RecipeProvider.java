// Stand-in for Minecraft's RecipeProvider: a mod's recipe generator. Run as a data bootstrap, its
// recipes go straight into the stand-in's RecipeManager.
package net.minecraft.data.recipes;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider {
    @FunctionalInterface
    public interface Factory {
        RecipeProvider create(BootstrapContext<Recipe<?>> recipes, BootstrapContext<Advancement> advancements);
    }

    protected final RecipeOutput output;

    protected RecipeProvider(BootstrapContext<Recipe<?>> recipes, BootstrapContext<Advancement> advancements) {
        this.output = (key, recipe) -> recipes.register(key, recipe);
    }

    public abstract void buildRecipes();

    protected static Criterion<ItemLike> has(ItemLike item) {
        return new Criterion<>(item);
    }

    /** The bootstrap that builds the provider's recipes into the context it is run with. */
    public static RegistrySetBuilder.RegistryBootstrap<Recipe<?>> asBootstrap(Factory factory) {
        return context -> factory.create(context, new BootstrapContext<>() {
            @Override
            public <S> net.minecraft.core.HolderGetter<S> lookup(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends S>> registry) {
                return new net.minecraft.core.HolderGetter<>() {
                };
            }

            @Override
            public void register(net.minecraft.resources.ResourceKey<Advancement> key, Advancement value) {
            }
        }).buildRecipes();
    }

    /** The context that registers recipes into the game's recipes. */
    public static BootstrapContext<Recipe<?>> gameRecipes() {
        return new BootstrapContext<>() {
            @Override
            public <S> net.minecraft.core.HolderGetter<S> lookup(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends S>> registry) {
                return new net.minecraft.core.HolderGetter<>() {
                };
            }

            @Override
            public void register(net.minecraft.resources.ResourceKey<Recipe<?>> key, Recipe<?> value) {
                RecipeManager.add(key.location(), value);
            }
        };
    }
}
