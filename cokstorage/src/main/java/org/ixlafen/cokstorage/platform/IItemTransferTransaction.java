package org.ixlafen.cokstorage.platform;

public interface IItemTransferTransaction extends AutoCloseable {
    /**
     * A nested transaction commits into its parent; nothing lasts until the root commits.
     */
    IItemTransferTransaction openNested();

    void commit();

    /**
     * Runs undo if this transaction, or an outer one it was committed into, closes without
     * committing. Handlers that change their contents directly use it to take part in rollback.
     */
    void onRollback(Runnable undo);

    @Override
    void close();
}
