/*
 * Wraps a NeoForge item ResourceHandler in the mod's platform item interface. Reads turn a slot's
 * resource and long amount into an ItemStack. Writes go to the handler through the NeoForge
 * TransactionContext taken from the caller's transaction. The whole-storage insert and extract
 * walk the slots in index order and call the per-slot methods until the requested amount is met.
 * Every write method needs a NeoForgeItemTransferTransaction, because it is the only kind that can
 * give up a TransactionContext.
 */
package org.ixlafen.cokstorage.platform.neoforge;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

public final class NeoForgeItemHandlerPlatform implements IItemHandlerPlatform {
    private final ResourceHandler<ItemResource> handler;

    public NeoForgeItemHandlerPlatform(ResourceHandler<ItemResource> handler) {
        this.handler = Objects.requireNonNull(handler, "handler");
    }

    @Override
    public boolean isSlotted() {
        return true;
    }

    @Override
    public int getSlotCount() {
        return this.handler.size();
    }

    @Override
    public ItemStack getStackInSlot(int i) {
        ItemResource resource = this.handler.getResource(i);
        if (resource == null || resource.isEmpty()) return ItemStack.EMPTY;
        // Amounts above the int range are clamped. A slot holding 3,000,000,000 items reports a
        // stack of Integer.MAX_VALUE.
        int amount = (int) Math.min(Integer.MAX_VALUE, this.handler.getAmountAsLong(i));
        return resource.toStack(amount);
    }

    @Override
    public long getSlotCapacity(int i) {
        ItemResource resource = this.handler.getResource(i);
        // An empty slot reports a capacity of 0 because there is no resource to ask the handler
        // about.
        if (resource == null || resource.isEmpty()) return 0L;
        return this.handler.getCapacityAsLong(i, resource);
    }

    @Override
    public boolean isItemValid(int i, ItemStack itemStack) {
        // An empty stack is never valid, so the handler is never asked about an empty resource.
        if (itemStack.isEmpty()) return false;
        ItemResource resource = ItemResource.of(itemStack);
        return this.handler.isValid(i, resource);
    }

    @Override
    public int insert(ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        if (stack.isEmpty() || maxAmount <= 0) return 0;
        int inserted = 0;
        // Each slot is asked only for what is still missing. With maxAmount 10 and slot 0 taking
        // 6, slot 1 is offered 4, and the loop stops once 10 is reached or the slots run out.
        for (int slot = 0; slot < this.handler.size() && inserted < maxAmount; slot++) {
            inserted += insertIntoSlot(slot, stack, maxAmount - inserted, transaction);
        }
        return inserted;
    }

    @Override
    public int extract(ItemStack template, int maxAmount, IItemTransferTransaction transaction) {
        if (template.isEmpty() || maxAmount <= 0) return 0;
        int extracted = 0;
        for (int slot = 0; slot < this.handler.size() && extracted < maxAmount; slot++) {
            extracted += extractFromSlot(slot, template, maxAmount - extracted, transaction);
        }
        return extracted;
    }

    @Override
    public int insertIntoSlot(int slotIndex, ItemStack stack, int maxAmount, IItemTransferTransaction transaction) {
        if (stack.isEmpty() || maxAmount <= 0) return 0;
        return handler.insert(slotIndex, ItemResource.of(stack), maxAmount, context(transaction));
    }

    @Override
    public int extractFromSlot(int slotIndex, ItemStack template, int maxAmount, IItemTransferTransaction transaction) {
        if (template.isEmpty() || maxAmount <= 0) return 0;
        ItemResource resource = ItemResource.of(template);
        ItemResource existing = this.handler.getResource(slotIndex);
        // A slot is drained only when its resource equals the template, which compares item and
        // components and ignores count. Mismatched or null slots yield 0.
        if (existing == null || !existing.equals(resource)) return 0;
        return handler.extract(slotIndex, resource, maxAmount, context(transaction));
    }

    /**
     * Any other transaction implementation causes an IllegalArgumentException, so mixing platform
     * transaction types fails at the first write.
     */
    private static TransactionContext context(IItemTransferTransaction transaction) {
        if (transaction instanceof NeoForgeItemTransferTransaction neoForgeTransaction) {
            return neoForgeTransaction.context();
        }
        throw new IllegalArgumentException("NeoForge item storage requires a NeoForge transaction");
    }
}
