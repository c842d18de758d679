/*
 * Runs an import bus block entity that, once linked to a core and switched on, pulls items from
 * the inventory its face touches and inserts them into the core's cached storage network.
 * serverTick registers the bus with BusManager and looks up the source through
 * ItemHandlerPlatformService. It skips work while the source and a one-second clock are unchanged,
 * and otherwise moves up to 64 matching items per pass, with cooldowns between passes. The 27-slot
 * filter handler is the persisted state; a SimpleContainer mirror and a flat cache derived from it
 * feed the menu and the filter test. Settings reach clients through update packets and the
 * LINKED/ENABLED block-state properties.
 */
package org.ixlafen.cokstorage.import_bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ixlafen.cokstorage.network.BusManager;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.StorageNetworkCache;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.registries.CommonBlockEntities;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;

/**
 * Block Entity for Import Bus - an automated device that pulls matching items
 * from the attached inventory into the linked core's network.
 */
public class ImportBusEntity extends BlockEntity implements MenuProvider {
    /**
     * Number of filter slots, laid out by the menu as a 3 by 9 grid.
     */
    public static final int FILTER_SIZE = 27;

    /**
     * Holds the filter contents that are saved under FilterItems. Any slot change marks the entity
     * dirty, rebuilds the match cache, and clears both change markers and the cooldown so the next
     * enabled tick runs a full pass. It also switches the bus off, so a player has to turn it back
     * on after editing the filter.
     */
    public final CoKItemStackHandler filterHandler = new CoKItemStackHandler(FILTER_SIZE) {
        @Override
        protected void onContentsChanged(int slot) {
            ImportBusEntity.this.setChanged();

            rebuildFilterCache();

            lastNetworkChange = -1;
            lastSourceChange = -1;
            cooldown = 0;
            setEnabled(false);
        }
    };

    /**
     * Holds only the non-empty filter stacks, so passesFilter never walks blank slots;
     * hasAnyFilter is true when at least one is present. Both must be rebuilt after every
     * filterHandler change.
     */
    private ItemStack[] filterCache = new ItemStack[0];
    private boolean hasAnyFilter = false;

    /**
     * Mirrors filterHandler and backs the menu's slots. It is refreshed only by
     * syncFilterToContainer, so code that edits filterHandler must call that afterwards for the
     * GUI to show the change.
     */
    private final SimpleContainer filter = new SimpleContainer(FILTER_SIZE);

    // true = Allow list, false = Deny list
    private boolean allowList = true;
    // enabled flag - controls whether the bus actively transfers items
    private boolean enabled = false;
    // linked core (optional)
    private BlockPos linkedCorePos = null;

    public int tickCounter = 0;
    private static final int TRANSFER_SPEED = 20;
    private static final int BATCH_SIZE = 64;

    /**
     * Values from the previous pass: the source's slot-count sum and the wall-clock second. -1
     * makes the next comparison differ; cooldown counts the server ticks still to skip.
     */
    private long lastSourceChange = -1;
    private long lastNetworkChange = -1;
    private int cooldown = 0;

    public ImportBusEntity(BlockPos pos, BlockState blockState) {
        super(CommonBlockEntities.IMPORT_BUS_ENTITY.get(), pos, blockState);
        // Mirror and cache start from the handler's contents; loadAdditional rebuilds both once
        // saved data arrives.
        syncFilterToContainer();
        rebuildFilterCache();
    }

    public void syncFilterToContainer() {
        for (int i = 0; i < FILTER_SIZE; i++) {
            filter.setItem(i, filterHandler.getStackInSlot(i));
        }
    }

    /**
     * Called each server tick. Registration runs before the enabled check, so a linked but
     * switched-off bus stays known to BusManager; an unlinked bus does nothing at all.
     */
    public void serverTick() {
        // ensure bus registered in BusManager when loaded
        if (level == null || level.isClientSide() || linkedCorePos == null) return;
        BusManager busManager = BusManager.get(level);
        busManager.registerImportBus(getBlockPos(), linkedCorePos);

        if (!this.enabled) return;

        // Worked example: after a productive pass the cooldown is 4, so the next four ticks only
        // count it down and the fifth tick runs a pass.
        if (cooldown > 0) { cooldown--; return; }

        // Check if the source inventory is valid before doing any work
        Direction attachedFacing = this.getBlockState().getValue(ImportBusBlock.FACING);
        // The source is the block the bus faces, queried from the side that touches the bus (the
        // opposite direction).
        BlockPos sourcePos = this.getBlockPos().relative(attachedFacing);
        IItemHandlerPlatform source = ItemHandlerPlatformService.INSTANCE.findBlockStorage(level, sourcePos,
                attachedFacing.getOpposite());
        if (source == null) return;

        StorageNetworkCache cached = busManager.getCachedNetworkHandler(linkedCorePos);
        // With no cached network for the core, the tick ends without setting a cooldown, so the
        // lookup is retried on the next tick.
        if (cached == null) return;

        // Optimization: check source change AND network change
        long currentHash = getInventoryHash(source);
        long currentNetHash = System.currentTimeMillis() / 1000; // update network hash once per second anyway
        // A pass is skipped only when both the first-ten-slot count sum and the current second
        // match the last pass. For example, a sum of 128 seen twice within one second sets a
        // 10-tick wait instead of extracting.
        if (currentHash == lastSourceChange && currentNetHash == lastNetworkChange) {
            cooldown = 10;
            return;
        }
        lastSourceChange = currentHash;
        lastNetworkChange = currentNetHash;

        // At most 64 items leave the source per pass, counted across all slots.
        int remaining = BATCH_SIZE;
        int transferredThisCycle = moveMatchingItemsRequestBased(source, cached, remaining);
        // Longer cooldown when nothing was moved
        if (transferredThisCycle == 0) {
            cooldown = 10;
        } else {
            // Shorter cooldown after moving items
            cooldown = 4;
        }
    }

    /**
     * Sums the stack counts in slots 0 to 9 only; for example, slots holding 64 and 32 give 96. A
     * change past slot 9, or a swap that keeps the sum, leaves the value the same, and the
     * once-per-second clock in serverTick then makes the next comparison differ.
     */
    private long getInventoryHash(IItemHandlerPlatform source) {
        long hash = 0;
        // Simplified hash: sum of the counts in the first 10 slots
        for (int i = 0; i < Math.min(source.getSlotCount(), 10); i++) {
            ItemStack s = source.getStackInSlot(i);
            if (!s.isEmpty()) hash += s.getCount();
        }
        return hash;
    }

    /**
     * Walks source slots in order until maxItems is spent. For each matching slot it extracts up
     * to min(maxItems, stack count) in its own committed transaction and offers that to the
     * network cache. It puts any remainder back into the source and drops what still remains as an
     * item entity at the bus. Returns the running total, which serverTick uses to choose the
     * cooldown.
     */
    private int moveMatchingItemsRequestBased(IItemHandlerPlatform source, StorageNetworkCache cached, int maxItems) {
        int itemsMoved = 0;

        for (int i = 0; i < source.getSlotCount() && maxItems > 0; i++) {
            ItemStack stack = source.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            if (!passesFilter(stack)) continue;

            // For example, a slot of 20 items with a remaining budget of 64 requests 20.
            int countToRequest = Math.min(maxItems, stack.getCount());
            // Attempt extraction.
            int extractedCount;
            try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                extractedCount = source.extractFromSlot(i, stack, countToRequest, tx);
                tx.commit();
            }
            // Nothing came out of this slot, so the budget and total are left untouched.
            if (extractedCount == 0) continue;

            // copyWithCount gives a separate stack with the extracted count, keeping the source
            // stack's item and components, so the later shrink and drop never act on the source's
            // own stack.
            ItemStack requested = stack.copyWithCount(extractedCount);
            ItemStack itemsToInsert = requested;

            itemsToInsert = cached.insertItem(itemsToInsert);

            // If insertion failed completely or partial, we must return items back to source
            if (!itemsToInsert.isEmpty()) {
                // The return step runs in a separate transaction, because the extraction
                // transaction was already committed.
                try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                    int inserted = source.insert(itemsToInsert, itemsToInsert.getCount(), tx);
                    tx.commit();
                    itemsToInsert.shrink(inserted);
                }
                // What neither the network nor the source takes back is dropped at the bus.
                if (!itemsToInsert.isEmpty()) Block.popResource(level, getBlockPos(), itemsToInsert.copy());
            }

            // Budget and total drop by the extracted count minus whatever remains in itemsToInsert
            // after the return step. When the network takes all of a 64-item extraction, both
            // change by 64 and the loop ends.
            int actuallyMoved = extractedCount - itemsToInsert.getCount();
            maxItems -= actuallyMoved;
            itemsMoved += actuallyMoved;
        }

        return itemsMoved;
    }

    /**
     * Collects non-empty filter slots in slot order; an all-empty filter yields a zero-length
     * array and hasAnyFilter false.
     */
    private void rebuildFilterCache() {
        List<ItemStack> tmp = new ArrayList<>();
        for (int i = 0; i < FILTER_SIZE; i++) {
            ItemStack s = filterHandler.getStackInSlot(i);
            if (!s.isEmpty()) {
                tmp.add(s);
            }
        }
        filterCache = tmp.toArray(new ItemStack[0]);
        hasAnyFilter = filterCache.length > 0;
    }

    /**
     * With no filter stacks everything passes, whatever the mode. Otherwise a match by isSameItem,
     * which compares only the item type and not count or components, returns the mode: an allow
     * list passes matches, and a deny list passes everything else.
     */
    private boolean passesFilter(ItemStack stack) {
        if (!hasAnyFilter) return true;

        for (ItemStack f : filterCache) {
            if (ItemStack.isSameItem(f, stack)) {
                return allowList;
            }
        }
        return !allowList;
    }

    /**
     * Links the bus to the core stored in the key's CORE_POS component. Returns false with no
     * message when the key is empty or lacks the component. Returns false with a message when the
     * core is in another dimension, or when the attached block is a storage crystal already linked
     * to that same core. On success it drops the old BusManager registration before making the new
     * one, marks the entity dirty, and on the server refreshes the LINKED property and client
     * data.
     */
    public boolean tryLinkFromKey(ItemStack key, Player player) {
        if (key.isEmpty()) return false;
        GlobalPos globalPos = key.get(CommonComponents.CORE_POS.get());
        if (globalPos != null) {
            if (level != null && globalPos.dimension().equals(level.dimension())) {
                BlockPos pos = globalPos.pos();

                // Check if the block attached to this Import Bus is a Storage Crystal and if its core
                // matches the key's core ; if so, block linking.
                if (level instanceof ServerLevel sl) {
                    Direction facing = this.getBlockState().getValue(ImportBusBlock.FACING);
                    BlockPos attachedPos = this.getBlockPos().relative(facing);
                    var be =  level.getBlockEntity(attachedPos);
                    if (be instanceof StorageCrystalEntity) {
                        var lm = LinkManager.get(sl);
                        var coreFromCrystal = lm.getCoreForPeripheral(attachedPos);
                        if (coreFromCrystal != null && coreFromCrystal.equals(pos)) {
                            player.sendSystemMessage(Component.literal("Crystal and Import Bus cannot be linked to the same core"));
                            return false;
                        }
                    }
                }
                if (linkedCorePos != null && level != null) {
                    BusManager bm = BusManager.get(level);
                    bm.unregisterBus(getBlockPos());
                }
                linkedCorePos = pos;
                if (level != null) {
                    BusManager bm = BusManager.get(level);
                    bm.registerImportBus(getBlockPos(), pos);
                }
                setChanged();
                if (level != null && !level.isClientSide()) {
                    updateBlockState();
                    syncToClients();
                }
                return true;
            } else {
                player.sendSystemMessage(Component.literal("Key's core is in a different dimension."));
            }
        }
        return false;
    }

    public boolean isAllowList() { return allowList; }
    /**
     * Allow/deny mode is not a block-state property, so only the entity data is sent to clients.
     */
    public void setAllowList(boolean allowList) {
        this.allowList = allowList;
        setChanged();
        if (level != null && !level.isClientSide()) {
            syncToClients();
        }
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) {
        // Enabled is also the ENABLED block-state property, so the block state is refreshed before
        // the entity data is sent.
        this.enabled = enabled;
        setChanged();
        if (level != null && !level.isClientSide()) {
            updateBlockState();
            syncToClients();
        }
    }

    public SimpleContainer getFilter() { return filter; }
    public BlockPos getLinkedCorePos() { return linkedCorePos; }

    /**
     * Unregisters only when a link existed; on the server, LINKED becomes false through
     * updateBlockState.
     */
    public void clearLinkage() {
        if (linkedCorePos != null && level != null) {
            BusManager bm = BusManager.get(level);
            bm.unregisterBus(getBlockPos());
        }
        linkedCorePos = null;
        setChanged();
        if (level != null && !level.isClientSide()) {
            updateBlockState();
        }
    }

    /**
     * Sends the entity's update packet, built from getUpdateTag, to every player whose client
     * tracks this chunk.
     */
    public void syncToClients() {
        if (level != null && !level.isClientSide() && level instanceof ServerLevel sl) {
            ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(this);

            sl.getChunkSource().chunkMap.getPlayers(sl.getChunkAt(getBlockPos()).getPos(), false)
                    .forEach(player -> player.connection.send(packet));
        }
    }

    /**
     * Copies link and enabled state into the LINKED and ENABLED properties. setBlock with flag 3
     * (neighbour update plus client send) runs only when a property actually changes, and nothing
     * runs while level is unset.
     */
    public void updateBlockState() {
        if (level != null && !level.isClientSide()) {
            BlockState currentState = this.getBlockState();
            boolean hasLinkage = linkedCorePos != null;

            BlockState newState = currentState
                    .setValue(ImportBusBlock.LINKED, hasLinkage)
                    .setValue(ImportBusBlock.ENABLED, enabled);

            if (!currentState.equals(newState)) {
                level.setBlock(getBlockPos(), newState, 3);
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cokstorage.import_bus");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        // The entity packet goes out before the menu opens, so the client has current filter and
        // link data when it builds the screen.
        if (!level.isClientSide() && level instanceof ServerLevel sl) {
            ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(this);
            sl.getChunkSource().chunkMap.getPlayers(sl.getChunkAt(getBlockPos()).getPos(), false)
                    .forEach(p -> p.connection.send(packet));
        }
        // Data slot 0 carries allowList and slot 1 carries enabled, as 0 or 1, for the client's
        // menu; set ignores writes, so these values flow only from the entity.
        return new ImportBusMenu(id, playerInventory, this, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> allowList ? 1 : 0;
                    case 1 -> enabled ? 1 : 0;
                    default -> 0;
                };
            }
            @Override
            public void set(int index, int value) {
            }
            @Override
            public int getCount() { return 2; }
        });
    }

    @Override
    protected void saveAdditional(ValueOutput valueOutput) {
        super.saveAdditional(valueOutput);

        valueOutput.putBoolean("AllowList", allowList);
        valueOutput.putBoolean("Enabled", enabled);
        // The key is left out when unlinked. On load, a missing key maps to null.
        if (linkedCorePos != null) {
            valueOutput.putLong("LinkedCorePos", linkedCorePos.asLong());
        }

        // The filter goes into its own child node, which loadAdditional tries first.
        filterHandler.serialize(valueOutput.child("FilterItems"));
    }

    @Override
    protected void loadAdditional(ValueInput valueInput) {
        super.loadAdditional(valueInput);

        // The defaults match the field initialisers: allow list on, bus off.
        allowList = valueInput.getBooleanOr("AllowList", true);
        enabled = valueInput.getBooleanOr("Enabled", false);
        linkedCorePos = valueInput.getLong("LinkedCorePos").map(BlockPos::of).orElse(null);

        // A child node is the current format. If deserialize throws, the exception is swallowed
        // and the handler keeps whatever it held, but the mirror and cache are still rebuilt.
        Optional<ValueInput> filterValueInput = valueInput.child("FilterItems");
        if (filterValueInput.isPresent()) {
            try {
                filterHandler.deserialize(filterValueInput.get());
            } catch (Exception ignored) {}
            syncFilterToContainer();
            rebuildFilterCache();
        } else {
            // Try legacy list
            filterHandler.deserializeLegacyList(valueInput, "FilterItems");
            syncFilterToContainer();
            rebuildFilterCache();
        }

        // Brings the block-state properties in line with the loaded values; it does nothing while
        // level is null.
        updateBlockState();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("AllowList", allowList);
        tag.putBoolean("Enabled", enabled);
        if (linkedCorePos != null) {
            tag.putLong("LinkedCorePos", linkedCorePos.asLong());
        }

        // Sync filter items
        ListTag inventoryTag = new ListTag();
        for (int i = 0; i < FILTER_SIZE; i++) {
            ItemStack stack = filterHandler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putInt("Slot", i);
                // getOrThrow throws if the codec cannot encode the stack, which aborts building
                // the tag.
                itemTag.put("Item", ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow());
                inventoryTag.add(itemTag);
            }
        }
        CompoundTag filterTag = new CompoundTag();
        filterTag.put("Items", inventoryTag);
        tag.put("FilterItems", filterTag);

        return tag;
    }

    /**
     * Client-side entry for an update tag: it loads the tag through the normal load path, then
     * refreshes the menu mirror.
     */
    public void handleUpdateTag(ValueInput valueInput) {
        this.loadWithComponents(valueInput);
        syncFilterToContainer();
    }
}
