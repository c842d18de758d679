// Stand-in for NeoForge's SnapshotJournal: state that takes part in transactions by snapshots; a
// transaction that closes uncommitted reverts to the snapshot taken when it first saw the change.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Call before each change made within the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        // NeoForge snapshots once per transaction; this snapshots on every call, and undo runs
        // newest first, so the first snapshot applies last.
        T snapshot = createSnapshot();
        transaction.onRollback(() -> revertToSnapshot(snapshot));
    }
}
