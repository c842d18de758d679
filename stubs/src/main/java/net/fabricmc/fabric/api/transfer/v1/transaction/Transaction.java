// Stand-in for Fabric's Transaction: changes made within it are undone when it closes uncommitted; a
// committed nested transaction hands its undo steps to its parent.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final Transaction parent;
    private final List<Runnable> undo = new ArrayList<>();
    private boolean committed;

    private Transaction(Transaction parent) {
        this.parent = parent;
    }

    public static Transaction openOuter() {
        return new Transaction(null);
    }

    public static Transaction openNested(TransactionContext parent) {
        return new Transaction((Transaction) parent);
    }

    @Override
    public Transaction openNested() {
        return new Transaction(this);
    }

    @Override
    public void onRollback(Runnable step) {
        undo.add(step);
    }

    public void commit() {
        committed = true;
        if (parent != null) parent.undo.addAll(undo);
        undo.clear();
    }

    @Override
    public void close() {
        if (!committed) for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        undo.clear();
    }
}
