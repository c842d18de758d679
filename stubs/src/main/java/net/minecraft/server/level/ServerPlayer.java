// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, its game mode
// (using and breaking blocks) and the menus it opens. Opening a menu writes the extra data, builds the
// client's copy through the menu type and the screen through the factory the mod registered (with
// cok_artifacts' page grid added to both menus while that mod is loaded).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // cok_artifacts, while loaded, puts the player's open page grid into every container menu.
        boolean artifacts = net.neoforged.fml.ModList.get().isLoaded("cok_artifacts");
        if (artifacts) org.ixlafen.cok_artifacts.api.ExtraInventoryApi.attachTo(menu, this);
        if (connection.client != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            extraDataWriter.accept(buf);
            if (provider instanceof net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider<?> extended
                    && menu.getType() instanceof net.fabricmc.fabric.api.menu.v1.ExtendedMenuType<?, ?> type) {
                type.writeData(buf, extended.getScreenOpeningData(this));
            }
            Player local = Minecraft.getInstance().player;
            // The client copy is built in-process from the written buffer, where Minecraft sends
            // an open-screen packet.
            AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, local.getInventory(), buf);
            if (artifacts) org.ixlafen.cok_artifacts.api.ExtraInventoryApi.attachTo(clientMenu, local);
            menu.remote = clientMenu;
            local.containerMenu = clientMenu;
            menu.sendAllDataToRemote();
            Minecraft.getInstance().setScreenAndShow(MenuScreens.create(clientMenu, local.getInventory(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    /** A server tick of the player: its menus send their changes to the client. */
    public void tick() {
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu) inventoryMenu.broadcastChanges();
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        Player local = connection.client == null ? null : Minecraft.getInstance().player;
        // The local client's menu is reset directly here, with no close packet sent.
        if (local != null) local.containerMenu = local.inventoryMenu;
    }
}
