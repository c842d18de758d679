/*
 * Client-side screen for a storage crystal that draws the stored items in a virtual 9x6 grid, with
 * search, sorting, scrolling, a fill bar and tooltips, on top of a normal container screen. Item
 * data enters through updateData, which stores it in masterItemList and then onSearch filters and
 * sorts it into filteredItemList. The render, click and scroll methods all read filteredItemList
 * through startIndex, which updateScroll keeps in step with scrollOffset. Clicks on the grid,
 * shift-clicks on player slots and the unload button do not move items locally but send payloads
 * through ClientNetworkService. The colour subclasses differ only in the background texture, and
 * the cok$ methods give the same grid geometry to StorageMouseTweaksBridge.
 */
package org.ixlafen.cokstorage.storage_crystal;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.compat.mousetweaks.StorageMouseTweaksBridge;
import org.ixlafen.cokstorage.compat.mousetweaks.VirtualStorageGridScreen;
import org.ixlafen.cokstorage.config.ClientStorage;
import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.InsertItemStackPayload;
import org.ixlafen.cokstorage.network.QuickMovePayload;
import org.ixlafen.cokstorage.network.RequestItemStackPayload;
import org.ixlafen.cokstorage.network.UnloadCrystalPayload;
import org.ixlafen.cokstorage.widgets.ScreenWidgets;

public abstract class StorageCrystalScreen extends AbstractContainerScreen<StorageCrystalContainer> implements VirtualStorageGridScreen {
    /**
     * Background texture for this screen, supplied by the subclass through the constructor and
     * drawn full size in extractBackground.
     */
    private final Identifier GUI_TEXTURE;
    /**
     * Every stack from the latest updateData call, in the order received; onSearch rebuilds the
     * visible list from it.
     */
    private List<ItemStack> masterItemList = new ArrayList<>();
    /**
     * The stacks the grid shows, after filtering and sorting; a stack with count 0 still takes a
     * grid cell but is not drawn, hovered or clickable.
     */
    private List<ItemStack> filteredItemList = new ArrayList<>();
    /**
     * Scroll position from 0 (top) to 1 (bottom); updateScroll clamps it to this range.
     */
    private float scrollOffset;
    /**
     * Index in filteredItemList of the top-left cell, always a whole number of rows, so a multiple
     * of GRID_COLS.
     */
    private int startIndex;
    /**
     * True from a left press on the scrollbar handle until the left button is released; while set,
     * mouseDragged moves the scroll position.
     */
    private boolean scrolling;
    private EditBox searchBox;
    private int usedSlots;
    private int totalSlots;
    /**
     * Shift state seen in the previous frame, so extractRenderState can detect the frame in which
     * shift is released.
     */
    private boolean wasShiftDown = false;
    private final List<AbstractWidget> trackedWidgets = new ArrayList<>();

    /**
     * Reads the physical left and right shift keys directly, so the result does not depend on
     * which widget has focus.
     */
    private boolean isShiftPressed() {
        Minecraft.getInstance().getWindow();
        return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    private boolean hasShiftDown() {
        return isShiftPressed();
    }

    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 256;
    private static final Component CRYSTAL_TITLE = Component.literal("STORAGE CRYSTAL");
    private static final int TITLE_X = 42;
    private static final int TITLE_Y = 9;
    private static final int TITLE_COLOR = 0x404040;
    private static final int INV_LABEL_X = 47;
    private static final int INV_LABEL_Y = 160;
    private static final int INV_LABEL_COLOR = 0x404040;
    private static final int SEARCH_X = 141;
    private static final int SEARCH_Y = 13;
    private static final int SEARCH_WIDTH = 60;
    private static final int SEARCH_HEIGHT = 10;
    private static final int SORT_BTN_X = 33;
    private static final int SORT_BTN_Y = 25;
    private static final int SORT_BTN_WIDTH = 12;
    private static final int SORT_BTN_HEIGHT = 25;
    private static final int SORT_BTN_SPACING = 10;
    private static final int UNLOAD_BTN_X = 212;
    private static final int UNLOAD_BTN_Y = 11;
    private static final int UNLOAD_BTN_WIDTH = 10;
    private static final int UNLOAD_BTN_HEIGHT = 10;
    private static final int GRID_X = 48;
    private static final int GRID_Y = 27;
    private static final int GRID_ROWS = 6;
    private static final int GRID_COLS = 9;
    private static final int GRID_ITEM_WIDTH = 18;
    /**
     * With 6 rows this gives a row height of 126 / 6 = 21 pixels, taller than the 18 pixel column
     * width.
     */
    private static final int GRID_HEIGHT = 126;
    private static final int SCROLLBAR_X = 211;
    private static final int SCROLLBAR_Y = 24;
    /**
     * The handle is 25 high, so it can travel 132 - 25 = 107 pixels; this value maps scroll offset
     * to handle position and back.
     */
    private static final int SCROLLBAR_HEIGHT = 132;
    private static final int HANDLE_WIDTH = 12;
    private static final int HANDLE_HEIGHT = 25;
    private static final int PROGRESS_BAR_X = 156;
    private static final int PROGRESS_BAR_Y = 161;
    private static final int PROGRESS_BAR_WIDTH = 52;
    private static final int PROGRESS_BAR_HEIGHT = 6;
    private static final float ITEM_COUNT_SCALE = 0.5F;
    private static final int ITEM_COUNT_Y_OFFSET = 17;

    /**
     * The title shown is always CRYSTAL_TITLE, whatever title is passed in; labels and texture are
     * set after super so they replace the defaults.
     */
    public StorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle, Identifier guiTexture) {
        super(pMenu, pPlayerInventory, CRYSTAL_TITLE.copy(), GUI_WIDTH, GUI_HEIGHT);
        this.inventoryLabelX = INV_LABEL_X;
        this.inventoryLabelY = INV_LABEL_Y;
        this.GUI_TEXTURE = guiTexture;
        this.titleLabelX = TITLE_X;
        this.titleLabelY = TITLE_Y;
    }

    /**
     * While shift is held the visible list is patched in place and not rebuilt, so a stack keeps
     * its grid cell during repeated shift-clicks. A stack already shown gets its new count, or 0
     * if it is gone, and only new stacks that match the query are appended at the end, unsorted.
     * Without shift, the list is rebuilt only when the items or the slot numbers have changed.
     */
    public void updateData(List<ItemStack> items, int used, int total) {
        boolean shiftHeld = this.hasShiftDown();
        if (shiftHeld) {
            this.masterItemList = new ArrayList<>(items);
            this.usedSlots = used;
            this.totalSlots = total;
            String query = this.searchBox != null ? this.searchBox.getValue() : "";
            // Each stack shown gets its count from the first stack in the new data with the same
            // item and components; a stack with no match is set to 0 and stays as an empty cell.
            for (ItemStack filteredStack : this.filteredItemList) {
                ItemStack match = items.stream().filter(newStack ->
                        ItemStack.isSameItemSameComponents(filteredStack, newStack)
                ).findFirst().orElse(null);
                filteredStack.setCount(match != null ? match.getCount() : 0);
            }
            // New stacks use the same case-insensitive name test as onSearch and are added as
            // copies, so later count updates do not change the list that was passed in.
            for (ItemStack stack : items) {
                boolean alreadyShown = this.filteredItemList.stream().anyMatch(existing ->
                        ItemStack.isSameItemSameComponents(existing, stack)
                );
                if (!alreadyShown && stack.getHoverName().getString().toLowerCase().contains(query.toLowerCase())) {
                    this.filteredItemList.add(stack.copy());
                }
            }
        } else if (!items.equals(this.masterItemList) || this.usedSlots != used || this.totalSlots != total) {
            this.masterItemList = new ArrayList<>(items);
            this.usedSlots = used;
            this.totalSlots = total;
            this.onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
        }
    }

    /**
     * Builds the search box and the buttons relative to leftPos and topPos, which super.init has
     * just computed; each widget also goes into trackedWidgets so its message can serve as a hover
     * tooltip.
     */
    @Override
    protected void init() {
        super.init();
        this.searchBox = new EditBox(
                this.font,
                this.leftPos + SEARCH_X,
                this.topPos + SEARCH_Y,
                SEARCH_WIDTH,
                SEARCH_HEIGHT,
                Component.translatable("gui.cokstorage.search")
        );
        // Every edit of the search text runs onSearch, so the grid filters as the user types.
        this.searchBox.setResponder(this::onSearch);
        this.searchBox.setBordered(false);
        this.trackWidget(this.searchBox);

        int buttonX = this.leftPos + SORT_BTN_X;
        int buttonY = this.topPos + SORT_BTN_Y;
        this.trackWidget(new ScreenWidgets.SortButton(
                buttonX, buttonY, SORT_BTN_WIDTH, SORT_BTN_HEIGHT, 0,
                ClientStorage.SortType.COUNT_DESC,
                Component.translatable("gui.cokstorage.sort.count_desc"),
                this::onSortButton
        ));
        // Sort buttons are stacked downward with a step of 25 + 10 = 35 pixels, giving y offsets
        // of 0, 35, 70 and 105 from buttonY.
        this.trackWidget(new ScreenWidgets.SortButton(
                buttonX, buttonY + (SORT_BTN_HEIGHT + SORT_BTN_SPACING), SORT_BTN_WIDTH, SORT_BTN_HEIGHT, 12,
                ClientStorage.SortType.COUNT_ASC,
                Component.translatable("gui.cokstorage.sort.count_asc"),
                this::onSortButton
        ));
        this.trackWidget(new ScreenWidgets.SortButton(
                buttonX, buttonY + 2 * (SORT_BTN_HEIGHT + SORT_BTN_SPACING), SORT_BTN_WIDTH, SORT_BTN_HEIGHT, 24,
                ClientStorage.SortType.AZ,
                Component.translatable("gui.cokstorage.sort.az"),
                this::onSortButton
        ));
        this.trackWidget(new ScreenWidgets.SortButton(
                buttonX, buttonY + 3 * (SORT_BTN_HEIGHT + SORT_BTN_SPACING), SORT_BTN_WIDTH, SORT_BTN_HEIGHT, 36,
                ClientStorage.SortType.ZA,
                Component.translatable("gui.cokstorage.sort.za"),
                this::onSortButton
        ));

        this.trackWidget(new ScreenWidgets.UnloadButton(
                this.leftPos + UNLOAD_BTN_X, this.topPos + UNLOAD_BTN_Y, UNLOAD_BTN_WIDTH, UNLOAD_BTN_HEIGHT,
                Component.translatable("gui.cokstorage.unload"),
                this::onUnloadButton
        ));
    }

    /**
     * Adds the widget to the screen and also records it, so renderTooltip can find the hovered
     * widget.
     */
    private void trackWidget(AbstractWidget widget) {
        this.addRenderableWidget(widget);
        this.trackedWidgets.add(widget);
    }

    /**
     * Sends only the crystal position; whatever unloading does happens on the receiving side.
     */
    private void onUnloadButton() {
        ClientNetworkService.INSTANCE.send(new UnloadCrystalPayload(this.menu.getCrystalPos()));
    }

    /**
     * Escape always closes. While the search box is focused, any key it handles or can take as
     * input is consumed before the inventory key is checked, so typing that key's letter into the
     * search does not close the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == InputConstants.KEY_ESCAPE) {
            this.onClose();
            return true;
        } else if (this.searchBox.isFocused() && (this.searchBox.keyPressed(event) || this.searchBox.canConsumeInput())) {
            return true;
        } else if (this.minecraft.options.keyInventory.matches(event)) {
            this.onClose();
            return true;
        } else {
            return super.keyPressed(event);
        }
    }

    /**
     * A shift release is checked first: the grid then gets a full onSearch, which drops the
     * count-0 cells left by updateData and restores the chosen sort order. The custom layers are
     * drawn and the tooltip chosen before the superclass draws its own state.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        boolean shiftDown = this.hasShiftDown();
        if (this.wasShiftDown && !shiftDown) {
            this.onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
        }
        this.wasShiftDown = shiftDown;
        this.renderVirtualGrid(guiGraphics);
        this.renderScrollBar(guiGraphics, pMouseX, pMouseY);
        this.renderProgressBar(guiGraphics);
        this.renderTooltip(guiGraphics, pMouseX, pMouseY);
        super.extractRenderState(guiGraphics, pMouseX, pMouseY, pPartialTick);
    }

    /**
     * Checks, in this order, the visible grid cells, the fill bar and the tracked widgets. A grid
     * hit returns at once, so no other tooltip is set in that frame.
     */
    private void renderTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int gridX = this.leftPos + GRID_X;
        int gridY = this.topPos + GRID_Y;
        float slotHeight = GRID_HEIGHT / (float) GRID_ROWS;
        for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex < this.filteredItemList.size()) {
                ItemStack stack = this.filteredItemList.get(itemIndex);
                if (stack.getCount() > 0) {
                    int row = i / GRID_COLS;
                    int col = i % GRID_COLS;
                    int x = gridX + col * GRID_ITEM_WIDTH;
                    // Row positions use the 21 pixel row height and are truncated, so row 1 starts
                    // 21 pixels below gridY and row 2 starts 42 pixels below it.
                    int y = (int) (gridY + row * slotHeight);
                    // The hover area is the 16x16 item icon at the top-left of the cell.
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                        List<Component> tooltip = this.getTooltipFromContainerItem(stack);
                        // The exact count is added with grouping separators, since the grid label
                        // is shortened by formatNumber; for example 12345 is labelled 12.3k in the
                        // grid and appears in full in the tooltip.
                        if (stack.getCount() > 1) {
                            tooltip.add(Component.literal("Count: " + String.format("%,d", stack.getCount())).withStyle(ChatFormatting.GRAY));
                        }
                        guiGraphics.setTooltipForNextFrame(this.font, tooltip.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // The bounds here use <= on the right and bottom edges, so the hover area includes the
        // pixel just past the bar's width and height.
        if (mouseX >= this.leftPos + PROGRESS_BAR_X && mouseX <= this.leftPos + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH &&
                mouseY >= this.topPos + PROGRESS_BAR_Y && mouseY <= this.topPos + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT) {
            Component tooltip = Component.literal("Storage Slots: " + this.usedSlots + "/" + this.totalSlots);
            guiGraphics.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
        }

        for (AbstractWidget widget : this.trackedWidgets) {
            if (widget.isHovered()) {
                guiGraphics.setTooltipForNextFrame(this.font, widget.getMessage(), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Draws a grey frame one pixel larger than the bar, a black background, then one column at a
     * time for the used part. Each column's colour depends on its position in the full width, so a
     * half-full bar shows only green through yellow. Example: 30 of 60 slots gives ratio 0.5 and a
     * fill of 26 of 52 columns.
     */
    private void renderProgressBar(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + PROGRESS_BAR_X;
        int y = this.topPos + PROGRESS_BAR_Y;
        int width = PROGRESS_BAR_WIDTH;
        int height = PROGRESS_BAR_HEIGHT;

        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF555555);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);

        // When totalSlots is 0 the ratio is not computed and only the empty bar is drawn; the
        // clamp keeps a used count above the total from overflowing the bar.
        if (this.totalSlots > 0) {
            float fillRatio = Mth.clamp((float) this.usedSlots / this.totalSlots, 0.0F, 1.0F);
            int fillWidth = (int) (fillRatio * width);

            for (int i = 0; i < fillWidth; i++) {
                float segmentRatio = (float) i / width;
                int color = this.getGradientColor(segmentRatio);
                graphics.fill(x + i, y, x + i + 1, y + height, color);
            }

            // A translucent white line on the top pixel row of the filled part gives a highlight,
            // drawn only when the fill is wider than 2 columns.
            if (fillWidth > 2) {
                graphics.fill(x, y, x + fillWidth, y + 1, 0x80FFFFFF);
            }
        }
    }

    /**
     * Maps 0 to green, 0.5 to yellow and 1 to red, blending linearly within each half; for example
     * 0.25 blends green and yellow at 0.5, giving red 127, green 255, blue 0.
     */
    private int getGradientColor(float ratio) {
        int green = 0xFF00FF00;
        int yellow = 0xFFFFFF00;
        int red = 0xFFFF0000;
        if (ratio < 0.5F) {
            return this.blendColors(green, yellow, ratio * 2.0F);
        } else {
            return this.blendColors(yellow, red, (ratio - 0.5F) * 2.0F);
        }
    }

    /**
     * Blends each 8-bit RGB channel separately and truncates it, then sets alpha to fully opaque;
     * the input alpha is ignored.
     */
    private int blendColors(int start, int end, float progress) {
        float inv = 1.0F - progress;
        int r = (int) (((start >> 16) & 0xFF) * inv + ((end >> 16) & 0xFF) * progress);
        int g = (int) (((start >> 8) & 0xFF) * inv + ((end >> 8) & 0xFF) * progress);
        int b = (int) ((start & 0xFF) * inv + (end & 0xFF) * progress);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The chosen order is written to the static ClientStorage.SORT_TYPE, so it is shared by every
     * crystal screen that reads it. The list is re-filtered so the new order shows at once, and
     * focus is cleared from the clicked button.
     */
    private void onSortButton(ScreenWidgets.SortButton button) {
        ClientStorage.SORT_TYPE = button.getSortType();
        this.onSearch(this.searchBox.getValue());
        this.setFocused(null);
    }

    private void sortItems() {
        // The switch covers each SortType constant; the name orders use String comparison, which
        // is case-sensitive.
        Comparator<ItemStack> comparator = (switch (ClientStorage.SORT_TYPE) {
            case COUNT_DESC -> Comparator.comparingInt(ItemStack::getCount).reversed();
            case COUNT_ASC -> Comparator.comparingInt(ItemStack::getCount);
            case AZ -> Comparator.comparing(stack -> stack.getHoverName().getString());
            case ZA -> Comparator.<ItemStack, String>comparing(stack -> stack.getHoverName().getString()).reversed();
        });
        this.filteredItemList.sort(comparator);
    }

    /**
     * Keeps the stacks whose display name contains the query, ignoring case, then sorts and resets
     * the scroll to the top. The list holds the same stack objects as masterItemList, not copies.
     */
    private void onSearch(String query) {
        this.filteredItemList = this.masterItemList.stream()
                .filter(stack -> stack.getHoverName().getString().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
        this.sortItems();
        this.updateScroll(0.0F);
    }

    /**
     * Shortens counts for the grid label: up to 999 exact, then k, M and B with one decimal below
     * 10 units and none above. For example 1500 gives 1.5k and 25000 gives 25k. Decimals are
     * formatted with the default locale.
     */
    private String formatNumber(int number) {
        if (number <= 999) {
            return String.valueOf(number);
        } else if (number < 1000000) {
            double k = number / 1000.0;
            return k < 10.0 ? String.format("%.1fk", k) : String.format("%.0fk", k);
        } else if (number < 1000000000) {
            double m = number / 1000000.0;
            return m < 10.0 ? String.format("%.1fM", m) : String.format("%.0fM", m);
        } else {
            double b = number / 1000000000.0;
            return b < 10.0 ? String.format("%.1fB", b) : String.format("%.0fB", b);
        }
    }

    /**
     * Clamps the offset and turns it into a whole row. Example: 100 stacks make ceil(100 / 9) = 12
     * rows, 6 more than fit; offset 0.5 gives row round(3.0) = 3, so startIndex is 27. With 6 rows
     * or fewer, startIndex is always 0.
     */
    private void updateScroll(float pScrollOffset) {
        int totalRows = (int) Math.ceil(this.filteredItemList.size() / (double) GRID_COLS);
        this.scrollOffset = Mth.clamp(pScrollOffset, 0.0F, 1.0F);
        if (totalRows > GRID_ROWS) {
            this.startIndex = (int) Math.round((double) this.scrollOffset * (totalRows - GRID_ROWS)) * GRID_COLS;
        } else {
            this.startIndex = 0;
        }
    }

    /**
     * The search box gets wheel events over it first, and the bridge gets the next chance; a true
     * result from the bridge ends handling.
     */
    @Override
    public boolean mouseScrolled(double pMouseX, double pMouseY, double pScrollX, double pScrollY) {
        if (this.searchBox.isMouseOver(pMouseX, pMouseY)) {
            return this.searchBox.mouseScrolled(pMouseX, pMouseY, pScrollX, pScrollY);
        }

        if (StorageMouseTweaksBridge.handleWheel(this, pMouseX, pMouseY)) return true;

        // Over the grid or scrollbar the wheel is consumed even when there is nothing to scroll,
        // so it never reaches the superclass there.
        if (this.isMouseOverVirtualGrid(pMouseX, pMouseY) || this.isMouseOverScrollbar(pMouseX, pMouseY)) {
            int totalRows = (int) Math.ceil(this.filteredItemList.size() / (double) GRID_COLS);
            if (totalRows > GRID_ROWS) {
                // One notch moves the offset by 1 / (totalRows - 6), which is exactly one row;
                // with 12 rows each notch moves 1/6. A positive scroll value lowers the offset,
                // which moves the view up.
                this.updateScroll(this.scrollOffset - (float) (pScrollY * (1.0 / (totalRows - GRID_ROWS))));
            }
            return true;
        } else {
            return super.mouseScrolled(pMouseX, pMouseY, pScrollX, pScrollY);
        }
    }

    /**
     * The test area is the handle width by the full track height, so the wheel works anywhere
     * along the track and not only over the handle.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        int scrollbarX = this.leftPos + SCROLLBAR_X;
        int scrollbarY = this.topPos + SCROLLBAR_Y;
        return mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH &&
                mouseY >= scrollbarY && mouseY < scrollbarY + SCROLLBAR_HEIGHT;
    }

    /**
     * While dragging, the handle centre follows the cursor: the offset is (mouseY - trackTop -
     * 12.5) / 107. For example, a cursor 66 pixels below the track top gives about 0.5.
     * updateScroll clamps values past either end.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double pDragX, double pDragY) {
        if (this.scrolling) {
            double pMouseY = event.y();
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            float scrollableHeight = SCROLLBAR_HEIGHT - HANDLE_HEIGHT;
            float newOffset = ((float) pMouseY - scrollbarY - HANDLE_HEIGHT / 2.0F) / scrollableHeight;
            this.updateScroll(newOffset);
            return true;
        }
        return super.mouseDragged(event, pDragX, pDragY);
    }

    /**
     * Only a left release ends a handle drag; the event is still passed to the superclass.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            this.scrolling = false;
        }
        return super.mouseReleased(event);
    }

    /**
     * Centres the full 256x256 texture in the window using the screen and image size.
     */
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.GUI_TEXTURE, x, y, 0.0F, 0.0F, this.imageWidth, this.imageHeight, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * A shift-click on an item in a slot whose container is the player's Inventory sends a
     * quick-move request for that slot id instead of running the local handling. All other clicks
     * go to the superclass.
     */
    @Override
    protected void slotClicked(Slot pSlot, int pSlotId, int pMouseButton, ContainerInput pClickType) {
        if (pSlot != null && pSlot.hasItem() && pClickType == ContainerInput.QUICK_MOVE) {
            if (pSlot.container instanceof Inventory) {
                ClientNetworkService.INSTANCE.send(
                        new QuickMovePayload(this.menu.getCrystalPos(), pSlotId)
                );
                return;
            }
        }
        super.slotClicked(pSlot, pSlotId, pMouseButton, pClickType);
    }

    /**
     * The handle is drawn only when there are more than 6 rows. Its top moves 107 pixels times the
     * offset, so offset 0.5 puts it 53 pixels down. It uses the pressed texture while hovered or
     * dragged.
     */
    private void renderScrollBar(GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        int totalRows = (int) Math.ceil(this.filteredItemList.size() / (double) GRID_COLS);
        if (totalRows > GRID_ROWS) {
            int scrollbarX = this.leftPos + SCROLLBAR_X;
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            int handleY = scrollbarY + (int) (this.scrollOffset * (SCROLLBAR_HEIGHT - HANDLE_HEIGHT));
            Identifier normalHandle = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/scroll_button_normal.png");
            Identifier pressedHandle = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/scroll_button_pressed.png");
            boolean hovered = mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH &&
                    mouseY >= handleY && mouseY < handleY + HANDLE_HEIGHT;
            Identifier handleTexture = hovered || this.scrolling ? pressedHandle : normalHandle;
            graphics.blit(RenderPipelines.GUI_TEXTURED, handleTexture, scrollbarX, handleY, 0.0F, 0.0F, HANDLE_WIDTH, HANDLE_HEIGHT, HANDLE_WIDTH, HANDLE_HEIGHT);
        }
    }

    /**
     * Draws up to 54 cells from startIndex, stopping at the end of the list, and skips count-0
     * stacks, which leaves gaps in their cells.
     */
    private void renderVirtualGrid(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        float slotHeight = GRID_HEIGHT / (float) GRID_ROWS;
        for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex >= this.filteredItemList.size()) break;
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int itemX = x + col * GRID_ITEM_WIDTH;
            int itemY = (int) (y + row * slotHeight);
            ItemStack stack = this.filteredItemList.get(itemIndex);
            if (stack.getCount() > 0) {
                graphics.item(stack, itemX, itemY);
                graphics.itemDecorations(this.font, stack, itemX, itemY, "");
                String countStr = this.formatNumber(stack.getCount());
                // The count is drawn at half size: the matrix is scaled by 0.5 and the target
                // position is doubled, so the text lands centred on itemX + 8 and at itemY + 17 on
                // screen. For example, a 20-pixel-wide string is offset 5 screen pixels left of
                // the cell centre. The push and pop keep the scale from affecting later drawing.
                graphics.pose().pushMatrix();
                graphics.pose().scale(ITEM_COUNT_SCALE, ITEM_COUNT_SCALE);
                float inverseScale = 1.0F / ITEM_COUNT_SCALE;
                int textX = (int) ((itemX + 8.0F - (this.font.width(countStr) * ITEM_COUNT_SCALE) / 2.0F) * inverseScale);
                int textY = (int) ((itemY + ITEM_COUNT_Y_OFFSET) * inverseScale);
                graphics.text(this.font, countStr, textX, textY, 0xFFFFFFFF, true);
                graphics.pose().popMatrix();
            }
        }
    }

    /**
     * A click outside the search box clears focus, so the keys stop going to the box. A press on
     * the scrollbar handle starts a drag and is consumed before the grid check. Any click inside
     * the grid area is handled here and returns true, so the superclass never sees it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double pMouseX = event.x();
        double pMouseY = event.y();
        int pButton = event.button();
        if (!this.searchBox.isMouseOver(pMouseX, pMouseY)) {
            this.setFocused(null);
        }
        int totalRows = (int) Math.ceil(this.filteredItemList.size() / (double) GRID_COLS);
        if (totalRows > GRID_ROWS) {
            int scrollbarX = this.leftPos + SCROLLBAR_X;
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            int handleY = scrollbarY + (int) (this.scrollOffset * (SCROLLBAR_HEIGHT - HANDLE_HEIGHT));
            // The hit area is the handle at its current position; this is the same position
            // renderScrollBar draws it at.
            if (pMouseX >= scrollbarX && pMouseX < scrollbarX + HANDLE_WIDTH &&
                    pMouseY >= handleY && pMouseY < handleY + HANDLE_HEIGHT) {
                this.scrolling = true;
                return true;
            }
        }

        if (this.isMouseOverVirtualGrid(pMouseX, pMouseY)) {
            this.handleClickOnVirtualGrid(pMouseX, pMouseY, pButton);
            return true;
        } else if (super.mouseClicked(event, doubleClick)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With an item on the cursor, any click in the grid sends the whole carried stack, copied, to
     * be inserted and empties the local cursor at once. Otherwise it finds the cell under the
     * mouse and sends a request for that stack, with flags for a held shift key and a right click.
     * Nothing is sent when the crystal position is null or the click hits an empty or count-0
     * cell.
     */
    private void handleClickOnVirtualGrid(double pMouseX, double pMouseY, int pButton) {
        BlockPos crystalPos = this.menu.getCrystalPos();
        if (crystalPos == null) return;

        if (!this.menu.getCarried().isEmpty()) {
            ClientNetworkService.INSTANCE.send(
                    new InsertItemStackPayload(crystalPos, this.menu.getCarried().copy())
            );
            // The cursor is cleared locally without waiting for a reply; a later sync from the
            // server will replace it.
            this.menu.setCarried(ItemStack.EMPTY);
            return;
        }

        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        float rowHeight = GRID_HEIGHT / (float) GRID_ROWS;

        for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex >= this.filteredItemList.size()) break;

            ItemStack stack = this.filteredItemList.get(itemIndex);
            if (stack.getCount() > 0) {
                int col = i % GRID_COLS;
                int row = i / GRID_COLS;
                int itemX = x + col * GRID_ITEM_WIDTH;
                int itemY = (int) (y + row * rowHeight);
                // The click area is the full 18 by 21 pixel cell, larger than the 16x16 area used
                // for tooltips.
                if (pMouseX >= itemX && pMouseX < itemX + GRID_ITEM_WIDTH &&
                        pMouseY >= itemY && pMouseY < itemY + rowHeight) {
                    ItemStack requestedStack = stack.copy();
                    boolean isShiftClick = this.isShiftPressed();
                    boolean isRightClick = pButton == InputConstants.MOUSE_BUTTON_RIGHT;
                    ClientNetworkService.INSTANCE.send(
                            new RequestItemStackPayload(crystalPos, requestedStack, isShiftClick, isRightClick)
                    );
                    return;
                }
            }
        }
    }

    /**
     * Covers all 9 columns of 18 pixels and the full 126 pixel height, whether or not the cells
     * hold items.
     */
    private boolean isMouseOverVirtualGrid(double pMouseX, double pMouseY) {
        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        int width = GRID_COLS * GRID_ITEM_WIDTH;
        return pMouseX >= x && pMouseX < x + width && pMouseY >= y && pMouseY < y + GRID_HEIGHT;
    }

    /**
     * Crystal screen variant that only sets the green background texture.
     */
    public static class GreenStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/green_storage_crystal_gui.png");

        public GreenStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Crystal screen variant that only sets the blue background texture.
     */
    public static class BlueStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/blue_storage_crystal_gui.png");

        public BlueStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Crystal screen variant that only sets the purple background texture.
     */
    public static class PurpleStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/purple_storage_crystal_gui.png");

        public PurpleStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Crystal screen variant that only sets the orange background texture.
     */
    public static class OrangeStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/orange_storage_crystal_gui.png");

        public OrangeStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Crystal screen variant that only sets the yellow background texture.
     */
    public static class YellowStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/yellow_storage_crystal_gui.png");

        public YellowStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Crystal screen variant that only sets the cyan background texture.
     */
    public static class CyanStorageCrystalScreen extends StorageCrystalScreen {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/cyan_storage_crystal_gui.png");

        public CyanStorageCrystalScreen(StorageCrystalContainer pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle, TEXTURE);
        }
    }

    /**
     * Returns the live filtered list itself, so a caller sees the current grid contents and any
     * change it makes affects this screen.
     */
    @Override public List<ItemStack> cok$gridItems() { return filteredItemList; }
    @Override public int cok$gridStartIndex() { return startIndex; }
    @Override public int cok$gridRows() { return GRID_ROWS; }
    @Override public int cok$gridCols() { return GRID_COLS; }
    @Override public int cok$gridOriginX() { return leftPos + GRID_X; }
    @Override public int cok$gridOriginY() { return topPos + GRID_Y; }
    @Override public int cok$gridItemWidth() { return GRID_ITEM_WIDTH; }
    /**
     * Gives the same 21 pixel row height used by the grid's own rendering and clicks, so outside
     * hit tests match them.
     */
    @Override public float cok$gridRowHeight() { return (float) GRID_HEIGHT / GRID_ROWS; }
    @Override public int cok$guiLeft() { return leftPos; }
    @Override public int cok$guiTop() { return topPos; }
    @Override public BlockPos cok$networkBlockPos() { return this.menu.getCrystalPos(); }
}
