package org.ixlafen.cokstorage.platform;

public interface IItemTransferTransaction extends AutoCloseable {
    /**
     * A nested transaction commits into its parent; nothing lasts until the root commits.
     */
    IItemTransferTransaction openNested();

    void commit();

    @Override
    void close();
}
