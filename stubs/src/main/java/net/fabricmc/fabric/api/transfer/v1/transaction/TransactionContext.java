// Stand-in for Fabric's TransactionContext: an open transaction that storages act within.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    Transaction openNested();

    /** The stand-in's journal: how to undo a change if this transaction is not committed. */
    void onRollback(Runnable undo);
}
