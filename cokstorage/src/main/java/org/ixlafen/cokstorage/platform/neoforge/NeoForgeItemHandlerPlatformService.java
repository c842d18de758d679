/*
 * Finds NeoForge item capabilities on blocks and players and wraps them for the mod's platform
 * layer. A null result means the block face or player exposes no item handler. Transactions opened
 * here are roots, and the caller owns them: they must be committed and then closed.
 */
package org.ixlafen.cokstorage.platform.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;

public final class NeoForgeItemHandlerPlatformService implements ItemHandlerPlatformService {
    @Override
    public IItemHandlerPlatform findBlockStorage(Level level, BlockPos pos, Direction side) {
        // The side selects which face's capability is returned and may give a different handler,
        // or none, per direction.
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, pos, side);
        return handler == null ? null : new NeoForgeItemHandlerPlatform(handler);
    }

    @Override
    public IItemHandlerPlatform findPlayerStorage(Player player) {
        ResourceHandler<ItemResource> handler = player.getCapability(Capabilities.Item.ENTITY);
        return handler == null ? null : new NeoForgeItemHandlerPlatform(handler);
    }

    @Override
    public IItemTransferTransaction openTransaction() {
        // A root has no parent, so its commit is final rather than folded into an outer
        // transaction.
        return NeoForgeItemTransferTransaction.openRoot();
    }
}
