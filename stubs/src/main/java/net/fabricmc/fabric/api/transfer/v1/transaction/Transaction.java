// Stand-in for Fabric's Transaction: the same journal as the stand-in NeoForge transaction (changes
// undone when it closes uncommitted, a committed nested one handing its steps to its parent).
package net.fabricmc.fabric.api.transfer.v1.transaction;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final net.neoforged.neoforge.transfer.transaction.Transaction journal;

    private Transaction(net.neoforged.neoforge.transfer.transaction.Transaction journal) {
        this.journal = journal;
    }

    public static Transaction openOuter() {
        return new Transaction(net.neoforged.neoforge.transfer.transaction.Transaction.openRoot());
    }

    public static Transaction openNested(TransactionContext parent) {
        // A null parent fails here; Fabric opens an outer transaction for it.
        return new Transaction(net.neoforged.neoforge.transfer.transaction.Transaction.open(((Transaction) parent).journal));
    }

    @Override
    public Transaction openNested() {
        return openNested(this);
    }

    @Override
    public void onRollback(Runnable step) {
        journal.onRollback(step);
    }

    public void commit() {
        journal.commit();
    }

    @Override
    public void close() {
        journal.close();
    }
}
