package org.ixlafen.cokstorage.export_bus;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the export bus.
 */
public class ExportBusItem extends BlockItem {
    /**
     * Adds nothing to BlockItem, and the block and properties pass straight through.
     */
    public ExportBusItem(Block block, Properties properties) {
        super(block, properties);
    }
}
