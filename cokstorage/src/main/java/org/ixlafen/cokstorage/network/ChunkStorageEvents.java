/*
 * Keeps storage state in step with chunk loading for storage crystals. On load, each crystal with
 * a linked core invalidates that core's BusManager cache, so the next lookup rebuilds the network
 * with it included.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;

public class ChunkStorageEvents {

    public static void onChunkLoad(ServerLevel serverLevel, LevelChunk chunk) {
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (be instanceof StorageCrystalEntity crystal) {
                BlockPos corePos = crystal.getLinkedCorePos();
                if (corePos != null) {
                    BusManager.get(serverLevel).invalidateCache(corePos);
                }
            }
        }
    }

    /**
     * Marks each crystal in the chunk as unloaded in VirtualStorageManager.
     */
    public static void onChunkUnload(ServerLevel serverLevel, LevelChunk chunk) {
        VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (be instanceof StorageCrystalEntity crystal) {
                vsm.registerUnloaded(crystal.getCrystalId());
            }
        }

        // Saves even when the chunk held no crystals.
        vsm.forceSave();
    }
}
