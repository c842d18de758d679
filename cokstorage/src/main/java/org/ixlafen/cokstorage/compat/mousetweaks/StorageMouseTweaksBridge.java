package org.ixlafen.cokstorage.compat.mousetweaks;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.NetworkWheelExtractPayload;
import org.ixlafen.cokstorage.network.NetworkWheelInsertPayload;
import org.ixlafen.library.util.ModPlatform;
import org.slf4j.Logger;

/**
 * Mouse Tweaks compat: <b>fake slots, never re-layout slots</b>.
 *
 * <p>For the network-storage grid we build {@link SyntheticNetworkSlot}s from the visible cells
 * of a {@link VirtualStorageGridScreen}, so the hovered cell can be resolved as a slot. The menu's
 * slot list is never changed; actions on a cell are sent to the server as network payloads.
 */
public final class StorageMouseTweaksBridge {
  private StorageMouseTweaksBridge() {}

  private static final Logger LOGGER = LogUtils.getLogger();
  private static final String MOD_ID = "mousetweaks";

  /** Set once Mouse Tweaks' handler has called into the bridge. */
  public static volatile boolean MIXIN_OK = false;

  /**
   * Cached result of the platform lookup; null until the first call to isModLoaded.
   */
  private static Boolean modLoaded;

  /** Mixin entry-hook liveness: proves Mouse Tweaks' handlers actually call into our bridge. */
  public static void markMixinApplied() {
    if (MIXIN_OK) return;
    MIXIN_OK = true;
    LOGGER.info("CoK_Storage: Mouse Tweaks bridge ACTIVE (its handler called into us).");
  }

  public static boolean isModLoaded() {
    // Read the field once so a concurrent write cannot turn the null check and the return into
    // different values.
    Boolean v = modLoaded;
    if (v == null) {
      try {
        v = ModPlatform.INSTANCE.isModLoaded(MOD_ID);
      } catch (Throwable t) {
        v = false;
      }
      modLoaded = v;
    }
    return v;
  }

  // ======================================================================
  // Fake slots
  // ======================================================================

  /**
   * A fake slot representing one visible grid cell. Reports the cell's stack, ignores writes,
   * never accepts placed items and allows pickup only while it holds an item.
   */
  public static final class SyntheticNetworkSlot extends Slot {
    /**
     * Shared one-slot backing container only to satisfy the Slot constructor; reads and writes
     * never reach it.
     */
    private static final SimpleContainer DUMMY = new SimpleContainer(1);

    private final ItemStack contents;
    private final BlockPos networkPos;

    /**
     * The stack is held as given and reported by getItem, so callers copy it before sending it
     * anywhere.
     */
    SyntheticNetworkSlot(ItemStack contents, BlockPos networkPos, int x, int y) {
      super(DUMMY, 0, x, y);
      this.contents = contents;
      this.networkPos = networkPos;
      // Sentinel index: this slot is not backed by a real menu slot.
      this.index = -1;
    }

    public BlockPos networkPos() {
      return networkPos;
    }

    @Override
    public ItemStack getItem() {
      return contents;
    }

    @Override
    public boolean hasItem() {
      return !contents.isEmpty();
    }

    /**
     * Writes are dropped: the cell's contents are owned by the server-side storage, not by this
     * slot.
     */
    @Override
    public void set(ItemStack stack) {}

    @Override
    public void setChanged() {}

    @Override
    public boolean mayPlace(ItemStack stack) {
      // Never a drop target for item-carrying drag gestures.
      return false;
    }

    /**
     * An empty cell cannot be picked up, so drag gestures skip it.
     */
    @Override
    public boolean mayPickup(Player player) {
      return hasItem();
    }
  }

  private interface CellVisitor {
    void accept(ItemStack stack, int x, int y);
  }

  // ======================================================================
  // Entry points
  // ======================================================================

  public static boolean isActive(Screen screen) {
    return isGridScreen(screen);
  }

  public static boolean isGridScreen(Screen screen) {
    return isModLoaded() && isStorageGridScreen(screen);
  }

  private static boolean isStorageGridScreen(Screen screen) {
    if (!(screen instanceof VirtualStorageGridScreen grid)) return false;
    // Needs both a target terminal and a local player; without either no action can be sent.
    return grid.cok$networkBlockPos() != null && Minecraft.getInstance().player != null;
  }

  /** No re-layout — return the slot list untouched. */
  public static List<Slot> rebuildSlots(Screen screen, List<Slot> original) {
    // Returning the list unchanged keeps menu slot indices aligned with the server's menu.
    return original;
  }

  /**
   * Hovered slot: a synthetic cell when the cursor is over the grid (so Mouse Tweaks can identify
   * the hovered cell and run its drag logic), otherwise the vanilla-hovered slot (inventory).
   */
  public static Slot resolveHoveredSlot(Screen screen, double mouseX, double mouseY, Slot fallback) {
    // Off-grid positions, or a screen the bridge does not handle, fall back to the vanilla slot.
    if (!isActive(screen)) return fallback;
    SyntheticNetworkSlot hit = hoveredCell(screen, mouseX, mouseY);
    return hit != null ? hit : fallback;
  }

  private static SyntheticNetworkSlot hoveredCell(Screen screen, double mouseX, double mouseY) {
    if (!isStorageGridScreen(screen)) return null;
    VirtualStorageGridScreen grid = (VirtualStorageGridScreen) screen;
    // One-element array so the lambda can record the hit; the first matching cell wins.
    SyntheticNetworkSlot[] hit = {null};
    int itemWidth = grid.cok$gridItemWidth();
    float rowHeight = grid.cok$gridRowHeight();
    forEachVisibleCell(grid, (stack, x, y) -> {
      if (hit[0] != null) return;
      // Half-open bounds so a point on the border between two cells belongs to only one of them.
      if (mouseX >= x && mouseX < x + itemWidth && mouseY >= y && mouseY < y + rowHeight) {
        hit[0] = new SyntheticNetworkSlot(stack, grid.cok$networkBlockPos(), x, y);
      }
    });
    return hit[0];
  }

  // ======================================================================
  // Actions — Mouse Tweaks (client) → network C2S
  // ======================================================================

  /**
   * Pickup from a cell: the right button extracts one item, any other button a full stack. Does
   * nothing while the cursor holds an item.
   */
  public static void executeClick(SyntheticNetworkSlot slot, int button, boolean shift) {
    if (slot == null || slot.networkPos() == null) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null) {
      return;
    }
    ItemStack carriedNow = mc.player.containerMenu.getCarried();
    // With an item on the cursor a click belongs to placing, so no extraction is sent.
    if (!carriedNow.isEmpty()) {
      return;
    }
    if (!slot.hasItem()) {
      return;
    }
    // Button 1 is the right button; e.g. a cell of 40 ender pearls asks for 16 on any other
    // button, since the request uses the item's max stack size.
    int amount = (button == 1) ? 1 : slot.getItem().getMaxStackSize();
    ClientNetworkService.INSTANCE.send(
        new NetworkWheelExtractPayload(slot.networkPos(), slot.getItem().copy(), amount, false));
  }

  // ======================================================================
  // Wheel scroll (client) -> network C2S
  // ======================================================================

  /** Wheel-scroll with an empty cursor: moves one item between the hovered slot and storage. */
  public static boolean handleWheel(Screen screen, double mouseX, double mouseY) {
    if (!(screen instanceof VirtualStorageGridScreen grid)) {
      return false;
    }
    if (grid.cok$networkBlockPos() == null) {
      return false;
    }
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null) {
      return false;
    }
    // Wheel moves apply only with an empty cursor; otherwise the event is left to other handlers.
    if (!mc.player.containerMenu.getCarried().isEmpty()) {
      return false;
    }
    // Try a cell first (storage->player), then an inventory slot (inventory->storage).
    SyntheticNetworkSlot cell = hoveredCell(screen, mouseX, mouseY);
    // A grid cell takes priority over an inventory slot; returning true marks the scroll as
    // consumed.
    if (cell != null && cell.hasItem()) {
      ClientNetworkService.INSTANCE.send(new NetworkWheelExtractPayload(
          grid.cok$networkBlockPos(), cell.getItem().copy(), 1, false));
      return true;
    }
    int playerSlot = hoveredPlayerSlot(grid, mc, mouseX, mouseY);
    if (playerSlot >= 0) {
      // The payload carries the menu slot index, not the inventory index.
      ClientNetworkService.INSTANCE.send(new NetworkWheelInsertPayload(
          grid.cok$networkBlockPos(), playerSlot, 1));
      return true;
    }
    return false;
  }

  /** Non-empty player-inventory menu slot under the cursor, or -1. */
  private static int hoveredPlayerSlot(
      VirtualStorageGridScreen grid, Minecraft mc, double mouseX, double mouseY) {
    AbstractContainerMenu menu = mc.player.containerMenu;
    int left = grid.cok$guiLeft();
    int top = grid.cok$guiTop();
    for (int i = 0; i < menu.slots.size(); i++) {
      Slot slot = menu.slots.get(i);
      // Only non-empty slots backed by the player's own inventory count; other menu slots are
      // skipped.
      if (slot.container != mc.player.getInventory() || !slot.hasItem()) continue;
      int sx = left + slot.x;
      int sy = top + slot.y;
      // Slot coordinates are GUI-relative, hence the guiLeft/guiTop offset; 16 is the item icon
      // size.
      if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) return i;
    }
    return -1;
  }

  // ======================================================================
  // Cell enumeration
  // ======================================================================

  private static void forEachVisibleCell(VirtualStorageGridScreen grid, CellVisitor visitor) {
    List<ItemStack> items = grid.cok$gridItems();
    int cols = grid.cok$gridCols();
    int originX = grid.cok$gridOriginX();
    int originY = grid.cok$gridOriginY();
    int itemWidth = grid.cok$gridItemWidth();
    float rowHeight = grid.cok$gridRowHeight();
    // Number of cells on screen, e.g. 6 rows of 9 columns gives 54.
    int visible = grid.cok$gridRows() * cols;
    for (int i = 0; i < visible; i++) {
      int itemIndex = grid.cok$gridStartIndex() + i;
      // Stops at the end of the list, so a partly filled last page enumerates fewer cells.
      if (itemIndex < 0 || itemIndex >= items.size()) break;
      ItemStack stack = items.get(itemIndex);
      // Empty stacks keep their position in the grid but are not reported as cells.
      if (stack.isEmpty() || stack.getCount() <= 0) continue;
      int col = i % cols;
      int row = i / cols;
      // Row pitch is a float; the y position is truncated after multiplying, e.g. origin 18, row
      // 3, pitch 18.5 gives 73.
      visitor.accept(stack, originX + col * itemWidth, (int) (originY + row * rowHeight));
    }
  }
}
