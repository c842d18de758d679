package org.ixlafen.cokstorage.upgrade_gem;

import net.minecraft.world.item.Item;

/**
 * Plain item with no behaviour of its own beyond Item.
 */
public class UpgradeTemplate extends Item {
    public UpgradeTemplate(Properties pProperties) {
        super(pProperties);
    }
}
