// Stand-in for Minecraft's InventoryScreen: the player's inventory with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        // Plain recipe book here, not the game's crafting recipe book.
        super(player.inventoryMenu, new RecipeBookComponent<>(), player.getInventory(), Component.translatable("container.crafting"));
    }
}
