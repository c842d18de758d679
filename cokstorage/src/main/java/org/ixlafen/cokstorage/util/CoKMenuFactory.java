package org.ixlafen.cokstorage.util;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Inventory;

/**
 * Creates a menu from a container id, the player's inventory and a buffer carrying extra data.
 */
@FunctionalInterface
public interface CoKMenuFactory<T extends AbstractContainerMenu> {
    /**
     * The buffer holds whatever the server's extra-data writer put in when the menu was opened.
     */
    T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer);
}
