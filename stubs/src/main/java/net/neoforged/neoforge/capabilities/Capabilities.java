// Stand-in for NeoForge's Capabilities: the item handler of blocks and entities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ContainerResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class Item {
        private Item() {
        }

        /**
         * Side ignored: a Container block entity lacking a provider gets all its slots; NeoForge
         * gives sided containers per-side slots.
         */
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK = new BlockCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "item_handler"),
                (be, side) -> be instanceof Container c ? new ContainerResourceHandler(c, c.getContainerSize()) : null);

        public static final EntityCapability<ResourceHandler<ItemResource>, Void> ENTITY = new EntityCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "item_handler"),
                entity -> entity instanceof Player p ? new ContainerResourceHandler(p.getInventory(), Inventory.INVENTORY_SIZE) : null);
    }
}
