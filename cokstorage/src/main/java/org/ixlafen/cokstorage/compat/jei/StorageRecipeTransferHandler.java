/*
 * Decides whether a crafting recipe can be moved into a storage terminal and, when asked to, sends
 * the request to the server. It builds a pool of items from three sources: the terminal's known
 * network items, the crafting grid and the player's main inventory. Every input slot of the recipe
 * must take one unit from that pool, or the slots that come up short are returned as a JEI user
 * error. Only a check with doTransfer set sends a JeiTransferRecipePayload with the terminal
 * position and the recipe, and the handler moves no items itself.
 */
package org.ixlafen.cokstorage.compat.jei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.JeiTransferRecipePayload;

abstract class StorageRecipeTransferHandler<C extends AbstractContainerMenu>
        implements IRecipeTransferHandler<C, RecipeHolder<CraftingRecipe>> {

    private final IRecipeTransferHandlerHelper helper;

    protected StorageRecipeTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    /**
     * Hooks supplied by each terminal. getStoragePos and getCraftSlots may return null, which the
     * code below handles.
     */
    protected abstract BlockPos getStoragePos(C container);
    protected abstract CraftingContainer getCraftSlots(C container);
    protected abstract List<ItemStack> getKnownNetworkItems(C container);

    @Override
    public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        // Only crafting recipes are handled.
        return RecipeTypes.CRAFTING;
    }

    @Override
    public IRecipeTransferError transferRecipe(C container, RecipeHolder<CraftingRecipe> recipe,
                                                IRecipeSlotsView recipeSlotsView, Player player,
                                                boolean maxTransfer, boolean doTransfer) {
        // build ingredient pool from network + craft slots + player inventory
        Map<ItemStack, Integer> available = new HashMap<>();
        // Empty stacks are skipped in every source, so they never add a zero-count entry.
        for (ItemStack stack : getKnownNetworkItems(container)) {
            if (!stack.isEmpty()) {
                available.merge(stack, stack.getCount(), Integer::sum);
            }
        }
        CraftingContainer craftSlots = getCraftSlots(container);
        if (craftSlots != null) {
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                ItemStack stack = craftSlots.getItem(i);
                if (!stack.isEmpty()) {
                    available.merge(stack, stack.getCount(), Integer::sum);
                }
            }
        }
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty()) {
                available.merge(stack, stack.getCount(), Integer::sum);
            }
        }

        // check each input ingredient slot against available pool
        Map<ItemStack, Integer> pool = new HashMap<>(available);
        List<IRecipeSlotView> missingSlots = new ArrayList<>();
        // Each non-empty input slot takes one unit from the first pool entry that still has a
        // count and matches any of the slot's candidate items by item alone. For example, four
        // plank slots against three planks in the pool leave the fourth slot missing.
        for (IRecipeSlotView slotView : recipeSlotsView.getSlotViews(RecipeIngredientRole.INPUT)) {
            if (slotView.isEmpty()) continue;
            List<ItemStack> candidates = slotView.getItemStacks().toList();
            boolean found = false;
            for (Map.Entry<ItemStack, Integer> entry : pool.entrySet()) {
                if (entry.getValue() > 0 && candidates.stream().anyMatch(c -> ItemStack.isSameItem(c, entry.getKey()))) {
                    entry.setValue(entry.getValue() - 1);
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingSlots.add(slotView);
            }
        }

        // Any shortfall returns an error that marks the missing slots, and no payload is sent even
        // when doTransfer is set.
        if (!missingSlots.isEmpty()) {
            return helper.createUserErrorForMissingSlots(
                    Component.translatable("jei.tooltip.error.recipe.transfer.missing"),
                    missingSlots);
        }

        // With doTransfer false this is only JEI's availability check, so nothing is sent.
        if (doTransfer) {
            BlockPos storagePos = getStoragePos(container);
            if (storagePos != null) {
                ClientNetworkService.INSTANCE.send(new JeiTransferRecipePayload(storagePos, recipe));
            }
        }

        // A null result tells JEI the transfer is allowed or done.
        return null; // success
    }
}
