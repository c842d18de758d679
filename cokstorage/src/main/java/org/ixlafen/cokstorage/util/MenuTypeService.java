package org.ixlafen.cokstorage.util;

import java.util.ServiceLoader;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Loader-provided service for creating CoK menu types and opening menus, optionally with extra
 * data written to the buffer sent to the client. The implementation is found via {@link ServiceLoader}.
 */
public interface MenuTypeService {
    /**
     * Resolved once when the class loads. If no implementation is registered, the first access
     * throws IllegalStateException.
     */
    MenuTypeService INSTANCE = ServiceLoader.load(MenuTypeService.class).findFirst()
        .orElseThrow(() -> new IllegalStateException("No MenuTypeService implementation found on the classpath — every loader's subproject must ship a META-INF/services registration for this interface."));

    <T extends AbstractContainerMenu> MenuType<T> create(CoKMenuFactory<T> factory);

    void openMenu(Player player, MenuProvider provider);

    /**
     * The writer fills the buffer that the client-side CoKMenuFactory receives.
     */
    void openMenu(Player player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter);
}
