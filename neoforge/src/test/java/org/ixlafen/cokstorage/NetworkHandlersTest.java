/*
 * Drives the storage network's pieces directly, mostly without placing blocks: slot mapping across
 * handlers, insertion, cached counts, search, batch transfers, recipe matching, saved-data round
 * trips and GUI refresh debouncing. StandInWorld.boot runs once before every test so registries
 * and items exist. Tests that need a level build a fresh StorageWorld in the per-test temporary
 * folder. Most assertions trace exact stack counts, so each expected number follows from the
 * amounts put in and a stack limit of 64.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.transfer.item.ContainerResourceHandler;

import org.ixlafen.cokstorage.network.BatchOperationHandler;
import org.ixlafen.cokstorage.network.CombinedResourceHandler;
import org.ixlafen.cokstorage.network.CraftingHelper;
import org.ixlafen.cokstorage.network.GUIUpdateDebouncer;
import org.ixlafen.cokstorage.network.ItemIndex;
import org.ixlafen.cokstorage.network.ModifiableFastInsertItemHandler;
import org.ixlafen.cokstorage.network.OptimizedCombinedItemHandler;
import org.ixlafen.cokstorage.network.UpdateGUIPayload;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The storage network's handlers, caches and batch operations on their own. */
class NetworkHandlersTest {
    /**
     * A new directory for each test, so every StorageWorld starts with no saved virtual
     * inventories.
     */
    @TempDir Path folder;

    @BeforeAll
    static void boot() {
        StandInWorld.boot();
    }

    /** Slots that the old item-handler API can wrap. */
    static class Slots extends CoKItemStackHandler implements IItemHandlerModifiable {
        Slots(int size) {
            super(size);
        }
    }

    /**
     * Shorthand for a virtual inventory over a new CoKItemStackHandler of the given size, with
     * null as the second constructor argument.
     */
    static VirtualStorageManager.VirtualInventory inventory(int size) {
        return new VirtualStorageManager.VirtualInventory(new CoKItemStackHandler(size), null);
    }

    @Test
    void combinedSlotsSkipAHandlerWithNoSlots() {
        VirtualStorageManager.VirtualInventory last = inventory(27);
        last.insertIntoSlot(0, new ItemStack(Items.DIAMOND, 5), 5, null);
        // Handlers of 9, 0 and 27 slots. Combined slot 9 lies past the first handler's slots 0 to
        // 8, and the empty handler adds no indices, so it must land on slot 0 of the last handler,
        // which holds the 5 diamonds.
        var combined = new CombinedResourceHandler(new IItemHandlerPlatform[] {inventory(9), inventory(0), last});
        assertEquals(5, combined.getStackInSlot(9).getCount());
    }

    @Test
    void fastInsertFillsEmptySlotsWithWhatMatchingSlotsLeaveAndSimulatesBulkTogether() {
        Slots base = new Slots(2);
        base.setStackInSlot(0, new ItemStack(Items.COAL, 50));
        var handler = new ModifiableFastInsertItemHandler(base);
        // Slot -1 asks for any slot. 14 of the 20 coal top slot 0 up to 64, the other 6 go to
        // empty slot 1, and nothing is returned.
        assertTrue(handler.insertItem(-1, new ItemStack(Items.COAL, 20), false).isEmpty());
        assertEquals(6, base.getStackInSlot(1).getCount());

        Slots one = new Slots(1);
        // With one slot and simulate true, the first 64 sticks claim the slot within the
        // simulation. The second stack then sees no room and all 64 come back, while the real slot
        // stays empty.
        ItemStack[] left = new ModifiableFastInsertItemHandler(one).bulkInsert(
                new ItemStack[] {new ItemStack(Items.STICK, 64), new ItemStack(Items.STICK, 64)}, true);
        assertEquals(64, left[1].getCount(), "the second stack meets the room the first took");
        assertTrue(one.getStackInSlot(0).isEmpty(), "a simulation changes nothing");
    }

    @Test
    void optimizedCountsFollowWritesThroughTheHandler() {
        Slots base = new Slots(3);
        base.setStackInSlot(0, new ItemStack(Items.COAL, 10));
        var handler = new OptimizedCombinedItemHandler(base);
        // 10 coal, minus 4 extracted, plus 30 inserted through the wrapper gives 36. Asking for 99
        // returns only that many, so the cached count must have followed both writes.
        handler.extractItemOptimized(new ItemStack(Items.COAL), 4, false);
        handler.insertItem(-1, new ItemStack(Items.COAL, 30), false);
        assertEquals(36, handler.extractItemOptimized(new ItemStack(Items.COAL), 99, false).getCount());
    }

    @Test
    void aSearchAfterAnIndexChangeSeesTheNewItems() {
        ItemIndex index = new ItemIndex();
        List<ItemStack> before = List.of(new ItemStack(Items.DIAMOND));
        index.addItem(before.get(0), 0);
        assertEquals(1, index.searchItems("diamond", before).size());
        List<ItemStack> after = List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.DIAMOND_BLOCK));
        // The diamond block enters the index only after the first search, so the second search
        // finding both stacks shows that earlier results are not reused.
        index.addItem(after.get(1), 1);
        assertEquals(2, index.searchItems("diamond", after).size());
    }

    @Test
    void batchesReportEveryFailedItemAndTransferOnlyWhatFits() throws Exception {
        var full = new ContainerResourceHandler(new SimpleContainer(1), 1);
        // One slot takes 64 of the 200 sticks, so totalProcessed is 64 and the single failed entry
        // holds the other 136.
        var result = BatchOperationHandler.batchInsert(full, List.of(new ItemStack(Items.STICK, 200))).get();
        assertEquals(64, result.totalProcessed);
        assertEquals(136, result.failed.get(0).getCount());

        SimpleContainer from = new SimpleContainer(1), to = new SimpleContainer(1);
        from.setItem(0, new ItemStack(Items.COAL, 40));
        to.setItem(0, new ItemStack(Items.COAL, 50));
        // The destination slot has room for only 14 more coal (64 minus 50), so 14 move and 26 of
        // the source's 40 stay behind, below the limit of 64 passed in.
        BatchOperationHandler.smartTransfer(new ContainerResourceHandler(from, 1), new ContainerResourceHandler(to, 1), 64).get();
        assertEquals(64, to.getItem(0).getCount());
        assertEquals(26, from.getItem(0).getCount(), "what the destination can't take stays in the source");
    }

    @Test
    void ingredientsSharingItemsAreNotCountedTwice() {
        // The first ingredient accepts iron or gold, the second only iron, so a single iron ingot
        // can fill just one of them.
        var recipe = new ShapelessRecipe(List.of(Ingredient.of(Items.IRON_INGOT, Items.GOLD_INGOT), Ingredient.of(Items.IRON_INGOT)), new ItemStack(Items.IRON_BLOCK));
        assertFalse(CraftingHelper.hasAllIngredients(recipe, Map.of(new ItemStack(Items.IRON_INGOT), 1)));
        // With one gold and one iron ingot, the gold fills the first ingredient and the iron fills
        // the second.
        assertTrue(CraftingHelper.hasAllIngredients(recipe, Map.of(new ItemStack(Items.IRON_INGOT), 1, new ItemStack(Items.GOLD_INGOT), 1)));
    }

    @Test
    void virtualStorageKeepsItemsWhenAskedForFewerSlotsAndKeepsStacksItCannotRead() {
        StorageWorld w = new StorageWorld(folder);
        VirtualStorageManager vsm = VirtualStorageManager.get(w.level);
        UUID id = UUID.randomUUID();
        // Creates the inventory with 54 slots and fills slot 50, then asks for the same id with 27
        // slots. Slot 50 must still hold the 3 emeralds, so a smaller request does not shrink an
        // existing inventory.
        vsm.getOrCreateVirtualInventory(id, 54).setStackInSlot(50, new ItemStack(Items.EMERALD, 3));
        assertEquals(3, vsm.getOrCreateVirtualInventory(id, 27).getStackInSlot(50).getCount());

        // Hand-built saved data in the shape the codec reads: a list of inventories, each with
        // uuid, size and items, where each item entry is a slot plus a stack. The stack names an
        // item id that no registry holds.
        CompoundTag unknown = new CompoundTag();
        unknown.putInt("slot", 1);
        CompoundTag stack = new CompoundTag();
        stack.putString("id", "minecraft:removed_item");
        unknown.put("stack", stack);
        ListTag items = new ListTag();
        items.add(unknown);
        CompoundTag inventory = new CompoundTag();
        inventory.putString("uuid", id.toString());
        inventory.putInt("size", 27);
        inventory.put("items", items);
        ListTag inventories = new ListTag();
        inventories.add(inventory);
        CompoundTag saved = new CompoundTag();
        saved.put("inventories", inventories);
        var codec = VirtualStorageManager.TYPE.codec();
        // Parses the tag and then encodes the result again; equality with the input shows the
        // unreadable stack survives a load and a save.
        CompoundTag again = (CompoundTag) codec.encodeStart(NbtOps.INSTANCE, codec.parse(NbtOps.INSTANCE, saved).getOrThrow()).getOrThrow();
        assertEquals(saved, again, "the unreadable stack is written back");
    }

    @Test
    void refreshesRequestedTogetherSendOnce() throws InterruptedException {
        StorageWorld w = new StorageWorld(folder);
        BlockPos crystal = w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), new BlockPos(3, 0, 0));
        // An empty-hand use on the crystal comes first, giving the refreshes a player and
        // position. The received list is then cleared so that only packets sent afterwards are
        // counted.
        w.use(ItemStack.EMPTY, crystal);
        w.player.connection.received.clear();
        // Three schedules in a row for the same player and position. After the 400 ms wait,
        // exactly one UpdateGUIPayload must have arrived.
        for (int i = 0; i < 3; i++) GUIUpdateDebouncer.getInstance().scheduleUpdate(w.player, crystal);
        Thread.sleep(400);
        assertEquals(1, w.player.connection.received.stream().filter(p -> p instanceof UpdateGUIPayload).count());
    }
}
