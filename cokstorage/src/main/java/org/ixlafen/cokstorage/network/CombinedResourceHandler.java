package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;

/**
 * Combines several handlers into one slotted handler.
 * getAllItemStacks uses the consolidated items of VirtualStorageManager inventories when every handler is one,
 * and falls back to slot-by-slot iteration otherwise.
 */
public class CombinedResourceHandler implements IItemHandlerPlatform {
  /**
   * Index i covers global slots slotOffsets[i] up to slotOffsets[i] + handlers[i].getSlotCount() -
   * 1.
   */
  private final IItemHandlerPlatform[] handlers;
  private final int[] slotOffsets;
  private final int totalSlots;

  /**
   * Slot counts are read once here, so a handler whose slot count changes later leaves the offsets
   * stale.
   */
  public CombinedResourceHandler(IItemHandlerPlatform[] handlers) {
    this.handlers = handlers;
    this.slotOffsets = new int[handlers.length];
    int offset = 0;
    for (int i = 0; i < handlers.length; i++) {
      // Prefix sums of slot counts. For handlers with 9, 0 and 27 slots the offsets are 0, 9, 9
      // and totalSlots is 36.
      slotOffsets[i] = offset;
      offset += handlers[i].getSlotCount();
    }
    this.totalSlots = offset;
  }

  @Override
  public boolean isSlotted() { return true; }

  @Override
  public int getSlotCount() { return totalSlots; }

  private int handlerIndexFor(int slot) {
    // binarySearch needs slotOffsets sorted ascending, which holds because slot counts add up and
    // never go down.
    int idx = Arrays.binarySearch(slotOffsets, slot);
    // A hit may land on any of several equal offsets; only the last of them belongs to a handler
    // with slots, since the ones before it are zero-slot handlers.
    while (idx >= 0 && idx + 1 < slotOffsets.length && slotOffsets[idx + 1] == slot) idx++;
    // On a miss binarySearch returns -(insertionPoint) - 1, so -idx - 2 gives the last handler
    // whose offset is below slot. Slot 5 with offsets {0, 9} yields -2, and -(-2) - 2 = 0. A
    // negative slot gives -1.
    return (idx < 0) ? (-idx - 2) : idx;
  }

  @Override
  public ItemStack getStackInSlot(int slot) {
    int handlerIdx = handlerIndexFor(slot);
    if (handlerIdx >= 0 && handlerIdx < handlers.length) {
      int localSlot = slot - slotOffsets[handlerIdx];
      // Guards slots past the end of the last handler.
      if (localSlot < handlers[handlerIdx].getSlotCount()) {
        return handlers[handlerIdx].getStackInSlot(localSlot);
      }
    }
    // Out-of-range slots read as empty instead of throwing.
    return ItemStack.EMPTY;
  }

  @Override
  public long getSlotCapacity(int slot) {
    int handlerIdx = handlerIndexFor(slot);
    if (handlerIdx >= 0 && handlerIdx < handlers.length) {
      int localSlot = slot - slotOffsets[handlerIdx];
      if (localSlot < handlers[handlerIdx].getSlotCount()) {
        return handlers[handlerIdx].getSlotCapacity(localSlot);
      }
    }
    return 0;
  }

  @Override
  public boolean isItemValid(int slot, ItemStack stack) {
    int handlerIdx = handlerIndexFor(slot);
    if (handlerIdx >= 0 && handlerIdx < handlers.length) {
      int localSlot = slot - slotOffsets[handlerIdx];
      if (localSlot < handlers[handlerIdx].getSlotCount()) {
        return handlers[handlerIdx].isItemValid(localSlot, stack);
      }
    }
    return false;
  }

  @Override
  public int insertIntoSlot(int slot, ItemStack stack, int amount, IItemTransferTransaction txn) {
    int handlerIdx = handlerIndexFor(slot);
    if (handlerIdx >= 0 && handlerIdx < handlers.length) {
      int localSlot = slot - slotOffsets[handlerIdx];
      if (localSlot < handlers[handlerIdx].getSlotCount()) {
        return handlers[handlerIdx].insertIntoSlot(localSlot, stack, amount, txn);
      }
    }
    return 0;
  }

  @Override
  public int extractFromSlot(int slot, ItemStack stack, int amount, IItemTransferTransaction txn) {
    int handlerIdx = handlerIndexFor(slot);
    if (handlerIdx >= 0 && handlerIdx < handlers.length) {
      int localSlot = slot - slotOffsets[handlerIdx];
      if (localSlot < handlers[handlerIdx].getSlotCount()) {
        return handlers[handlerIdx].extractFromSlot(localSlot, stack, amount, txn);
      }
    }
    return 0;
  }

  @Override
  public int insert(ItemStack stack, int amount, IItemTransferTransaction txn) {
    int remaining = amount;
    for (IItemHandlerPlatform handler : handlers) {
      if (remaining <= 0) break;
      remaining -= handler.insert(stack, remaining, txn);
    }
    return amount - remaining;
  }

  @Override
  public int extract(ItemStack stack, int amount, IItemTransferTransaction txn) {
    int remaining = amount;
    for (IItemHandlerPlatform handler : handlers) {
      if (remaining <= 0) break;
      remaining -= handler.extract(stack, remaining, txn);
    }
    return amount - remaining;
  }

  /**
   * Uses the consolidated items of each VirtualInventory when all handlers are virtual inventories,
   * otherwise iterates every slot. Returns merged stacks sorted by display name.
   */
  public List<ItemStack> getAllItemStacks() {
    // Check if all handlers are VirtualInventory
    boolean allCached = handlers.length > 0;
    for (IItemHandlerPlatform h : handlers) {
      if (!(h instanceof VirtualStorageManager.VirtualInventory)) {
        allCached = false;
        break;
      }
    }

    // Absent keys read as 0, so addTo can start a count from nothing.
    Object2IntOpenHashMap<ItemKey> itemMap = new Object2IntOpenHashMap<>(1024);
    itemMap.defaultReturnValue(0);

    if (allCached) {
      // FAST PATH: use consolidated items per handler
      for (IItemHandlerPlatform h : handlers) {
        VirtualStorageManager.VirtualInventory vInv = (VirtualStorageManager.VirtualInventory) h;
        for (ItemStack stack : vInv.getConsolidatedItems()) {
          // Counts for the same item and components are summed across handlers into one int.
          itemMap.addTo(new ItemKey(stack), stack.getCount());
        }
      }
    } else {
      // SLOW PATH: iterate all slots
      for (int i = 0; i < totalSlots; i++) {
        ItemStack stack = getStackInSlot(i);
        if (!stack.isEmpty()) {
          itemMap.addTo(new ItemKey(stack), stack.getCount());
        }
      }
    }

    List<ItemStack> items = new ArrayList<>(itemMap.size());
    itemMap.object2IntEntrySet().fastForEach(entry -> {
      items.add(entry.getKey().toStack(entry.getIntValue()));
    });
    // Sorting is by display name only, so items whose names match keep no fixed relative order.
    items.sort(Comparator.comparing(stack -> stack.getHoverName().getString()));
    return items;
  }

  /** Dedup key; stacks with different component patches stay distinct. */
  private record ItemKey(Item item, DataComponentPatch components) {
    ItemKey(ItemStack stack) {
      this(stack.getItem(), stack.getComponentsPatch());
    }

    ItemStack toStack(int count) {
      // The stack is rebuilt from the item and patch, with the summed count, which can go past the
      // item's normal stack size.
      ItemStack stack = new ItemStack(item, count);
      stack.applyComponents(components);
      return stack;
    }
  }
}
