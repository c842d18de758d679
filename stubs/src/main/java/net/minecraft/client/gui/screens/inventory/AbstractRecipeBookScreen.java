// Stand-in for Minecraft's AbstractRecipeBookScreen: a container screen holding a recipe book and its button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBook, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBook;
    }

    /** The screen is too narrow for the book beside it below 379 px. The recipe-book button sits
     *  104 px right of leftPos and toggles the book. */
    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(this.width < 379);
        // Toggling moves neither screen nor button here, unlike the game.
        addRenderableWidget(new ImageButton(this.leftPos + 104, this.height / 2 - 22, 20, 18, b -> recipeBookComponent.toggleVisibility()));
    }
}
