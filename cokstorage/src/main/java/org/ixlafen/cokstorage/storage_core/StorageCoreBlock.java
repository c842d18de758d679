/*
 * Makes the storage core a block with a StorageCoreEntity, drawn as a plain model and ticked only
 * on the client. On removal, it tells each linked crystal that it has been unlinked, then removes
 * the core from LinkManager.
 */
package org.ixlafen.cokstorage.storage_core;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.registries.CommonBlockEntities;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.jetbrains.annotations.Nullable;

/**
 * The storage core: the hub that crystals, terminals and buses link to.
 */
public class StorageCoreBlock extends BaseEntityBlock {
    /**
     * Builds the block from its properties through the constructor.
     */
    public static final MapCodec<StorageCoreBlock> CODEC = simpleCodec(StorageCoreBlock::new);

    public StorageCoreBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageCoreEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only client levels get a ticker; the server gets null, so the entity never ticks there.
        // createTickerHelper also gives null when the type is not the core's entity type.
        return level.isClientSide() ? createTickerHelper(type, CommonBlockEntities.STORAGE_CORE_ENTITY.get(), StorageCoreEntity::clientTick) : null;
    }

    /**
     * A removed core drops every link to it; its crystals first take their items back from
     * virtual storage, as an unlink with the Crystal Key does.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        LinkManager links = LinkManager.get(level);
        // The list is read before removeCoreByPosition, while the core's links are still recorded.
        for (BlockPos linked : links.getLinkedCrystals(pos)) {
            // Positions without a StorageCrystalEntity are skipped.
            if (level.getBlockEntity(linked) instanceof StorageCrystalEntity crystal) crystal.onUnlinked();
        }
        links.removeCoreByPosition(pos);
        // The parent removal step runs after the links are gone.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
