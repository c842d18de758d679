// Stand-in for Fabric's StorageView: one stored resource and its amount.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface StorageView<T> {
    T getResource();

    long getAmount();

    long getCapacity();

    boolean isResourceBlank();

    long extract(T resource, long maxAmount, TransactionContext transaction);
}
