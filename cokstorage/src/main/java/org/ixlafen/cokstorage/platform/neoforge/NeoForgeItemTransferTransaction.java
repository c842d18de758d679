/*
 * Backs the mod's transaction interface with a NeoForge Transaction. Roots and nested children are
 * opened through the static factories or openNested. Rollback hooks are attached as snapshot
 * journals so that NeoForge runs them when the transaction aborts. The caller commits, then
 * closes, and closing without a commit aborts.
 */
package org.ixlafen.cokstorage.platform.neoforge;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

public final class NeoForgeItemTransferTransaction implements IItemTransferTransaction {
    private final Transaction transaction;

    private NeoForgeItemTransferTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public static NeoForgeItemTransferTransaction openRoot() {
        return new NeoForgeItemTransferTransaction(Transaction.openRoot());
    }

    public static NeoForgeItemTransferTransaction openNestedOn(TransactionContext parent) {
        return new NeoForgeItemTransferTransaction(Transaction.open(parent));
    }

    /**
     * Package-private so that only the NeoForge item handler in this package can take the raw
     * context for handler calls.
     */
    TransactionContext context() {
        return this.transaction;
    }

    @Override
    public IItemTransferTransaction openNested() {
        // The child's commit merges into this transaction, and aborting this one also undoes the
        // committed child.
        return new NeoForgeItemTransferTransaction(Transaction.open(this.transaction));
    }

    @Override
    public void commit() {
        this.transaction.commit();
    }

    @Override
    public void onRollback(Runnable undo) {
        // A journal whose snapshot is the undo step: reverting to it runs the step.
        new SnapshotJournal<Runnable>() {
            @Override
            protected Runnable createSnapshot() {
                return undo;
            }

            @Override
            protected void revertToSnapshot(Runnable snapshot) {
                snapshot.run();
            }
        }.updateSnapshots(this.transaction);
    }

    @Override
    public void close() {
        // If commit was not called first, closing aborts the transaction and runs the registered
        // undo steps.
        this.transaction.close();
    }
}
