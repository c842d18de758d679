// Stand-in for Fabric's ItemVariant: an item with its components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds a one-count copy of the stack, compared by item and components; any empty stack gives the
 * shared blank.
 */
public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);
    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public boolean isBlank() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public ItemStack toStack(int count) {
        return prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(prototype);
    }
}
