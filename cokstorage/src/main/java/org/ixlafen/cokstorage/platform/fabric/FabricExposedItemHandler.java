/*
 * Presents a loader-neutral item handler to Fabric's transfer API as slotted item storage. Each
 * Fabric insert or extract, whether on the whole storage or on one slot, first opens a nested
 * transaction inside the caller's. It then forwards the call to the delegate and commits that
 * nested step, which leaves the final say with the outer caller. Slot views hold only an index and
 * read the delegate's current stack on every call.
 */
package org.ixlafen.cokstorage.platform.fabric;

import java.util.Iterator;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

public final class FabricExposedItemHandler implements SlottedStorage<ItemVariant> {

    private final IItemHandlerPlatform delegate;

    public FabricExposedItemHandler(final IItemHandlerPlatform delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getSlotCount() {
        return delegate.getSlotCount();
    }

    @Override
    public SingleSlotStorage<ItemVariant> getSlot(final int slot) {
        // A new view is made on each call; it keeps only the index, so it always reflects the
        // delegate's live contents.
        return new Slot(slot);
    }

    @Override
    public long insert(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
        // Blank variants and non-positive amounts move nothing and return before any transaction
        // is opened.
        if (resource.isBlank() || maxAmount <= 0) return 0;
        // The requested amount travels as the stack's count, capped to int range; for example, a
        // maxAmount of 5000000000 becomes a stack of 2147483647.
        final ItemStack stack = resource.toStack((int) Math.min(Integer.MAX_VALUE, maxAmount));
        try (final IItemTransferTransaction tx = FabricItemTransferTransaction.wrap(transaction)) {
            final int inserted = delegate.insert(stack, stack.getCount(), tx);
            // Committing the nested step only hands its changes up to the caller's transaction. If
            // that transaction aborts, the changes are still undone, together with any undo steps
            // the delegate registered through onRollback.
            tx.commit();
            return inserted;
        }
    }

    @Override
    public long extract(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0) return 0;
        // For extraction the stack only identifies the item, so a count of one is enough; the
        // amount is passed separately and capped to int.
        final ItemStack stack = resource.toStack(1);
        try (final IItemTransferTransaction tx = FabricItemTransferTransaction.wrap(transaction)) {
            final int extracted = delegate.extract(stack, (int) Math.min(Integer.MAX_VALUE, maxAmount), tx);
            tx.commit();
            return extracted;
        }
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        // Iteration yields one slot view for each index from zero up to the slot count at the
        // moment iterator is called.
        return IntStream.range(0, getSlotCount())
                .<StorageView<ItemVariant>>mapToObj(this::getSlot)
                .iterator();
    }

    private final class Slot implements SingleSlotStorage<ItemVariant> {
        private final int slot;

        private Slot(final int slot) {
            this.slot = slot;
        }

        @Override
        public long insert(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
            if (resource.isBlank() || maxAmount <= 0) return 0;
            final ItemStack stack = resource.toStack((int) Math.min(Integer.MAX_VALUE, maxAmount));
            try (final IItemTransferTransaction tx = FabricItemTransferTransaction.wrap(transaction)) {
                final int inserted = delegate.insertIntoSlot(slot, stack, stack.getCount(), tx);
                tx.commit();
                return inserted;
            }
        }

        @Override
        public long extract(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
            if (resource.isBlank() || maxAmount <= 0) return 0;
            final ItemStack stack = resource.toStack(1);
            try (final IItemTransferTransaction tx = FabricItemTransferTransaction.wrap(transaction)) {
                final int extracted = delegate.extractFromSlot(slot, stack, (int) Math.min(Integer.MAX_VALUE, maxAmount), tx);
                tx.commit();
                return extracted;
            }
        }

        @Override
        public boolean isResourceBlank() {
            return delegate.getStackInSlot(slot).isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            final ItemStack stack = delegate.getStackInSlot(slot);
            // An empty delegate stack maps to the blank variant rather than to a variant of an
            // empty item.
            return stack.isEmpty() ? ItemVariant.blank() : ItemVariant.of(stack);
        }

        @Override
        public long getAmount() {
            return delegate.getStackInSlot(slot).getCount();
        }

        @Override
        public long getCapacity() {
            return delegate.getSlotCapacity(slot);
        }
    }
}
