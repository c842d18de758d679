package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalContainer;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;

/**
 * The server end of every storage payload, shared by both loaders. The position in a payload is a
 * crystal, a crafting terminal's controller or, for the wireless terminal, a core; the handlers
 * reach its storage through {@link ServerStorageAccess}. Each action ends with a GUI update.
 */
public final class StoragePacketLogic {

    private StoragePacketLogic() {}

    /**
     * Takes a stack of the clicked item, at most what is stored (on a right click half of that,
     * rounded up, putting the rest back), to the cursor, or with shift into the inventory.
     */
    public static void handleRequestItem(RequestItemStackPayload payload, ServerPlayer player) {
        // With no storage at the position, the handler returns without a GUI update.
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), payload.terminalPos());
        ItemStack template = payload.requestedStack();
        if (storage == null || template.isEmpty()) return;
        int amount = template.getMaxStackSize();
        ItemStack taken = extract(storage, template, amount);
        // split removes the half from taken: 64 taken returns 32 and keeps 32; 7 taken returns 3
        // and keeps 4.
        if (payload.isRightClick()) ServerStorageAccess.returnToStorage(taken.split(taken.getCount() / 2), storage, player);
        if (!taken.isEmpty()) {
            if (payload.isShiftClick()) giveToInventory(player, storage, taken);
            else giveToCursor(player, storage, taken);
        }
        finish(player, payload.terminalPos());
    }

    /**
     * Puts the stack the player carries (the server's own copy) into storage; the rest stays
     * carried and goes back to the client's cursor, which the screen cleared when it sent this.
     */
    public static void handleInsertItem(InsertItemStackPayload payload, ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        // With the client's cursor recorded as empty, broadcastChanges in finish sends the
        // server's carried stack back.
        menu.setRemoteCarried(ItemStack.EMPTY);
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), payload.terminalPos());
        ItemStack carried = menu.getCarried();
        if (storage == null || carried.isEmpty()) return;
        carried.shrink(insert(storage, carried));
        if (carried.isEmpty()) menu.setCarried(ItemStack.EMPTY);
        finish(player, payload.terminalPos());
    }

    /**
     * Moves up to {@code amount} items from one of the menu's slots into storage.
     */
    public static void handleWheelInsert(NetworkWheelInsertPayload payload, ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), payload.terminalPos());
        // The slot id comes from the client and is bounds-checked before use.
        if (storage == null || payload.slotId() < 0 || payload.slotId() >= menu.slots.size()) return;
        Slot slot = menu.getSlot(payload.slotId());
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || !slot.mayPickup(player)) return;
        // Capped at both amount and what the slot holds: amount 10 and a stack of 4 inserts at
        // most 4.
        int inserted = insert(storage, stack.copyWithCount(Math.min(payload.amount(), stack.getCount())));
        if (inserted > 0) {
            stack.shrink(inserted);
            // Set through the slot so its change handling runs, with EMPTY in place of a shrunk
            // stack.
            slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
        finish(player, payload.terminalPos());
    }

    /**
     * Takes up to {@code amount} of the item from storage to the cursor or the inventory.
     */
    public static void handleWheelExtract(NetworkWheelExtractPayload payload, ServerPlayer player) {
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), payload.terminalPos());
        if (storage == null || payload.requestedStack().isEmpty()) return;
        ItemStack taken = extract(storage, payload.requestedStack(), payload.amount());
        if (!taken.isEmpty()) {
            if (payload.toCursor()) giveToCursor(player, storage, taken);
            else giveToInventory(player, storage, taken);
        }
        finish(player, payload.terminalPos());
    }

    /**
     * Shift-click on a menu slot: its stack goes into storage.
     */
    public static void handleQuickMove(QuickMovePayload payload, ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (payload.slotId() < 0 || payload.slotId() >= menu.slots.size()) return;
        MenuNetworkQuickMove.insertSlotIntoNetwork(player, menu.getSlot(payload.slotId()), payload.blockPos());
        finish(player, payload.blockPos());
    }

    /**
     * Only the two crafting menus act; with any other menu open the payload is ignored.
     */
    public static void handleCraftAll(CraftAllPayload payload, ServerPlayer player) {
        if (player.containerMenu instanceof WirelessCraftingTerminalMenu menu) {
            CraftingHelper.performCraft(menu, player, payload.craftCount());
        } else if (player.containerMenu instanceof CraftingTerminalContainer menu) {
            CraftingHelper.performCraft(menu, player, payload.craftCount());
        }
    }

    /**
     * Returns the crafting grid to storage.
     */
    public static void handleClearCraftGrid(ClearCraftGridPayload payload, ServerPlayer player) {
        if (!(player.containerMenu instanceof CraftingTerminalContainer menu)) return;
        menu.returnGridToStorage(player);
        finish(player, menu.getTerminalPos());
    }

    /**
     * Fills the crafting grid with the recipe's ingredients, taken from storage and then from the
     * inventory, after returning what the grid held.
     */
    public static void handleJeiTransferRecipe(JeiTransferRecipePayload payload, ServerPlayer player) {
        if (!(player.containerMenu instanceof CraftingTerminalContainer menu)
                || !(payload.recipe().value() instanceof CraftingRecipe recipe)) return;
        // The grid is emptied first, so the setItem calls below do not overwrite its items.
        menu.returnGridToStorage(player);
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(player.level(), payload.storagePos());
        IItemHandlerPlatform inventory = ItemHandlerPlatformService.INSTANCE.findPlayerStorage(player);
        CraftingContainer grid = menu.getCraftSlots();
        List<Ingredient> placed = gridLayout(recipe);
        // The layout may be shorter or longer than the grid, so both bounds are checked.
        for (int i = 0; i < placed.size() && i < grid.getContainerSize(); i++) {
            Ingredient ingredient = placed.get(i);
            // Null marks a slot the recipe leaves empty.
            if (ingredient == null) continue;
            // storage may be null, which takeMatching treats as holding nothing; each slot gets
            // one item.
            ItemStack taken = takeMatching(storage, ingredient);
            if (taken.isEmpty()) taken = takeMatching(inventory, ingredient);
            if (!taken.isEmpty()) grid.setItem(i, taken);
        }
        menu.slotsChanged(grid);
        finish(player, payload.storagePos());
    }

    /**
     * Empties the crystal so it can be broken: its items go to the other crystals of its network
     * and, what they cannot take, to the player's inventory. What fits nowhere stays.
     */
    public static void handleUnloadCrystal(UnloadCrystalPayload payload, ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos crystalPos = payload.crystalPos();
        List<IItemHandlerPlatform> own = ServerStorageAccess.getHandlersForBlock(level, crystalPos);
        if (own.isEmpty()) return;
        // Only the first handler at the position is unloaded.
        IItemHandlerPlatform crystal = own.get(0);
        BlockPos corePos = LinkManager.get(level).getCoreForPeripheral(crystalPos);
        List<IItemHandlerPlatform> others = new ArrayList<>();
        if (corePos != null) {
            for (BlockPos pos : LinkManager.get(level).getLinkedCrystals(corePos)) {
                // The crystal itself is left out, so its items are never put back into it.
                if (!pos.equals(crystalPos)) others.addAll(ServerStorageAccess.getHandlersForBlock(level, pos));
            }
        }
        IItemHandlerPlatform network = others.isEmpty() ? null : new CombinedResourceHandler(others.toArray(new IItemHandlerPlatform[0]));
        for (int slot = 0; slot < crystal.getSlotCount(); slot++) {
            // Copied, because the slot's stack can change once items move.
            ItemStack stack = crystal.getStackInSlot(slot).copy();
            if (stack.isEmpty()) continue;
            int moved = network == null ? 0 : insert(network, stack);
            ItemStack rest = stack.copyWithCount(stack.getCount() - moved);
            if (!rest.isEmpty()) {
                // Example: 64 in the slot, the network takes 40, the inventory 20, so rest is 4
                // and moved 60.
                player.getInventory().add(rest);
                moved = stack.getCount() - rest.getCount();
            }
            if (moved > 0) {
                try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                    // The crystal is extracted only after the destinations accepted, so it loses
                    // just what was placed.
                    crystal.extractFromSlot(slot, stack, moved, tx);
                    tx.commit();
                }
            }
        }
        finish(player, crystalPos);
    }

    /**
     * The block entity at a position a client sent, for either loader's bus packets.
     */
    public static BlockEntity getReachableBlockEntity(ServerPlayer player, BlockPos pos) {
        // Both checks run before the block entity is read, so a position sent by the client can't
        // reach an unloaded chunk or a block beyond the 4.0 block interaction range. Returning
        // null makes every caller's instanceof test fail, and the packet is then dropped with
        // nothing changed.
        if (!player.level().isLoaded(pos) || !player.canInteractWithBlock(pos, 4.0)) {
            return null;
        }
        return player.level().getBlockEntity(pos);
    }

    /**
     * Skips players who have no storage screen open.
     */
    public static boolean shouldSkipGuiUpdate(ServerPlayer player, BlockPos pos) {
        // The decision uses only the open menu type.
        return !(player.containerMenu instanceof StorageCrystalContainer || player.containerMenu instanceof CraftingTerminalContainer);
    }

    /**
     * The network's items merged by kind, with the used and total slot counts.
     */
    public static UpdateGUIPayload buildGuiUpdatePayload(Level level, BlockPos pos) {
        List<IItemHandlerPlatform> handlers = ServerStorageAccess.getHandlersForBlock(level, pos);
        if (handlers.isEmpty()) return new UpdateGUIPayload(List.of(), 0, 0);
        int used = 0;
        int total = 0;
        for (IItemHandlerPlatform handler : handlers) {
            total += handler.getSlotCount();
            // Virtual inventories report a cached used-slot count instead of being scanned.
            if (handler instanceof VirtualStorageManager.VirtualInventory virtual) {
                used += virtual.getCachedUsedSlots();
            } else {
                for (int i = 0; i < handler.getSlotCount(); i++) if (!handler.getStackInSlot(i).isEmpty()) used++;
            }
        }
        // Merged by kind across all handlers at the position.
        List<ItemStack> items = new CombinedResourceHandler(handlers.toArray(new IItemHandlerPlatform[0])).getAllItemStacks();
        return new UpdateGUIPayload(items, used, total);
    }

    private static int insert(IItemHandlerPlatform storage, ItemStack stack) {
        try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            int inserted = storage.insert(stack, stack.getCount(), tx);
            tx.commit();
            return inserted;
        }
    }

    private static ItemStack extract(IItemHandlerPlatform storage, ItemStack template, int amount) {
        try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            int extracted = storage.extract(template.copyWithCount(1), amount, tx);
            tx.commit();
            // The result keeps the template's components with the extracted count.
            return extracted <= 0 ? ItemStack.EMPTY : template.copyWithCount(extracted);
        }
    }

    /**
     * One matching item from the handler, or nothing.
     */
    private static ItemStack takeMatching(IItemHandlerPlatform handler, Ingredient ingredient) {
        if (handler == null) return ItemStack.EMPTY;
        for (int i = 0; i < handler.getSlotCount(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.isEmpty() || !ingredient.test(stack)) continue;
            // The template is copied before extraction and becomes the returned item.
            ItemStack template = stack.copyWithCount(1);
            try (IItemTransferTransaction tx = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                int taken = handler.extractFromSlot(i, template, 1, tx);
                tx.commit();
                if (taken > 0) return template;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The ingredient for each grid slot: a shaped recipe keeps its pattern from the top-left, any
     * other recipe fills the slots in order.
     */
    private static List<Ingredient> gridLayout(CraftingRecipe recipe) {
        List<Ingredient> layout = new ArrayList<>();
        if (recipe instanceof ShapedRecipe shaped) {
            // Fixed 3x3 grid: in a 2 by 2 pattern the ingredient at row 1, column 1 is index 3 and
            // lands in grid slot 4.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    boolean inside = row < shaped.getHeight() && col < shaped.getWidth();
                    // Empty pattern cells and cells outside the pattern become null.
                    layout.add(inside ? shaped.getIngredients().get(row * shaped.getWidth() + col).orElse(null) : null);
                }
            }
        } else {
            // These follow placement order and may be fewer than 9 entries.
            layout.addAll(recipe.placementInfo().ingredients());
        }
        return layout;
    }

    private static void giveToCursor(ServerPlayer player, IItemHandlerPlatform storage, ItemStack stack) {
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) {
            // The stack is set as the carried stack itself, without a copy.
            menu.setCarried(stack);
            return;
        }
        if (ItemStack.isSameItemSameComponents(carried, stack)) {
            // Example: carrying 60 of a max 64 and taking 10 moves 4 and returns 6 to storage.
            int moved = Math.min(stack.getCount(), carried.getMaxStackSize() - carried.getCount());
            carried.grow(moved);
            stack.shrink(moved);
        }
        if (!stack.isEmpty()) ServerStorageAccess.returnToStorage(stack, storage, player);
    }

    private static void giveToInventory(ServerPlayer player, IItemHandlerPlatform storage, ItemStack stack) {
        // add shrinks the stack in place, so what is left did not fit.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) ServerStorageAccess.returnToStorage(stack, storage, player);
    }

    private static void finish(ServerPlayer player, BlockPos pos) {
        // Menu slots are synced before the storage view is refreshed.
        player.containerMenu.broadcastChanges();
        GuiUpdateSender.INSTANCE.sendGUIUpdate(player, pos);
    }
}
