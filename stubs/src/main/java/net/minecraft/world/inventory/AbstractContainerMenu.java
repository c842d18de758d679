// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and the click rules the
// game applies (pick up, place, swap, split, shift-click, throw). A server menu keeps its client copy
// ({@link #remote}) in step on broadcastChanges, as the game's slot packets do.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    /** The client's copy of this server menu, kept in step by broadcastChanges (null on the client). */
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** How another mod adds slots to a menu it does not own (as the artifacts mod's mixin does). */
    public Slot appendSlot(Slot slot) {
        return addSlot(slot);
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** What the client's cursor is known to hold; broadcastChanges sends the carried stack when they differ. */
    public void setRemoteCarried(ItemStack stack) {
        this.remoteCarried = stack.copy();
    }

    /**
     * Does nothing in this stub, unlike the game, where a change to one of the menu's containers
     * calls broadcastChanges.
     */
    public void slotsChanged(Container container) {
    }

    /** The carried stack goes back to the player when the menu closes on the server. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide()) {
            player.getInventory().placeItemBackInInventory(carried, Prediction.SERVER_ONLY);
            carried = ItemStack.EMPTY;
        }
    }

    /** Sends what changed to the client's copy. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.copy());
                if (remote != null && i < remote.slots.size()) remote.slots.get(i).set(now.copy());
            }
        }
        if (!ItemStack.matches(carried, remoteCarried)) {
            remoteCarried = carried.copy();
            if (remote != null) remote.setCarried(carried.copy());
        }
        if (remote != null) {
            for (int d = 0; d < dataSlots.size() && d < remote.dataSlots.size(); d++) {
                ContainerData from = dataSlots.get(d), to = remote.dataSlots.get(d);
                for (int i = 0; i < Math.min(from.getCount(), to.getCount()); i++) to.set(i, from.get(i));
            }
        }
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, ItemStack.EMPTY);
        remoteCarried = ItemStack.EMPTY;
        broadcastChanges();
        if (remote != null) for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) remote.slots.get(i).set(slots.get(i).getItem().copy());
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case PICKUP -> pickup(slotId, button, player);
            case SWAP -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inInventory = player.getInventory().getItem(button);
                ItemStack inSlot = slot.getItem();
                if (inSlot.isEmpty() && inInventory.isEmpty()) return;
                if (!inSlot.isEmpty() && !slot.mayPickup(player)) return;
                if (!inInventory.isEmpty() && !slot.mayPlace(inInventory)) return;
                player.getInventory().setItem(button, inSlot);
                slot.set(inInventory);
                if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                player.drop(thrown, true, Prediction.SERVER_ONLY);
            }
            case CLONE -> {
                if (slotId < 0 || !player.isCreative() || !carried.isEmpty()) return;
                ItemStack here = slots.get(slotId).getItem();
                if (!here.isEmpty()) setCarried(here.copyWithCount(here.getMaxStackSize()));
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.isEmpty()) return;
                // This stub makes one pass from the first slot and ignores the button. The game
                // makes two passes, taking partial stacks before full ones, and runs from the last
                // slot when the button is 1.
                for (Slot slot : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried) && slot.mayPickup(player)) {
                        int want = carried.getMaxStackSize() - carried.getCount();
                        carried.grow(slot.safeTake(want, want, player).getCount());
                    }
                }
            }
            // Drag-clicks do nothing in this stub, unlike the game, which spreads the carried
            // stack over the slots dragged across.
            case QUICK_CRAFT -> {
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true, Prediction.SERVER_ONLY);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(amount, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    setCarried(inSlot);
                    slot.onTake(player, inSlot);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int want = carried.getMaxStackSize() - carried.getCount();
                carried.grow(slot.safeTake(inSlot.getCount(), want, player).getCount());
            }
        }
        slot.setChanged();
    }

    /** Merges the stack into slots start..end-1 (reversed: from the end), then fills empty ones. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int add = Math.min(stack.getCount(), max - here.getCount());
                    if (add > 0) {
                        stack.shrink(add);
                        here.grow(add);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                moved = true;
            }
        }
        return moved;
    }
}
