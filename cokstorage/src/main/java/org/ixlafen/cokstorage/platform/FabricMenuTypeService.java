/*
 * Builds menu types and opens menus on Fabric so that extra data written on the server reaches the
 * client's menu factory. create wraps a factory in an ExtendedMenuType whose codec, RAW_CODEC,
 * carries the buffer's bytes unchanged. openMenu wraps a plain MenuProvider in an
 * ExtendedMenuProvider. When the screen opens, that provider fills a fresh buffer through the
 * caller's writer. The title and menu creation are forwarded to the wrapped provider.
 */
package org.ixlafen.cokstorage.platform;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.ixlafen.cokstorage.util.CoKMenuFactory;
import org.ixlafen.cokstorage.util.MenuTypeService;

/**
 * Fabric {@link MenuTypeService}. Uses {@link ExtendedMenuType} and
 * {@link ExtendedMenuProvider} for extra-data packet transport.
 */
public class FabricMenuTypeService implements MenuTypeService {
    // Passes the opening data through as a raw copy of the buffer's readable bytes.
    private static final StreamCodec<RegistryFriendlyByteBuf, RegistryFriendlyByteBuf> RAW_CODEC =
            StreamCodec.of(
                    (buf, value) -> buf.writeBytes(value), buf -> {
                        // Decoding copies every remaining readable byte into a new buffer bound to
                        // the same registry access, so the factory reads from that copy rather
                        // than from the incoming buffer.
                        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf(Unpooled.buffer(), buf.registryAccess());
                        copy.writeBytes(buf, buf.readableBytes());
                        return copy;
                    });

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> create(final CoKMenuFactory<T> factory) {
        // The factory receives the decoded copy as its data argument, so it must read the bytes in
        // the layout that the matching extraDataWriter wrote them.
        return new ExtendedMenuType<T, RegistryFriendlyByteBuf>((containerId, inventory, data) -> factory.create(containerId, inventory, data), RAW_CODEC);
    }

    @Override
    public void openMenu(final Player player, final MenuProvider provider) {
        // With this no-op writer the opening buffer stays empty, so a factory reached this way
        // sees zero readable bytes.
        openMenu(player, provider, buf -> {
        });
    }

    @Override
    public void openMenu(final Player player, final MenuProvider provider, final Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        player.openMenu(new ExtendedMenuProvider<RegistryFriendlyByteBuf>() {
            @Override
            public RegistryFriendlyByteBuf getScreenOpeningData(final ServerPlayer serverPlayer) {
                // A new buffer is built for each opening and bound to the player's registry
                // access, so writers can encode registry-backed values.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverPlayer.registryAccess());
                extraDataWriter.accept(buf);
                return buf;
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player menuPlayer) {
                return provider.createMenu(containerId, inventory, menuPlayer);
            }
        });
    }
}
