/*
 * Moves items out of a linked storage network into whatever inventory sits in front of the block
 * on server ticks, limited by a 27-slot item filter in allow or deny mode. The filter has three
 * views that must stay in step: filterHandler holds the real contents, the filter container
 * mirrors it for the menu slots, and filterCache keeps only its non-empty stacks for matching.
 * serverTick checks the link, the enabled flag, the cooldown, the network cache and the target
 * before it exports. A linking key sets the core position and registers the bus with BusManager,
 * and settings and the link are saved, loaded and sent to clients under the same keys.
 */
package org.ixlafen.cokstorage.export_bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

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

public class ExportBusEntity extends BlockEntity implements MenuProvider {

    public static final int FILTER_SIZE = 27;
    /**
     * Any filter edit marks the entity dirty, rebuilds the match cache, and resets both change
     * markers to -1 and the cooldown to 0 so the next pass is not skipped. It also switches the
     * bus off, which on the server updates the block state and syncs clients, so the player must
     * turn it back on.
     */
    public final CoKItemStackHandler filterHandler = new CoKItemStackHandler(FILTER_SIZE) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            rebuildFilterCache();
            lastNetworkChange = -1;
            lastTargetChange = -1;
            cooldown = 0;
            setEnabled(false);
        }
    };

    /**
     * Holds only the non-empty filter stacks, so matching skips blank slots; it is rebuilt from
     * filterHandler on each edit and on load.
     */
    private ItemStack[] filterCache = new ItemStack[0];
    private boolean hasAnyFilter = false;

    /**
     * Mirror of filterHandler read by the menu's filter slots; it changes only through
     * syncFilterToContainer, so call that after any handler change.
     */
    private final SimpleContainer filter = new SimpleContainer(FILTER_SIZE);
    private boolean allowMode = true;
    private boolean enabled = false;

    private static final int TRANSFER_SPEED = 20;
    /**
     * Cap on items actually inserted into the target per export pass, shared across all item
     * types.
     */
    private static final int BATCH_SIZE = 64;
    private BlockPos linkedCorePos;
    public int tickCounter = 0;

    /**
     * Wall-clock second of the last export pass; -1 means there has been no pass yet, so the next
     * check always runs.
     */
    private long lastNetworkChange = -1;
    /**
     * Sampled count sum of the target from getInventoryHash at the last pass; -1 likewise forces a
     * pass.
     */
    private long lastTargetChange = -1;
    /**
     * Ticks left to skip before the next export attempt.
     */
    private int cooldown = 0;

    public ExportBusEntity(BlockPos pos, BlockState state) {
        super(CommonBlockEntities.EXPORT_BUS_ENTITY.get(), pos, state);
        // Copies the handler into the mirror and builds the cache, so both are valid before any
        // load or menu opening.
        syncFilterToContainer();
        rebuildFilterCache();
    }

    public void syncFilterToContainer() {
        for (int i = 0; i < FILTER_SIZE; i++) {
            filter.setItem(i, filterHandler.getStackInSlot(i));
        }
    }

    /**
     * On the server each linked tick registers the link, then stops if the bus is off, cooling
     * down, or lacks a network cache or target storage. Otherwise it exports once a change is seen
     * and picks the next cooldown from the result. Because networkChange is the current second, a
     * repeat pass within the same second needs the sampled target counts to differ.
     */
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        if (linkedCorePos == null) return;

        BusManager busManager = BusManager.get(level);
        // Registration runs on every linked tick, before the enabled and cooldown checks, so it
        // also happens while the bus is off.
        busManager.registerExportBus(getBlockPos(), linkedCorePos);

        if (!enabled) {
            return;
        }

        // Simple optimization: skip if on cooldown
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        StorageNetworkCache networkCache = busManager.getCachedNetworkHandler(linkedCorePos);
        if (networkCache == null) return;

        Direction facing = getBlockState().getValue(ExportBusBlock.FACING);
        BlockPos targetPos = worldPosition.relative(facing);
        // Looks up storage on the block in front, accessed from its side that faces the bus.
        IItemHandlerPlatform targetHandler = ItemHandlerPlatformService.INSTANCE.findBlockStorage(level, targetPos, facing.getOpposite());
        if (targetHandler == null) return;

        // Simple change detection
        long networkChange = System.currentTimeMillis() / 1000; // Per-second changes
        long targetChange = getInventoryHash(targetHandler);

        // If nothing changed, skip for longer
        if (networkChange == lastNetworkChange && targetChange == lastTargetChange) {
            cooldown = 10; // 10 ticks cooldown
            return;
        }

        lastNetworkChange = networkChange;
        lastTargetChange = targetChange;

        // Export items using REQUEST-based approach
        int transferred = exportItemsRequestBased(networkCache, targetHandler);

        // If nothing transferred, set cooldown
        if (transferred == 0) {
            // At 20 ticks per second an idle pass waits half a second, while 4 ticks after a
            // successful move lets the next pass follow quickly.
            cooldown = 10; // 10 tick cooldown when nothing happened
        } else {
            cooldown = 4;  // Very short cooldown when items moved
        }
    }

    /**
     * Sums stack counts over at most the first 10 slots and ignores item types, so it notices only
     * count changes there. Example: slots of 64 and 32 give 96, swapping either for a different
     * item with the same count still gives 96, and an empty handler gives 0.
     */
    private long getInventoryHash(IItemHandlerPlatform handler) {
        long hash = 0;
        // Sample a few slots
        for (int i = 0; i < Math.min(handler.getSlotCount(), 10); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                hash += stack.getCount();
            }
        }
        return hash;
    }

    /**
     * For each network item type that passes the filter, requests the smaller of the remaining
     * budget and one max stack, inserts it into the target and hands any leftover back. Only
     * inserted items count toward BATCH_SIZE, so a full target lets the loop move on to other
     * types. Example: with 40 already moved and a type that stacks to 16, it requests min(24, 16)
     * = 16; if 10 fit, 50 have been moved and 6 go back.
     */
    private int exportItemsRequestBased(StorageNetworkCache networkCache, IItemHandlerPlatform targetHandler) {
        int itemsProcessed = 0;

        // Use available items with request-based approach
        Set<StorageNetworkCache.ItemStackKey> availableItems = networkCache.getAvailableItems();

        for (StorageNetworkCache.ItemStackKey itemKey : availableItems) {
            if (itemsProcessed >= BATCH_SIZE) break;

            ItemStack template = itemKey.getStack();
            if (!shouldExportItem(template)) continue;

            // Calculate how many to request (respect limits)
            int toRequest = Math.min(BATCH_SIZE - itemsProcessed, template.getMaxStackSize());

            // Request items from network
            ItemStack extracted = networkCache.requestItem(template, toRequest);

            if (!extracted.isEmpty()) {
                // Try to insert into target
                ItemStack remainder = insertIntoHandler(targetHandler, extracted);

                // Calculate what was actually inserted
                int actuallyInserted = extracted.getCount() - remainder.getCount();
                itemsProcessed += actuallyInserted;

                // If couldn't insert everything, put it back
                if (!remainder.isEmpty()) {
                    // Returns the part the target refused to the network.
                    networkCache.insertItem(remainder);
                }
            }
        }

        return itemsProcessed;
    }

    /**
     * Works on a copy so the caller's extracted stack keeps its count for the inserted-amount
     * subtraction. The insert is committed in its own transaction, and the copy, shrunk by the
     * inserted amount, is the leftover. An empty stack or a null handler comes back unchanged,
     * which counts as nothing inserted.
     */
    private ItemStack insertIntoHandler(IItemHandlerPlatform handler, ItemStack stack) {
        if (stack.isEmpty() || handler == null) return stack;

        ItemStack remaining = stack.copy();

        try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            int inserted = handler.insert(remaining, remaining.getCount(), transaction);
            remaining.shrink(inserted);
            transaction.commit();
        }

        return remaining;
    }

    /**
     * Collects non-empty slots in slot order; hasAnyFilter follows from whether any were found.
     */
    private void rebuildFilterCache() {
        List<ItemStack> filters = new ArrayList<>();
        for (int i = 0; i < FILTER_SIZE; i++) {
            ItemStack filterStack = filterHandler.getStackInSlot(i);
            if (!filterStack.isEmpty()) {
                filters.add(filterStack);
            }
        }
        filterCache = filters.toArray(new ItemStack[0]);
        hasAnyFilter = filterCache.length > 0;
    }

    /**
     * Matches by item type only, through isSameItem. An empty filter lets everything through in
     * either mode; otherwise a match returns allowMode and a miss returns its opposite. Example:
     * in deny mode with stone in the filter, stone gives false and dirt gives true.
     */
    private boolean shouldExportItem(ItemStack stack) {
        if (!hasAnyFilter) return true;

        for (ItemStack filterStack : filterCache) {
            if (ItemStack.isSameItem(stack, filterStack)) {
                return allowMode;
            }
        }
        return !allowMode;
    }

    /**
     * Links the bus to the core stored in the key's CORE_POS component and returns whether it did.
     * It refuses a key without that component and a core in another dimension. On the server it
     * also refuses a core that the storage crystal directly in front of the bus is already linked
     * to. On success the old registration is dropped before the new one is added, then the block
     * state and clients are updated.
     */
    public boolean tryLinkFromKey(ItemStack keyStack, Player player) {
        if (!keyStack.has(CommonComponents.CORE_POS.get())) return false;
        GlobalPos globalCorePos = keyStack.get(CommonComponents.CORE_POS.get());
        if (globalCorePos == null) return false;
        if (level == null || !globalCorePos.dimension().equals(level.dimension())) {
            player.sendSystemMessage(Component.literal("Key's core is in a different dimension."));
            return false;
        }
        BlockPos corePos = globalCorePos.pos();

        if (level instanceof ServerLevel serverLevel) {
            Direction facing = getBlockState().getValue(ExportBusBlock.FACING);
            BlockPos attachedBlockPos = getBlockPos().relative(facing);

            BlockEntity attachedEntity = level.getBlockEntity(attachedBlockPos);
            if (attachedEntity instanceof StorageCrystalEntity) {
                LinkManager linkManager = LinkManager.get(serverLevel);
                BlockPos crystalCorePos = linkManager.getCoreForPeripheral(attachedBlockPos);
                if (crystalCorePos != null && crystalCorePos.equals(corePos)) {
                    player.sendSystemMessage(Component.literal("Crystal and Export Bus cannot be linked to the same core"));
                    return false;
                }
            }
        }

        // Unregistering happens only when a link already exists; relinking to the same core
        // unregisters and then registers again.
        if (linkedCorePos != null && level != null) {
            BusManager.get(level).unregisterBus(getBlockPos());
        }

        linkedCorePos = corePos;
        if (level != null) {
            BusManager.get(level).registerExportBus(getBlockPos(), corePos);
        }

        setChanged();

        if (level != null && !level.isClientSide()) {
            updateBlockState();
            syncToClients();
        }

        return true;
    }

    public SimpleContainer getFilter() {
        return filter;
    }

    public BlockPos getLinkedCorePos() {
        return linkedCorePos;
    }

    public boolean isAllowList() {
        return allowMode;
    }

    /**
     * No cache rebuild is needed because shouldExportItem reads allowMode on each call.
     */
    public void setAllowList(boolean allowList) {
        this.allowMode = allowList;
        setChanged();

        if (level != null && !level.isClientSide()) {
            syncToClients();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Every filter edit also calls this with false; on the server it refreshes the ENABLED
     * block-state property and pushes the new value to clients.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();

        if (level != null && !level.isClientSide()) {
            updateBlockState();
            syncToClients();
        }
    }

    /**
     * Unregisters from BusManager only if a link existed, then clears it, so on the server the
     * LINKED block-state property drops to false.
     */
    public void clearLinkage() {
        if (linkedCorePos != null && level != null) {
            BusManager.get(level).unregisterBus(getBlockPos());
        }
        linkedCorePos = null;
        setChanged();
        if (level != null && !level.isClientSide()) {
            updateBlockState();
        }
    }

    /**
     * Sends the block entity's update packet to each player that the chunk map lists for this
     * chunk; on the client it does nothing.
     */
    public void syncToClients() {
        if (level != null && !level.isClientSide() && level instanceof ServerLevel serverLevel) {
            ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(this);
            serverLevel.getChunkSource().chunkMap.getPlayers(serverLevel.getChunkAt(getBlockPos()).getPos(), false)
                    .forEach(serverPlayer -> serverPlayer.connection.send(packet));
        }
    }

    /**
     * Mirrors the link and the enabled flag into the LINKED and ENABLED block-state properties and
     * writes only when they differ; flag 3 notifies neighbours and sends the change to clients.
     */
    public void updateBlockState() {
        if (level == null || level.isClientSide()) return;

        BlockState currentState = getBlockState();
        boolean isLinked = linkedCorePos != null;
        BlockState newState = currentState
                .setValue(ExportBusBlock.LINKED, isLinked)
                .setValue(ExportBusBlock.ENABLED, enabled);

        if (!currentState.equals(newState)) {
            level.setBlock(getBlockPos(), newState, 3);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("AllowList", allowMode);
        output.putBoolean("Enabled", enabled);
        // The core position is stored as a packed long and left out entirely when the bus is
        // unlinked.
        if (linkedCorePos != null) output.putLong("LinkedCorePos", linkedCorePos.asLong());
        filterHandler.serialize(output.child("FilterItems"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Defaults for data without these keys: allow mode on, bus off.
        allowMode = input.getBooleanOr("AllowList", true);
        enabled = input.getBooleanOr("Enabled", false);
        // A missing key means the bus is unlinked; a stored 0 is the core at the world origin.
        linkedCorePos = input.getLong("LinkedCorePos").map(BlockPos::of).orElse(null);
        Optional<ValueInput> filterInput = input.child("FilterItems");
        // Newer data keeps the filter in a FilterItems child; without it, the same key is read as
        // a legacy list. Either way the mirror container and the match cache are then refreshed
        // from the handler.
        if (filterInput.isPresent()) {
            filterHandler.deserialize(filterInput.get());
            syncFilterToContainer();
            rebuildFilterCache();
        } else {
            filterHandler.deserializeLegacyList(input, "FilterItems");
            syncFilterToContainer();
            rebuildFilterCache();
        }
        // Brings the block-state properties in line with the loaded values; does nothing while
        // level is unset or on the client.
        updateBlockState();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Writes the same settings keys as saveAdditional. The filter goes in as a FilterItems
        // compound whose Items list holds Slot and Item entries for non-empty slots only, and
        // encoding an item throws if the codec fails.
        CompoundTag tag = super.getUpdateTag(provider);
        tag.putBoolean("AllowList", allowMode);
        tag.putBoolean("Enabled", enabled);
        if (linkedCorePos != null) tag.putLong("LinkedCorePos", linkedCorePos.asLong());

        ListTag filterList = new ListTag();
        for (int i = 0; i < FILTER_SIZE; i++) {
            ItemStack stack = filterHandler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putInt("Slot", i);
                slotTag.put("Item", ItemStack.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow());
                filterList.add(slotTag);
            }
        }
        CompoundTag filterItemsTag = new CompoundTag();
        filterItemsTag.put("Items", filterList);
        tag.put("FilterItems", filterItemsTag);
        return tag;
    }

    public void handleUpdateTag(ValueInput input) {
        // Reads the tag through the normal load path, then refreshes the mirror that the menu
        // slots read.
        loadWithComponents(input);
        syncFilterToContainer();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cokstorage.export_bus");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Refreshes the mirror so the new menu shows the current filter contents.
        syncFilterToContainer();

        // Read-only data slots: index 0 is allowMode and index 1 is enabled, each as 1 or 0.
        // Writes are ignored, so changes must go through the entity setters.
        return new ExportBusMenu(id, inventory, this, new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> allowMode ? 1 : 0;
                    case 1 -> enabled ? 1 : 0;
                    default -> 0;
                };
            }
            @Override
            public void set(int index, int value) { }
            @Override
            public int getCount() { return 2; }
        });
    }
}
