/*
 * Binds the shared crafting transfer logic to the crafting terminal container. JEI matches it
 * through the container class and registered menu type, and the three data hooks pass the terminal
 * position, crafting grid and known network items straight through from the container.
 */
package org.ixlafen.cokstorage.compat.jei;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.registries.CommonMenus;

public class CraftingTerminalTransferHandler
        extends StorageRecipeTransferHandler<CraftingTerminalContainer> {

    public CraftingTerminalTransferHandler(IRecipeTransferHandlerHelper helper) {
        super(helper);
    }

    @Override
    public Class<? extends CraftingTerminalContainer> getContainerClass() {
        return CraftingTerminalContainer.class;
    }

    /**
     * The registered menu type, given alongside the class so JEI can match open menus of this
     * type.
     */
    @Override
    public Optional<MenuType<CraftingTerminalContainer>> getMenuType() {
        return Optional.of(CommonMenus.CRAFTING_TERMINAL_MENU.get());
    }

    /**
     * Sent to the server as the terminal's position. A null here makes a real transfer return
     * success without sending anything.
     */
    @Override
    protected BlockPos getStoragePos(CraftingTerminalContainer container) {
        return container.getTerminalPos();
    }

    @Override
    protected CraftingContainer getCraftSlots(CraftingTerminalContainer container) {
        return container.getCraftSlots();
    }

    /**
     * The network contents known to this container, counted first into the ingredient pool.
     */
    @Override
    protected List<ItemStack> getKnownNetworkItems(CraftingTerminalContainer container) {
        return container.getKnownNetworkItems();
    }
}
