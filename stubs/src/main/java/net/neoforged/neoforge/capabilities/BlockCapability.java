// Stand-in for NeoForge's BlockCapability: something a block offers on a side, found through the
// providers registered for its block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final Identifier name;
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();
    /** What the loader offers itself when no mod registered a provider (vanilla containers). */
    private final BiFunction<BlockEntity, C, T> fallback;

    BlockCapability(Identifier name, BiFunction<BlockEntity, C, T> fallback) {
        this.name = name;
        this.fallback = fallback;
    }

    public Identifier name() {
        return name;
    }

    public T getCapability(Level level, BlockPos pos, C context) {
        BlockEntity be = level.getBlockEntity(pos);
        // A position without a block entity gives null here, unlike NeoForge, where providers
        // registered for plain blocks still answer.
        if (be == null) return null;
        ICapabilityProvider<BlockEntity, C, T> provider = providers.get(be.getType());
        return provider != null ? provider.getCapability(be, context) : fallback.apply(be, context);
    }
}
