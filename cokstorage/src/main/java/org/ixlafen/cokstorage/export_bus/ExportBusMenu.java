/*
 * Container menu for the export bus: 27 filter slots in a 3 by 9 grid over the bus's mirror
 * container, then 27 main-inventory slots and 9 hotbar slots. Filter slots refuse normal placing
 * and taking. Instead, clicked on the server turns a right-click into writing a one-item copy of
 * the carried stack, or clearing the slot, directly in the bus's filter handler. Two data slots
 * carry the allow mode and the enabled state, which isAllowList and isEnabled read so the client
 * sees the server's values.
 */
package org.ixlafen.cokstorage.export_bus;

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
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.registries.CommonMenus;

public class ExportBusMenu extends AbstractContainerMenu {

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

    /**
     * Compared against a squared distance, so the player must stay within 8 blocks of the block
     * centre.
     */
    private static final double MAX_INTERACTION_DISTANCE = 64.0;
    private static final double BLOCK_CENTER_OFFSET = 0.5;

    public final ExportBusEntity bus;
    private final ContainerData data;

    public ExportBusMenu(int id, Inventory playerInv, ExportBusEntity bus) {
        // Two empty data slots, filled by the menu's data sync from the server.
        this(id, playerInv, bus, new SimpleContainerData(2));
    }

    public ExportBusMenu(int id, Inventory playerInv, ExportBusEntity bus, ContainerData data) {
        super(CommonMenus.EXPORT_BUS_MENU.get(), id);
        this.bus = bus;
        this.data = data;
        this.addDataSlots(data);

        int idx = 0;

        // With no bus, a throwaway container keeps the slot layout intact so the indices still
        // line up.
        SimpleContainer filterContainer = (bus != null)
                ? bus.getFilter()
                : new SimpleContainer(ExportBusEntity.FILTER_SIZE);

        for (int row = 0; row < FILTER_GRID_ROWS; row++) {
            for (int col = 0; col < FILTER_GRID_COLS; col++) {
                // Filter slots take menu indices 0 to 26, one to one with the filter container
                // slots, which clicked relies on.
                int slotIdx = idx++;
                this.addSlot(new Slot(filterContainer, slotIdx,
                        FILTER_START_X + (col * SLOT_SIZE),
                        FILTER_START_Y + (row * SLOT_SIZE)) {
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

        // 65 + 3 × 18 + 19 = 138 for the first inventory row; the hotbar then sits at 138 + 58 =
        // 196.
        int invY = FILTER_START_Y + (FILTER_GRID_ROWS * SLOT_SIZE) + INVENTORY_Y_OFFSET;

        for (int row = 0; row < INVENTORY_ROWS; row++) {
            for (int col = 0; col < INVENTORY_COLS; col++) {
                // Main inventory uses player slots 9 to 35 at menu indices 27 to 53; the hotbar,
                // added last, uses player slots 0 to 8 at indices 54 to 62.
                this.addSlot(new Slot(playerInv, col + row * INVENTORY_COLS + INVENTORY_COLS,
                        INVENTORY_START_X + (col * SLOT_SIZE),
                        invY + (row * SLOT_SIZE)));
            }
        }

        int hotbarY = invY + HOTBAR_Y_OFFSET;
        for (int col = 0; col < INVENTORY_COLS; col++) {
            this.addSlot(new Slot(playerInv, col, INVENTORY_START_X + (col * SLOT_SIZE), hotbarY));
        }
    }

    public ExportBusMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        this(id, playerInventory,
                getValidatedEntity(playerInventory, buf),
                new SimpleContainerData(2));
    }

    private static ExportBusEntity getValidatedEntity(Inventory playerInventory, FriendlyByteBuf buf) {
        // Returns null on missing input or when the position holds no export bus; the menu then
        // runs with a throwaway filter and stillValid reports false.
        if (buf == null || playerInventory == null || playerInventory.player == null) return null;

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(buf.readBlockPos());
        return (blockEntity instanceof ExportBusEntity) ? (ExportBusEntity) blockEntity : null;
    }

    @Override
    public boolean stillValid(Player player) {
        if (bus == null) return false;
        return player.level().getBlockEntity(bus.getBlockPos()) == bus
                && player.distanceToSqr(bus.getBlockPos().getX() + BLOCK_CENTER_OFFSET,
                bus.getBlockPos().getY() + BLOCK_CENTER_OFFSET,
                bus.getBlockPos().getZ() + BLOCK_CENTER_OFFSET) <= MAX_INTERACTION_DISTANCE;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (bus != null && !player.level().isClientSide()) {
            // Only a right-click pickup on a filter slot is intercepted, and only on the server;
            // other clicks, including left-clicks on filter slots, fall through to the default
            // handling.
            if (clickType == ContainerInput.PICKUP && button == 1 && slotId >= 0 && slotId < ExportBusEntity.FILTER_SIZE) {
                ItemStack carried = this.getCarried();

                if (!carried.isEmpty()) {
                    // Rejects an item already held in another slot, so each type appears once;
                    // putting the same item back in its own slot is allowed.
                    boolean isDuplicate = false;
                    for (int i = 0; i < ExportBusEntity.FILTER_SIZE; ++i) {
                        if (i != slotId && ItemStack.isSameItem(bus.filterHandler.getStackInSlot(i), carried)) {
                            isDuplicate = true;
                            break;
                        }
                    }

                    if (!isDuplicate) {
                        ItemStack copy = carried.copy();
                        // The filter keeps a single copy, and the carried stack itself is left
                        // untouched.
                        copy.setCount(1);
                        bus.filterHandler.setStackInSlot(slotId, copy);
                    }
                } else {
                    bus.filterHandler.setStackInSlot(slotId, ItemStack.EMPTY);
                }

                // Refreshes the mirror, the clients and the menu's slot view, then returns without
                // the default click so nothing is picked up or placed.
                bus.syncFilterToContainer();
                bus.syncToClients();
                this.slotsChanged(bus.getFilter());
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }

    public void toggleAllowDeny() {
        if (bus != null) {
            // Flips the mode on the entity and pushes the new data-slot values right away.
            bus.setAllowList(!bus.isAllowList());
            this.broadcastChanges();
        }
    }

    public boolean isAllowList() {
        // Reads the synced data slot rather than the entity, so the client sees the server's
        // value.
        return data.get(0) != 0;
    }

    public void toggleEnabled() {
        if (bus != null) {
            // Flips the enabled flag on the entity and pushes the new data-slot values right away.
            bus.setEnabled(!bus.isEnabled());
            this.broadcastChanges();
        }
    }

    public boolean isEnabled() {
        return data.get(1) != 0;
    }
}
