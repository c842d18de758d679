package org.ixlafen.cokstorage.import_bus;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the import bus.
 */
public class ImportBusItem extends BlockItem {
    /**
     * Adds nothing to BlockItem; block and properties pass straight through.
     */
    public ImportBusItem(Block block, Properties properties) {
        super(block, properties);
    }
}
