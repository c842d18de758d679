/*
 * Loader-neutral entry point for finding item storage on a block side or in a player's inventory,
 * and for opening the root transaction that transfers run in.
 */
package org.ixlafen.cokstorage.platform;

import java.util.ServiceLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface ItemHandlerPlatformService {
    /**
     * Resolved once through ServiceLoader; class initialisation throws if no implementation is
     * registered.
     */
    ItemHandlerPlatformService INSTANCE = ServiceLoader.load(ItemHandlerPlatformService.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No ItemHandlerPlatformService implementation was packaged for this loader."));

    IItemHandlerPlatform findBlockStorage(Level level, BlockPos pos, Direction side);

    IItemHandlerPlatform findPlayerStorage(Player player);

    IItemTransferTransaction openTransaction();
}
