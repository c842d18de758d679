// Stand-in for Minecraft's RecipeProvider: a mod's recipe generator. Run as a data bootstrap in the
// data run, its recipes are written as recipe files.
package net.minecraft.data.recipes;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.world.item.crafting.Recipe;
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

    /**
     * Only wraps the item; Minecraft's has builds an inventory-change trigger.
     */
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

            // Advancements are dropped, where Minecraft's provider saves them.
            @Override
            public void register(net.minecraft.resources.ResourceKey<Advancement> key, Advancement value) {
            }
        }).buildRecipes();
    }

    /** The context that writes each recipe as a file under {@code output}. */
    public static BootstrapContext<Recipe<?>> recipeFiles(java.nio.file.Path output) {
        return new BootstrapContext<>() {
            @Override
            public <S> net.minecraft.core.HolderGetter<S> lookup(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends S>> registry) {
                return new net.minecraft.core.HolderGetter<>() {
                };
            }

            @Override
            public void register(net.minecraft.resources.ResourceKey<Recipe<?>> key, Recipe<?> value) {
                org.ixlafen.standin.RecipeFiles.write(output, key.location(), value);
            }
        };
    }
}
