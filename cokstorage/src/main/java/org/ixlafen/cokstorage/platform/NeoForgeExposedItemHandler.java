/*
 * Adapts the mod's slot-based item handler to NeoForge's ResourceHandler so that other code can
 * reach this storage through the NeoForge transfer API. Each read call asks the delegate for a
 * slot stack and converts it to a resource and amount. Insert and extract open a nested
 * transaction on the caller's context, or a root one when none is given, and run the delegate
 * inside it.
 */
package org.ixlafen.cokstorage.platform;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.ixlafen.cokstorage.platform.neoforge.NeoForgeItemTransferTransaction;
import org.jetbrains.annotations.Nullable;

public class NeoForgeExposedItemHandler implements ResourceHandler<ItemResource> {
    private final IItemHandlerPlatform delegate;

    public NeoForgeExposedItemHandler(IItemHandlerPlatform delegate) {
        this.delegate = delegate;
    }

    @Override
    public int size() {
        return delegate.getSlotCount();
    }

    @Override
    public ItemResource getResource(int index) {
        ItemStack stack = delegate.getStackInSlot(index);
        // Empty slots report ItemResource.EMPTY rather than a resource built from an empty stack.
        return stack.isEmpty() ? ItemResource.EMPTY : ItemResource.of(stack);
    }

    @Override
    public long getAmountAsLong(int index) {
        return delegate.getStackInSlot(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        // The resource argument is not consulted, so every resource sees the same capacity for a
        // given slot.
        return delegate.getSlotCapacity(index);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return delegate.isItemValid(index, resource.toStack(1));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, @Nullable TransactionContext tx) {
        // Empty resources and non-positive amounts move nothing and open no transaction.
        if (resource.isEmpty() || amount <= 0) return 0;
        try (IItemTransferTransaction transaction = wrap(tx)) {
            // The stack is built with the full amount, and the amount is also passed separately as
            // the limit.
            int inserted = delegate.insertIntoSlot(index, resource.toStack(amount), amount, transaction);
            // Committing a nested transaction hands its changes to the caller's transaction, which
            // can still abort them. If the delegate throws, close runs without a commit and the
            // changes are rolled back.
            transaction.commit();
            return inserted;
        }
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, @Nullable TransactionContext tx) {
        if (resource.isEmpty() || amount <= 0) return 0;
        try (IItemTransferTransaction transaction = wrap(tx)) {
            // Only a one-item template is passed, because the delegate matches on item identity
            // and takes the count from amount.
            int extracted = delegate.extractFromSlot(index, resource.toStack(1), amount, transaction);
            transaction.commit();
            return extracted;
        }
    }

    /**
     * A null context means the caller has no open transaction, so a root is opened and its commit
     * is final.
     */
    private static IItemTransferTransaction wrap(@Nullable TransactionContext tx) {
        return tx != null
                ? NeoForgeItemTransferTransaction.openNestedOn(tx)
                : NeoForgeItemTransferTransaction.openRoot();
    }
}
