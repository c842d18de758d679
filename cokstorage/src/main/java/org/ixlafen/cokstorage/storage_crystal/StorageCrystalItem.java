/*
 * Gives a storage crystal's block item a display name drawn in a colour fixed at construction, the
 * same for every stack of that item.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Block item of a storage crystal; its name shows in the tier's colour.
 */
public class StorageCrystalItem extends BlockItem {
    private final ChatFormatting color;

    public StorageCrystalItem(Block block, Properties properties, ChatFormatting color) {
        super(block, properties);
        this.color = color;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The stack is ignored: each stack gets the item's translation key, styled with the stored
        // colour.
        return Component.translatable(getDescriptionId()).withStyle(color);
    }
}
