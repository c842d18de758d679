/*
 * Provides item requests, insertion and listing over a list of item handlers, all guarded by one
 * read-write lock. When the cache is built with a VirtualStorageManager, crystal positions and a
 * server level, requestItem, insertItem and rebuildCache rebuild the handler list from the
 * crystals on each call. Otherwise they use the list given to the constructor. A version counter
 * rises after each request or insert that moved items, so getVersion can show a change.
 * rebuildCache fills per-item counts and slot locations; ensureUpdated and ensureUpdatedForWrite
 * call it at most once per UPDATE_INTERVAL_MS.
 */
package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.jetbrains.annotations.NotNull;

public class StorageNetworkCache {
    private final List<IItemHandlerPlatform> handlers;

    private final VirtualStorageManager vsm;
    private final List<BlockPos> crystalPositions;
    private final Level level;

    /**
     * Missing keys read as 0 (set in both constructors), so addTo can accumulate without first
     * checking whether the key is present.
     */
    private final it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap<ItemStackKey> itemCounts = new it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap<>();

    /**
     * Each location holds an index into the handler list used by the last rebuild and is only
     * meaningful against that list.
     */
    private final Map<ItemStackKey, List<StorageLocation>> itemLocations = new HashMap<>();

    /**
     * Starting at 0 means the first update check always triggers a rebuild.
     */
    private long lastUpdate = 0;
    private static final long UPDATE_INTERVAL_MS = 5000;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private long version = 0;

    /**
     * Without a manager, crystal positions and level, getFreshHandlers falls back to this fixed
     * list.
     */
    public StorageNetworkCache(List<IItemHandlerPlatform> handlers) {
        this.handlers = handlers;
        this.vsm = null;
        this.crystalPositions = null;
        this.level = null;
        itemCounts.defaultReturnValue(0);
    }
    public StorageNetworkCache(List<IItemHandlerPlatform> handlers, VirtualStorageManager vsm, List<BlockPos> crystalPositions, Level level) {
        this.handlers = handlers;
        this.vsm = vsm;
        this.crystalPositions = crystalPositions;
        this.level = level;
        itemCounts.defaultReturnValue(0);
    }

    /**
     * Gathers up to amount matching items (same item and components) across handlers and slots
     * into one stack. It returns EMPTY for an empty template, a non-positive amount, or no match.
     * Example: asking for 100 with 64 and 20 in two slots returns 84.
     */
    public ItemStack requestItem(@NotNull ItemStack template, int amount) {
        if (template.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        lock.writeLock().lock();
        try {
            ItemStack result = ItemStack.EMPTY;
            int remaining = amount;
            // Fresh handlers as in insertItem, so what was inserted can be requested back.
            for (IItemHandlerPlatform handler : vsm != null ? getFreshHandlers() : handlers) {
                if (remaining <= 0) break;
                for (int slot = 0; slot < handler.getSlotCount(); ++slot) {
                    if (remaining <= 0) break;
                    ItemStack inSlot = handler.getStackInSlot(slot);
                    if (inSlot.isEmpty()) continue;
                    if (!ItemStack.isSameItemSameComponents(inSlot, template)) continue;
                    // The copy is taken before extraction, because extraction may shrink or empty
                    // the slot stack; it serves as the prototype for the result.
                    ItemStack captured = inSlot.copy();
                    try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                        // Each slot gets its own committed transaction, so items already taken
                        // stay taken even if later slots yield nothing.
                        int extracted = handler.extractFromSlot(slot, inSlot, remaining, tx);
                        tx.commit();
                        if (extracted > 0) {
                            if (result.isEmpty()) {
                                result = captured.copyWithCount(extracted);
                            } else {
                                result.grow(extracted);
                            }
                            remaining -= extracted;
                        }
                    }
                }
            }
            if (!result.isEmpty()) version++;
            return result;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Inserts across the handlers in order within one transaction and returns the part no handler
     * accepted. An empty input returns EMPTY without taking the lock.
     */
    public ItemStack insertItem(@NotNull ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        lock.writeLock().lock();
        try {
            ItemStack remaining = stack.copy();
            List<IItemHandlerPlatform> currentHandlers = vsm != null ? getFreshHandlers() : handlers;
            try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                for (IItemHandlerPlatform handler : currentHandlers) {
                    if (remaining.isEmpty()) break;
                    int inserted = handler.insert(remaining, remaining.getCount(), transaction);
                    remaining.shrink(inserted);
                }
                transaction.commit();
            }
            // ItemStack.matches also compares counts, so a partial insertion bumps the version,
            // while a full rejection leaves it unchanged.
            if (!ItemStack.matches(remaining, stack)) version++;
            return remaining;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public long getVersion() {
        lock.readLock().lock();
        try {
            return version;
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean isEmpty() { return handlers.isEmpty(); }

    /**
     * Collects the distinct item-and-component keys from the constructor's list; the key ignores
     * stack counts.
     */
    public Set<ItemStackKey> getAvailableItems() {
        lock.readLock().lock();
        try {
            Set<ItemStackKey> items = new HashSet<>();
            for (IItemHandlerPlatform handler : handlers) {
                for (int i = 0; i < handler.getSlotCount(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.isEmpty()) items.add(new ItemStackKey(stack));
                }
            }
            return items;
        } finally {
            lock.readLock().unlock();
        }
    }

    // Caller holds the read lock; it is swapped for the write lock while rebuilding and taken back afterwards.
    private void ensureUpdated() {
        long now = System.currentTimeMillis();
        if (now - lastUpdate < UPDATE_INTERVAL_MS) return;

        // ReentrantReadWriteLock cannot upgrade a read lock, so the read lock is released first.
        // The time is checked again because another thread may have rebuilt during that gap.
        lock.readLock().unlock();
        lock.writeLock().lock();
        try {
            if (System.currentTimeMillis() - lastUpdate >= UPDATE_INTERVAL_MS) {
                rebuildCache();
                lastUpdate = System.currentTimeMillis();
            }
            // Taking the read lock before releasing the write lock is a permitted downgrade, and
            // it hands the caller back the read lock it held.
            lock.readLock().lock();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Takes no lock itself and has no second check. rebuildCache clears and refills shared maps,
     * so this must run while the write lock is held.
     */
    private void ensureUpdatedForWrite() {
        long now = System.currentTimeMillis();
        if (now - lastUpdate < UPDATE_INTERVAL_MS) return;
        rebuildCache();
        lastUpdate = now;
    }

    private void rebuildCache() {
        itemCounts.clear();
        itemLocations.clear();

        List<IItemHandlerPlatform> currentHandlers = getFreshHandlers();

        for (int h = 0; h < currentHandlers.size(); h++) {
            IItemHandlerPlatform handler = currentHandlers.get(h);
            for (int s = 0; s < handler.getSlotCount(); s++) {
                ItemStack stack = handler.getStackInSlot(s);
                if (!stack.isEmpty()) {
                    ItemStackKey key = new ItemStackKey(stack);
                    itemCounts.addTo(key, stack.getCount());
                    // The index h is the position in this fresh list, which is what
                    // StorageLocation records.
                    itemLocations.computeIfAbsent(key, k -> new ArrayList<>()).add(new StorageLocation(h, s));
                }
            }
        }
    }

    private List<IItemHandlerPlatform> getFreshHandlers() {
        if (vsm == null || crystalPositions == null || !(level instanceof ServerLevel)) {
            return handlers;
        }

        List<IItemHandlerPlatform> fresh = new ArrayList<>();
        var linkManager = LinkManager.get((ServerLevel) level);
        for (var crystalPos : crystalPositions) {
            var be = level.getBlockEntity(crystalPos);
            // Uses 54 as the size when no crystal block entity is loaded and the UUID comes from
            // LinkManager; a position with no known UUID is skipped.
            UUID id; int size = 54;
            if (be instanceof org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity crystal) {
                id = crystal.getCrystalId();
                size = crystal.getSize();
            } else {
                id = linkManager.getCrystalUUID(crystalPos);
                if (id == null) continue;
            }
            // Every crystal in this list is served from the manager's inventory, created on
            // demand.
            var virtual = vsm.getOrCreateInventory(id, size);
            fresh.add(virtual);
        }
        return fresh;
    }


    /**
     * One slot holding a given item: an index into the handler list of the last rebuild, plus the
     * slot number.
     */
    private static class StorageLocation {
        final int handlerIndex;
        final int slot;

        StorageLocation(int handlerIndex, int slot) {
            this.handlerIndex = handlerIndex;
            this.slot = slot;
        }
    }

    /**
     * Map key that treats stacks as equal when their item and components match, ignoring count.
     */
    public static class ItemStackKey {
        private final ItemStack stack;
        private final int hash;

        public ItemStackKey(ItemStack stack) {
            // Copying at count 1 keeps later changes to the caller's stack out of the key. The
            // hash is computed once from item and components, which agrees with equals.
            this.stack = stack.copyWithCount(1);
            this.hash = ItemStack.hashItemAndComponents(this.stack);
        }

        public ItemStack getStack() { return stack.copy(); }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ItemStackKey key)) return false;
            return ItemStack.isSameItemSameComponents(stack, key.stack);
        }

        @Override
        public int hashCode() { return hash; }
    }
}
