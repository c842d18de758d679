package org.ixlafen.cokstorage.compat.mousetweaks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Grid geometry of a storage screen. Lets the Mouse Tweaks bridge enumerate the grid cells and
 * resolve the slot under the cursor without depending on the renderer's internals.
 */
public interface VirtualStorageGridScreen {

  /** Item list, in scroll order. */
  List<ItemStack> cok$gridItems();

  /** Index of the first visible cell. */
  int cok$gridStartIndex();

  /**
   * Number of visible rows; together with cok$gridCols it bounds the cells enumerated.
   */
  int cok$gridRows();

  /**
   * Must be positive; the bridge divides cell positions by it.
   */
  int cok$gridCols();

  int cok$gridOriginX();

  int cok$gridOriginY();

  /**
   * Cell width in pixels, also used as the horizontal pitch.
   */
  int cok$gridItemWidth();

  /** Per-row y pitch for the grid. */
  float cok$gridRowHeight();

  /** Top-left of the GUI on screen (NOT the grid origin). */
  int cok$guiLeft();

  int cok$guiTop();

  /** Terminal position the network C2S actions target. */
  BlockPos cok$networkBlockPos();
}
