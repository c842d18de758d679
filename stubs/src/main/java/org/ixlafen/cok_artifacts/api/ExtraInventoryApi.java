// Stand-in for cok_artifacts' ExtraInventoryApi: the player's extra inventory pages. The open page
// takes stacks while it has room; its grid slots are those the stand-in's pages hand out.
package org.ixlafen.cok_artifacts.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ExtraInventoryApi {
    private static final Map<UUID, SimpleContainer> OPEN_PAGES = new HashMap<>();

    private ExtraInventoryApi() {
    }

    /** The player's open page (27 slots), opened on first use. */
    public static SimpleContainer openPage(Player player) {
        return OPEN_PAGES.computeIfAbsent(player.getUUID(), id -> new SimpleContainer(27));
    }

    /** Puts as much of the stack as fits into the open page, shrinking it by what was taken;
     *  true when it took anything. */
    public static boolean giveToActivePage(Player player, ItemStack stack) {
        SimpleContainer page = OPEN_PAGES.get(player.getUUID());
        if (page == null) return false;
        int before = stack.getCount();
        for (int i = 0; i < page.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack here = page.getItem(i);
            if (here.isEmpty()) {
                page.setItem(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            } else if (ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    /** Puts the player's open page into the menu as extra grid slots, left of its image (the
     *  stand-in server does this for each container menu that opens while the mod is loaded). */
    public static void attachTo(net.minecraft.world.inventory.AbstractContainerMenu menu, Player player) {
        SimpleContainer page = openPage(player);
        for (int i = 0; i < page.getContainerSize(); i++) menu.appendSlot(new Slot(page, i, -60 + i % 3 * 18, 10 + i / 3 * 18));
    }

    public static boolean isExtraGridSlot(Slot slot) {
        return OPEN_PAGES.containsValue(slot.container);
    }
}
