/*
 * Wraps one item handler and speeds up insertion with an index of the first slot holding each item
 * type and a list of empty slots, both built by one scan of the base handler. The index is rebuilt
 * lazily before use, either when a real write through this wrapper has marked it invalid or when
 * it is more than a second old. Insertion first fills slots holding the same item, starting at the
 * indexed first slot. It then spills into the indexed empty slots and falls back to the caller's
 * slot only when no empty slots are indexed.
 */
package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.NotNull;

/**
 * Hash-map based item handler wrapper that indexes the first slot of each item type
 * and the empty slots to speed up insertion.
 */
public class ModifiableFastInsertItemHandler implements IItemHandlerModifiable {
    private final IItemHandler baseHandler;
    /**
     * Maps a shared count-1 key to the lowest slot holding that item; absent items return -1.
     */
    private final Object2IntOpenHashMap<ItemStack> itemToFirstSlot;
    /**
     * Empty slot indices in ascending slot order, as found by the last rebuild.
     */
    private final IntArrayList emptySlots;
    /**
     * Each key maps to itself, so equal items resolve to one shared instance across rebuilds of
     * the first-slot map.
     */
    private final ConcurrentHashMap<ItemStack, ItemStack> keyCache;
    private volatile boolean indexValid = false;
    private long lastIndexUpdate = 0;
    /**
     * Staleness window. An index built at t=5000 ms is rebuilt by any call at t=6001 ms or later,
     * which picks up changes made directly on the base handler.
     */
    private static final long INDEX_VALIDITY_MS = 1000;

    public ModifiableFastInsertItemHandler(IItemHandler baseHandler) {
        this.baseHandler = baseHandler;
        this.itemToFirstSlot = new Object2IntOpenHashMap<>();
        this.emptySlots = new IntArrayList();
        this.keyCache = new ConcurrentHashMap<>();
        this.itemToFirstSlot.defaultReturnValue(-1);
        rebuildIndex();
    }

    /**
     * Clears all three structures together so keys from an old scan never mix with a new one; the
     * first matching slot wins because later ones are skipped by containsKey.
     */
    private void rebuildIndex() {
        itemToFirstSlot.clear();
        emptySlots.clear();
        keyCache.clear();

        for (int i = 0; i < baseHandler.getSlots(); i++) {
            ItemStack stackInSlot = baseHandler.getStackInSlot(i);
            if (stackInSlot.isEmpty()) {
                emptySlots.add(i);
                continue;
            }

            ItemStack key = getOrCreateKey(stackInSlot);
            if (!itemToFirstSlot.containsKey(key)) {
                itemToFirstSlot.put(key, i);
            }
        }

        indexValid = true;
        lastIndexUpdate = System.currentTimeMillis();
    }

    private void ensureIndexValid() {
        long currentTime = System.currentTimeMillis();
        if (!indexValid || (currentTime - lastIndexUpdate) > INDEX_VALIDITY_MS) {
            rebuildIndex();
        }
    }

    /**
     * Linear scan over cached keys comparing item and components, ignoring count. Returning the
     * same instance each time lets the hash map find the entry again.
     */
    private ItemStack getOrCreateKey(@NotNull ItemStack stack) {
        ItemStack newKey = stack.copy();
        newKey.setCount(1);

        for (ItemStack cachedKey : keyCache.values()) {
            if (ItemStack.isSameItemSameComponents(cachedKey, newKey)) {
                return cachedKey;
            }
        }

        keyCache.put(newKey, newKey);
        return newKey;
    }

    @Override
    @NotNull
    public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;

        ensureIndexValid();

        ItemStack key = getOrCreateKey(stack);
        // Yields -1 when the item is not indexed, so the matching-slot pass is skipped.
        int firstMatchingSlot = itemToFirstSlot.getInt(key);

        if (firstMatchingSlot >= 0) {
            ItemStack remaining = stack.copy();
            // Scans forward from the first indexed slot because no earlier slot held this item at
            // rebuild time. For example, 40 items with 24 free in matching slots leave 16 for the
            // empty-slot pass.
            for (int i = firstMatchingSlot; i < baseHandler.getSlots() && !remaining.isEmpty(); i++) {
                ItemStack slotStack = baseHandler.getStackInSlot(i);
                if (ItemStack.isSameItemSameComponents(slotStack, stack)) {
                    remaining = baseHandler.insertItem(i, remaining, simulate);
                }
            }

            // Only a real insert that moved items marks the index stale, since slot contents
            // changed.
            if (!simulate && remaining.getCount() != stack.getCount()) {
                invalidateIndex();
            }

            // Whatever the matching slots could not take falls through to the empty slots.
            if (remaining.isEmpty()) {
                return remaining;
            }
            stack = remaining;
        }

        // The empty-slot pass takes what the matching-slot pass left over.
        if (!stack.isEmpty() && !emptySlots.isEmpty()) {
            ItemStack remaining = stack.copy();
            for (int i = 0; i < emptySlots.size() && !remaining.isEmpty(); i++) {
                int emptySlot = emptySlots.getInt(i);
                remaining = baseHandler.insertItem(emptySlot, remaining, simulate);
            }

            // Returns here even if items remain, so the caller's slot is tried only when no empty
            // slots were indexed.
            if (!simulate && remaining.getCount() != stack.getCount()) {
                invalidateIndex();
            }

            return remaining;
        }

        // With slot -1, as used by the bulk and combined paths, this fallback is skipped and the
        // stack comes back unchanged.
        if (slot >= 0 && slot < baseHandler.getSlots()) {
            ItemStack result = baseHandler.insertItem(slot, stack, simulate);
            if (!simulate && result.getCount() != stack.getCount()) {
                invalidateIndex();
            }
            return result;
        }

        return stack;
    }

    private void invalidateIndex() {
        indexValid = false;
    }

    /**
     * Each entry goes through insertItem with slot -1, so only the indexed paths are used and the
     * result array matches the input positions. A simulation on a modifiable base inserts for real
     * and then puts every slot back, so each entry sees the room the earlier ones took.
     */
    public ItemStack[] bulkInsert(@NotNull ItemStack[] stacks, boolean simulate) {
        ensureIndexValid();
        ItemStack[] results = new ItemStack[stacks.length];
        boolean anyInserted = false;
        // The snapshot copies each slot so later inserts cannot alter the saved stacks.
        ItemStack[] before = simulate && baseHandler instanceof IItemHandlerModifiable ? new ItemStack[getSlots()] : null;
        for (int i = 0; before != null && i < before.length; i++) before[i] = getStackInSlot(i).copy();

        for (int i = 0; i < stacks.length; i++) {
            results[i] = insertItem(-1, stacks[i], simulate && before == null);
            // Any change in count means at least one item moved.
            if (results[i].getCount() != stacks[i].getCount()) {
                anyInserted = true;
            }
        }

        if (!simulate && anyInserted) {
            invalidateIndex();
        }
        for (int i = 0; before != null && i < before.length; i++) setStackInSlot(i, before[i]);

        return results;
    }

    /**
     * When the base handler is not modifiable the call does nothing and the index stays as is.
     */
    @Override public void setStackInSlot(int slot, @NotNull ItemStack stack) {
        if (baseHandler instanceof IItemHandlerModifiable modifiable) { modifiable.setStackInSlot(slot, stack); invalidateIndex(); }
    }
    @Override public int getSlots() { return baseHandler.getSlots(); }
    @Override @NotNull public ItemStack getStackInSlot(int slot) { return baseHandler.getStackInSlot(slot); }
    /**
     * Only a real extraction that removed items invalidates the index.
     */
    @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) { ItemStack result = baseHandler.extractItem(slot, amount, simulate); if (!simulate && !result.isEmpty()) { invalidateIndex(); } return result; }
    @Override public int getSlotLimit(int slot) { return baseHandler.getSlotLimit(slot); }
    @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return baseHandler.isItemValid(slot, stack); }

    /**
     * Rebuilds first if stale, so the counts reflect a fresh scan.
     */
    public String getStatistics() { ensureIndexValid(); return String.format("Indexed items: %d, Empty slots: %d, Cache size: %d", itemToFirstSlot.size(), emptySlots.size(), keyCache.size()); }
}
