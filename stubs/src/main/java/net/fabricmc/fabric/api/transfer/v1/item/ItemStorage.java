// Stand-in for Fabric's ItemStorage: the item storage of blocks by side; vanilla containers are
// offered as container storages.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;

public final class ItemStorage {
    private ItemStorage() {
    }

    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = new BlockApiLookup<>(
            (be, side) -> be instanceof Container container ? ContainerStorage.of(container, side) : null);
}
