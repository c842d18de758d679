// Stand-in for Fabric's PlayerBlockBreakEvents: BEFORE may refuse a player's break.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Allows a break only if all listeners agree, stopping at the first refusal.
 */
public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    public static final Event<Before> BEFORE = new Event<>(ls -> (world, player, pos, state, be) -> ls.stream().allMatch(l -> l.beforeBlockBreak(world, player, pos, state, be)));
}
