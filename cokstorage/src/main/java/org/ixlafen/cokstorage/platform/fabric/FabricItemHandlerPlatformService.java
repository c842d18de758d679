/*
 * Fabric service for locating item storage. Found Fabric storages are wrapped in the item handler
 * adapter, and transactions are opened through the Fabric wrapper, which is the only transaction
 * type that adapter accepts.
 */
package org.ixlafen.cokstorage.platform.fabric;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;

public final class FabricItemHandlerPlatformService implements ItemHandlerPlatformService {

    @Override
    public IItemHandlerPlatform findBlockStorage(final Level level, final BlockPos pos, final Direction side) {
        final Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, pos, side);
        // Returns null when Fabric finds no item storage on that block side, so callers must check
        // the result before using it.
        return storage == null ? null : new FabricItemHandlerPlatform(storage);
    }

    @Override
    public IItemHandlerPlatform findPlayerStorage(final Player player) {
        // The player's inventory is wrapped as container storage, with null passed for the side.
        return new FabricItemHandlerPlatform(ContainerStorage.of(player.getInventory(), null));
    }

    @Override
    public IItemTransferTransaction openTransaction() {
        // A root transaction has no parent, so its commit makes the changes permanent.
        return FabricItemTransferTransaction.openRoot();
    }
}
