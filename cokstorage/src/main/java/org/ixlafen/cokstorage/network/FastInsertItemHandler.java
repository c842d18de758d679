package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;
import org.jetbrains.annotations.NotNull;

/**
 * Item handler wrapper that keeps an index of item-to-slot mappings and empty slots.
 */
public class FastInsertItemHandler implements IItemHandlerPlatform {
    /**
     * All reads and writes go straight to this handler; the index below is only consulted by
     * getStatistics.
     */
    private final CoKItemStackHandler baseHandler;

    // Cache for quick item-to-slot lookup
    private final Object2ObjectOpenHashMap<ItemStack, IntArrayList> itemToSlots = new Object2ObjectOpenHashMap<>();
    private final IntArrayList emptySlots = new IntArrayList();
    /**
     * Keys are count-1 copies, so each distinct item plus components maps to one shared key
     * instance.
     */
    private final ConcurrentHashMap<ItemStack, ItemStack> keyCache = new ConcurrentHashMap<>();

    // Index invalidation tracking
    private volatile boolean indexValid = false;
    private long lastIndexUpdate = 0;
    /**
     * Even with no known modification, the index is rebuilt once it is older than one second,
     * catching changes made directly on the base handler.
     */
    private static final long INDEX_VALIDITY_MS = 1000; // Index is rebuilt once older than this

    public FastInsertItemHandler(CoKItemStackHandler baseHandler) {
        this.baseHandler = baseHandler;
        rebuildIndex();
    }

    /**
     * Rebuilds the index from scratch.
     * This is expensive, so it's only done when necessary.
     */
    private void rebuildIndex() {
        // Rebuilds everything, including the key cache, so keys for items no longer present are
        // dropped.
        itemToSlots.clear();
        emptySlots.clear();
        keyCache.clear();

        for (int i = 0; i < baseHandler.getSlots(); i++) {
            ItemStack stack = baseHandler.getStackInSlot(i);
            if (stack.isEmpty()) {
                emptySlots.add(i);
            } else {
                // Use a copy with count 1 as the key for better caching
                ItemStack key = getOrCreateKey(stack);
                itemToSlots.computeIfAbsent(key, k -> new IntArrayList()).add(i);
            }
        }

        indexValid = true;
        lastIndexUpdate = System.currentTimeMillis();
    }

    /**
     * Ensures the index is valid and rebuilt if necessary.
     */
    private void ensureIndexValid() {
        long currentTime = System.currentTimeMillis();
        // Rebuilds when marked invalid or stale; the clock difference is in milliseconds.
        if (!indexValid || currentTime - lastIndexUpdate > INDEX_VALIDITY_MS) {
            rebuildIndex();
        }
    }

    /**
     * Gets or creates a cached key for an item stack.
     */
    private ItemStack getOrCreateKey(@NotNull ItemStack stack) {
        // Use item + components as key, with count set to 1
        for (ItemStack existingKey : keyCache.values()) {
            // Linear scan over all cached keys, so building the index is quadratic in the number
            // of distinct items.
            if (ItemStack.isSameItemSameComponents(existingKey, stack)) {
                return existingKey;
            }
        }
        // Create new key
        ItemStack newKey = stack.copyWithCount(1);
        keyCache.put(newKey, newKey);
        return newKey;
    }

    // IItemHandlerPlatform implementation

    @Override
    public boolean isSlotted() {
        return true;
    }

    @Override
    public int getSlotCount() {
        return baseHandler.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return baseHandler.getStackInSlot(slot);
    }

    @Override
    public long getSlotCapacity(int slot) {
        return baseHandler.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return baseHandler.isItemValid(slot, stack);
    }

    @Override
    public int insertIntoSlot(int slot, ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        // Inserts for real; a transaction that closes uncommitted puts the slot back.
        ItemStack toInsert = stack.copyWithCount(maxAmount);
        ItemStack before = baseHandler.getStackInSlot(slot).copy();
        ItemStack remainder = baseHandler.insertItem(slot, toInsert, false);
        int inserted = maxAmount - remainder.getCount();
        if (inserted > 0) {
            // Invalidate index when items are modified
            invalidateIndex();
            baseHandler.restoreOnRollback(slot, before, transaction, this::invalidateIndex);
        }
        return inserted;
    }

    @Override
    public int extractFromSlot(int slot, ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        // Extracts whatever is in the slot up to maxAmount; the passed stack is not checked here,
        // so callers must match items first as extract does.
        ItemStack before = baseHandler.getStackInSlot(slot).copy();
        ItemStack extracted = baseHandler.extractItem(slot, maxAmount, false);
        if (!extracted.isEmpty()) {
            // Invalidate index when items are modified
            invalidateIndex();
            baseHandler.restoreOnRollback(slot, before, transaction, this::invalidateIndex);
        }
        return extracted.getCount();
    }

    @Override
    public int insert(ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        // Works on a copy sized to maxAmount so the caller's stack is not shrunk.
        ItemStack remaining = stack.copyWithCount(maxAmount);

        // Try each slot in order until everything is inserted
        for (int i = 0; i < getSlotCount() && !remaining.isEmpty(); i++) {
            int inserted = insertIntoSlot(i, remaining, remaining.getCount(), transaction);
            remaining.shrink(inserted);
        }

        return maxAmount - remaining.getCount();
    }

    @Override
    public int extract(ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        int remaining = maxAmount;

        for (int i = 0; i < getSlotCount() && remaining > 0; i++) {
            ItemStack existing = baseHandler.getStackInSlot(i);
            // Matching ignores count but requires equal item and components.
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                remaining -= extractFromSlot(i, stack, remaining, transaction);
            }
        }

        return maxAmount - remaining;
    }

    /**
     * Invalidates the index, forcing a rebuild on next access.
     */
    private void invalidateIndex() {
        indexValid = false;
    }

    /**
     * Bulk insert operation for multiple items at once.
     */
    public ItemStack[] bulkInsert(ItemStack[] stacks, IItemTransferTransaction transaction) {
        ItemStack[] results = new ItemStack[stacks.length];

        for (int i = 0; i < stacks.length; i++) {
            // Each result is the leftover after inserting; an empty stack means everything fit.
            ItemStack remaining = stacks[i].copy();
            int inserted = insert(remaining, remaining.getCount(), transaction);
            remaining.shrink(inserted);
            results[i] = remaining;
        }

        return results;
    }

    /**
     * Gets statistics about the handler for monitoring/debugging.
     */
    public String getStatistics() {
        ensureIndexValid();
        int totalSlotMappings = itemToSlots.values().stream().mapToInt(IntArrayList::size).sum();

        return String.format(
            "Indexed items: %d, Total slot mappings: %d, Empty slots: %d, Cache size: %d",
            itemToSlots.size(),
            totalSlotMappings,
            emptySlots.size(),
            keyCache.size()
        );
    }
}
