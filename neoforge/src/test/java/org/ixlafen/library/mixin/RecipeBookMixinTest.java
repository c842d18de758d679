/*
 * Opens an inventory screen at two widths and reads its recipe book through
 * RecipeBookComponentAccessor. It checks the x offset and whether the book counts as beside the
 * main GUI.
 */
package org.ixlafen.library.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The library's mixins, applied by the stand-in's Mixin agent as the game's loader would. */
class RecipeBookMixinTest {

    /**
     * Builds a LocalPlayer in a new overworld ClientLevel, clears the current screen, then
     * initialises an InventoryScreen at the given width and a height of 240.
     */
    private InventoryScreen openInventory(int width) {
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "Bob"));
        InventoryScreen screen = new InventoryScreen(player);
        Minecraft.getInstance().setScreenAndShow(null);
        screen.init(width, 240);
        return screen;
    }

    @Test
    void recipeBookSitsFurtherRightAndStillCountsAsBesideTheGui() {
        InventoryScreen screen = openInventory(427);
        RecipeBookComponent<?> book = ((RecipeBookComponentAccessor) screen).cokLib$recipeBookComponent();
        // At width 427 the offset must be 86 plus 14 and the book still counts as beside the GUI.
        // At width 300 the offset is only 14 and the book does not count as beside it.
        assertEquals(86 + 14, book.getXOffset());
        assertTrue(book.isOffsetNextToMainGUI());

        InventoryScreen narrow = openInventory(300);
        RecipeBookComponent<?> narrowBook = ((RecipeBookComponentAccessor) narrow).cokLib$recipeBookComponent();
        assertEquals(14, narrowBook.getXOffset());
        assertFalse(narrowBook.isOffsetNextToMainGUI());
    }
}
