/*
 * Keeps one slot inventory per crystal UUID in one saved-data instance and writes it to NBT as an
 * "inventories" list, carrying over entries it could not decode. get stores the server's registry
 * provider in a static before loading, because the TYPE factory and the decoder can only read it
 * from there. The lifecycle and sync methods create, resize, remove and copy handlers, and call
 * setDirty when saved contents change. VirtualInventory wraps one handler for transaction-aware
 * inserts and extracts, and keeps a merged per-item list that is rebuilt when its version counter
 * moves.
 */
package org.ixlafen.cokstorage.network;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;
import org.slf4j.Logger;

/**
 * Dimension-agnostic virtual inventory manager.
 * SavedData lives on the overworld – one source of truth for all dimensions.
 * Inventories are {@code CoKItemStackHandler}s storing full {@code ItemStack} objects
 * with component data.
 */
public class VirtualStorageManager extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier DATA_NAME = Identifier.fromNamespaceAndPath("cokstorage", "virtual");

    // Stack codec with an unbounded count, so oversized stacks survive saving
    private static final Codec<ItemStack> LARGE_STACK_CODEC = Codec.lazyInitialized(() ->
            RecordCodecBuilder.create(instance -> instance.group(
                    Item.CODEC.fieldOf("id").forGetter(ItemStack::typeHolder),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
                    DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                            .forGetter(ItemStack::getComponentsPatch)
            ).apply(instance, (holder, count, components) -> new ItemStack(holder, count, components)))
    );

    // ── State ────────────────────────────────────────────────────────────────

    private final Map<UUID, CoKItemStackHandler> virtualInventories = new ConcurrentHashMap<>();
    /**
     * Holds the size given when each inventory was created, loaded or resized; saving writes the
     * handler's own slot count instead.
     */
    private final Map<UUID, Integer> inventorySizes = new ConcurrentHashMap<>();
    /** Saved stack entries that did not decode, kept so a save does not lose them. */
    private final Map<UUID, ListTag> undecodedItems = new ConcurrentHashMap<>();

    /**
     * When null, saveToNBT writes no stacks for any inventory, and loading skips every stack
     * entry.
     */
    private HolderLookup.Provider registries;
    /**
     * Set by get before the data storage is touched, since the TYPE factory and the codec's
     * decoder have no other way to reach the registries; volatile so a value written on one thread
     * is visible to the thread that loads.
     */
    private static volatile HolderLookup.Provider CURRENT_REGISTRIES;

    // ── SavedDataType ────────────────────────────────────────────────────────

    public static final SavedDataType<VirtualStorageManager> TYPE = new SavedDataType<>(
            DATA_NAME,
            () -> new VirtualStorageManager(CURRENT_REGISTRIES),
            createCodec(),
            DataFixTypes.LEVEL
    );

    /**
     * Decoding builds a manager and fills it from the tag only if CURRENT_REGISTRIES is already
     * set, otherwise it starts with no inventories; encoding uses the instance's own registries.
     */
    private static Codec<VirtualStorageManager> createCodec() {
        return CompoundTag.CODEC.xmap(
                tag -> {
                    HolderLookup.Provider registries = CURRENT_REGISTRIES;
                    VirtualStorageManager mgr = new VirtualStorageManager();
                    mgr.registries = registries;
                    if (registries != null) {
                        mgr.loadFromNBT(tag, registries);
                    }
                    return mgr;
                },
                vsm -> vsm.saveToNBT(vsm.registries)
        );
    }

    public VirtualStorageManager() {
    }

    public VirtualStorageManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    private void loadFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // An inventory entry with no uuid string is skipped whole, and a missing size falls back
        // to 54 slots.
        tag.getList("inventories").ifPresent(inventoriesList -> {
            for (int i = 0; i < inventoriesList.size(); i++) {
                inventoriesList.getCompound(i).ifPresent(invTag -> invTag.getString("uuid").ifPresent(uuidStr -> {
                    UUID uuid = UUID.fromString(uuidStr);
                    int size = invTag.getInt("size").orElse(54);
                    final CoKItemStackHandler inv = new CoKItemStackHandler(size);
                    inventorySizes.put(uuid, size);

                    // Each item entry is a {slot, stack} pair; a missing slot reads as 0, and
                    // entries whose slot lies outside 0..size-1, or that are read with no
                    // registries, are skipped.
                    invTag.getList("items").ifPresent(itemsList -> {
                        for (int j = 0; j < itemsList.size(); j++) {
                            itemsList.getCompound(j).ifPresent(itemTag -> {
                                int slot = itemTag.getInt("slot").orElse(0);
                                itemTag.getCompound("stack").ifPresent(stackTag -> {
                                    if (registries != null && slot >= 0 && slot < size) {
                                        try {
                                            // Decoded with the count-unbounded codec, so a stored
                                            // count of 500 comes back as one stack of 500 in that
                                            // slot.
                                            ItemStack stack = LARGE_STACK_CODEC.parse(
                                                            registries.createSerializationContext(NbtOps.INSTANCE), stackTag)
                                                    .getOrThrow();
                                            if (!stack.isEmpty()) {
                                                inv.setStackInSlot(slot, stack);
                                            }
                                        } catch (Exception e) {
                                            // A stack that fails to decode leaves its slot empty,
                                            // and its saved entry is written back on every save.
                                            LOGGER.warn("Keeping undecodable stack of crystal {} slot {}: {}", uuid, slot, e.getMessage());
                                            // The whole item entry, slot number included, is kept
                                            // so that saveToNBT can write it back unchanged.
                                            undecodedItems.computeIfAbsent(uuid, id -> new ListTag()).add(itemTag);
                                        }
                                    }
                                });
                            });
                        }
                    });

                    // Registered even if none of its stacks decoded, so a crystal whose contents
                    // are unreadable still has its slots.
                    virtualInventories.put(uuid, inv);
                }));
            }
        });
    }

    /**
     * Writes one tag per inventory, holding its uuid, its handler's slot count and an items list
     * of {slot, stack} entries for the non-empty slots.
     */
    private CompoundTag saveToNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();

        ListTag invList = new ListTag();
        virtualInventories.forEach((uuid, handler) -> {
            CompoundTag invTag = new CompoundTag();
            invTag.putString("uuid", uuid.toString());
            invTag.putInt("size", handler.getSlots());

            ListTag itemsList = new ListTag();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty() && registries != null) {
                    try {
                        CompoundTag itemTag = new CompoundTag();
                        itemTag.putInt("slot", i);
                        CompoundTag encoded = (CompoundTag) LARGE_STACK_CODEC.encodeStart(
                                registries.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow();
                        itemTag.put("stack", encoded);
                        itemsList.add(itemTag);
                    } catch (Exception e) {
                    }
                }
            }

            // Appended after the live stacks with their original slot numbers, so each later load
            // tries to decode them again.
            itemsList.addAll(undecodedItems.getOrDefault(uuid, new ListTag()));
            invTag.put("items", itemsList);
            invList.add(invTag);
        });

        tag.put("inventories", invList);

        return tag;
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public static VirtualStorageManager get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Must be set before computeIfAbsent, which may call the TYPE factory or the codec, and
        // both read this static.
        CURRENT_REGISTRIES = overworld.registryAccess();
        try {
            // Returns the instance already held by the storage, or decodes it through TYPE's
            // codec, or creates it through TYPE's factory when none is stored.
            VirtualStorageManager data = overworld.getDataStorage().computeIfAbsent(TYPE);
            if (data.registries == null) {
                data.registries = overworld.registryAccess();
            }
            return data;
        } catch (Throwable t) {
            // A manager outside the data storage would hide the stored inventories and never be
            // saved, so the failure is passed on.
            LOGGER.error("Failed to load the virtual storage data", t);
            throw t;
        }
    }

    /**
     * Overload for callers holding a level; whatever its dimension, it resolves to the same
     * overworld data.
     */
    public static VirtualStorageManager get(ServerLevel level) {
        return get(level.getServer());
    }

    // ── Virtual-storage lifecycle ────────────────────────────────────────────

    public void createVirtualStorage(UUID crystalId, int size, CoKItemStackHandler existingItems) {
        // Always builds a fresh handler and replaces any inventory already stored under this id.
        // Only the first min(size, source slots) stacks are copied, each as its own copy, so with
        // size 27 and a 54-slot source, slots 27 to 53 are not carried over.
        CoKItemStackHandler virtualHandler = new CoKItemStackHandler(size);
        inventorySizes.put(crystalId, size);

        if (existingItems != null) {
            int copySlots = Math.min(size, existingItems.getSlots());
            for (int i = 0; i < copySlots; i++) {
                ItemStack stack = existingItems.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    virtualHandler.setStackInSlot(i, stack.copy());
                }
            }
        }

        virtualInventories.put(crystalId, virtualHandler);
        setDirty();
    }

    /**
     * Returns null for an unknown id; the returned handler is the stored one, so changing it
     * changes saved state without calling setDirty.
     */
    public CoKItemStackHandler getVirtualInventory(UUID crystalId) {
        return virtualInventories.get(crystalId);
    }

    /**
     * Returns the stored handler unless it has fewer slots than requested. Then it replaces it with
     * one of the requested size and moves the stacks over by reference. A larger stored handler is
     * kept as it is, so no stack is discarded.
     */
    public CoKItemStackHandler getOrCreateVirtualInventory(UUID crystalId, int size) {
        CoKItemStackHandler existing = virtualInventories.get(crystalId);
        if (existing != null) {
            if (existing.getSlots() < size) {
                LOGGER.warn("Virtual inventory for crystal {} had {} slots but tier declares {}; resizing to match tier.",
                        crystalId, existing.getSlots(), size);
                CoKItemStackHandler resized = new CoKItemStackHandler(size);
                int copySlots = Math.min(size, existing.getSlots());
                for (int i = 0; i < copySlots; i++) {
                    resized.setStackInSlot(i, existing.getStackInSlot(i));
                }
                virtualInventories.put(crystalId, resized);
                inventorySizes.put(crystalId, size);
                setDirty();
                return resized;
            }
            return existing;
        }
        // The first request for this id creates an empty handler of the requested size and flags
        // the data for saving.
        CoKItemStackHandler handler = new CoKItemStackHandler(size);
        virtualInventories.put(crystalId, handler);
        inventorySizes.put(crystalId, size);
        setDirty();
        return handler;
    }

    public boolean hasVirtualStorage(UUID crystalId) {
        return virtualInventories.containsKey(crystalId);
    }

    /**
     * Returns the removed handler, or null when the id was unknown; only an actual removal marks
     * the data dirty.
     */
    public CoKItemStackHandler removeVirtualStorage(UUID crystalId) {
        inventorySizes.remove(crystalId);
        CoKItemStackHandler removed = virtualInventories.remove(crystalId);
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    // ── Aliases ──────────────────────────────────────────────────────────────

    /** Alias of {@link #removeVirtualStorage(UUID)}. */
    public CoKItemStackHandler removeInventory(UUID crystalId) {
        return removeVirtualStorage(crystalId);
    }

    // ── Physical ↔ Virtual sync ──────────────────────────────────────────────

    public void syncToPhysical(UUID crystalId, CoKItemStackHandler physicalHandler) {
        CoKItemStackHandler virtualHandler = virtualInventories.get(crystalId);
        if (virtualHandler == null) return;

        // Copies over the slots both handlers have: empty virtual slots clear the matching
        // physical slot, and physical slots past the virtual size are left alone. Nothing is
        // marked dirty, because the saved side does not change.
        int slots = Math.min(virtualHandler.getSlots(), physicalHandler.getSlots());
        for (int i = 0; i < slots; i++) {
            physicalHandler.setStackInSlot(i, virtualHandler.getStackInSlot(i).copy());
        }
    }

    public void syncFromPhysical(UUID crystalId, CoKItemStackHandler physicalHandler) {
        CoKItemStackHandler virtualHandler = virtualInventories.get(crystalId);
        if (virtualHandler == null) return;

        // The reverse copy: physical slots overwrite virtual ones, empty ones included, and then
        // the data is marked dirty because the saved side changed.
        int slots = Math.min(virtualHandler.getSlots(), physicalHandler.getSlots());
        for (int i = 0; i < slots; i++) {
            virtualHandler.setStackInSlot(i, physicalHandler.getStackInSlot(i).copy());
        }
        setDirty();
    }

    // ── Utility ──────────────────────────────────────────────────────────────

    public Map<UUID, CoKItemStackHandler> getAllVirtualInventories() {
        // A read-only view backed by the live map, so later additions and removals show through
        // it; the handlers it holds can still be modified.
        return Collections.unmodifiableMap(virtualInventories);
    }

    /**
     * markDirty and forceSave both only flag the data for the next save, and neither writes it
     * immediately.
     */
    public void markDirty() {
        this.setDirty();
    }

    public void forceSave() {
        this.setDirty();
    }

    public int getInventoryCount() {
        return virtualInventories.size();
    }

    public void registerUnloaded(UUID crystalId) {
    }

    // ── VirtualInventory wrapper ─────────────────────────────────────────────

    public VirtualInventory getOrCreateInventory(UUID crystalId, int size) {
        // Each call builds a new wrapper with its own empty cache, so two wrappers for the same
        // crystal do not share their merged results.
        CoKItemStackHandler handler = getOrCreateVirtualInventory(crystalId, size);
        return new VirtualInventory(handler, this);
    }

    /**
     * Wraps a {@link CoKItemStackHandler} with an internal consolidated-item cache,
     * implementing {@link IItemHandlerPlatform} so consumers interact through
     * the interface.
     */
    public static class VirtualInventory implements IItemHandlerPlatform {
        private final CoKItemStackHandler handler;
        private final VirtualStorageManager manager;

        /**
         * Merged per-item stacks from the last rebuild, as an unmodifiable list; null until the
         * first read.
         */
        private volatile List<ItemStack> consolidatedCache;
        private volatile int cachedUsedSlots;
        /**
         * The cache counts as current only while cacheVersion equals modificationVersion. Every
         * change made through this wrapper increments modificationVersion, but writes made
         * directly to the handler do not.
         */
        private volatile long cacheVersion = 0;
        private volatile long modificationVersion = 0;

        public VirtualInventory(CoKItemStackHandler handler, VirtualStorageManager manager) {
            this.handler = handler;
            this.manager = manager;
        }

        // ── Cache management ─────────────────────────────────────────────────

        public List<ItemStack> getConsolidatedItems() {
            // While the versions match, the same unmodifiable list is handed to every caller.
            if (consolidatedCache != null && cacheVersion == modificationVersion) {
                return consolidatedCache;
            }
            rebuildCache();
            return consolidatedCache;
        }

        public List<ItemStack> getConsolidatedItemsSafe() {
            rebuildCache();
            return consolidatedCache;
        }

        /**
         * Counts the non-empty slots seen at the last rebuild, not distinct items: two slots
         * holding the same item count as 2.
         */
        public int getCachedUsedSlots() {
            if (consolidatedCache == null || cacheVersion != modificationVersion) {
                rebuildCache();
            }
            return cachedUsedSlots;
        }

        /**
         * Synchronized, and checks the versions again first, so threads that waited behind a
         * rebuild return without repeating it.
         */
        private synchronized void rebuildCache() {
            if (consolidatedCache != null && cacheVersion == modificationVersion) {
                return;
            }

            // Sums the counts per item-and-components key. Slots holding 64 and 10 of one item
            // plus 5 of another give two stacks, of 74 and 5, and cachedUsedSlots becomes 3.
            // Merged counts can exceed the item's max stack size, and the list follows hash order,
            // not slot order.
            Object2IntOpenHashMap<ItemKey> itemMap = new Object2IntOpenHashMap<>(256);
            itemMap.defaultReturnValue(0);

            int slots = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    ItemKey key = new ItemKey(stack);
                    itemMap.addTo(key, stack.getCount());
                    slots++;
                }
            }

            List<ItemStack> result = new ArrayList<>(itemMap.size());
            itemMap.object2IntEntrySet().fastForEach(entry -> {
                result.add(entry.getKey().toStack(entry.getIntValue()));
            });

            consolidatedCache = Collections.unmodifiableList(result);
            cachedUsedSlots = slots;
            cacheVersion = modificationVersion;
        }

        private void invalidateCache() {
            // Bump the modification version so the next read rebuilds.
            modificationVersion++;
        }

        /**
         * Passed as the rollback callback, because restoring a slot changes the contents after
         * this wrapper's own invalidate and dirty calls have already run.
         */
        private void rolledBack() {
            invalidateCache();
            if (manager != null) manager.markDirty();
        }

        // ── IItemHandlerPlatform ──────────────────────────────────────────────

        @Override
        public boolean isSlotted() {
            return true;
        }

        @Override
        public int getSlotCount() {
            return handler.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public long getSlotCapacity(int slot) {
            // Returns the handler's per-slot limit widened to long; the item's own max stack size
            // is applied only in insertIntoSlot.
            return handler.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true; // Virtual storage accepts any item
        }

        @Override
        public int insertIntoSlot(int slot, ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
            // Returns how many items went in. The caller's stack is never changed, since only a
            // copy and counts are taken from it.
            if (stack.isEmpty() || maxAmount <= 0) return 0;

            ItemStack current = handler.getStackInSlot(slot);
            if (current.isEmpty()) {
                // Capped by the slot limit, the item's max stack size and maxAmount. Changes take
                // effect immediately; a transaction that closes uncommitted empties the slot again.
                int maxInsert = Math.min(maxAmount, Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize()));
                // With maxAmount 100, a slot limit of 64 and a max stack size of 16, one stack of
                // 16 is placed and 16 is returned.
                handler.setStackInSlot(slot, stack.copyWithCount(maxInsert));
                invalidateCache();
                if (manager != null) manager.markDirty();
                handler.restoreOnRollback(slot, ItemStack.EMPTY, transaction, this::rolledBack);
                return maxInsert;
            }

            if (ItemStack.isSameItemSameComponents(current, stack)) {
                // With a cap of 64, 10 already present and maxAmount 20, space is 54 and all 20
                // are added; a full slot gives space 0 and nothing changes.
                int slotCap = Math.min(handler.getSlotLimit(slot), current.getMaxStackSize());
                int space = slotCap - current.getCount();
                int toAdd = Math.min(maxAmount, space);
                if (toAdd > 0) {
                    // The pre-change copy has to be taken before grow, because grow changes the
                    // stored stack object in place.
                    handler.restoreOnRollback(slot, current.copy(), transaction, this::rolledBack);
                    current.grow(toAdd);
                    invalidateCache();
                    if (manager != null) manager.markDirty();
                    return toAdd;
                }
            }

            // A slot holding a different item, or the same item with different components, takes
            // nothing.
            return 0;
        }

        @Override
        public int extractFromSlot(int slot, ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
            if (maxAmount <= 0) return 0;

            ItemStack current = handler.getStackInSlot(slot);
            if (current.isEmpty()) return 0;
            // A null or empty filter stack matches whatever the slot holds; otherwise both the
            // item and its components must match.
            if (stack != null && !stack.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return 0;

            // Takes at most what the slot holds: asking for 50 from a slot of 20 removes 20 and
            // returns 20.
            int toExtract = Math.min(maxAmount, current.getCount());
            // The snapshot is taken before shrink, which changes the stored stack in place.
            handler.restoreOnRollback(slot, current.copy(), transaction, this::rolledBack);
            current.shrink(toExtract);

            if (current.isEmpty()) {
                // A stack shrunk to zero is swapped for ItemStack.EMPTY rather than left in the
                // slot as a zero-count object.
                handler.setStackInSlot(slot, ItemStack.EMPTY);
            }

            invalidateCache();
            if (manager != null) manager.markDirty();

            return toExtract;
        }

        @Override
        public int insert(ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
            // Tops up every matching slot before using empty ones, so identical items gather in as
            // few slots as possible. The result is below maxAmount when space runs out.
            if (stack.isEmpty() || maxAmount <= 0) return 0;

            int remaining = maxAmount;

            // First pass: fill existing slots with matching items
            for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
                ItemStack current = handler.getStackInSlot(i);
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    remaining -= insertIntoSlot(i, stack, remaining, transaction);
                }
            }

            // Second pass: fill empty slots
            for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
                if (handler.getStackInSlot(i).isEmpty()) {
                    remaining -= insertIntoSlot(i, stack, remaining, transaction);
                }
            }

            // With a per-slot cap of 64, slots [A×60, empty, A×50] and 30 of A to insert: the
            // first pass adds 4 and 14, the second puts the last 12 into slot 1, and 30 is
            // returned.
            return maxAmount - remaining;
        }

        @Override
        public int extract(ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
            // An empty stack is rejected here, although extractFromSlot treats an empty stack as
            // matching anything. Slots are walked in index order, and the total removed is
            // returned, which is below maxAmount when too few matching items are stored.
            if (stack.isEmpty() || maxAmount <= 0) return 0;

            int remaining = maxAmount;
            for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
                ItemStack current = handler.getStackInSlot(i);
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    remaining -= extractFromSlot(i, stack, remaining, transaction);
                }
            }

            return maxAmount - remaining;
        }

        // ── Inner handler access ──────────────────────────────────────────────

        /** Exposes the wrapped handler directly. */
        public CoKItemStackHandler getHandler() {
            return handler;
        }

        // ── Integrity ─────────────────────────────────────────────────────────

        public boolean validateCache() {
            // A cache that was never built counts as valid. Otherwise the handler is recounted per
            // key and compared with the cached counts; map equality ignores order, so the hash
            // order of the cached list does not affect the result.
            if (consolidatedCache == null) return true;

            Map<ItemKey, Integer> actual = new LinkedHashMap<>();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    ItemKey key = new ItemKey(stack);
                    actual.merge(key, stack.getCount(), Integer::sum);
                }
            }

            Map<ItemKey, Integer> cached = new LinkedHashMap<>();
            for (ItemStack stack : consolidatedCache) {
                ItemKey key = new ItemKey(stack);
                cached.put(key, stack.getCount());
            }

            return actual.equals(cached);
        }

        // ── Inner key record ──────────────────────────────────────────────────

        private record ItemKey(Item item, DataComponentPatch components) {
            /**
             * Keys on the item and its component patch, so stacks that differ only in count share
             * a key, while two copies of one item with different names do not.
             */
            ItemKey(ItemStack stack) {
                this(stack.getItem(), stack.getComponentsPatch());
            }

            /**
             * Rebuilds a stack by applying the stored patch to a fresh stack of the item; the
             * count may exceed the max stack size.
             */
            ItemStack toStack(int count) {
                ItemStack stack = new ItemStack(item, count);
                stack.applyComponents(components);
                return stack;
            }
        }
    }
}
