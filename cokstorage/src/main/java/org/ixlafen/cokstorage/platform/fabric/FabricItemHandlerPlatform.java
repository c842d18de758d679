/*
 * Adapts a Fabric item Storage to the loader-neutral item handler. For a slotted storage, slot
 * calls go to its fixed slots. Otherwise a slot index counts positions in the storage's iteration
 * order, and per-slot insert and extract are refused. Every transfer needs a transaction from the
 * Fabric transaction wrapper, whose context is what gets passed to Fabric. Every long amount
 * returned by Fabric is capped at Integer.MAX_VALUE.
 */
package org.ixlafen.cokstorage.platform.fabric;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

public final class FabricItemHandlerPlatform implements IItemHandlerPlatform {

    private final Storage<ItemVariant> storage;
    private final SlottedStorage<ItemVariant> slotted;

    @SuppressWarnings("unchecked")
    public FabricItemHandlerPlatform(final Storage<ItemVariant> storage) {
        this.storage = Objects.requireNonNull(storage, "storage");
        // Whether the storage is slotted is decided once here; a null field marks a storage
        // without fixed slots.
        this.slotted = storage instanceof SlottedStorage<?> slottedStorage
                ? (SlottedStorage<ItemVariant>) slottedStorage
                : null;
    }

    @Override
    public boolean isSlotted() {
        return slotted != null;
    }

    @Override
    public int getSlotCount() {
        if (slotted != null) return slotted.getSlotCount();
        int count = 0;
        // Without fixed slots, the count comes from walking every view, which costs a full pass
        // over the storage on each call.
        for (final StorageView<ItemVariant> ignored : storage) count++;
        return count;
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        final StorageView<ItemVariant> view = view(slot);
        // A blank resource or a non-positive amount reads as ItemStack.EMPTY; larger amounts are
        // capped to fit a stack count.
        if (view.isResourceBlank() || view.getAmount() <= 0) return ItemStack.EMPTY;
        return view.getResource().toStack((int) Math.min(Integer.MAX_VALUE, view.getAmount()));
    }

    @Override
    public long getSlotCapacity(final int slot) {
        return view(slot).getCapacity();
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        // Empty stacks and non-slotted storages always report invalid, because there is no fixed
        // slot to probe.
        if (stack.isEmpty() || slotted == null) return false;
        // Simulated insert: the outer transaction is closed without commit, so nothing is kept.
        try (final Transaction tx = Transaction.openOuter()) {
            // The check passes only if the slot would accept at least one item right now, so a
            // full slot reports false even for a matching item.
            return slotted.getSlot(slot).insert(ItemVariant.of(stack), 1, tx) > 0;
        }
    }

    @Override
    public int insert(final ItemStack stack, final int amount, final IItemTransferTransaction transaction) {
        if (stack.isEmpty() || amount <= 0) return 0;
        // The storage itself chooses where the items go; a result beyond int range is capped.
        return clamp(storage.insert(ItemVariant.of(stack), amount, context(transaction)));
    }

    @Override
    public int extract(final ItemStack stack, final int amount, final IItemTransferTransaction transaction) {
        if (stack.isEmpty() || amount <= 0) return 0;
        return clamp(storage.extract(ItemVariant.of(stack), amount, context(transaction)));
    }

    @Override
    public int insertIntoSlot(
            final int slot,
            final ItemStack stack,
            final int amount,
            final IItemTransferTransaction transaction) {
        if (stack.isEmpty() || amount <= 0) return 0;
        // Throws UnsupportedOperationException when the storage has no fixed slots.
        return clamp(slot(slot).insert(ItemVariant.of(stack), amount, context(transaction)));
    }

    @Override
    public int extractFromSlot(
            final int slot,
            final ItemStack stack,
            final int amount,
            final IItemTransferTransaction transaction) {
        if (stack.isEmpty() || amount <= 0) return 0;
        return clamp(slot(slot).extract(ItemVariant.of(stack), amount, context(transaction)));
    }

    private StorageView<ItemVariant> view(final int slot) {
        if (slotted != null) return slotted.getSlot(slot);
        int index = 0;
        for (final StorageView<ItemVariant> view : storage) {
            // The post-increment compares before advancing, so slot 0 matches the first view and
            // slot 2 the third.
            if (index++ == slot) return view;
        }
        // Reached when slot is negative or not less than the number of views.
        throw new IndexOutOfBoundsException("Storage view " + slot + " does not exist");
    }

    private SingleSlotStorage<ItemVariant> slot(final int slot) {
        if (slotted == null) {
            throw new UnsupportedOperationException("This Fabric storage does not expose fixed slots");
        }
        return slotted.getSlot(slot);
    }

    private static TransactionContext context(final IItemTransferTransaction transaction) {
        // Only transactions from the Fabric wrapper carry a Fabric context; any other
        // implementation is rejected.
        if (transaction instanceof FabricItemTransferTransaction fabricTransaction) {
            return fabricTransaction.context();
        }
        throw new IllegalArgumentException("Fabric item storage requires a Fabric transaction");
    }

    private static int clamp(final long amount) {
        // For example, 3000000000 becomes 2147483647, while values already within int range pass
        // through unchanged.
        return (int) Math.min(Integer.MAX_VALUE, amount);
    }
}
