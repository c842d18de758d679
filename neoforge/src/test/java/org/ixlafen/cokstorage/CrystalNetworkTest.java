/*
 * Checks a storage network end to end: cores, crystals, the Crystal Key, upgrade gems, the magnet,
 * breaking, the item capability, saving and the diagnose command. Each test starts from a fresh
 * StorageWorld in its own temporary folder, with a core and a green crystal placed side by side.
 * The test then acts through the player, the key or the block's handlers, and checks the result
 * through LinkManager and VirtualStorageManager, which are looked up per level. linkCrystal is the
 * shared step that joins the crystal to the core before most checks.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.UnloadCrystalPayload;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.registries.CommonBlocks;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cores, crystals, the Crystal Key, upgrade gems, the magnet, breaking, the capability, saving and
 *  the diagnose command. */
class CrystalNetworkTest {
    /**
     * JUnit gives each test a new folder; the save-and-load test reopens a server from this same
     * folder to read back what was saved.
     */
    @TempDir Path folder;
    StorageWorld w;
    /**
     * The core and crystal sit one block apart on the x axis; every test in this class relies on
     * both being placed.
     */
    final BlockPos core = new BlockPos(2, 0, 0);
    final BlockPos crystal = new BlockPos(3, 0, 0);

    @BeforeEach
    void world() {
        // A new world per test, so links, virtual inventories and messages never carry over
        // between tests.
        w = new StorageWorld(folder);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
    }

    /**
     * Fails the test unless a StorageCrystalEntity stands at pos, and otherwise returns it. It
     * looks the entity up on every call, so it reflects whatever block stands there at that
     * moment, for example after an upgrade gem has swapped the block.
     */
    StorageCrystalEntity crystalAt(BlockPos pos) {
        return assertInstanceOf(StorageCrystalEntity.class, w.level.getBlockEntity(pos));
    }

    /** A key bound to the core, then used on the crystal. */
    ItemStack linkCrystal(BlockPos pos) {
        ItemStack key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        // The key must be used on the core first so it records that core; the use on the crystal
        // then links it.
        w.use(key, core);
        w.use(key, pos);
        return key;
    }

    @Test
    void everyCrystalTierHasItsSize() {
        // The tiers are listed from smallest to largest, because the loop doubles the expected
        // size at each step.
        List<Block> tiers = List.of(CommonBlocks.GREEN_STORAGE_CRYSTAL.get(), CommonBlocks.BLUE_STORAGE_CRYSTAL.get(),
                CommonBlocks.PURPLE_STORAGE_CRYSTAL.get(), CommonBlocks.ORANGE_STORAGE_CRYSTAL.get(),
                CommonBlocks.YELLOW_STORAGE_CRYSTAL.get(), CommonBlocks.CYAN_STORAGE_CRYSTAL.get());
        // The expected sizes run 54, 108, 216, 432, 864 and 1728 slots.
        int size = 54;
        for (int i = 0; i < tiers.size(); i++) {
            // Each tier goes on its own z row at x = -3, clear of the core and the crystal from
            // setup.
            BlockPos pos = new BlockPos(-3, 0, i);
            w.place(tiers.get(i), pos);
            assertEquals(size, crystalAt(pos).getSize());
            size *= 2;
        }
        // Placing the six tiers leaves the setup's core where it was.
        assertEquals(CommonBlocks.STORAGE_CORE.get(), w.level.getBlockState(core).getBlock());
    }

    @Test
    void keyLinksACrystalIntoVirtualStorageAndUnlinksIt() {
        // The diamonds are put in before linking, so the next lines check that linking moves them
        // into the virtual inventory stored under the crystal's id.
        crystalAt(crystal).getItemHandler().setStackInSlot(0, new ItemStack(Items.DIAMOND, 10));
        ItemStack key = linkCrystal(crystal);
        assertEquals(core, LinkManager.get(w.level).getCoreForPeripheral(crystal));
        var virtual = VirtualStorageManager.get(w.level).getVirtualInventory(crystalAt(crystal).getCrystalId());
        assertEquals(10, virtual.getStackInSlot(0).getCount());

        // Using the same key again with the third argument true unlinks the crystal, moves the 10
        // diamonds back into the block and removes its virtual storage.
        w.use(key, crystal, true);
        assertNull(LinkManager.get(w.level).getCoreForPeripheral(crystal));
        assertEquals(10, crystalAt(crystal).getItemHandler().getStackInSlot(0).getCount(), "contents came back");
        assertFalse(VirtualStorageManager.get(w.level).hasVirtualStorage(crystalAt(crystal).getCrystalId()));
    }

    @Test
    void keyRefusesAGoneCoreAnotherDimensionAndALinkedCrystal() {
        // The setup crystal is linked to the first core, so a key bound to another core must leave
        // that link alone.
        linkCrystal(crystal);
        BlockPos otherCore = new BlockPos(2, 0, 3);
        BlockPos second = new BlockPos(3, 0, 3);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), otherCore);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), second);
        ItemStack key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, otherCore);
        w.use(key, crystal);
        assertEquals(core, LinkManager.get(w.level).getCoreForPeripheral(crystal), "already linked");

        // The second key still points at otherCore after the block is gone, so its next use
        // reports that and does not link.
        w.level.removeBlock(otherCore, false);
        w.use(key, second);
        assertEquals("Key's core no longer exists — unlinked.", w.lastMessage());
        assertNull(LinkManager.get(w.level).getCoreForPeripheral(second));

        // A core is placed at the same coordinates in the Nether, and the key's CORE_POS is set to
        // point there. Only the dimension differs, so the refusal can come from the dimension
        // check alone.
        var nether = w.server.getLevel(net.minecraft.world.level.Level.NETHER);
        nether.setBlock(core, CommonBlocks.STORAGE_CORE.get().defaultBlockState(), 3);
        key.set(org.ixlafen.cokstorage.registries.CommonComponents.CORE_POS.get(), net.minecraft.core.GlobalPos.of(nether.dimension(), core));
        w.use(key, second);
        assertEquals("Key's core is in a different dimension.", w.lastMessage());
    }

    @Test
    void upgradeGemKeepsContentsAndLinkAndRefusesTheWrongTier() {
        crystalAt(crystal).getItemHandler().setStackInSlot(0, new ItemStack(Items.EMERALD, 7));
        linkCrystal(crystal);
        // Purple skips a tier on a green crystal, so the block must stay green.
        w.use(new ItemStack(CommonItems.PURPLE_STORAGE_UPGRADE_GEM.get()), crystal);
        assertEquals(CommonBlocks.GREEN_STORAGE_CRYSTAL.get(), w.level.getBlockState(crystal).getBlock(), "wrong tier");

        w.use(new ItemStack(CommonItems.BLUE_STORAGE_UPGRADE_GEM.get()), crystal);
        assertEquals(CommonBlocks.BLUE_STORAGE_CRYSTAL.get(), w.level.getBlockState(crystal).getBlock());
        // 108 is twice the green size of 54.
        assertEquals(108, crystalAt(crystal).getSize());
        assertEquals(core, LinkManager.get(w.level).getCoreForPeripheral(crystal));
        // The crystal is linked, so the 7 emeralds are read through the effective inventory, which
        // follows the link into virtual storage.
        assertEquals(7, crystalAt(crystal).getEffectiveInventory().getStackInSlot(0).getCount());
        // Looks for item entities within two blocks of the crystal to show that the upgrade
        // dropped nothing.
        assertTrue(w.level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(crystal).inflate(2)).isEmpty(), "nothing dropped");
    }

    @Test
    void activeMagnetPutsNearbyItemsIntoItsNetwork() {
        linkCrystal(crystal);
        ItemStack magnet = new ItemStack(CommonItems.STORAGE_MAGNET.get());
        // Used on the core with the third argument true, the magnet binds to this core's network.
        // Using it in the main hand then switches it on.
        w.use(magnet, core, true);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, magnet);
        w.player.gameMode.useItem(w.player, w.level, magnet, InteractionHand.MAIN_HAND);
        assertEquals("Storage Magnet activated", w.lastMessage());
        // A free item entity appears near the origin; after two ticks its 12 redstone should be in
        // the linked crystal's first slot.
        w.level.addFreshEntity(new ItemEntity(w.level, 0.5, 0, 0.5, new ItemStack(Items.REDSTONE, 12)));
        w.tick();
        w.tick();
        assertEquals(12, crystalAt(crystal).getEffectiveInventory().getStackInSlot(0).getCount());

        // An item the player drops carries a pickup delay, so two ticks later it is still lying in
        // the world and no coal has been stored.
        ItemEntity dropped = w.player.drop(new ItemStack(Items.COAL, 3), false, net.minecraft.util.Prediction.SERVER_ONLY);
        w.tick();
        w.tick();
        assertFalse(dropped.isRemoved(), "a dropped item waits out its pickup delay");
        assertEquals(0, w.stored(crystal, Items.COAL));
    }

    @Test
    void aNonEmptyCrystalRefusesToBreakAndAnEmptyOneLeavesTheNetwork() {
        linkCrystal(crystal);
        // The third argument passes null for the handler's last parameter; 3 sticks are enough to
        // make the crystal non-empty.
        crystalAt(crystal).getFastInsertHandler().insert(new ItemStack(Items.STICK, 3), 3, null);
        assertFalse(w.player.gameMode.destroyBlock(crystal));
        // The refusal is shown as an overlay message, so the test reads its translation key rather
        // than English text.
        assertEquals("message.cokstorage.crystal_not_empty",
                ((net.minecraft.network.chat.TranslatableContents) w.player.overlayMessages.get(0).getContents()).getKey());

        // After the 3 sticks are taken out the crystal is empty, so it can be broken, and breaking
        // it removes its link.
        crystalAt(crystal).getFastInsertHandler().extract(new ItemStack(Items.STICK), 3, null);
        assertTrue(w.player.gameMode.destroyBlock(crystal));
        assertNull(LinkManager.get(w.level).getCoreForPeripheral(crystal));
    }

    @Test
    void aBrokenCoreLeavesItsCrystalsTheirItems() {
        linkCrystal(crystal);
        crystalAt(crystal).getFastInsertHandler().insert(new ItemStack(Items.STICK, 9), 9, null);
        // The core breaks freely; the crystal still holds the 9 sticks, so it keeps refusing to
        // break.
        assertTrue(w.player.gameMode.destroyBlock(core));
        assertFalse(w.player.gameMode.destroyBlock(crystal), "the sticks keep it standing");

        // The unload payload is sent from the client service and moves the 9 sticks into the
        // player's inventory, after which the empty crystal breaks.
        ClientNetworkService.INSTANCE.send(new UnloadCrystalPayload(crystal));
        assertEquals(9, w.player.getInventory().getItem(1).getCount(), "the key is in slot 0");
        assertTrue(w.player.getInventory().getItem(1).is(Items.STICK));
        assertTrue(w.player.gameMode.destroyBlock(crystal));
    }

    @Test
    void anotherBlockInsertsAndExtractsThroughTheCapability() {
        // The capability is asked for without a side, the same way another block would query it.
        var handler = w.level.getCapability(Capabilities.Item.BLOCK, crystal, null);
        // The first two transactions commit, so the gold count goes from 20 to 15.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(20, handler.insert(0, ItemResource.of(new ItemStack(Items.GOLD_INGOT)), 20, tx));
            tx.commit();
        }
        assertEquals(20, crystalAt(crystal).getItemHandler().getStackInSlot(0).getCount());
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(5, handler.extract(0, ItemResource.of(new ItemStack(Items.GOLD_INGOT)), 5, tx));
            tx.commit();
        }
        assertEquals(15, crystalAt(crystal).getItemHandler().getStackInSlot(0).getCount());
        // This transaction is never committed, so closing it at the end of the try block undoes
        // both the extract and the stick insert into slot 1.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(5, handler.extract(0, ItemResource.of(new ItemStack(Items.GOLD_INGOT)), 5, tx));
            assertEquals(4, handler.insert(1, ItemResource.of(new ItemStack(Items.STICK)), 4, tx));
        }
        assertEquals(15, crystalAt(crystal).getItemHandler().getStackInSlot(0).getCount(), "an aborted extract is undone");
        assertTrue(crystalAt(crystal).getItemHandler().getStackInSlot(1).isEmpty(), "an aborted insert is undone");
    }

    @Test
    void linksAndVirtualInventoriesSurviveASaveAndALoad() {
        crystalAt(crystal).getItemHandler().setStackInSlot(0, new ItemStack(Items.LAPIS_LAZULI, 30));
        linkCrystal(crystal);
        var id = crystalAt(crystal).getCrystalId();
        // Stopping the server saves the world data into the folder before a second server reads it
        // back.
        w.server.stopServer();

        MinecraftServer again = StandInWorld.server(folder);
        assertEquals(core, LinkManager.get(again.overworld()).getCoreForPeripheral(crystal));
        // The crystal's id is kept with its position, so the reloaded virtual inventory can be
        // found by the same id.
        assertEquals(id, LinkManager.get(again.overworld()).getCrystalUUIDAtPosition(crystal));
        assertEquals(30, VirtualStorageManager.get(again.overworld()).getVirtualInventory(id).getStackInSlot(0).getCount());
    }

    @Test
    void diagnosePrintsCountsAndEachCrystal() {
        crystalAt(crystal).getItemHandler().setStackInSlot(0, new ItemStack(Items.DIAMOND, 4));
        linkCrystal(crystal);
        // A source at permission level 0 gets only failures and no replies; level 4 gets the
        // report.
        CommandSourceStack player = new CommandSourceStack(w.level, w.player, 0);
        w.server.getCommands().performPrefixedCommand(player, "/cokstorage diagnose");
        assertTrue(player.replies.isEmpty() && !player.failures.isEmpty(), "for operators only");
        CommandSourceStack source = new CommandSourceStack(w.level, w.player, 4);
        w.server.getCommands().performPrefixedCommand(source, "/cokstorage diagnose");
        List<String> lines = source.replies.stream().map(Component::getString).toList();
        assertTrue(lines.contains("UUID-linked crystals: 1"), lines.toString());
        assertTrue(lines.contains("Core at: " + core), lines.toString());
        // A loose check that the crystal's 4 diamonds appear somewhere in the output.
        assertTrue(lines.stream().anyMatch(l -> l.contains("4")), lines.toString());
    }
}
