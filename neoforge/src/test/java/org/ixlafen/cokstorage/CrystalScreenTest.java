/*
 * Drives the storage crystal screen on the client and checks what happens on the server. Each test
 * places an unlinked green crystal holding 10 diamonds and opens it with an empty hand. It then
 * clicks, scrolls or presses keys at screen positions worked out from a 256 by 256 panel centred
 * on the screen. Results are read from the server inventories, the crystal's stored counts and the
 * last UpdateGUIPayload sent to the player. The static InputConstants.HELD set stands for keys
 * held down, so each test clears it right after a shifted click.
 */
package org.ixlafen.cokstorage;

import static org.ixlafen.library.StandInWorld.lastReceived;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.ixlafen.cokstorage.network.UpdateGUIPayload;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalScreen;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crystal screen on the client, driving the storage payloads on the server. */
class CrystalScreenTest {
    @TempDir Path folder;
    StorageWorld w;
    final BlockPos crystal = new BlockPos(3, 0, 0);
    StorageCrystalScreen screen;
    /**
     * Top-left corner of the 256 by 256 panel; on a screen 400 wide, left is (400 - 256) / 2 = 72.
     */
    int left, top;

    @BeforeEach
    void openCrystal() {
        w = new StorageWorld(folder);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        ((StorageCrystalEntity) w.level.getBlockEntity(crystal)).getItemHandler().setStackInSlot(0, new ItemStack(Items.DIAMOND, 10));
        // Using the crystal with an empty hand opens its screen, which the next line requires to
        // be a StorageCrystalScreen.
        w.use(ItemStack.EMPTY, crystal);
        screen = assertInstanceOf(StorageCrystalScreen.class, w.mc.gui.screen());
        left = (screen.width - 256) / 2;
        top = (screen.height - 256) / 2;
    }

    int stored(Item item) {
        return w.stored(crystal, item);
    }

    void click(int x, int y) {
        click(x, y, 0);
    }

    void click(int x, int y, int button) {
        // A click is a press followed by a release at the same point, so the screen sees a
        // complete click.
        w.mc.click(x, y, button);
        w.mc.release(x, y, button);
    }

    /** The screen position of hotbar slot 0. */
    int hotbarX() { return left + 47 + 1; }
    int hotbarY() { return top + 229 + 1; }
    /**
     * Screen position of the first storage cell; the extra pixel here and in hotbarY lands inside
     * the slot rather than on its border.
     */
    int cellX() { return left + 48 + 1; }
    int cellY() { return top + 27 + 1; }

    @Test
    void openingSendsTheContentsAndTheSlotCounts() {
        // lastReceived returns the newest UpdateGUIPayload sent to this player: one kind of item,
        // 10 of it, using 1 of the green crystal's 54 slots.
        UpdateGUIPayload update = lastReceived(w.player, UpdateGUIPayload.class);
        assertEquals(1, update.items().size());
        assertEquals(10, update.items().get(0).getCount());
        assertEquals(1, update.usedSlots());
        assertEquals(54, update.totalSlots());
        var frame = w.mc.render(0, 0);
        assertTrue(frame.items.stream().anyMatch(d -> d.stack().is(Items.DIAMOND)));
        assertEquals(List.of(), StandInWorld.missingTextures(frame));

        // The glass is inserted on the server, without the screen; the 20 ticks give the open menu
        // time to send an update with two entries.
        ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal).insert(new ItemStack(Items.GLASS, 3), 3, null);
        for (int i = 0; i < 20; i++) w.tick();
        assertEquals(2, lastReceived(w.player, UpdateGUIPayload.class).items().size(), "the open menu keeps the grid current");
    }

    @Test
    void carriedStackGoesInAndClickedStacksComeOut() {
        w.player.getInventory().setItem(0, new ItemStack(Items.EMERALD, 5));
        // The tick lets the hotbar stack reach the client before the click picks it up.
        w.tick();
        click(hotbarX(), hotbarY());
        assertEquals(5, w.mc.player.containerMenu.getCarried().getCount(), "picked up on the client too");
        // With a stack on the cursor, clicking elsewhere in the grid stores it; the grid here
        // still holds only diamonds and emeralds.
        click(cellX() + 100, cellY() + 100);
        assertEquals(5, stored(Items.EMERALD));
        assertTrue(w.player.containerMenu.getCarried().isEmpty());

        // Sorted by count: diamonds (10) come first.
        click(cellX(), cellY());
        assertEquals(10, w.player.containerMenu.getCarried().getCount());
        assertEquals(0, stored(Items.DIAMOND));
        click(cellX() + 100, cellY() + 100);

        // Shift is marked as held only for the next click, so the diamonds go to hotbar slot 0,
        // which is empty again after the emeralds were stored.
        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        click(cellX(), cellY());
        InputConstants.HELD.clear();
        assertEquals(10, w.player.getInventory().getItem(0).getCount(), "shift takes it to the inventory");
        assertTrue(w.player.containerMenu.getCarried().isEmpty());

        // With 70 gold the ingots become the first cell. A right click takes 32, half of one 64
        // stack, not 35, half of the whole pile.
        ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal).insert(new ItemStack(Items.GOLD_INGOT, 70), 70, null);
        for (int i = 0; i < 20; i++) w.tick();
        click(cellX(), cellY(), InputConstants.MOUSE_BUTTON_RIGHT);
        assertEquals(32, w.player.containerMenu.getCarried().getCount(), "a right click takes half a stack");
        click(cellX() + 100, cellY() + 100);

        // Taking out 62 of the 70 ingots leaves 8, so the next right click takes 4 and leaves 4
        // stored.
        ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal).extract(new ItemStack(Items.GOLD_INGOT), 62, null);
        for (int i = 0; i < 20; i++) w.tick();
        click(cellX(), cellY(), InputConstants.MOUSE_BUTTON_RIGHT);
        assertEquals(4, w.player.containerMenu.getCarried().getCount(), "a right click takes half of a smaller pile");
        assertEquals(4, stored(Items.GOLD_INGOT));
    }

    @Test
    void escapeClosesTheScreenWhileTheSearchBoxHasFocus() {
        w.mc.pressKey(InputConstants.KEY_ESCAPE);
        assertNull(w.mc.gui.screen());
    }

    @Test
    void aStackTheFullCrystalRefusesStaysOnTheClientsCursor() {
        var items = ((StorageCrystalEntity) w.level.getBlockEntity(crystal)).getItemHandler();
        // Slots 1 to 53 are filled with full stone stacks, and slot 0 still holds the diamonds, so
        // all 54 slots are taken and new emeralds have nowhere to go.
        for (int i = 1; i < 54; i++) items.setStackInSlot(i, new ItemStack(Items.STONE, 64));
        w.player.getInventory().setItem(0, new ItemStack(Items.EMERALD, 4));
        w.tick();
        click(hotbarX(), hotbarY());
        click(cellX() + 100, cellY() + 100);
        assertEquals(4, w.player.containerMenu.getCarried().getCount());
        // The server hands the refused stack back and the client's cursor shows the 4 emeralds
        // again.
        assertEquals(4, w.mc.player.containerMenu.getCarried().getCount(), "the client's cursor shows it again");
    }

    @Test
    void shiftClickAndTheWheelMoveItemsBetweenInventoryAndStorage() {
        w.player.getInventory().setItem(0, new ItemStack(Items.COAL, 8));
        w.tick();
        // Scrolling down over the hotbar stores one coal; scrolling up over the first cell, still
        // the diamonds, takes one out, leaving 9.
        w.mc.scroll(hotbarX(), hotbarY(), -1);
        assertEquals(1, stored(Items.COAL));
        w.mc.scroll(cellX(), cellY(), 1);
        assertEquals(9, stored(Items.DIAMOND), "one diamond out of the first cell");

        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        // A shifted click on the hotbar slot moves the remaining 7 coal, so storage holds 8 and
        // the slot is empty.
        click(hotbarX(), hotbarY());
        InputConstants.HELD.clear();
        assertEquals(8, stored(Items.COAL));
        assertTrue(w.player.getInventory().getItem(0).isEmpty());
    }

    @Test
    void unloadEmptiesTheCrystalIntoTheInventoryAndUpdatesTheScreen() {
        // The unload button sits 212 right and 11 down from the panel corner; it moves the
        // diamonds into the inventory and the next update reports 0 used slots.
        click(left + 212 + 1, top + 11 + 1);
        assertEquals(0, stored(Items.DIAMOND));
        assertTrue(w.player.getInventory().contains(new ItemStack(Items.DIAMOND)));
        assertEquals(0, lastReceived(w.player, UpdateGUIPayload.class).usedSlots());
    }
}
