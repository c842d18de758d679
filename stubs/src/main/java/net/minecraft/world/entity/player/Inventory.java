// Stand-in for Minecraft's Inventory: the player's 36 slots (hotbar 0-8) and, after them, the
// equipment slots (feet, legs, chest, head, offhand).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Merges into matching stacks, then fills free slots; shrinks {@code stack} by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Merges into the 36 main slots in index order; the game's add first tries the selected
        // slot, then the offhand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(moved));
            }
        }
        return stack.getCount() < before;
    }

    /** What does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false, prediction);
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, Prediction.CLIENT_AND_SERVER);
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack here : items) if (ItemStack.isSameItemSameComponents(here, stack)) return true;
        return false;
    }
}
