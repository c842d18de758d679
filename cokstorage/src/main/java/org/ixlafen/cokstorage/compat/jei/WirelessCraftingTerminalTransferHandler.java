/*
 * Binds the shared crafting transfer logic to the wireless crafting terminal menu. JEI matches it
 * through the menu class and registered menu type, and the three hooks hand over the menu's
 * terminal position, crafting grid and known network items unchanged.
 */
package org.ixlafen.cokstorage.compat.jei;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;

public class WirelessCraftingTerminalTransferHandler
        extends StorageRecipeTransferHandler<WirelessCraftingTerminalMenu> {

    public WirelessCraftingTerminalTransferHandler(IRecipeTransferHandlerHelper helper) {
        super(helper);
    }

    @Override
    public Class<? extends WirelessCraftingTerminalMenu> getContainerClass() {
        return WirelessCraftingTerminalMenu.class;
    }

    /**
     * The wireless terminal's registered menu type, which goes with the class above for JEI's
     * match.
     */
    @Override
    public Optional<MenuType<WirelessCraftingTerminalMenu>> getMenuType() {
        return Optional.of(CommonMenus.WIRELESS_CRAFTING_TERMINAL_MENU.get());
    }

    /**
     * Position placed in the transfer payload. If the menu reports null, a real transfer returns
     * success without sending anything.
     */
    @Override
    protected BlockPos getStoragePos(WirelessCraftingTerminalMenu container) {
        return container.getTerminalPos();
    }

    /**
     * The grid whose items are counted into the pool; null just skips that source.
     */
    @Override
    protected CraftingContainer getCraftSlots(WirelessCraftingTerminalMenu container) {
        return container.getCraftSlots();
    }

    /**
     * The menu's known network items, the first source counted into the ingredient pool.
     */
    @Override
    protected List<ItemStack> getKnownNetworkItems(WirelessCraftingTerminalMenu container) {
        return container.getKnownNetworkItems();
    }
}
