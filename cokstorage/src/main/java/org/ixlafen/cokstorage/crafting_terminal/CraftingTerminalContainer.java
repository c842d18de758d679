/*
 * Backs the crafting terminal's menu on both server and client with a result slot, a 3x3 grid and
 * the player's inventory, all bound to one terminal position. When the grid changes on the server,
 * it looks up a matching crafting recipe, keeps it in currentRecipe and puts the assembled output
 * in the result slot. Taking that output through ResultSlot uses up one item from each filled grid
 * slot and runs the lookup again. Shift-clicks send grid and result items to the inventory and
 * inventory items to the storage network at that position. Each broadcastChanges also checks for
 * network updates, and closing the menu on the server empties the grid into storage.
 */
package org.ixlafen.cokstorage.crafting_terminal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.ixlafen.cokstorage.network.ContainerUpdateHelper;
import org.ixlafen.cokstorage.network.MenuNetworkQuickMove;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.jetbrains.annotations.Nullable;

/**
 * Menu of the crafting terminal: slot 0 is the crafting result, slots 1-9 the 3x3 grid, then the
 * player's inventory (27 slots and the hotbar). The network's items travel in GUI update payloads.
 */
public class CraftingTerminalContainer extends AbstractContainerMenu {
    /**
     * Screen pixel positions of the slots. The grid and the main inventory share INV_Y as their
     * top row, and the result sits one row lower at 171 + 18 = 189, beside the grid's middle row.
     */
    private static final int RESULT_X = 255;
    private static final int RESULT_Y = 189;
    private static final int GRID_X = 191;
    private static final int INV_X = 20;
    private static final int INV_Y = 171;
    private static final int HOTBAR_Y = 229;
    /**
     * One result slot plus nine grid slots come first, so menu indexes 10-36 are the main
     * inventory and 37-45 the hotbar.
     */
    private static final int FIRST_INVENTORY_SLOT = 10;
    /**
     * Extra distance passed to canInteractWithBlock in stillValid.
     */
    private static final double REACH_MARGIN = 4.0;

    private final BlockPos terminalPos;
    protected final Player player;
    /**
     * Built with this menu as its owner, so every change to the grid calls back into slotsChanged.
     */
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerUpdateHelper updateHelper = new ContainerUpdateHelper();
    /**
     * Recipe found by the last server-side lookup, or null when the grid matches nothing. On the
     * client it stays null, because slotsChanged returns early there.
     */
    @Nullable
    private RecipeHolder<CraftingRecipe> currentRecipe;
    /**
     * Starts as an empty immutable list. setKnownNetworkItems replaces it with an immutable copy.
     */
    private List<ItemStack> knownNetworkItems = List.of();

    /**
     * Client-side constructor; it reads the terminal position from the menu's extra data.
     */
    public CraftingTerminalContainer(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(CommonMenus.CRAFTING_TERMINAL_MENU.get(), containerId, playerInventory, extraData.readBlockPos());
    }

    public CraftingTerminalContainer(int containerId, Inventory playerInventory, BlockPos terminalPos) {
        this(CommonMenus.CRAFTING_TERMINAL_MENU.get(), containerId, playerInventory, terminalPos);
    }

    /**
     * The order in which slots are added sets their indexes, and quickMoveStack depends on it.
     * Main inventory rows use inventory slots 9-35, and the hotbar uses inventory slots 0-8.
     */
    protected CraftingTerminalContainer(MenuType<?> type, int containerId, Inventory playerInventory, BlockPos terminalPos) {
        super(type, containerId);
        this.terminalPos = terminalPos;
        this.player = playerInventory.player;
        addSlot(new ResultSlot(RESULT_X, RESULT_Y));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Grid slot row * 3 + col. For example, row 1, col 2 is grid slot 5 (menu slot 6),
                // at x = 191 + 36 = 227 and y = 171 + 18 = 189.
                addSlot(new Slot(craftSlots, row * 3 + col, GRID_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    public BlockPos getTerminalPos() {
        return terminalPos;
    }

    @Nullable
    public RecipeHolder<CraftingRecipe> getCurrentRecipe() {
        return currentRecipe;
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }

    public List<ItemStack> getKnownNetworkItems() {
        return knownNetworkItems;
    }

    public void setKnownNetworkItems(List<ItemStack> items) {
        // List.copyOf rejects null elements, and later changes to the caller's list do not show
        // through.
        this.knownNetworkItems = List.copyOf(items);
    }

    /**
     * The server looks up the recipe the grid matches and shows its result; the client gets the
     * result through the slot sync.
     */
    @Override
    public void slotsChanged(Container container) {
        // Only grid changes on a server level trigger a lookup; the pattern binding also supplies
        // the ServerLevel used below.
        if (container != craftSlots || !(player.level() instanceof ServerLevel level)) return;
        CraftingInput input = craftSlots.asCraftInput();
        // getRecipeFor returns an Optional, which orElse turns into null when no recipe matches.
        currentRecipe = level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        // assemble builds a fresh result stack from the current grid input; an empty stack clears
        // the result slot.
        resultSlots.setItem(0, currentRecipe == null ? ItemStack.EMPTY : currentRecipe.value().assemble(input));
    }

    /**
     * The result goes to the inventory, the grid to the inventory, and the inventory to the
     * network.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-empty return lets the calling click handler repeat the move while the slot still
        // holds the same item, so shift-clicking the result can craft again and again.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // Inventory slots go to the network, and returning EMPTY stops any repeat.
        if (index >= FIRST_INVENTORY_SLOT) {
            MenuNetworkQuickMove.insertSlotIntoNetwork(player, slot, terminalPos);
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // moveItemStackTo shrinks the stack in place, so the copy keeps the count as it was for
        // onTake and for the return value.
        ItemStack before = stack.copy();
        // For the result slot, reverse is true, so the output fills from the end of the hotbar
        // backward. If nothing moved, EMPTY is returned.
        if (!moveItemStackTo(stack, FIRST_INVENTORY_SLOT, slots.size(), index == 0)) return ItemStack.EMPTY;
        // For the result, onTake uses up the ingredients and recomputes the result. For a grid
        // slot, the shrunk stack is written back, or EMPTY once it is used up.
        if (index == 0) slot.onTake(player, before);
        else slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the block at terminalPos is still a crafting terminal and the
        // player is within reach plus REACH_MARGIN.
        return player.level().getBlockState(terminalPos).getBlock() instanceof CraftingTerminalBlock
                && player.canInteractWithBlock(terminalPos, REACH_MARGIN);
    }

    @Override
    public void broadcastChanges() {
        // Slot changes are synced first; then the level, terminal position and this menu go to
        // updateHelper for network updates.
        super.broadcastChanges();
        updateHelper.checkAndBroadcastUpdates(player.level(), terminalPos, this);
    }

    /**
     * The grid goes back to the network when the menu closes; what it refuses goes to the player.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server copy holds the storage, so only there is the grid emptied.
        if (player instanceof ServerPlayer serverPlayer) returnGridToStorage(serverPlayer);
    }

    /**
     * Empties the grid into the network; what it refuses goes to the player.
     */
    public void returnGridToStorage(ServerPlayer player) {
        // The storage is looked up once and used for every grid slot.
        var storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), terminalPos);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.isEmpty()) continue;
            // The slot is cleared before the stack is handed on, so the grid never keeps an item
            // that has also gone to storage. Each clear re-runs slotsChanged.
            craftSlots.setItem(i, ItemStack.EMPTY);
            ServerStorageAccess.returnToStorage(stack, storage, player);
        }
    }

    /**
     * The crafting result: nothing can be put in, and taking it uses one of each grid stack and
     * leaves the recipe's remainders.
     */
    private class ResultSlot extends Slot {
        /**
         * Shows slot 0 of resultSlots at the given screen position.
         */
        ResultSlot(int x, int y) {
            super(resultSlots, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Nothing can be put into the result.
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // On the client currentRecipe is null, so nothing is used up there; the grid changes
            // reach the client through the server's slot sync.
            if (currentRecipe == null) return;
            // Remainders are computed from the full grid before any item is removed. Each index
            // lines up with a grid slot, for example an empty bucket left where a filled one was
            // used.
            NonNullList<ItemStack> remainders = currentRecipe.value().getRemainingItems(craftSlots.asCraftInput());
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                // Each filled slot loses exactly one item, whatever count the recipe's ingredient
                // would accept.
                if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
                ItemStack remainder = remainders.get(i);
                if (remainder.isEmpty()) continue;
                // The remainder stays in the grid only if that slot has just run out. With a stack
                // of one bucket it goes back into the slot; with a stack of three, two stay there
                // and the remainder goes to the inventory.
                if (craftSlots.getItem(i).isEmpty()) craftSlots.setItem(i, remainder);
                else player.getInventory().placeItemBackInInventory(remainder);
            }
            // Looks up the recipe again for what is left, so the result changes or disappears once
            // a slot runs out.
            slotsChanged(craftSlots);
        }
    }
}
