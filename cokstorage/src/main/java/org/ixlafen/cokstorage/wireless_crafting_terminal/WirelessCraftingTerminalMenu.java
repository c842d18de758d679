package org.ixlafen.cokstorage.wireless_crafting_terminal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.registries.CommonMenus;

/**
 * The crafting terminal's menu opened from the wireless terminal item: the same slots, with the
 * linked core's position as the terminal position. It stays open while the item is in hand.
 */
public class WirelessCraftingTerminalMenu extends CraftingTerminalContainer {

    public WirelessCraftingTerminalMenu(int containerId, Inventory playerInventory, BlockPos corePos) {
        super(CommonMenus.WIRELESS_CRAFTING_TERMINAL_MENU.get(), containerId, playerInventory, corePos);
    }

    /**
     * Client-side constructor: it reads the core position from the open-menu buffer, so both sides
     * use the same terminal position.
     */
    public WirelessCraftingTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readBlockPos());
    }

    /**
     * Any wireless crafting terminal item in either hand keeps the menu open, not only the one
     * that opened it.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof WirelessCraftingTerminalItem
                || player.getItemInHand(InteractionHand.OFF_HAND).getItem() instanceof WirelessCraftingTerminalItem;
    }
}
