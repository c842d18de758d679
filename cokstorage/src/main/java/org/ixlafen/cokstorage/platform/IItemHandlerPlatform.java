/*
 * Loader-neutral view of one item storage: slot queries, plus insert and extract calls that each
 * run inside a transaction and report the amount moved as an int.
 */
package org.ixlafen.cokstorage.platform;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerPlatform {
    boolean isSlotted();

    int getSlotCount();

    ItemStack getStackInSlot(int slot);

    long getSlotCapacity(int slot);

    boolean isItemValid(int slot, ItemStack stack);

    int insert(ItemStack stack, int amount, IItemTransferTransaction transaction);

    int extract(ItemStack stack, int amount, IItemTransferTransaction transaction);

    int insertIntoSlot(int slot, ItemStack stack, int amount, IItemTransferTransaction transaction);

    int extractFromSlot(int slot, ItemStack stack, int amount, IItemTransferTransaction transaction);
}
