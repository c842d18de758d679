/*
 * Wraps a Fabric transaction behind the loader-neutral transaction interface. openRoot starts an
 * outer transaction, and wrap nests one inside a caller's context. The handler adapter reads the
 * underlying context back through the package-private accessor. Commit, close and nesting go
 * straight to the Fabric transaction.
 */
package org.ixlafen.cokstorage.platform.fabric;

import net.fabricmc.fabric.api.transfer.v1.storage.base.SnapshotParticipant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

public final class FabricItemTransferTransaction implements IItemTransferTransaction {
    private final Transaction transaction;

    private FabricItemTransferTransaction(final Transaction transaction) {
        this.transaction = transaction;
    }

    public static FabricItemTransferTransaction openRoot() {
        return new FabricItemTransferTransaction(Transaction.openOuter());
    }

    public static FabricItemTransferTransaction wrap(final TransactionContext context) {
        // Used when a Fabric caller already holds a transaction, so committing this step still
        // depends on how that caller's transaction ends.
        return new FabricItemTransferTransaction(Transaction.openNested(context));
    }

    TransactionContext context() {
        return transaction;
    }

    @Override
    public IItemTransferTransaction openNested() {
        return new FabricItemTransferTransaction(transaction.openNested());
    }

    @Override
    public void commit() {
        transaction.commit();
    }

    @Override
    public void onRollback(final Runnable undo) {
        // A participant whose snapshot is the undo step: reading it back runs the step.
        new SnapshotParticipant<Runnable>() {
            @Override
            protected Runnable createSnapshot() {
                return undo;
            }

            @Override
            protected void readSnapshot(final Runnable snapshot) {
                // Fabric reads a participant's snapshot back only when a transaction it took part
                // in rolls back, so the undo step runs then and never on commit.
                snapshot.run();
            }
        }.updateSnapshots(transaction);
    }

    @Override
    public void close() {
        transaction.close();
    }
}
