// Stand-in for Minecraft's AbstractRecipeBookScreen: a container screen holding a recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;

public abstract class AbstractRecipeBookScreen<T> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBook, Component title) {
        super(menu, title);
        this.recipeBookComponent = recipeBook;
    }

    /** The screen is too narrow for the book beside it below 379 px. */
    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(this.width < 379);
    }
}
