/*
 * Places the storage core; it adds nothing to BlockItem.
 */
package org.ixlafen.cokstorage.storage_core;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the storage core.
 */
public class StorageCoreItem extends BlockItem {
    public StorageCoreItem(Block block, Properties properties) {
        super(block, properties);
    }
}
