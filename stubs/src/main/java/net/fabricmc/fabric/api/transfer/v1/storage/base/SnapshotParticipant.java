// Stand-in for Fabric's SnapshotParticipant: state that takes part in transactions by snapshots; a
// transaction that closes uncommitted reads back the snapshot taken when it first saw the change.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T> {
    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Call before each change made within the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        T snapshot = createSnapshot();
        transaction.onRollback(() -> readSnapshot(snapshot));
    }
}
