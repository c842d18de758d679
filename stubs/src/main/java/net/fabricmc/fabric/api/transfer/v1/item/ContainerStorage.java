// Stand-in for Fabric's ContainerStorage: a vanilla Container as a slotted item storage; changes are
// undone with an uncommitted transaction.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Iterator;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class ContainerStorage implements SlottedStorage<ItemVariant> {
    private final Container container;

    private ContainerStorage(Container container) {
        this.container = container;
    }

    public static ContainerStorage of(Container container, Direction side) {
        return new ContainerStorage(container);
    }

    @Override
    public int getSlotCount() {
        return container.getContainerSize();
    }

    @Override
    public SingleSlotStorage<ItemVariant> getSlot(int slot) {
        return new Slot(slot);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long inserted = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < getSlotCount() && inserted < maxAmount; i++) {
                boolean empty = container.getItem(i).isEmpty();
                if ((pass == 0) == empty) continue;
                inserted += getSlot(i).insert(resource, maxAmount - inserted, transaction);
            }
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long extracted = 0;
        for (int i = 0; i < getSlotCount() && extracted < maxAmount; i++) extracted += getSlot(i).extract(resource, maxAmount - extracted, transaction);
        return extracted;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return IntStream.range(0, getSlotCount()).<StorageView<ItemVariant>>mapToObj(this::getSlot).iterator();
    }

    private final class Slot implements SingleSlotStorage<ItemVariant> {
        private final int slot;

        Slot(int slot) {
            this.slot = slot;
        }

        private void change(ItemStack now, TransactionContext transaction) {
            ItemStack before = container.getItem(slot).copy();
            container.setItem(slot, now);
            if (transaction != null) transaction.onRollback(() -> container.setItem(slot, before));
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            ItemStack here = container.getItem(slot);
            if (resource.isBlank() || maxAmount <= 0 || !here.isEmpty() && !resource.matches(here)) return 0;
            if (!container.canPlaceItem(slot, resource.toStack(1))) return 0;
            int moved = (int) Math.min(maxAmount, container.getMaxStackSize(resource.toStack(1)) - here.getCount());
            if (moved <= 0) return 0;
            change(resource.toStack(here.getCount() + moved), transaction);
            return moved;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            ItemStack here = container.getItem(slot);
            if (resource.isBlank() || maxAmount <= 0 || here.isEmpty() || !resource.matches(here)) return 0;
            int moved = (int) Math.min(maxAmount, here.getCount());
            change(moved == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - moved), transaction);
            return moved;
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(container.getItem(slot));
        }

        @Override
        public long getAmount() {
            return container.getItem(slot).getCount();
        }

        @Override
        public long getCapacity() {
            return container.getMaxStackSize();
        }

        @Override
        public boolean isResourceBlank() {
            return container.getItem(slot).isEmpty();
        }
    }
}
