/*
 * Server-side helpers for moving items from a player's menu into network storage.
 * coreForPeripheral looks up, through LinkManager, the core a peripheral is linked to.
 * insertSlotIntoNetwork offers a copy of a slot's stack to that core's combined storage inside a
 * transaction and writes the leftover back to the slot. Both do nothing for a player that is not a
 * ServerPlayer.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;

/**
 * Shared server logic for quick-moving slots into network storage.
 */
public final class MenuNetworkQuickMove {

    private MenuNetworkQuickMove() {
    }

    /**
     * Returns null for a non-server player, a null position, or a peripheral with no linked core.
     */
    public static BlockPos coreForPeripheral(Player player, BlockPos peripheralPos) {
        if (!(player instanceof ServerPlayer serverPlayer) || peripheralPos == null) {
            return null;
        }
        ServerLevel level = serverPlayer.level();
        return LinkManager.get(level).getCoreForPeripheral(peripheralPos);
    }

    /**
     * Inserts the slot's stack into the core network and updates the slot.
     *
     * @return {@code true} if anything was moved
     */
    public static boolean insertSlotIntoNetwork(Player player, Slot slot, BlockPos corePos) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (corePos == null || slot == null || !slot.hasItem() || !slot.mayPickup(player)) {
            return false;
        }
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(serverPlayer.level(), corePos);
        if (storage == null) {
            return false;
        }

        ItemStack current = slot.getItem();
        // The insert works on a copy, so the slot is changed only after the moved amount is known.
        ItemStack remaining = current.copy();
        try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            // insert reports how many items it accepted; the transaction is committed before the
            // copy is shrunk by that count.
            int inserted = storage.insert(remaining, remaining.getCount(), tx);
            tx.commit();
            remaining.shrink(inserted);
        }

        // Nothing accepted means no change. For example, a 64-item slot where storage takes 40 is
        // set to 24 and returns true; if storage takes 0, the slot stays as it was and false is
        // returned.
        if (remaining.getCount() == current.getCount()) {
            return false;
        }
        slot.set(remaining);
        slot.setChanged();
        return true;
    }
}
