/*
 * Defines the container menu for an import bus: 27 filter ghost slots (menu indices 0 to 26) over
 * the entity's mirror container, then the player's main inventory (27 to 53) and hotbar (54 to
 * 62). Filter slots reject normal placement and pickup. Instead, the server-side click override
 * writes one-item copies into the entity's filter handler and re-syncs the mirror and clients. Two
 * data slots carry the allow/deny mode and enabled flag from the entity to the client, where the
 * screen reads them.
 */
package org.ixlafen.cokstorage.import_bus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.registries.CommonMenus;

public class ImportBusMenu extends AbstractContainerMenu {
    private static final int FILTER_GRID_ROWS = 3;
    private static final int FILTER_GRID_COLS = 9;
    private static final int FILTER_START_X = 48;
    private static final int FILTER_START_Y = 65;
    private static final int SLOT_SIZE = 18;

    private static final int INVENTORY_ROWS = 3;
    private static final int INVENTORY_COLS = 9;
    private static final int INVENTORY_Y_OFFSET = 19;
    private static final int HOTBAR_Y_OFFSET = 58;
    private static final int INVENTORY_START_X = 48;

    private static final double MAX_INTERACTION_DISTANCE = 64.0;
    private static final double BLOCK_CENTER_OFFSET = 0.5;

    private final ImportBusEntity importBus;
    private final ContainerData data;

    public ImportBusMenu(int containerId, Inventory playerInventory, ImportBusEntity importBus) {
        // The fallback data holds two zeroed slots until the server's values are synced.
        this(containerId, playerInventory, importBus, new SimpleContainerData(2));
    }

    public ImportBusMenu(int containerId, Inventory playerInventory, ImportBusEntity importBus, ContainerData data) {
        super(CommonMenus.IMPORT_BUS_MENU.get(), containerId);
        this.importBus = importBus;
        this.data = data;
        this.addDataSlots(data);

        // Without an entity, a throwaway 27-slot container keeps the slot indices consistent.
        SimpleContainer filterContainer = importBus != null ? importBus.getFilter() : new SimpleContainer(27);

        for (int row = 0; row < FILTER_GRID_ROWS; row++) {
            for (int col = 0; col < FILTER_GRID_COLS; col++) {
                int slotIndex = row * FILTER_GRID_COLS + col;
                this.addSlot(new Slot(filterContainer, slotIndex,
                        FILTER_START_X + col * SLOT_SIZE,
                        FILTER_START_Y + row * SLOT_SIZE) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }
                });
            }
        }

        // Worked example: player inventory rows start at y 138 (65 + 73), and the hotbar sits at y
        // 196.
        int playerInvY = FILTER_START_Y + 73;

        for (int row = 0; row < INVENTORY_ROWS; row++) {
            for (int col = 0; col < INVENTORY_COLS; col++) {
                // Index col + row*9 + 9 skips the hotbar indices 0 to 8; for example, row 2, col 8
                // is index 35.
                this.addSlot(new Slot(playerInventory, col + row * INVENTORY_COLS + INVENTORY_COLS,
                        INVENTORY_START_X + col * SLOT_SIZE,
                        playerInvY + row * SLOT_SIZE));
            }
        }

        int hotbarY = playerInvY + HOTBAR_Y_OFFSET;

        for (int col = 0; col < INVENTORY_COLS; col++) {
            this.addSlot(new Slot(playerInventory, col,
                    INVENTORY_START_X + col * SLOT_SIZE,
                    hotbarY));
        }
    }

    /**
     * Client constructor: reads the bus position from the open-menu buffer and casts the block
     * entity found there; if none is found, the null leads to the fallback container.
     */
    public ImportBusMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
             (ImportBusEntity) playerInventory.player.level().getBlockEntity(extraData.readBlockPos()),
             new SimpleContainerData(2));
    }

    public ImportBusEntity getImportBus() {
        return importBus;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Only a server-side right-click PICKUP on a filter slot is handled here. Every other
        // click, including all client-side clicks, goes to the default handling, where the filter
        // slots' mayPlace and mayPickup leave them unchanged.
        if (importBus == null || player.level().isClientSide()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        if (clickType == ContainerInput.PICKUP && button == 1 && slotId >= 0 && slotId < ImportBusEntity.FILTER_SIZE) {
            ItemStack carried = this.getCarried();
            if (!carried.isEmpty()) {
                // The duplicate scan skips the clicked slot, so re-setting a slot with the item it
                // already holds is allowed, while the same item held in another slot is refused. A
                // refused click still reaches the re-sync below.
                boolean duplicate = false;
                for (int i = 0; i < ImportBusEntity.FILTER_SIZE; i++) {
                    if (i == slotId) continue;
                    ItemStack other = importBus.filterHandler.getStackInSlot(i);
                    if (ItemStack.isSameItem(other, carried)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    // Only a one-item copy is stored; the carried stack is not consumed.
                    ItemStack one = carried.copy();
                    one.setCount(1);
                    importBus.filterHandler.setStackInSlot(slotId, one);
                }
            } else {
                importBus.filterHandler.setStackInSlot(slotId, ItemStack.EMPTY);
            }

            // Order matters: handler to mirror first, then the entity packet to tracking clients,
            // then this menu's slot refresh.
            importBus.syncFilterToContainer();
            importBus.syncToClients();
            this.slotsChanged(importBus.getFilter());
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Server-side toggle; broadcastChanges pushes the new data-slot value to the client.
     */
    public void toggleAllowDeny() {
        if (importBus != null) {
            importBus.setAllowList(!importBus.isAllowList());
            this.broadcastChanges();
        }
    }

    /**
     * Reads the synced data slot rather than the entity, so the client sees the server's value.
     */
    public boolean isAllowList() {
        return data.get(0) != 0;
    }

    public void toggleEnabled() {
        if (importBus != null) {
            importBus.setEnabled(!importBus.isEnabled());
            this.broadcastChanges();
        }
    }

    public boolean isEnabled() {
        return data.get(1) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        // distanceToSqr is compared with 64, so the player must be within 8 blocks of the block's
        // centre.
        return importBus != null &&
               player.distanceToSqr(
                       importBus.getBlockPos().getX() + BLOCK_CENTER_OFFSET,
                       importBus.getBlockPos().getY() + BLOCK_CENTER_OFFSET,
                       importBus.getBlockPos().getZ() + BLOCK_CENTER_OFFSET
               ) <= MAX_INTERACTION_DISTANCE;
    }
}
