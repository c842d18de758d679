// Stand-in for NeoForge's TransactionContext: an open transaction that handlers act within.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** The stand-in's journal: how to undo a change if this transaction is not committed. */
    void onRollback(Runnable undo);
}
