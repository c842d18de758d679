// Stand-in for Minecraft's MultiPlayerGameMode: the client's clicks and closes of menus, handed to the
// server player's menu as the game's packets would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    /**
     * Unlike the game, the client's menu is not clicked first.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player player) {
        ServerPlayer server = Minecraft.getInstance().getConnection().serverPlayer();
        if (server.containerMenu.containerId != containerId) return;
        server.containerMenu.clicked(slotId, button, input, server);
        server.containerMenu.broadcastChanges();
    }

    public void handleContainerClose(Player player) {
        ServerPlayer server = Minecraft.getInstance().getConnection().serverPlayer();
        if (server.containerMenu != server.inventoryMenu) server.closeContainer();
    }
}
