package org.ixlafen.cokstorage.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;

public class ContainerUpdateHelper {
  /**
   * A value of -1 means nothing has been seen yet, so the first full check always counts as
   * changed.
   */
  private int lastItemCount = -1;

  private int lastUsedSlots = -1;

  private int lastTotalSlots = -1;

  private int updateCounter = 0;

  private static final int UPDATE_FREQUENCY = 20;

  /**
   * Checks for changes in the network storage and updates all listening GUIs if necessary.
   * @param level The level where the container is located.
   * @param blockPos The position of the block (e.g., terminal) for which updates are sent.
   * @param container The container (Menu) for which to check for changes.
   * @return true if an update was sent, false otherwise.
   */
  public boolean checkAndBroadcastUpdates(Level level, BlockPos blockPos, AbstractContainerMenu container) {
    // The check runs only on every 20th call; the 19 calls in between return false right away.
    updateCounter++;
    if (updateCounter < UPDATE_FREQUENCY) {
      return false;
    }
    // The counter resets before the level check, so client-side calls still use up the wait.
    updateCounter = 0;

    if (level == null || level.isClientSide()) {
      return false;
    }

    List<IItemHandlerPlatform> handlers = ServerStorageAccess.getHandlersForBlock(level, blockPos);
    if (handlers.isEmpty()) {
      return false;
    }

    int currentItemCount = 0;
    int currentUsedSlots = 0;
    int currentTotalSlots = 0;

    // All handlers for the block are scanned slot by slot. Change is spotted only through the
    // total item count, used slots and total slots.
    for (IItemHandlerPlatform handler : handlers) {
      for (int i = 0; i < handler.getSlotCount(); i++) {
        ItemStack stack = handler.getStackInSlot(i);
        if (!stack.isEmpty()) {
          currentItemCount += stack.getCount();
          currentUsedSlots++;
        }
      }
      currentTotalSlots += handler.getSlotCount();
    }

    // A change that keeps all three totals the same, such as swapping one item type for another of
    // equal count, sends no update.
    boolean hasChanged = currentItemCount != lastItemCount || currentUsedSlots != lastUsedSlots || currentTotalSlots != lastTotalSlots;

    if (!hasChanged) {
      return false;
    }

    lastItemCount = currentItemCount;
    lastUsedSlots = currentUsedSlots;
    lastTotalSlots = currentTotalSlots;

    for (Player player : level.players()) {
      if (!(player instanceof ServerPlayer serverPlayer)) {
        continue;
      }
      // Only players whose open menu is this exact container instance get the update.
      if (serverPlayer.containerMenu != container) {
        continue;
      }

      GuiUpdateSender.INSTANCE.sendGUIUpdate(serverPlayer, blockPos);
    }

    return true;
  }

  /**
   * Clears the stored totals so that the next check that runs will broadcast.
   */
  public void reset() {
    lastItemCount = -1;
    lastUsedSlots = -1;
    lastTotalSlots = -1;
    updateCounter = 0;
  }
}
