// Stand-in for NeoForge's wrapper of a vanilla Container as an item ResourceHandler (chests, the
// player's inventory); changes are undone with an uncommitted transaction.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ContainerResourceHandler implements ResourceHandler<ItemResource> {
    private final Container container;
    private final int size;

    public ContainerResourceHandler(Container container, int size) {
        this.container = container;
        this.size = size;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize() : container.getMaxStackSize(resource.toStack(1));
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return container.canPlaceItem(index, resource.toStack(1));
    }

    private void change(int index, ItemStack now, TransactionContext transaction) {
        ItemStack before = container.getItem(index).copy();
        container.setItem(index, now);
        // The container is marked changed at once, even if the transaction later rolls back;
        // NeoForge marks it only when the outermost transaction commits.
        container.setChanged();
        if (transaction != null) transaction.onRollback(() -> container.setItem(index, before));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        ItemStack here = container.getItem(index);
        if (!here.isEmpty() && !resource.matches(here)) return 0;
        int moved = (int) Math.min(amount, getCapacityAsLong(index, resource) - here.getCount());
        if (moved <= 0) return 0;
        change(index, resource.toStack(here.getCount() + moved), transaction);
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || here.isEmpty() || !resource.matches(here)) return 0;
        int moved = Math.min(amount, here.getCount());
        change(index, here.getCount() == moved ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - moved), transaction);
        return moved;
    }
}
