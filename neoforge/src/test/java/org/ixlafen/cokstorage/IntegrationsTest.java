/*
 * Checks how the storage network works with Mouse Tweaks and cok_artifacts loaded. The shared
 * setup runs once for the class, before any world is built, and reports both mods as loaded. Each
 * test then builds a core and a green crystal, links them with a Crystal Key and puts 40 diamonds
 * into the network. It then drives the crystal screen or a crafting terminal through the client
 * and reads the results from the combined storage handler and the player's inventory.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLoader;
import org.ixlafen.cok_artifacts.api.ExtraInventoryApi;
import yalter.mousetweaks.MouseTweaks;

import org.ixlafen.cokstorage.compat.mousetweaks.StorageMouseTweaksBridge;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With Mouse Tweaks and cok_artifacts loaded (this class runs in its own JVM). */
class IntegrationsTest {
    @TempDir Path folder;
    StorageWorld w;
    final BlockPos core = new BlockPos(2, 0, 0);
    final BlockPos crystal = new BlockPos(3, 0, 0);

    @BeforeAll
    static void loadOtherMods() {
        // Runs once for the class, before network() builds any StorageWorld, so the mods count as
        // loaded for every test.
        StandInWorld.boot();
        MouseTweaks.load();
        StandInLoader.reportLoaded("cok_artifacts");
    }

    @BeforeEach
    void network() {
        w = new StorageWorld(folder);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        ItemStack key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, core);
        w.use(key, crystal);
        // The crystal is linked, so the combined handler puts the 40 diamonds into the network's
        // storage.
        storage().insert(new ItemStack(Items.DIAMOND, 40), 40, null);
    }

    IItemHandlerPlatform storage() {
        return ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal);
    }

    int stored(Item item) {
        return w.stored(crystal, item);
    }

    @Test
    void mouseTweaksDragsAndTheWheelMoveItemsThroughTheNetwork() {
        w.use(ItemStack.EMPTY, crystal);
        int left = (w.mc.gui.screen().width - 256) / 2, top = (w.mc.gui.screen().height - 256) / 2;
        // One wheel notch over the first cell takes one diamond, leaving 39.
        w.mc.scroll(left + 49, top + 28, 1);
        assertEquals(39, stored(Items.DIAMOND), "the wheel over a cell takes one");
        w.mc.drag(left + 49, top + 28, 0);
        assertTrue(StorageMouseTweaksBridge.MIXIN_OK, "Mouse Tweaks' handler called into the mixin");
        assertEquals(0, stored(Items.DIAMOND), "a drag over a cell takes a stack (what is left: 39)");
        // The 40 diamonds end up split over hotbar slots 0 and 1: one from the wheel and 39 from
        // the drag.
        assertEquals(40, w.player.getInventory().getItem(0).getCount() + w.player.getInventory().getItem(1).getCount());
    }

    @Test
    void craftedOutputFillsTheOpenExtraPageAndItsSlotsShiftIntoStorage() {
        BlockPos terminal = new BlockPos(0, 0, 3);
        w.place(CommonItems.CRAFTING_TERMINAL_ITEM.get(), terminal);
        w.use(new ItemStack(CommonItems.CRYSTAL_KEY.get()), core);
        ItemStack key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        // A key bound to the core then links the terminal, so it works on the same storage that
        // holds the diamonds.
        w.use(key, core);
        w.use(key, terminal);
        w.use(ItemStack.EMPTY, terminal);
        // The terminal panel is 289 wide, so its left edge sits further left than the crystal
        // screen's.
        int left = (w.mc.gui.screen().width - 289) / 2, top = (w.mc.gui.screen().height - 256) / 2;
        // Picks up the diamonds from the first cell. Each of the nine right clicks then puts one
        // diamond into a cell of the 3 by 3 grid, with column i % 3 and row i / 3 at 18-pixel
        // steps.
        w.mc.click(left + 19 + 1, top + 27 + 1, 0);
        for (int i = 0; i < 9; i++) w.mc.click(left + 191 + (i % 3) * 18 + 1, top + 171 + (i / 3) * 18 + 1, 1);
        w.mc.click(left + 19 + 1, top + 27 + 1, 0);
        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        // A shifted click on the output crafts as many blocks as possible: 40 diamonds make 4
        // blocks from 36 diamonds, more than the nine put in the grid.
        w.mc.click(left + 255 + 1, top + 189 + 1, 0);
        var page = ExtraInventoryApi.openPage(w.player);
        assertTrue(page.getItem(0).is(Items.DIAMOND_BLOCK), "the page took the blocks first");
        assertEquals(4, page.getItem(0).getCount());

        // Shift is still held, so clicking the extra page's first slot, 60 pixels left of the
        // panel, moves the 4 blocks into storage.
        w.mc.click(left - 60 + 1, top + 10 + 1, 0);
        InputConstants.HELD.clear();
        assertTrue(page.getItem(0).isEmpty());
        assertEquals(4, stored(Items.DIAMOND_BLOCK));
    }
}
