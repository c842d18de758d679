/*
 * Joins several item handlers into one global slot range by giving each handler a starting offset.
 * Slot-addressed calls translate a global slot to a handler and local slot through
 * findHandlerIndex. A per-item-type total across all handlers is cached and rebuilt when a write
 * through this class invalidates it or when it is over ten seconds old. Inserting without a slot
 * goes through one fast-insert wrapper per handler, in handler order. Extracting by template walks
 * the handlers in the same order.
 */
package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.NotNull;

/**
 * Combines several item handlers into one slot range and keeps a cached,
 * consolidated view of their contents.
 */
public class OptimizedCombinedItemHandler implements IItemHandlerModifiable {
    
    // Cached consolidated item counts per item type
    private final Object2LongOpenHashMap<ItemStack> consolidatedCounts;
    /**
     * Item keys in the order first seen during a rebuild, each listed once; this list fixes the
     * order of the consolidated views.
     */
    private final ObjectArrayList<ItemStack> itemTypes;
    /**
     * Maps a looked-up stack to its shared key; the hit is confirmed by comparing item and
     * components.
     */
    private final Map<ItemStack, ItemStack> keyCache;
    
    // Underlying handlers and their slot offsets
    protected final List<IItemHandler> handlers;
    /**
     * One wrapper per handler in the same order, each with its own index, which is not told about
     * writes made directly on the handlers here and catches up through its one-second rebuild.
     */
    protected final List<ModifiableFastInsertItemHandler> fastInsertHandlers;
    /**
     * Starting global slot of each handler. Handlers of 27 and 54 slots get bases 0 and 27, giving
     * 81 slots in total.
     */
    protected final List<Integer> baseIndex;
    protected int totalSlots;
    
    // Cache validation
    private volatile boolean cacheValid = false;
    private long lastCacheUpdate = 0;
    /**
     * Writes through this handler call invalidateCache; changes made directly on the handlers may
     * trail by up to ten seconds.
     */
    private static final long CACHE_VALIDITY_MS = 10000;
    
    /**
     * Slot counts are read once here, so later size changes in a handler do not move the offsets.
     */
    public OptimizedCombinedItemHandler(IItemHandler... handlers) {
        this.consolidatedCounts = new Object2LongOpenHashMap<>();
        this.itemTypes = new ObjectArrayList<>();
        this.keyCache = new ConcurrentHashMap<>();
        
        this.handlers = new ArrayList<>();
        this.fastInsertHandlers = new ArrayList<>();
        this.baseIndex = new ArrayList<>();
        this.totalSlots = 0;
        
        consolidatedCounts.defaultReturnValue(0);
        
        for (IItemHandler handler : handlers) {
            this.handlers.add(handler);
            this.fastInsertHandlers.add(new ModifiableFastInsertItemHandler(handler));
            baseIndex.add(totalSlots);
            totalSlots += handler.getSlots();
        }
        
        this.cacheValid = false;
    }
    
    /**
     * Rebuild consolidated cache
     */
    private void rebuildCache() {
        consolidatedCounts.clear();
        itemTypes.clear();
        keyCache.clear();

        // Sums counts across every slot of every handler. For example, 64 and 32 of the same stone
        // in two handlers give a total of 96.
        for (IItemHandler handler : handlers) {
            int slots = handler.getSlots();
            for (int i = 0; i < slots; i++) {
                ItemStack stackInSlot = handler.getStackInSlot(i);
                if (!stackInSlot.isEmpty()) {
                    ItemStack key = getOrCreateKey(stackInSlot);
                    long currentCount = consolidatedCounts.getLong(key);
                    
                    // A zero count means this is the first time the key has been seen in this
                    // rebuild, which keeps each type in itemTypes once.
                    if (currentCount == 0) {
                        itemTypes.add(key);
                    }
                    
                    consolidatedCounts.put(key, currentCount + stackInSlot.getCount());
                }
            }
        }
        
        cacheValid = true;
        lastCacheUpdate = System.currentTimeMillis();
    }
    
    /**
     * Ensure cache validity
     */
    private void ensureCacheValid() {
        long currentTime = System.currentTimeMillis();
        if (!cacheValid || (currentTime - lastCacheUpdate) > CACHE_VALIDITY_MS) {
            rebuildCache();
        }
    }
    
    /**
     * Returns a shared count-1 key for the stack's item and components
     */
    private ItemStack getOrCreateKey(@NotNull ItemStack stack) {
        // Fast path: reuse the key cached for this exact stack when it still matches.
        ItemStack cached = keyCache.get(stack);
        if (cached != null && ItemStack.isSameItemSameComponents(cached, stack)) {
            return cached;
        }
        
        // Otherwise reuse a key already listed for this rebuild, so equal items across slots share
        // one key.
        for (ItemStack existing : itemTypes) {
            if (ItemStack.isSameItemSameComponents(existing, stack)) {
                keyCache.put(stack, existing);
                return existing;
            }
        }
        
        // A new key is not added to itemTypes here; the caller, rebuildCache, adds it on first
        // count.
        ItemStack newKey = stack.copy();
        newKey.setCount(1);
        keyCache.put(stack, newKey);
        return newKey;
    }
    
    /**
     * Get consolidated item counts
     */
    public Map<ItemStack, Long> getConsolidatedItemsOptimized() {
        ensureCacheValid();
        
        Map<ItemStack, Long> result = new HashMap<>();
        for (ItemStack key : itemTypes) {
            long count = consolidatedCounts.getLong(key);
            // Only positive totals are reported.
            if (count > 0) {
                result.put(key, count);
            }
        }
        
        return result;
    }
    
    /**
     * Consolidated item counts, clamped to int
     */
    public Map<ItemStack, Integer> getConsolidatedItems() {
        Map<ItemStack, Long> optimized = getConsolidatedItemsOptimized();
        Map<ItemStack, Integer> legacy = new HashMap<>();
        for (Map.Entry<ItemStack, Long> entry : optimized.entrySet()) {
            // Totals above int range are clamped, so 3,000,000,000 becomes 2,147,483,647.
            legacy.put(entry.getKey(), (int) Math.min(entry.getValue(), Integer.MAX_VALUE));
        }
        return legacy;
    }
    
    /**
     * One stack per item type with its total count, clamped to int
     */
    public List<ItemStack> getAllItemStacks() {
        ensureCacheValid();
        
        List<ItemStack> result = new ArrayList<>(itemTypes.size());
        for (ItemStack key : itemTypes) {
            long count = consolidatedCounts.getLong(key);
            if (count > 0) {
                ItemStack displayStack = key.copy();
                displayStack.setCount((int) Math.min(count, Integer.MAX_VALUE));
                result.add(displayStack);
            }
        }
        
        return result;
    }

    /**
     * Extracts up to the given amount of the template's item from the handlers in order,
     * limited by the cached consolidated count.
     */
    public ItemStack extractItemOptimized(@NotNull ItemStack template, long amount, boolean simulate) {
        if (template.isEmpty() || amount <= 0) return ItemStack.EMPTY;

        ensureCacheValid();

        // Find the target key
        ItemStack key = null;
        // Linear search so the template matches on item and components regardless of its count.
        for (ItemStack existing : itemTypes) {
            if (ItemStack.isSameItemSameComponents(existing, template)) {
                key = existing;
                break;
            }
        }

        if (key == null) {
            return ItemStack.EMPTY;
        }

        long available = consolidatedCounts.getLong(key);
        // A real extraction marks the totals stale up front, so the next read rescans.
        if (!simulate) invalidateCache();
        // The request is capped at the cached total; the loop below also stops when the slots run
        // out, so the result can hold less.
        long toReturn = Math.min(amount, available);
        if (toReturn <= 0) return ItemStack.EMPTY;

        // Extract from handlers in order
        ItemStack result = ItemStack.EMPTY;
        long remaining = toReturn;
        for (IItemHandler handler : handlers) {
            if (remaining <= 0) break;
            for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
                ItemStack stackInSlot = handler.getStackInSlot(i);
                if (ItemStack.isSameItemSameComponents(stackInSlot, template)) {
                    // The cast is within int range because the value never exceeds the slot's int
                    // count. A request of 100 over slots of 64 and 64 takes 64, then 36.
                    int canExtract = (int) Math.min(remaining, stackInSlot.getCount());
                    ItemStack extracted = handler.extractItem(i, canExtract, simulate);
                    if (!extracted.isEmpty()) {
                        // The first extracted stack is copied so growing it does not change what
                        // the handler returned.
                        if (result.isEmpty()) result = extracted.copy();
                        else result.grow(extracted.getCount());
                        remaining -= extracted.getCount();
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Inserts into the handlers in order, via their fast insert wrappers
     */
    public ItemStack insertItemOptimized(@NotNull ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        // Invalidated before inserting on every real call, even if nothing fits.
        if (!simulate) invalidateCache();
        
        ItemStack remaining = stack.copy();
        
        // Use fast insert handlers
        for (ModifiableFastInsertItemHandler fastHandler : fastInsertHandlers) {
            if (remaining.isEmpty()) break;
            // Slot -1 keeps each wrapper on its indexed paths; the leftover passes to the next
            // handler.
            remaining = fastHandler.insertItem(-1, remaining, simulate);
        }
        
        return remaining;
    }
    
    private void invalidateCache() {
        cacheValid = false;
    }
    
    @Override
    public void setStackInSlot(int slot, @NotNull ItemStack stack) {
        if (handlers.isEmpty()) {
            return;
        }
        
        // Maps the global slot to its handler; the cache is invalidated only when that handler
        // accepts direct sets.
        int handlerIndex = findHandlerIndex(slot);
        IItemHandler handler = handlers.get(handlerIndex);
        
        if (handler instanceof IItemHandlerModifiable modifiableHandler) {
            int localSlot = slot - baseIndex.get(handlerIndex);
            modifiableHandler.setStackInSlot(localSlot, stack);
            invalidateCache();
        }
    }
    
    @Override
    public int getSlots() {
        return totalSlots;
    }
    
    @Override
    @NotNull
    public ItemStack getStackInSlot(int slot) {
        if (handlers.isEmpty()) {
            return ItemStack.EMPTY;
        }
        
        int handlerIndex = findHandlerIndex(slot);
        IItemHandler handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);
        
        return handler.getStackInSlot(localSlot);
    }
    
    @Override
    @NotNull
    public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        if (handlers.isEmpty()) {
            return stack;
        }
        
        // Slot given: insert directly into the owning handler
        if (slot >= 0) {
            int handlerIndex = findHandlerIndex(slot);
            IItemHandler handler = handlers.get(handlerIndex);
            int localSlot = slot - baseIndex.get(handlerIndex);
            
            ItemStack result = handler.insertItem(localSlot, stack, simulate);
            // Any real call invalidates the totals, whether or not items moved.
            if (!simulate) invalidateCache();
            return result;
        }
        
        // If no slot specified, use optimized insertion
        return insertItemOptimized(stack, simulate);
    }
    
    @Override
    @NotNull
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (handlers.isEmpty()) {
            return ItemStack.EMPTY;
        }
        
        int handlerIndex = findHandlerIndex(slot);
        IItemHandler handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);
        
        ItemStack result = handler.extractItem(localSlot, amount, simulate);
        if (!simulate) invalidateCache();
        return result;
    }
    
    @Override
    public int getSlotLimit(int slot) {
        // Out-of-range slots report a limit of 0 instead of reaching a handler.
        if (handlers.isEmpty() || slot < 0 || slot >= totalSlots) {
            return 0;
        }
        
        int handlerIndex = findHandlerIndex(slot);
        IItemHandler handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);
        
        return handler.getSlotLimit(localSlot);
    }
    
    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        if (handlers.isEmpty() || slot < 0 || slot >= totalSlots) {
            return false;
        }
        
        int handlerIndex = findHandlerIndex(slot);
        IItemHandler handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);
        
        return handler.isItemValid(localSlot, stack);
    }
    
    /**
     * Handler index lookup
     */
    private int findHandlerIndex(int slot) {
        // Scans from the last handler down and returns the first whose base is at or below the
        // slot. With bases 0 and 27, slot 30 maps to handler 1 at local slot 3. Slot 5 maps to
        // handler 0. Slots at or beyond the total map to the last handler. Negative slots fall
        // through to handler 0.
        if (baseIndex.isEmpty()) return 0;
        
        // Last handler whose base index is not above the slot
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (slot >= baseIndex.get(i)) {
                return i;
            }
        }
        return 0;
    }
}
