/*
 * Connects the mod's menu factories and menu opening to NeoForge. Menu types are created through
 * the NeoForge extension, so the client-side factory receives the buffer that the extra-data
 * opener writes on the server.
 */
package org.ixlafen.cokstorage.platform;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

import org.ixlafen.cokstorage.util.CoKMenuFactory;
import org.ixlafen.cokstorage.util.MenuTypeService;

public class NeoForgeMenuTypeService implements MenuTypeService {

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> create(CoKMenuFactory<T> factory) {
        // The factory's create method must fit NeoForge's container factory shape of window id,
        // inventory and buffer.
        return IMenuTypeExtension.create(factory::create);
    }

    @Override
    public void openMenu(Player player, MenuProvider provider) {
        player.openMenu(provider);
    }

    @Override
    public void openMenu(Player player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> writeAdditionalData) {
        // Extra data can only be written by a server player. For any other player this overload
        // does nothing, and no menu opens.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(provider, writeAdditionalData);
        }
    }
}
