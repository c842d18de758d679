/*
 * Acts as the block entity and menu provider for every part of the crafting terminal. Its name
 * comes from the block's description id, and each menu it creates is bound to the controller
 * position computed from its own state and position, so every part opens the same terminal.
 */
package org.ixlafen.cokstorage.crafting_terminal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.ixlafen.cokstorage.registries.CommonBlockEntities;

/**
 * Block entity of every part of the 2x2 crafting terminal; it opens the terminal's menu for the
 * terminal's controller (bottom-left) part.
 */
public class CraftingTerminalEntity extends BlockEntity implements MenuProvider {

    public CraftingTerminalEntity(BlockPos pos, BlockState state) {
        super(CommonBlockEntities.CRAFTING_TERMINAL_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Any part that is clicked resolves to the controller position, so storage lookups and
        // stillValid all use that one position.
        return new CraftingTerminalContainer(containerId, playerInventory, CraftingTerminalBlock.getControllerPos(getBlockState(), getBlockPos()));
    }
}
