/*
 * Presents several item handlers as one ResourceHandler with a single run of slot indices. The
 * constructor records, for each handler, the global index of its first slot, and each per-slot
 * call finds the owning handler from those bases and forwards with the index made local. With
 * handlers of 9 and 27 slots the bases are 0 and 9 and the size is 36, so global slot 12 is local
 * slot 3 of the second. Handler sizes are read once, at construction.
 */
package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.NotNull;

public class CombinedItemHandler implements ResourceHandler<ItemResource> {
    /**
     * handlers and baseIndex are parallel: baseIndex entry i is the first global slot of handler
     * i.
     */
    final protected List<ResourceHandler<ItemResource>> handlers = new ArrayList<>();
    final protected List<Integer> baseIndex = new ArrayList<>();
    /**
     * Sum of the handler sizes read in the constructor, returned by size().
     */
    protected int totalSlots = 0;

    @SafeVarargs
    public CombinedItemHandler(ResourceHandler<ItemResource>... handlers) {
        for (ResourceHandler<ItemResource> handler : handlers) {
            this.handlers.add(handler);
            this.baseIndex.add(totalSlots);
            totalSlots += handler.size();
        }
    }

    /**
     * Builds a stack from the slot's resource and int amount; with no handlers it returns the
     * empty stack.
     */
    public @NotNull ItemStack getStackInSlot(int slot) {
        if (handlers.isEmpty()) {
            return ItemStack.EMPTY;
        }

        int handlerIndex = findHandlerIndex(slot);
        ResourceHandler<ItemResource> handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);
        return handler.getResource(localSlot).toStack(handler.getAmountAsInt(localSlot));
    }

    /**
     * Replaces a slot by extracting everything in it and then inserting the new stack in one
     * transaction committed at the end; extracting first lets the insert see an empty slot, and an
     * empty stack just clears it.
     */
    public void setStackInSlot(int slot, @NotNull ItemStack stack) {
        if (handlers.isEmpty()) {
            return;
        }

        int handlerIndex = findHandlerIndex(slot);
        ResourceHandler<ItemResource> handler = handlers.get(handlerIndex);
        int localSlot = slot - baseIndex.get(handlerIndex);

        try (Transaction transaction = Transaction.openRoot()) {
            ItemResource current = handler.getResource(localSlot);
            int currentAmount = handler.getAmountAsInt(localSlot);

            if (currentAmount > 0) {
                handler.extract(localSlot, current, currentAmount, transaction);
            }

            if (!stack.isEmpty()) {
                handler.insert(localSlot, ItemResource.of(stack), stack.getCount(), transaction);
            }

            transaction.commit();
        }
    }

    /**
     * Totals every non-empty slot across all handlers by item and components: slots of 32 and 16
     * of one kind give one entry of 48.
     */
    public Map<ItemStack, Integer> getConsolidatedItems() {
        Map<ItemStack, Integer> consolidated = new ConcurrentHashMap<>();

        for (ResourceHandler<ItemResource> handler : handlers) {
            for (int i = 0; i < handler.size(); i++) {
                ItemResource resource = handler.getResource(i);
                if (!resource.isEmpty()) {
                    ItemStack stack = resource.toStack(handler.getAmountAsInt(i));
                    // A linear scan is used because keys match by item and components rather than
                    // by the map's own equality; with no match, a copy of this stack becomes the
                    // key.
                    ItemStack key = consolidated.keySet().stream()
                            .filter(s -> ItemStack.isSameItemSameComponents(s, stack))
                            .findFirst()
                            .orElse(stack.copy());

                    consolidated.merge(key, stack.getCount(), Integer::sum);
                }
            }
        }

        return consolidated;
    }

    @Override
    public int size() {
        return totalSlots;
    }

    @Override
    public ItemResource getResource(int index) {
        if (handlers.isEmpty()) return ItemResource.EMPTY;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).getResource(index - baseIndex.get(handlerIndex));
    }

    @Override
    public long getAmountAsLong(int index) {
        if (handlers.isEmpty()) return 0L;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).getAmountAsLong(index - baseIndex.get(handlerIndex));
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        if (handlers.isEmpty()) return 0L;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).getCapacityAsLong(index - baseIndex.get(handlerIndex), resource);
    }

    /**
     * Unlike the other per-slot methods, this one checks the range itself and returns false for an
     * index outside 0 to size minus 1.
     */
    @Override
    public boolean isValid(int index, ItemResource resource) {
        if (handlers.isEmpty() || index < 0 || index >= totalSlots) return false;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).isValid(index - baseIndex.get(handlerIndex), resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (handlers.isEmpty()) return 0;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).insert(index - baseIndex.get(handlerIndex), resource, amount, transaction);
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (handlers.isEmpty()) return 0;
        int handlerIndex = findHandlerIndex(index);
        return handlers.get(handlerIndex).extract(index - baseIndex.get(handlerIndex), resource, amount, transaction);
    }

    // Finds the last handler whose base index does not exceed the slot
    private int findHandlerIndex(int slot) {
        // Returns 0 when there are no bases; the callers test for no handlers before calling.
        if (baseIndex.isEmpty()) return 0;
        // Scanning from the end picks the right handler when an earlier one has size 0 and shares
        // its base: with bases 0, 0 and 5, slot 2 belongs to the second handler.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (slot >= baseIndex.get(i)) {
                return i;
            }
        }
        // A negative slot falls through to handler 0.
        return 0;
    }
}
