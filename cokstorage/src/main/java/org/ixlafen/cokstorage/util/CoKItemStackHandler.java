package org.ixlafen.cokstorage.util;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

/**
 * Loader-neutral list of item stack slots. {@link #getStackInSlot} hands out the live stack, so
 * callers that grow or shrink it change the slot in place. Saved as an {@code Items} list of
 * {@code {Slot, Item}} entries.
 */
public class CoKItemStackHandler {
    /**
     * This is a hard cap per slot. insertItem also caps at the item's max stack size, so the
     * smaller applies, e.g. 64 for an item that stacks to 64.
     */
    private static final int SLOT_LIMIT = 99;

    protected final NonNullList<ItemStack> stacks;

    public CoKItemStackHandler(int size) {
        // Every slot starts as ItemStack.EMPTY, never null, and the slot count stays fixed.
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    /**
     * Puts {@code before} back into the slot, then runs {@code afterUndo}, if the transaction is
     * rolled back. A change made without a transaction is final.
     */
    public void restoreOnRollback(int slot, ItemStack before, IItemTransferTransaction transaction, Runnable afterUndo) {
        if (transaction == null) return;
        // before must be a copy taken ahead of the change, because the stack in the slot may be
        // grown in place and would no longer show the old state.
        transaction.onRollback(() -> {
            setStackInSlot(slot, before);
            afterUndo.run();
        });
    }

    public int getSlotLimit(int slot) {
        return SLOT_LIMIT;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    /**
     * Returns what did not fit; a simulated insert changes nothing.
     */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = stacks.get(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        // This is the room left in the slot. With 50 present, limit 99 and max stack 64, it is 64
        // - 50 = 14.
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            // An empty slot receives a copy, so the caller's stack is never stored in the handler.
            if (existing.isEmpty()) stacks.set(slot, stack.copyWithCount(moved));
            else existing.grow(moved);
            onContentsChanged(slot);
        }
        // The overflow comes back as a new stack. Offering 20 into 14 free places gives back 6.
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /**
     * Returns what was taken; a simulated extract changes nothing.
     */
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        if (amount <= 0 || existing.isEmpty()) return ItemStack.EMPTY;
        int moved = Math.min(amount, existing.getCount());
        ItemStack taken = existing.copyWithCount(moved);
        if (!simulate) {
            // The slot gets a new stack instead of being shrunk, so a stack handed out earlier
            // keeps its count. Taking 4 of 10 leaves a new stack of 6.
            stacks.set(slot, moved == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - moved));
            onContentsChanged(slot);
        }
        return taken;
    }

    /**
     * Subclass hook, run after each real change. Simulated calls and loading never reach it.
     */
    protected void onContentsChanged(int slot) {
    }

    public void serialize(ValueOutput output) {
        ValueOutput.ValueOutputList items = output.childrenList("Items");
        for (int i = 0; i < stacks.size(); i++) {
            // Empty slots are not written. On load they stay empty because every slot is cleared
            // first.
            if (stacks.get(i).isEmpty()) continue;
            ValueOutput entry = items.addChild();
            entry.putInt("Slot", i);
            entry.store("Item", ItemStack.CODEC, stacks.get(i));
        }
    }

    /**
     * Loading replaces every slot without calling {@link #onContentsChanged}.
     */
    public void deserialize(ValueInput input) {
        deserializeLegacyList(input, "Items");
    }

    /**
     * Reads a {@code {Slot, Item}} list stored directly under {@code key}; entries outside the
     * handler's slots are skipped.
     */
    public void deserializeLegacyList(ValueInput input, String key) {
        // Clearing first keeps old contents out of slots that are absent from the saved list.
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, ItemStack.EMPTY);
        for (ValueInput entry : input.childrenListOrEmpty(key)) {
            // An entry without Slot reads as -1 and is skipped.
            int slot = entry.getIntOr("Slot", -1);
            if (slot < 0 || slot >= stacks.size()) continue;
            // An unreadable Item leaves the slot empty.
            entry.read("Item", ItemStack.CODEC).ifPresent(stack -> stacks.set(slot, stack));
        }
    }
}
