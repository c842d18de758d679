/*
 * Block entity for a storage crystal, with a physical item handler sized by the crystal's colour
 * tier. When LinkManager maps this block position to a core, a virtual inventory held by
 * VirtualStorageManager under the crystal's UUID becomes the effective one. Server-side edits to
 * the physical handler are pushed slot by slot into the virtual copy. Opening the menu pulls the
 * virtual copy into the physical handler, and unlinking or breaking a linked crystal copies it
 * back before the virtual storage is removed. Saving writes the UUID, the slot count and the
 * non-empty physical stacks.
 */
package org.ixlafen.cokstorage.storage_crystal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.registries.CommonBlockEntities;
import org.ixlafen.cokstorage.registries.CommonBlocks;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;
import org.jetbrains.annotations.Nullable;

public class StorageCrystalEntity extends BlockEntity implements MenuProvider {
    
    // Stack codec without the usual count limit, so oversized stacks survive saving
    private static final Codec<ItemStack> LARGE_STACK_CODEC = Codec.lazyInitialized(() ->
        RecordCodecBuilder.create(instance -> instance.group(
            Item.CODEC.fieldOf("id").forGetter(ItemStack::typeHolder),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
        ).apply(instance, (holder, count, components) -> 
            new ItemStack(holder, count, components)
        ))
    );
    
    /**
     * Local inventory that is saved with the block; when linked it mirrors the virtual inventory.
     */
    private final CoKItemStackHandler physicalHandler;
    /**
     * Slot count fixed at construction from the block type; it is also the size requested for the
     * virtual inventory.
     */
    private final int size;
    
    /**
     * Key for this crystal's virtual storage; it stays null until getCrystalId or loading assigns
     * it.
     */
    private UUID crystalId;

    public StorageCrystalEntity(BlockPos pos, BlockState state) {
        super(CommonBlockEntities.STORAGE_CRYSTAL_ENTITY.get(), pos, state);
        // Size must be known before the handler below is created with it.
        this.size = getSlotCountForBlock(state.getBlock());
        this.crystalId = null;
        
        this.physicalHandler = new CoKItemStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot) {
                // Skipped while the level is null or client-side, so only the server marks the
                // entity dirty and pushes changes to virtual storage.
                if (StorageCrystalEntity.this.level != null && !StorageCrystalEntity.this.level.isClientSide()) {
                    StorageCrystalEntity.this.setChanged();
                    if (StorageCrystalEntity.this.isLinked()) {
                        StorageCrystalEntity.this.syncSlotToVirtual(slot);
                    }
                }
            }
        };
    }
    
    /**
     * Each tier doubles the 54 base slots: green 54, blue 108, purple 216, orange 432, yellow 864,
     * cyan 1728. An unlisted block falls back to 54.
     */
    private int getSlotCountForBlock(Block block) {
        int baseSlots = 54;

        if (block == CommonBlocks.GREEN_STORAGE_CRYSTAL.get()) return baseSlots;
        if (block == CommonBlocks.BLUE_STORAGE_CRYSTAL.get()) return baseSlots * 2;
        if (block == CommonBlocks.PURPLE_STORAGE_CRYSTAL.get()) return baseSlots * 4;
        if (block == CommonBlocks.ORANGE_STORAGE_CRYSTAL.get()) return baseSlots * 8;
        if (block == CommonBlocks.YELLOW_STORAGE_CRYSTAL.get()) return baseSlots * 16;
        if (block == CommonBlocks.CYAN_STORAGE_CRYSTAL.get()) return  baseSlots * 32;

        return baseSlots;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {

        // Copies virtual contents into the physical handler first, so the menu built from this
        // entity shows the linked inventory's current state.
        if (level instanceof ServerLevel && isLinked()) {
            syncFromVirtual();
        }

        Block block = getBlockState().getBlock();

        if (block == CommonBlocks.GREEN_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.GREEN_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        } else if (block == CommonBlocks.BLUE_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.BLUE_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        } else if (block == CommonBlocks.PURPLE_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.PURPLE_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        } else if (block == CommonBlocks.ORANGE_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.ORANGE_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        } else if (block == CommonBlocks.YELLOW_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.YELLOW_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        } else if (block == CommonBlocks.CYAN_STORAGE_CRYSTAL.get()) {
            return new StorageCrystalContainer(CommonMenus.CYAN_STORAGE_CRYSTAL_MENU.get(), pContainerId, pPlayerInventory, this, size);
        }

        // A block matching none of the six crystals gets no menu.
        return null;
    }
    
    public int getSize() {
        return size;
    }

    public CoKItemStackHandler getItemHandler() {
        return physicalHandler;
    }
    
    /**
     * Returns the virtual inventory only on the server while linked and when the manager has one
     * for this UUID; otherwise returns the physical handler.
     */
    public CoKItemStackHandler getEffectiveInventory() {
        if (level instanceof ServerLevel serverLevel && isLinked()) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            CoKItemStackHandler virtual = vsm.getVirtualInventory(getCrystalId());
            if (virtual != null) {
                return virtual;
            }
        }
        return physicalHandler;
    }
    
    /**
     * On the server, wraps the effective inventory together with the manager. On the client, wraps
     * the physical handler with no manager.
     */
    public VirtualStorageManager.VirtualInventory getFastInsertHandler() {
        if (level instanceof ServerLevel serverLevel) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            return new VirtualStorageManager.VirtualInventory(getEffectiveInventory(), vsm);
        }

        return new VirtualStorageManager.VirtualInventory(physicalHandler, null);
    }
    
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // getCrystalId assigns a random UUID if none exists yet, so every saved crystal carries an
        // ID.
        output.putString("CrystalId", getCrystalId().toString());
        output.putInt("DataVersion", 5);
        output.putInt("Size", size);
        
        // Only non-empty stacks are written, in slot order, with no slot index stored.
        ValueOutput.TypedOutputList<ItemStack> listOutput = output.list("Items", LARGE_STACK_CODEC);
        for (int i = 0; i < physicalHandler.getSlots(); ++i) {
            ItemStack stack = physicalHandler.getStackInSlot(i);
            if (!stack.isEmpty()) {
                listOutput.add(stack);
            }
        }
    }
    
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The UUID is kept only when the tag is present; otherwise crystalId keeps its current
        // value.
        input.getString("CrystalId").ifPresent(id -> this.crystalId = UUID.fromString(id));
        
        ValueInput.TypedInputList<ItemStack> itemsList = input.listOrEmpty("Items", LARGE_STACK_CODEC);
        List<ItemStack> stackList = itemsList.stream().toList();
        
        // Entry i is placed in slot i. Entries past the handler's slot count are dropped, and
        // empty entries leave their slot unchanged.
        for (int i = 0; i < stackList.size(); ++i) {
            if (i < physicalHandler.getSlots()) {
                ItemStack stack = stackList.get(i);
                if (!stack.isEmpty()) {
                    physicalHandler.setStackInSlot(i, stack);
                }
            }
        }
    }

    /**
     * Assigns a random UUID lazily on first use and marks the entity dirty so the new ID is saved.
     */
    public UUID getCrystalId() {
        if (crystalId == null) {
            crystalId = UUID.randomUUID();
            setChanged();
        }
        return crystalId;
    }
    
    public void setCrystalId(UUID id) {
        this.crystalId = id;
        setChanged();
    }
    
    /**
     * Looks the link up by block position in LinkManager rather than by UUID. It always returns
     * false off the server, including on the client.
     */
    public boolean isLinked() {
        if (level instanceof ServerLevel serverLevel) {
            return LinkManager.get(serverLevel).getCoreForPeripheral(getBlockPos()) != null;
        }
        return false;
    }
    
    @Nullable
    public BlockPos getLinkedCorePos() {
        if (level instanceof ServerLevel serverLevel) {
            return LinkManager.get(serverLevel).getCoreForPeripheral(getBlockPos());
        }
        return null;
    }
    
    /**
     * Reuses existing virtual storage for this UUID at this size; otherwise creates it from the
     * physical handler, which lets a first link start from the crystal's current contents.
     */
    public void onLinked() {
        if (level instanceof ServerLevel serverLevel) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            if (vsm.hasVirtualStorage(getCrystalId())) {
                vsm.getOrCreateVirtualInventory(getCrystalId(), size);
            } else {
                vsm.createVirtualStorage(getCrystalId(), size, physicalHandler);
            }
            setChanged();
        }
    }
    
    public void onUnlinked() {
        if (level instanceof ServerLevel serverLevel) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            // Copies back before removing; if the storage were removed first, its contents would
            // have nowhere to go.
            vsm.syncToPhysical(getCrystalId(), physicalHandler);
            vsm.removeVirtualStorage(getCrystalId());
            setChanged();
        }
    }
    
    /**
     * Does the same copy-back and removal as onUnlinked, but only while a link still exists, and
     * it does not mark the entity dirty.
     */
    public void onCrystalBroken() {
        if (level instanceof ServerLevel serverLevel) {
            if (isLinked()) {
                VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
                vsm.syncToPhysical(getCrystalId(), physicalHandler);
                vsm.removeVirtualStorage(getCrystalId());
            }
        }
    }
    
    /**
     * Overwrites the physical handler from virtual storage when storage exists for this UUID.
     */
    private void syncFromVirtual() {
        if (level instanceof ServerLevel serverLevel) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            if (vsm.hasVirtualStorage(getCrystalId())) {
                vsm.syncToPhysical(getCrystalId(), physicalHandler);
            }
        }
    }
    
    /**
     * Copies the stack so the two inventories never share one ItemStack instance. The bounds check
     * skips slots the virtual inventory lacks, and markDirty lets the manager persist the change.
     */
    private void syncSlotToVirtual(int slot) {
        if (level instanceof ServerLevel serverLevel) {
            VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
            CoKItemStackHandler virtual = vsm.getVirtualInventory(getCrystalId());
            if (virtual != null && slot >= 0 && slot < virtual.getSlots()) {
                virtual.setStackInSlot(slot, physicalHandler.getStackInSlot(slot).copy());
                vsm.markDirty();
            }
        }
    }
    
    /**
     * Empties every physical slot, then marks the entity dirty once.
     */
    public void clear() {
        for (int i = 0; i < physicalHandler.getSlots(); i++) {
            physicalHandler.setStackInSlot(i, ItemStack.EMPTY);
        }
        setChanged();
    }
}
