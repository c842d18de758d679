package org.ixlafen.library.panel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Every registered item as a one-item stack, in registry order, for the ALL_ITEMS tab. Built on the
 *  first call, once the registries are complete. */
public final class UniversalItemCatalog {

    private static List<ItemStack> all;

    private UniversalItemCatalog() {}

    public static List<ItemStack> all() {
        // Built on the first call and kept; an item registered after that call is never added.
        if (all == null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack stack = new ItemStack(item);
                // Items whose default stack is empty, such as air, are left out.
                if (!stack.isEmpty()) stacks.add(stack);
            }
            // The copy is read-only, so no caller can change the shared list.
            all = List.copyOf(stacks);
        }
        return all;
    }
}
