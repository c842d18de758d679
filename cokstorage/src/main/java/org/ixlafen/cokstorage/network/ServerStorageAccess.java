/*
 * Resolves which item handlers back a storage block on the server, and returns leftover items to
 * storage or the player. getHandlersForBlock maps a crafting terminal, storage core or storage
 * crystal to the handlers of its crystals, found through LinkManager links and
 * VirtualStorageManager. getCombinedHandlerForBlock wraps that list in one
 * CombinedResourceHandler. returnToStorage inserts a stack into such a handler and puts whatever
 * does not fit into the player's inventory.
 */
package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalBlock;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.storage_core.StorageCoreBlock;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalBlock;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;

public class ServerStorageAccess {

    /**
     * Returns null rather than an empty combined handler when the block resolves to no crystals,
     * so callers must check for null before inserting or extracting.
     */
    public static IItemHandlerPlatform getCombinedHandlerForBlock(Level level, BlockPos pos) {
        List<IItemHandlerPlatform> handlers = getHandlersForBlock(level, pos);
        if (handlers.isEmpty()) return null;
        return new CombinedResourceHandler(handlers.toArray(new IItemHandlerPlatform[0]));
    }

    public static List<IItemHandlerPlatform> getHandlersForBlock(Level level, BlockPos pos) {
        // Link and virtual storage data are read from server-side managers, so a client level
        // yields no handlers.
        if (!(level instanceof ServerLevel serverLevel)) return Collections.emptyList();

        Block block = level.getBlockState(pos).getBlock();
        VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);

        if (block instanceof CraftingTerminalBlock) {
            List<IItemHandlerPlatform> handlers = new ArrayList<>();
            // A terminal reaches storage only through its linked core, and with no core the list
            // stays empty.
            BlockPos corePos = LinkManager.get(serverLevel).getCoreForPeripheral(pos);
            if (corePos != null) {
                for (BlockPos crystalPos : LinkManager.get(serverLevel).getLinkedCrystals(corePos)) {
                    BlockEntity be = level.getBlockEntity(crystalPos);
                    if (be instanceof StorageCrystalEntity crystalEntity) {
                        UUID crystalId = crystalEntity.getCrystalId();
                        // A crystal whose id has virtual storage is served from the manager's
                        // inventory, sized by the crystal; otherwise its own fast insert handler
                        // is used. The storage crystal and storage core branches below make the
                        // same choice.
                        if (vsm.hasVirtualStorage(crystalId)) {
                            handlers.add(vsm.getOrCreateInventory(crystalId, crystalEntity.getSize()));
                        } else {
                            handlers.add(crystalEntity.getFastInsertHandler());
                        }
                    }
                }
            }
            return handlers;
        } else if (block instanceof StorageCrystalBlock) {
            BlockEntity be = level.getBlockEntity(pos);
            // With no crystal block entity at this position, control falls past the branches and
            // an empty list is returned.
            if (be instanceof StorageCrystalEntity crystalEntity) {
                UUID crystalId = crystalEntity.getCrystalId();
                if (vsm.hasVirtualStorage(crystalId)) {
                    return Collections.singletonList(vsm.getOrCreateInventory(crystalId, crystalEntity.getSize()));
                } else {
                    return Collections.singletonList(crystalEntity.getFastInsertHandler());
                }
            }
        } else if (block instanceof StorageCoreBlock) {
            List<IItemHandlerPlatform> handlers = new ArrayList<>();
            for (BlockPos crystalPos : LinkManager.get(serverLevel).getLinkedCrystals(pos)) {
                BlockEntity be = level.getBlockEntity(crystalPos);
                if (be instanceof StorageCrystalEntity crystalEntity) {
                    UUID crystalId = crystalEntity.getCrystalId();
                    if (vsm.hasVirtualStorage(crystalId)) {
                        handlers.add(vsm.getOrCreateInventory(crystalId, crystalEntity.getSize()));
                    } else {
                        handlers.add(crystalEntity.getFastInsertHandler());
                    }
                }
            }
            return handlers;
        }
        return Collections.emptyList();
    }

    /**
     * Works on a copy, so the caller's stack is left unchanged. Example: with 40 items and a
     * handler that takes 32, the other 8 go to the player inventory. A null handler sends the
     * whole stack there.
     */
    public static void returnToStorage(ItemStack stack, IItemHandlerPlatform storageHandler, ServerPlayer player) {
        ItemStack remaining = stack.copy();

        if (storageHandler != null) {
            try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                int inserted = storageHandler.insert(remaining, remaining.getCount(), transaction);
                // The insert is committed before the copy is shrunk by the count the handler
                // reports as accepted.
                transaction.commit();
                remaining.shrink(inserted);
            }
        }

        if (!remaining.isEmpty()) {
            player.getInventory().placeItemBackInInventory(remaining, Prediction.SERVER_ONLY);
        }
    }
}
