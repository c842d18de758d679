package org.ixlafen.cokstorage.crafting_terminal;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the 2x2 crafting terminal.
 */
public class CraftingTerminalItem extends BlockItem {
    /**
     * Adds nothing to BlockItem. It places the block it was built with.
     */
    public CraftingTerminalItem(Block block, Properties properties) {
        super(block, properties);
    }
}
