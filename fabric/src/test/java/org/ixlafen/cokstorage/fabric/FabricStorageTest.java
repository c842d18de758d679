/*
 * Tests storage work on Fabric. Each test starts a fresh world, places a storage core and a green
 * crystal next to it, and uses one crystal key on the core and then on the crystal. Later blocks
 * (bus, terminal) are linked with the same key. storage() looks up the combined handler that
 * ServerStorageAccess gives for the crystal, and stored() adds up one item across all its slots.
 * The tests cover trading through the crystal screen, reach checks on bus settings, the magnet and
 * the crystal break guard, Fabric ItemStorage transactions, recipe loading and terminal crafting,
 * and JEI grid filling.
 */
package org.ixlafen.cokstorage.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import mezz.jei.standin.StandInJei;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusScreen;
import org.ixlafen.cokstorage.network.BusSettingsPacket;
import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalScreen;
import org.ixlafen.library.panel.SharedPanelState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The storage jobs on Fabric: the Fabric network, handlers, events and item lookup. */
class FabricStorageTest {
    @TempDir Path folder;
    FabricWorld w;
    final BlockPos core = new BlockPos(2, 0, 0);
    final BlockPos crystal = new BlockPos(3, 0, 0);
    /**
     * Kept so the tests can use the same key on more blocks, linking them to this core's network.
     */
    ItemStack key;

    @BeforeEach
    void network() {
        w = new FabricWorld(folder);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, core, false);
        w.use(key, crystal, false);
    }

    IItemHandlerPlatform storage() {
        // Looked up again on each call rather than cached.
        return ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal);
    }

    int stored(Item item) {
        int count = 0;
        // An item may be spread over several slots, so every slot holding it is added up.
        for (int i = 0; i < storage().getSlotCount(); i++) if (storage().getStackInSlot(i).is(item)) count += storage().getStackInSlot(i).getCount();
        return count;
    }

    @Test
    void aLinkedCrystalTradesThroughItsScreen() {
        storage().insert(new ItemStack(Items.DIAMOND, 6), 6, null);
        // An empty hand used on the crystal opens its screen instead of placing or linking.
        w.use(ItemStack.EMPTY, crystal, false);
        StorageCrystalScreen screen = assertInstanceOf(StorageCrystalScreen.class, w.mc.gui.screen());
        // The screen is 256 by 256 and centred: with a width of 480, left is (480 - 256) / 2 =
        // 112.
        int left = (screen.width - 256) / 2, top = (screen.height - 256) / 2;
        w.mc.tick(); // the update receiver hands the contents to the client thread
        // The click inside the grid picks up all 6 diamonds as the carried stack.
        w.mc.click(left + 49, top + 28, 0);
        assertEquals(6, w.player.containerMenu.getCarried().getCount());
        // A second click puts the carried stack back into the network, so it holds all 6 again.
        w.mc.click(left + 150, top + 100, 0);
        assertEquals(6, stored(Items.DIAMOND));
    }

    @Test
    void busesOpenAreConfiguredWithinReachAndMoveItems() {
        // The bus sits directly above the chest it pulls from.
        BlockPos chest = new BlockPos(0, 0, 2), bus = chest.above();
        w.place(Items.CHEST, chest);
        w.place(CommonItems.IMPORT_BUS_ITEM.get(), bus);
        w.use(key, bus, false);
        ImportBusEntity importBus = (ImportBusEntity) w.level.getBlockEntity(bus);
        w.use(ItemStack.EMPTY, bus, false);
        assertInstanceOf(ImportBusScreen.class, w.mc.gui.screen());

        // Far from the bus, the settings packet must be refused, so the allow-list flag keeps its
        // earlier value of true.
        w.player.setPos(30, 0, 30);
        ClientNetworkService.INSTANCE.send(new BusSettingsPacket(bus, false, 0));
        assertTrue(importBus.isAllowList(), "out of reach: refused");
        w.player.setPos(0, 0, 0);
        // The same packet, sent from within reach, is applied and switches the bus to a deny list.
        ClientNetworkService.INSTANCE.send(new BusSettingsPacket(bus, false, 0));
        assertFalse(importBus.isAllowList());

        ((ChestBlockEntity) w.level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.COPPER_INGOT, 7));
        importBus.setEnabled(true);
        // Twenty full server and client ticks give the enabled bus time to move all 7 ingots.
        for (int i = 0; i < 20; i++) w.tick();
        assertEquals(7, stored(Items.COPPER_INGOT), "a deny list with no entries takes everything");
    }

    @Test
    void theMagnetTicksAtTheLevelsEndAndTheGuardKeepsAFullCrystal() {
        ItemStack magnet = new ItemStack(CommonItems.STORAGE_MAGNET.get());
        // The magnet is used on the core while sneaking, then held and used from the main hand.
        w.use(magnet, core, true);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, magnet);
        w.player.gameMode.useItem(w.player, w.level, magnet, InteractionHand.MAIN_HAND);
        w.level.addFreshEntity(new ItemEntity(w.level, 0.5, 0, 0.5, new ItemStack(Items.REDSTONE, 9)));
        w.tick();
        // Two full ticks pull the dropped redstone into the network.
        w.tick();
        assertEquals(9, stored(Items.REDSTONE));

        // The crystal now holds redstone, so breaking it is refused and an overlay message says
        // why.
        assertFalse(w.player.gameMode.destroyBlock(crystal));
        assertEquals("message.cokstorage.crystal_not_empty",
                ((net.minecraft.network.chat.TranslatableContents) w.player.overlayMessages.get(0).getContents()).getKey());
    }

    @Test
    void anotherBlocksCodeReachesTheCrystalThroughItemStorage() {
        // The crystal is found through Fabric's sided item lookup with no side, as code from
        // another mod would find it.
        var storage = ItemStorage.SIDED.find(w.level, crystal, null);
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(12, storage.insert(ItemVariant.of(new ItemStack(Items.PAPER)), 12, tx));
            tx.commit();
        }
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(5, storage.extract(ItemVariant.of(new ItemStack(Items.PAPER)), 5, tx));
            tx.commit();
        }
        // 12 inserted minus 5 extracted leaves 7.
        assertEquals(7, stored(Items.PAPER));
        try (Transaction tx = Transaction.openOuter()) {
            // The transaction closes without commit, so the extract of 7 is rolled back.
            assertEquals(7, storage.extract(ItemVariant.of(new ItemStack(Items.PAPER)), 7, tx));
        }
        assertEquals(7, stored(Items.PAPER), "an aborted extract is undone");
    }

    /** A crafting terminal of the network, open. */
    CraftingTerminalContainer openTerminal() {
        BlockPos terminal = new BlockPos(0, 0, 3);
        w.place(CommonItems.CRAFTING_TERMINAL_ITEM.get(), terminal);
        w.use(key, terminal, false);
        w.use(ItemStack.EMPTY, terminal, false);
        // Opening the terminal replaces the player's open menu, so that menu is the terminal's
        // container.
        return (CraftingTerminalContainer) w.player.containerMenu;
    }

    @Test
    void theRecipeFilesLoadAndAStorageCoreCraftsInTheTerminal() {
        // Only recipes whose id is in the cokstorage namespace are counted.
        assertEquals(13, new RecipeManager().getRecipes().stream().filter(r -> r.id().location().getNamespace().equals("cokstorage")).count());
        var grid = openTerminal().getCraftSlots();
        // The unweathered copper block, reached from the copper block's weathering chain.
        Item copper = Items.COPPER_BLOCK.weathering().unaffected();
        // Row by row: amethyst in the corners, copper above and below the centre, gold on its left
        // and right, a diamond block in the middle.
        List<Item> ring = List.of(Items.AMETHYST_CLUSTER, copper, Items.AMETHYST_CLUSTER, Items.GOLD_BLOCK, Items.DIAMOND_BLOCK,
                Items.GOLD_BLOCK, Items.AMETHYST_CLUSTER, copper, Items.AMETHYST_CLUSTER);
        for (int i = 0; i < 9; i++) grid.setItem(i, new ItemStack(ring.get(i)));
        // Filling the grid is enough for the result to show in slot 0, the menu's result slot.
        assertEquals(CommonItems.STORAGE_CORE_ITEM.get(), w.player.containerMenu.getSlot(0).getItem().getItem());
    }

    @Test
    @SuppressWarnings("unchecked")
    void jeiFindsThePluginThroughItsEntrypointAndFillsTheTerminalGrid() {
        // The 9 diamonds placed in the network are what the transfer later moves into the grid.
        storage().insert(new ItemStack(Items.DIAMOND, 9), 9, null);
        var menu = openTerminal();
        StandInJei.load();
        // One tick after loading, before the transfer is asked for.
        w.tick();
        var block = (RecipeHolder<CraftingRecipe>) RecipeManager.byId(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace("diamond_block")));
        // An empty result means the transfer reported no error.
        assertTrue(StandInJei.transfer(block, true).isEmpty());
        // Every grid slot now holds diamonds, taken from the network.
        assertTrue(menu.getCraftSlots().getItems().stream().allMatch(s -> s.is(Items.DIAMOND)));
    }

    @Test
    void theLibraryPanelOpensOverTheInventory() {
        w.mc.setScreenAndShow(new InventoryScreen(w.mc.player));
        var screen = (InventoryScreen) w.mc.gui.screen();
        w.mc.render(0, 0);
        // The inventory screen is 176 wide: with a width of 480, leftPos is 152 and the click
        // lands at 279.
        int leftPos = (screen.width - 176) / 2;
        w.mc.click(leftPos + 127, screen.height / 2 - 21, 0);
        assertTrue(SharedPanelState.isOpen());
        assertTrue(w.mc.render(0, 0).shows("Totals"));
    }
}
