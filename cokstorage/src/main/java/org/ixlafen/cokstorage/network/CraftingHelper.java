/*
 * Runs crafts from a crafting grid against network storage and the player's inventory on the
 * server, and works out which recipe ingredients are missing. performCraftingLogic first lets
 * SpecialRecipeHandler take the recipe, then tallies the grid, asks calculateMaxCrafts how many
 * crafts the pooled items allow, removes inputs through consumeItems, tops the grid back up with
 * refillCraftSlots and hands out results and remainders through giveToPlayerOrStorage. Storage
 * changes go through transactions opened from ItemHandlerPlatformService, and each one is
 * committed before its block ends. getMissingIngredients works only on the map of counts it is
 * given and does not touch any inventory.
 */
package org.ixlafen.cokstorage.network;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.ixlafen.cokstorage.compat.artifacts.CoKArtifactsIntegration;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;

public class CraftingHelper {
  /**
   * Crafts only when the terminal is linked to a core; the core position found through LinkManager
   * is the storage the craft draws from.
   */
  public static boolean performCraft(CraftingTerminalContainer container, ServerPlayer player, int requestedCrafts) {
    BlockPos corePos = LinkManager.get(player.level()).getCoreForPeripheral(container.getTerminalPos());
    if (corePos == null) { return false; }

    return performCraftingLogic(
        container.getCurrentRecipe(),
        container.getCraftSlots(),
        container,
        corePos,
        player,
        requestedCrafts);
  }

  /**
   * The wireless menu's terminal position is passed straight on as the storage position, without a
   * LinkManager lookup.
   */
  public static boolean performCraft(WirelessCraftingTerminalMenu container, ServerPlayer player, int requestedCrafts) {
    BlockPos linkedBlock = container.getTerminalPos();
    return performCraftingLogic(
        container.getCurrentRecipe(),
        container.getCraftSlots(),
        container,
        linkedBlock,
        player,
        requestedCrafts);
  }

  private static boolean performCraftingLogic(
      RecipeHolder<CraftingRecipe> currentRecipe,
      CraftingContainer craftingGrid,
      AbstractContainerMenu menu,
      BlockPos corePos,
      ServerPlayer player,
      int requestedCrafts) {
    // Returns false, leaving the grid untouched, when no recipe matches or the count is zero or
    // negative.
    if (currentRecipe == null || requestedCrafts <= 0) { return false; }

    // When SpecialRecipeHandler handles the recipe, the call ends here as a success and none of
    // the generic steps below run.
    if (SpecialRecipeHandler.handleSpecialRecipe(
        currentRecipe, craftingGrid, menu, corePos, player,
        requestedCrafts)) {
      return true;
    }

    IItemHandlerPlatform combinedStorage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), corePos);

    IItemHandlerPlatform playerInv = ItemHandlerPlatformService.INSTANCE.findPlayerStorage(player);

    // Counts, per distinct item and components, how many grid slots hold it, since each slot gives
    // up one item per craft. Example: planks in three slots give one key of a single plank with
    // value 3. A linear scan with isSameItemSameComponents finds the matching key.
    Map<ItemStack, Integer> requiredItems = new HashMap<>();
    for (int i = 0; i < craftingGrid.getContainerSize(); i++) {
      ItemStack slotStack = craftingGrid.getItem(i);
      if (!slotStack.isEmpty()) {
        ItemStack existingKey = null;
        for (ItemStack key : requiredItems.keySet()) {
          if (ItemStack.isSameItemSameComponents(key, slotStack)) {
            existingKey = key;
            break;
          }
        }
        if (existingKey != null) {
          requiredItems.merge(existingKey, 1, Integer::sum);
        } else {
          requiredItems.put(slotStack.copyWithCount(1), 1);
        }
      }
    }

    if (requiredItems.isEmpty()) { return false; }

    // The grid's own items count toward the limit as well, because consumeItems takes from the
    // grid once storage and inventory run short.
    int maxPossibleCrafts = calculateMaxCrafts(requiredItems, craftingGrid, combinedStorage, playerInv);
    if (maxPossibleCrafts == 0) { return false; }

    CraftingInput input = craftingGrid.asCraftInput();

    // The result is assembled once from the current grid and is scaled by the craft count later.
    ItemStack resultStack = currentRecipe.value().assemble(input);
    int itemsPerCraft = resultStack.getCount();

    int actualCrafts = Math.min(requestedCrafts, maxPossibleCrafts);
    // Caps the crafts so the whole output fits one stack. Example: 4 torches per craft with a
    // stack size of 64 allows at most 16 crafts. A result count of zero skips the cap, which would
    // otherwise divide by zero.
    if (resultStack.getCount() > 0) {
      actualCrafts = Math.min(actualCrafts, resultStack.getMaxStackSize() / itemsPerCraft);
    }
    // Also covers a single craft that yields more than one stack's worth, where the division above
    // gives 0.
    if (actualCrafts <= 0) { return false; }

    // Snapshot of the grid taken before consumption; refillCraftSlots uses it as the target count
    // for each slot.
    ItemStack[] originalSlots = new ItemStack[craftingGrid.getContainerSize()];
    for (int i = 0; i < craftingGrid.getContainerSize(); i++) {
      originalSlots[i] = craftingGrid.getItem(i).copy();
    }

    // Each key is taken slots times crafts. Example: 3 slots of planks over 5 crafts removes 15
    // planks.
    for (Map.Entry<ItemStack, Integer> entry : requiredItems.entrySet()) {
      ItemStack requiredItem = entry.getKey();
      int amountToConsume = entry.getValue() * actualCrafts;
      consumeItems(requiredItem, amountToConsume, craftingGrid, combinedStorage, playerInv);
    }

    // Refilling pulls only from network storage, not from the player's inventory.
    refillCraftSlots(craftingGrid, originalSlots, combinedStorage);

    ItemStack craftedItems = resultStack.copy();
    craftedItems.setCount(itemsPerCraft * actualCrafts);
    // Output goes to the player first; storage takes what is left, and anything still left is
    // dropped.
    giveToPlayerOrStorage(player, combinedStorage, craftedItems);

    // Remainders come from the input captured before consumption, and are given once per craft.
    NonNullList<ItemStack> remainingItems = currentRecipe.value().getRemainingItems(input);
    for (ItemStack stack : remainingItems) {
      if (!stack.isEmpty()) {
        giveToPlayerOrStorage(player, combinedStorage, stack.copyWithCount(stack.getCount() * actualCrafts));
      }
    }

    menu.slotsChanged(craftingGrid);
    // The update is sent for the core position, the same position that was used to look up
    // storage.
    GuiUpdateSender.INSTANCE.sendGUIUpdate(player, corePos);
    return true;
  }

  public static boolean hasAllIngredients(CraftingRecipe recipe, Map<ItemStack, Integer> availableItems) {
    return getMissingIngredients(recipe, availableItems).isEmpty();
  }

  /**
   * Counts identical ingredients and checks against available total items.
   */
  public static Set<Ingredient> getMissingIngredients(CraftingRecipe recipe, Map<ItemStack, Integer> availableItems) {
    // Each entry in placementInfo's list is one grid position; identical ingredients collapse into
    // one group with a count, and empty ingredients are not counted.
    var ingredients = recipe.placementInfo().ingredients();

    Object2IntOpenHashMap<Ingredient> requiredCounts = new Object2IntOpenHashMap<>();
    for (Ingredient ing : ingredients) {
      if (!ing.isEmpty()) {
        requiredCounts.mergeInt(ing, 1, Integer::sum);
      }
    }

    Set<Ingredient> missing = new HashSet<>();
    // What each ingredient group takes is no longer there for the next group. Groups that accept
    // fewer of the available stacks choose first, so a wider group does not take their items.
    Map<ItemStack, Integer> unclaimed = new HashMap<>(availableItems);
    List<Object2IntMap.Entry<Ingredient>> groups = new ArrayList<>(requiredCounts.object2IntEntrySet());
    groups.sort(Comparator.comparingLong(group -> availableItems.keySet().stream().filter(group.getKey()::test).count()));

    for (Object2IntMap.Entry<Ingredient> entry : groups) {
      Ingredient required = entry.getKey();
      int requiredCount = entry.getIntValue();
      int totalAvailable = 0;
      for (Map.Entry<ItemStack, Integer> available : unclaimed.entrySet()) {
        // Claiming within a group is greedy: each matching stack gives at most what is still
        // needed, and the deduction is written to the copy, so the caller's map keeps its counts.
        if (totalAvailable < requiredCount && required.test(available.getKey())) {
          int taken = Math.min(available.getValue(), requiredCount - totalAvailable);
          totalAvailable += taken;
          available.setValue(available.getValue() - taken);
        }
      }

      if (totalAvailable < requiredCount) {
        missing.add(required);
      }
    }

    return missing;
  }

  /**
   * Tops each grid slot back up to its count in original, taking matching stacks from storage slot
   * by slot. original needs one entry per grid slot, as the snapshot in performCraftingLogic has.
   * Example: a slot that held 1 plank and now holds 0 has missing 1, and the first storage slot
   * holding a plank supplies it.
   */
  public static void refillCraftSlots(CraftingContainer container, ItemStack[] original, IItemHandlerPlatform storage) {
    if (storage == null) { return; }
    for (int i = 0; i < container.getContainerSize(); i++) {
      ItemStack needed = original[i];
      if (needed.isEmpty()) { continue; }

      int currentCount = container.getItem(i).getCount();
      int missing = needed.getCount() - currentCount;

      if (missing <= 0) { continue; }

      // Each grid slot gets its own transaction, which is committed even when storage could not
      // fill the whole gap.
      try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
        for (int s = 0; s < storage.getSlotCount() && missing > 0; s++) {
          ItemStack inStorage = storage.getStackInSlot(s);
          if (!inStorage.isEmpty() && ItemStack.isSameItemSameComponents(inStorage, needed)) {
            int toExtract = Math.min(missing, inStorage.getCount());
            int extracted = storage.extractFromSlot(s, inStorage, toExtract, transaction);
            if (extracted > 0) {
              ItemStack current = container.getItem(i);
              // A slot emptied by consumption gets a fresh copy of the original stack, so its
              // components carry over.
              if (current.isEmpty()) {
                ItemStack refilled = needed.copy();
                refilled.setCount(extracted);
                container.setItem(i, refilled);
              } else {
                current.grow(extracted);
              }
              missing -= extracted;
            }
          }
        }
        transaction.commit();
      }
    }
  }

  /**
   * Places a stack in this order: the open extra inventory from the artifacts integration, the
   * player inventory, storage, and finally the ground. The first two steps shrink itemStack
   * itself, which is why its emptiness is checked after each one.
   */
  static void giveToPlayerOrStorage(Player player, IItemHandlerPlatform storage, ItemStack itemStack) {
    if (itemStack.isEmpty()) { return; }

    CoKArtifactsIntegration.tryGiveToOpenExtraInventory(player, itemStack);
    if (itemStack.isEmpty()) { return; }

    player.getInventory().add(itemStack);
    if (itemStack.isEmpty() || storage == null) { return; }

    // Storage insertion works on a copy and shrinks it by the amount the handler reports as
    // inserted.
    ItemStack remaining = itemStack.copy();
    try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
      int inserted = storage.insert(remaining, remaining.getCount(), transaction);
      transaction.commit();
      remaining.shrink(inserted);
    }
    if (!remaining.isEmpty()) {
      player.drop(remaining, false, Prediction.SERVER_ONLY);
    }
  }

  /**
   * Returns how many full crafts the pooled items of the inventories and the grid allow, which is
   * the smallest of available divided by needed across all keys. Example: 10 planks for a key
   * needing 3 allows 3 crafts. Any key short of one craft gives 0, and an empty requirement map
   * also gives 0.
   */
  private static int calculateMaxCrafts(Map<ItemStack, Integer> requiredItems, CraftingContainer craftingGrid, IItemHandlerPlatform... inventories) {
    Map<ItemStack, Integer> availableItems = new HashMap<>();
    for (IItemHandlerPlatform handler : inventories) {
      if (handler == null) { continue; }
      for (int i = 0; i < handler.getSlotCount(); i++) {
        ItemStack stack = handler.getStackInSlot(i);
        if (!stack.isEmpty()) {
          // Entries are merged under the stack used as key; the loop below sums every entry with
          // the same item and components.
          availableItems.merge(stack, stack.getCount(), Integer::sum);
        }
      }
    }
    for (int i = 0; i < craftingGrid.getContainerSize(); i++) {
      ItemStack stack = craftingGrid.getItem(i);
      if (!stack.isEmpty()) {
        availableItems.merge(stack, stack.getCount(), Integer::sum);
      }
    }

    int maxCrafts = Integer.MAX_VALUE;
    for (Map.Entry<ItemStack, Integer> entry : requiredItems.entrySet()) {
      ItemStack requiredItem = entry.getKey();
      int requiredCount = entry.getValue();
      int totalAvailable = 0;

      for (Map.Entry<ItemStack, Integer> available : availableItems.entrySet()) {
        if (ItemStack.isSameItemSameComponents(requiredItem, available.getKey())) {
          totalAvailable += available.getValue();
        }
      }

      if (totalAvailable < requiredCount) { return 0; }
      maxCrafts = Math.min(maxCrafts, totalAvailable / requiredCount);
    }
    return maxCrafts == Integer.MAX_VALUE ? 0 : maxCrafts;
  }

  /**
   * Removes amountToConsume matching items, first from each non-null inventory in the order given
   * inside one committed transaction, then directly from the grid for whatever is still owed.
   */
  private static void consumeItems(ItemStack requiredItem, int amountToConsume, CraftingContainer craftingGrid, IItemHandlerPlatform... inventories) {
    int remaining = amountToConsume;

    try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
      for (IItemHandlerPlatform handler : inventories) {
        if (handler == null) { continue; }
        for (int i = 0; i < handler.getSlotCount() && remaining > 0; i++) {
          ItemStack stackInSlot = handler.getStackInSlot(i);
          if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, requiredItem)) {
            int toExtract = Math.min(remaining, stackInSlot.getCount());
            // Remaining goes down by what the handler really gave.
            remaining -= handler.extractFromSlot(i, stackInSlot, toExtract, transaction);
          }
        }
      }
      transaction.commit();
    }

    if (remaining <= 0) { return; }

    // The grid is changed outside the transaction by shrinking its stacks in place; a stack shrunk
    // to zero becomes empty, which refillCraftSlots then reads as a count of 0.
    for (int i = 0; i < craftingGrid.getContainerSize() && remaining > 0; i++) {
      ItemStack stackInSlot = craftingGrid.getItem(i);
      if (ItemStack.isSameItemSameComponents(stackInSlot, requiredItem)) {
        int toExtract = Math.min(remaining, stackInSlot.getCount());
        stackInSlot.shrink(toExtract);
        remaining -= toExtract;
      }
    }
  }
}
