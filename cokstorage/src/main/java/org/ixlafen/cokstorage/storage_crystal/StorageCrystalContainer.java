package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.network.ContainerUpdateHelper;
import org.ixlafen.cokstorage.network.MenuNetworkQuickMove;

/**
 * Menu of every crystal screen: the player's inventory under the crystal's virtual grid. The grid
 * itself is not made of slots; it travels in GUI update payloads, which this menu sends while open.
 */
public class StorageCrystalContainer extends AbstractContainerMenu {
    /**
     * Pixel positions of the inventory in the screen texture; they must match what the screen
     * draws.
     */
    private static final int INV_X = 47;
    private static final int INV_Y = 171;
    private static final int HOTBAR_Y = 229;
    /**
     * Added to the player's block reach, so the menu stays open up to reach plus 4 blocks away.
     */
    private static final double REACH_MARGIN = 4.0;

    private final BlockPos crystalPos;
    private final Inventory playerInventory;
    private final ContainerUpdateHelper updateHelper = new ContainerUpdateHelper();

    public StorageCrystalContainer(MenuType<?> type, int containerId, Inventory playerInventory, StorageCrystalEntity crystal, int size) {
        this(type, containerId, playerInventory, crystal.getBlockPos());
    }

    public StorageCrystalContainer(MenuType<?> type, int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(type, containerId, playerInventory, extraData.readBlockPos());
    }

    private StorageCrystalContainer(MenuType<?> type, int containerId, Inventory playerInventory, BlockPos crystalPos) {
        super(type, containerId);
        this.crystalPos = crystalPos;
        this.playerInventory = playerInventory;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35. For example, row 1, col 0 is index 18, drawn at x 47,
                // y 189.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar, inventory indices 0 to 8, is added after the main rows, so menu slots 27
            // to 35 are the hotbar.
            addSlot(new Slot(playerInventory, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    public BlockPos getCrystalPos() {
        return crystalPos;
    }

    /**
     * Shift-clicking an inventory slot moves its stack into the crystal's network.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        MenuNetworkQuickMove.insertSlotIntoNetwork(player, slots.get(index), crystalPos);
        // The stack goes to the network. Returning EMPTY tells the caller's shift-click loop not
        // to repeat the move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the crystal entity is gone or the player is out of reach.
        return player.level().getBlockEntity(crystalPos) instanceof StorageCrystalEntity
                && player.canInteractWithBlock(crystalPos, REACH_MARGIN);
    }

    /**
     * Besides the slots, keeps the client's grid current when the network's contents change.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        updateHelper.checkAndBroadcastUpdates(playerInventory.player.level(), crystalPos, this);
    }
}
