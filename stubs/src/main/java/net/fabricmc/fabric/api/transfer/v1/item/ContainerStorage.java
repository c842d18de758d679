// Stand-in for Fabric's ContainerStorage: a vanilla Container as a slotted item storage, over the
// stand-in NeoForge container wrapper; changes are undone with an uncommitted transaction.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Iterator;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.neoforged.neoforge.transfer.item.ContainerResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class ContainerStorage implements SlottedStorage<ItemVariant> {
    private final Container container;
    private final ContainerResourceHandler handler;

    private ContainerStorage(Container container) {
        this.container = container;
        this.handler = new ContainerResourceHandler(container, container.getContainerSize());
    }

    /**
     * The side is ignored, so a WorldlyContainer offers every slot from every face, unlike Fabric,
     * which limits it to that side's slots.
     */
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

    /** One slot, through the same container wrapper the stand-in NeoForge side uses. */
    private final class Slot implements SingleSlotStorage<ItemVariant> {
        private final int slot;

        Slot(int slot) {
            this.slot = slot;
        }

        private static net.neoforged.neoforge.transfer.transaction.TransactionContext journal(TransactionContext transaction) {
            return transaction == null ? null : transaction::onRollback;
        }

        private static ItemResource resource(ItemVariant variant) {
            return ItemResource.of(variant.toStack(1));
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return handler.insert(slot, resource(resource), (int) Math.min(Integer.MAX_VALUE, maxAmount), journal(transaction));
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return handler.extract(slot, resource(resource), (int) Math.min(Integer.MAX_VALUE, maxAmount), journal(transaction));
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
            // Only the container's limit; Fabric also caps it at the item's own max stack size.
            return container.getMaxStackSize();
        }

        @Override
        public boolean isResourceBlank() {
            return container.getItem(slot).isEmpty();
        }
    }
}
