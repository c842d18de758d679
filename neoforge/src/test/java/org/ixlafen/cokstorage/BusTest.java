/*
 * Drives import and export buses end to end in a StorageWorld. Before each test a fresh world in
 * its own temporary folder gets a core and a green crystal linked with the crystal key, plus a
 * chest with the bus position directly above it. Tests act as a player would: they place and use
 * items, click the bus screen at pixel positions and send packets. They then tick the world and
 * check the bus entity, the chest and the counts stored behind the crystal. The last test stops
 * the server and starts another on the same folder to check what was saved.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.export_bus.ExportBusScreen;
import org.ixlafen.cokstorage.import_bus.ImportBusBlock;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusScreen;
import org.ixlafen.cokstorage.network.BusEnabledPacket;
import org.ixlafen.cokstorage.network.BusSettingsPacket;
import org.ixlafen.cokstorage.network.ImportBusPacket;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import and export buses between a chest and the network. */
class BusTest {
    /**
     * Per-test world save; the save-and-load test starts its second server from this same folder.
     */
    @TempDir Path folder;
    StorageWorld w;
    /**
     * Core and crystal sit side by side; the crystal's position is where stored counts are read
     * from.
     */
    final BlockPos core = new BlockPos(2, 0, 0);
    final BlockPos crystal = new BlockPos(3, 0, 0);
    final BlockPos chest = new BlockPos(0, 0, 2);
    /**
     * Every bus in these tests goes directly on top of the chest.
     */
    final BlockPos bus = chest.above();
    /**
     * The one key links core, crystal and each bus, so it is kept for importBus() and the export
     * test.
     */
    ItemStack key;

    /**
     * Runs before every test, so no bus, filter or stored item carries over from one test to the
     * next.
     */
    @BeforeEach
    void network() {
        w = new StorageWorld(folder);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, core);
        w.use(key, crystal);
        w.place(Items.CHEST, chest);
    }

    ChestBlockEntity chest() {
        return (ChestBlockEntity) w.level.getBlockEntity(chest);
    }

    int stored(Item item) {
        return w.stored(crystal, item);
    }

    /**
     * Places an import bus above the chest and links it with the key; every import test starts
     * from a bus made here.
     */
    ImportBusEntity importBus() {
        w.place(CommonItems.IMPORT_BUS_ITEM.get(), bus);
        w.use(key, bus);
        return (ImportBusEntity) w.level.getBlockEntity(bus);
    }

    @Test
    void aBusLinksWithTheKeyUnlessItFacesACrystalOfTheSameCore() {
        ImportBusEntity importBus = importBus();
        assertEquals(core, importBus.getLinkedCorePos());
        assertTrue(w.level.getBlockState(bus).getValue(ImportBusBlock.LINKED));
        assertTrue(w.mc.level.getBlockState(bus).getValue(ImportBusBlock.LINKED), "the client sees it too");

        // A bus placed on top of the crystal would share the crystal's core, so the key refuses to
        // link it, reports why and leaves the bus unlinked.
        BlockPos onCrystal = crystal.above();
        w.use(new ItemStack(CommonItems.IMPORT_BUS_ITEM.get()), onCrystal);
        w.use(key, onCrystal);
        assertEquals("Crystal and Import Bus cannot be linked to the same core", w.lastMessage());
        assertNull(((ImportBusEntity) w.level.getBlockEntity(onCrystal)).getLinkedCorePos());
    }

    @Test
    void theScreenSetsFiltersAndSettings() {
        ImportBusEntity importBus = importBus();
        // Enabled first so that the filter change below can be seen switching it off.
        importBus.setEnabled(true);
        w.player.getInventory().setItem(1, new ItemStack(Items.COAL, 3));
        w.use(ItemStack.EMPTY, bus);
        ImportBusScreen screen = assertInstanceOf(ImportBusScreen.class, w.mc.gui.screen());
        // Centres a 256 by 256 frame that all click offsets below are measured from; each +1 lands
        // a pixel inside a slot.
        int left = (screen.width - 256) / 2, top = (screen.height - 256) / 2;
        // Slots are 18 pixels apart, so the extra 18 picks the second hotbar slot, inventory slot
        // 1, where the coal was put.
        int hotbarX = left + 48 + 18 + 1, hotbarY = top + 65 + 3 * 18 + 19 + 58 + 1;
        // A left click picks up all 3 coal; the two right clicks then set filter entries from the
        // carried stack.
        w.mc.click(hotbarX, hotbarY, 0);
        w.mc.click(left + 48 + 1, top + 65 + 1, 1);
        w.mc.click(left + 48 + 18 + 1, top + 65 + 1, 1);
        assertTrue(importBus.filterHandler.getStackInSlot(0).is(Items.COAL));
        assertTrue(importBus.filterHandler.getStackInSlot(1).isEmpty(), "a duplicate is refused");
        assertFalse(importBus.isEnabled(), "a filter change switches the bus off");
        // Clicking the hotbar again puts the coal back, so the next right click is made with an
        // empty hand.
        w.mc.click(hotbarX, hotbarY, 0);
        w.mc.click(left + 48 + 1, top + 65 + 1, 1);
        assertTrue(importBus.filterHandler.getStackInSlot(0).isEmpty(), "an empty hand clears the entry");

        // A render comes before the buttons are looked up by x offset: 146 is the list-mode button
        // and 186 the on/off button.
        w.mc.render(0, 0);
        Button allow = (Button) screen.children().stream().filter(c -> c instanceof Button b && b.getX() == left + 146).findFirst().orElseThrow();
        Button on = (Button) screen.children().stream().filter(c -> c instanceof Button b && b.getX() == left + 186).findFirst().orElseThrow();
        assertEquals("Allow", allow.getMessage().getString());
        assertEquals("Off", on.getMessage().getString());
        w.mc.click(allow.getX() + 1, allow.getY() + 1, 0);
        w.mc.click(on.getX() + 1, on.getY() + 1, 0);
        assertFalse(importBus.isAllowList());
        assertTrue(importBus.isEnabled());
        // Labels are checked only after a tick and a fresh render, so they show the bus state
        // rather than the click alone.
        w.tick();
        w.mc.render(0, 0);
        assertEquals("Deny", allow.getMessage().getString());
        assertEquals("On", on.getMessage().getString());
    }

    @Test
    void busPacketsForABusOutOfReachChangeNothing() {
        ImportBusEntity importBus = importBus();
        // Far from the bus at (0,1,2), so every packet below comes from a player out of reach.
        w.player.setPos(40, 0, 40);
        StandInWorld.sendFrom(w.player, new BusEnabledPacket(bus, true));
        // Each packet would otherwise enable the bus or turn it to a deny list; the assertions
        // show that neither happened.
        StandInWorld.sendFrom(w.player, new BusSettingsPacket(bus, false, 0));
        StandInWorld.sendFrom(w.player, new ImportBusPacket(bus, false, 0));
        w.tick();
        assertFalse(importBus.isEnabled());
        assertTrue(importBus.isAllowList());
    }

    @Test
    void anImportBusPullsWhatItsFilterAllows() throws InterruptedException {
        ImportBusEntity importBus = importBus();
        chest().setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        chest().setItem(1, new ItemStack(Items.GOLD_INGOT, 10));
        importBus.filterHandler.setStackInSlot(0, new ItemStack(Items.IRON_INGOT));
        importBus.syncFilterToContainer();
        importBus.setEnabled(true);
        // 40 ticks is enough here for all 10 iron to move into the network.
        for (int i = 0; i < 40; i++) w.tick();
        assertEquals(10, stored(Items.IRON_INGOT));
        assertEquals(10, chest().getItem(1).getCount(), "not on the allow list");

        // The same iron entry now denies iron, so the gold is what moves.
        importBus.setAllowList(false);
        importBus.setEnabled(true);
        Thread.sleep(1100); // an unchanged source is looked at again when the second turns
        for (int i = 0; i < 40; i++) w.tick();
        assertEquals(10, stored(Items.GOLD_INGOT), "a deny list moves the others");
    }

    @Test
    void anExportBusFillsTheContainerFromTheNetwork() {
        // Fills the network through the crystal's combined handler before any bus exists: 20
        // redstone and 20 paper.
        ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal).insert(new ItemStack(Items.REDSTONE, 20), 20, null);
        ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal).insert(new ItemStack(Items.PAPER, 20), 20, null);
        w.place(CommonItems.EXPORT_BUS_ITEM.get(), bus);
        w.use(key, bus);
        ExportBusEntity exportBus = (ExportBusEntity) w.level.getBlockEntity(bus);
        exportBus.filterHandler.setStackInSlot(0, new ItemStack(Items.REDSTONE));
        exportBus.syncFilterToContainer();
        exportBus.setEnabled(true);
        // After 40 ticks all 20 redstone has left the network for the chest's first slot, while
        // the unfiltered paper stays at 20.
        for (int i = 0; i < 40; i++) w.tick();
        assertEquals(0, stored(Items.REDSTONE));
        assertTrue(chest().getItem(0).is(Items.REDSTONE));
        assertEquals(20, stored(Items.PAPER));

        // Opens the export screen to check that its mode button, at the same x offset as on the
        // import screen, shows the entity's current mode.
        w.use(ItemStack.EMPTY, bus);
        ExportBusScreen screen = assertInstanceOf(ExportBusScreen.class, w.mc.gui.screen());
        int left = (screen.width - 256) / 2;
        Button mode = (Button) screen.children().stream().filter(c -> c instanceof Button b && b.getX() == left + 146).findFirst().orElseThrow();
        assertEquals(exportBus.isAllowList() ? "Allow" : "Deny", mode.getMessage().getString());
    }

    @Test
    void aBusKeepsItsStateThroughASaveAndALoad() {
        ImportBusEntity importBus = importBus();
        // Slot 3 rather than 0 checks that filter positions survive the reload, not just a first
        // entry.
        importBus.filterHandler.setStackInSlot(3, new ItemStack(Items.EMERALD));
        importBus.syncFilterToContainer();
        importBus.setAllowList(false);
        importBus.setEnabled(true);
        // Stopping the server writes the world; the next server loads it from the same folder.
        w.server.stopServer();

        MinecraftServer again = StandInWorld.server(folder);
        ImportBusEntity loaded = assertInstanceOf(ImportBusEntity.class, again.overworld().getBlockEntity(bus));
        assertEquals(core, loaded.getLinkedCorePos());
        assertTrue(loaded.filterHandler.getStackInSlot(3).is(Items.EMERALD));
        assertFalse(loaded.isAllowList());
        assertTrue(loaded.isEnabled());
    }
}
