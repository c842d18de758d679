// Stand-in for Fabric's BlockApiLookup: what a block entity offers, by the providers registered for
// its type.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Looks up by block entity type only: no block entity gives null, and a provider's null skips the
 * fallback, which Fabric still tries.
 */
public final class BlockApiLookup<A, C> {
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, A>> providers = new HashMap<>();
    private final BiFunction<BlockEntity, C, A> fallback;

    public BlockApiLookup(BiFunction<BlockEntity, C, A> fallback) {
        this.fallback = fallback;
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, ? extends A> provider, BlockEntityType<? extends T>... types) {
        for (BlockEntityType<? extends T> type : types) providers.put(type, (BiFunction<BlockEntity, C, A>) provider);
    }

    public A find(Level level, BlockPos pos, C context) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        BiFunction<BlockEntity, C, A> provider = providers.get(be.getType());
        return provider != null ? provider.apply(be, context) : fallback.apply(be, context);
    }
}
