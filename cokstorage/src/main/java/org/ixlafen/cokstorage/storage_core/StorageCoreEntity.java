/*
 * Block entity for the storage core, created under the registered core entity type; its client
 * tick takes the level's random source, and it reports no linked crystal positions.
 */
package org.ixlafen.cokstorage.storage_core;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.ixlafen.cokstorage.registries.CommonBlockEntities;

public class StorageCoreEntity extends BlockEntity {

    public StorageCoreEntity(BlockPos pPos, BlockState pBlockState) {
        super(CommonBlockEntities.STORAGE_CORE_ENTITY.get(), pPos, pBlockState);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, StorageCoreEntity be) {
        level.getRandom();
    }

    /**
     * Always returns an immutable empty list.
     */
    public List<BlockPos> getLinkedCrystals() {
        return List.of();
    }
}
