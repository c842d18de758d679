/*
 * A plain item with no behaviour beyond the base Item class.
 */
package org.ixlafen.cokstorage.upgrade_gem;

import net.minecraft.world.item.Item;

public class StorageUpgradeTemplateItem extends Item {
    public StorageUpgradeTemplateItem(Properties pProperties) {
        super(pProperties);
    }
}
