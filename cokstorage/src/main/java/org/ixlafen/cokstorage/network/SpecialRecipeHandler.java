/*
 * Crafts firework rockets in bulk from a storage-backed crafting grid. handleSpecialRecipe routes
 * a FireworkRocketRecipe to handleFireworkRocket. That method reads the grid as a pattern and
 * counts ingredients across the grid, the core's combined storage and the player's inventory. It
 * then consumes the ingredients, builds the rockets and delivers them, and finally refreshes the
 * menu and sends a GUI update. A false result means nothing was consumed.
 */
package org.ixlafen.cokstorage.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.FireworkRocketRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.ixlafen.cokstorage.compat.artifacts.CoKArtifactsIntegration;
import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;

public class SpecialRecipeHandler {

    /**
     * Only the firework rocket recipe is handled here; every other recipe returns false at once.
     */
    public static boolean handleSpecialRecipe(RecipeHolder<CraftingRecipe> recipe, CraftingContainer craftSlots, AbstractContainerMenu menu, BlockPos corePos, ServerPlayer player, int requestedCrafts) {
        if (recipe.value() instanceof FireworkRocketRecipe) {
            return handleFireworkRocket(craftSlots, menu, corePos, player, requestedCrafts);
        }
        return false;
    }

    private static boolean handleFireworkRocket(CraftingContainer craftSlots, AbstractContainerMenu menu, BlockPos corePos, ServerPlayer player, int requestedCrafts) {
        IItemHandlerPlatform combinedStorage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), corePos);
        IItemHandlerPlatform playerInv = ItemHandlerPlatformService.INSTANCE.findPlayerStorage(player);

        // Paper must appear somewhere in the grid, and each non-empty gunpowder slot counts once,
        // whatever its stack size.
        int gunpowderStacks = 0;
        boolean hasPaper = false;
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (!stack.isEmpty()) {
                if (stack.is(Items.PAPER)) hasPaper = true;
                else if (stack.is(Items.GUNPOWDER)) gunpowderStacks++;
            }
        }
        if (!hasPaper || gunpowderStacks == 0) {
            return false;
        }
        // Flight duration is the number of gunpowder slots, capped at 3, and each craft costs one
        // paper plus that many gunpowder.
        int flightDuration = Math.min(3, gunpowderStacks);

        int paperAvailable = countItem(Items.PAPER, craftSlots, combinedStorage, playerInv);
        int gunpowderAvailable = countItem(Items.GUNPOWDER, craftSlots, combinedStorage, playerInv);
        // Example: two gunpowder slots give a duration of 2. With 10 paper and 15 gunpowder
        // available, maxCrafts is min(10, 15 / 2 = 7) = 7, so a request for 64 crafts becomes 7.
        int maxCrafts = Math.min(paperAvailable, gunpowderAvailable / flightDuration);
        int actualCrafts = Math.min(requestedCrafts, maxCrafts);

        if (actualCrafts <= 0) {
            return false;
        }

        consumeSpecificItem(Items.PAPER, actualCrafts, craftSlots, combinedStorage, playerInv);
        consumeSpecificItem(Items.GUNPOWDER, actualCrafts * flightDuration, craftSlots, combinedStorage, playerInv);

        // Each craft yields 3 rockets, so 7 crafts give 21 rockets, all carrying the computed
        // flight duration and an empty explosion list.
        ItemStack rockets = new ItemStack(Items.FIREWORK_ROCKET, actualCrafts * 3);
        rockets.set(DataComponents.FIREWORKS, new Fireworks(flightDuration, List.of()));

        giveToPlayerOrStorage(player, combinedStorage, rockets);

        // The grid stacks were shrunk in place, so the menu is told its crafting slots changed.
        menu.slotsChanged(craftSlots);
        GuiUpdateSender.INSTANCE.sendGUIUpdate(player, corePos);

        return true;
    }

    /**
     * Sums the item over the grid and over each non-null inventory, so a missing core storage
     * simply adds nothing.
     */
    private static int countItem(Item item, CraftingContainer craftSlots, IItemHandlerPlatform... inventories) {
        int count = 0;
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        for (IItemHandlerPlatform inv : inventories) {
            if (inv == null) continue;
            for (int i = 0; i < inv.getSlotCount(); i++) {
                ItemStack stack = inv.getStackInSlot(i);
                if (!stack.isEmpty() && stack.is(item)) count += stack.getCount();
            }
        }
        return count;
    }

    private static void consumeSpecificItem(Item item, int amount, CraftingContainer craftSlots, IItemHandlerPlatform... inventories) {
        int remaining = amount;
        try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            // Inventories are drained in argument order (storage, then the player inventory)
            // inside one committed transaction. The grid supplies only what they could not.
            for (IItemHandlerPlatform inv : inventories) {
                if (inv == null || remaining <= 0) continue;
                for (int i = 0; i < inv.getSlotCount() && remaining > 0; i++) {
                    ItemStack stack = inv.getStackInSlot(i);
                    if (!stack.isEmpty() && stack.is(item)) {
                        int toExtract = Math.min(remaining, stack.getCount());
                        // Subtracts the count the handler reports as extracted, which can be less
                        // than was asked.
                        remaining -= inv.extractFromSlot(i, stack, toExtract, transaction);
                    }
                }
            }
            transaction.commit();
        }
        for (int i = 0; i < craftSlots.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.is(item)) {
                int toExtract = Math.min(remaining, stack.getCount());
                stack.shrink(toExtract);
                remaining -= toExtract;
            }
        }
    }

    /**
     * Delivery runs in this order: the extra inventory integration, the player inventory, the core
     * storage, and finally a drop at the player. Each step gets only what the earlier steps left
     * in the stack.
     */
    private static void giveToPlayerOrStorage(ServerPlayer player, IItemHandlerPlatform storage, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }

        CoKArtifactsIntegration.tryGiveToOpenExtraInventory(player, stack);
        if (stack.isEmpty()) {
            return;
        }

        // Inventory.add shrinks the passed stack by what it stored, so the check below sees only
        // the leftover.
        player.getInventory().add(stack);

        if (!stack.isEmpty()) {
            ItemStack remaining = stack.copy();
            if (storage != null) {
                try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                    int inserted = storage.insert(remaining, remaining.getCount(), transaction);
                    transaction.commit();
                    remaining.shrink(inserted);
                }
            }
            if (!remaining.isEmpty()) {
                player.drop(remaining, false, Prediction.SERVER_ONLY);
            }
        }
    }
}
