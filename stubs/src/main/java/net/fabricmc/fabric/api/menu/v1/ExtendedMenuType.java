// Stand-in for Fabric's ExtendedMenuType: a menu type whose client copy is built from opening data
// sent with its codec.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }

    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        super((id, inventory, buf) -> factory.create(id, inventory, codec.decode(buf)));
        this.codec = codec;
    }

    /** Writes opening data as the server sends it. */
    @SuppressWarnings("unchecked")
    public void writeData(RegistryFriendlyByteBuf buf, Object data) {
        ((StreamCodec<RegistryFriendlyByteBuf, D>) codec).encode(buf, (D) data);
    }
}
