package org.ixlafen.library.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the recipe book of a screen that holds one, such as the inventory screen.
 */
@Mixin(AbstractRecipeBookScreen.class)
public interface RecipeBookComponentAccessor {

    /**
     * Cast an AbstractRecipeBookScreen to this interface to read its recipeBookComponent field.
     */
    @Accessor("recipeBookComponent")
    RecipeBookComponent<?> cokLib$recipeBookComponent();
}
