/*
 * Client screen for a storage terminal that shows the contents of networked storage in a drawn,
 * slotless grid next to the container's real slots. It also has a search box, four sort buttons, a
 * clear-grid button and a capacity bar. updateData stores each server snapshot in masterItemList
 * and rebuilds itemIndex. onSearch then filters and sorts that snapshot into filteredItemList, and
 * rendering, tooltips, grid clicks and the cok$ accessors all read the visible window of that list
 * from startIndex. Grid clicks, and shift-clicks on real slots, become payloads sent through
 * ClientNetworkService instead of moving items locally. While shift is held, updates only change
 * counts in place so the grid keeps its order, and releasing shift triggers a fresh filter and
 * sort.
 */
package org.ixlafen.cokstorage.crafting_terminal;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.compat.artifacts.CoKArtifactsIntegration;
import org.ixlafen.cokstorage.compat.mousetweaks.StorageMouseTweaksBridge;
import org.ixlafen.cokstorage.compat.mousetweaks.VirtualStorageGridScreen;
import org.ixlafen.cokstorage.config.ClientStorage;
import org.ixlafen.cokstorage.network.ClearCraftGridPayload;
import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.CraftAllPayload;
import org.ixlafen.cokstorage.network.ItemIndex;
import org.ixlafen.cokstorage.network.QuickMovePayload;
import org.ixlafen.cokstorage.network.RequestItemStackPayload;
import org.ixlafen.cokstorage.widgets.ScreenWidgets;

public class CraftingTerminalScreen extends AbstractContainerScreen<CraftingTerminalContainer> implements VirtualStorageGridScreen {
    private static final Identifier CRAFTING_TERMINAL_GUI = Identifier.fromNamespaceAndPath(
            "cokstorage",
            "textures/gui/crafting_terminal_gui.png"
    );

    /**
     * Latest full snapshot from updateData; positions in this list are the ones stored in
     * itemIndex.
     */
    private List<ItemStack> masterItemList = new ArrayList<>();
    /**
     * The filtered, sorted view that is drawn and clicked. Entries with count 0 may stay in it,
     * but drawing, hovering and clicking skip them.
     */
    private List<ItemStack> filteredItemList = new ArrayList<>();

    /**
     * Scroll position from 0 (top) to 1 (bottom), always clamped by updateScroll.
     */
    private float scrollOffset;
    /**
     * Index in filteredItemList of the top-left cell; always a multiple of GRID_COLS.
     */
    private int startIndex;
    /**
     * True from a press on the scrollbar track until the left button is released; mouseDragged
     * moves the view only while it is set.
     */
    private boolean scrolling;

    private EditBox searchBox;
    private int usedSlots;
    private int totalSlots;

    /**
     * Shift state from the previous frame, used to catch the moment shift is released.
     */
    private boolean wasShiftDown = false;
    /**
     * Set when the user scrolls or drags by hand, so that a rerun of the same search keeps the
     * scroll position. A new query or a sort change clears it.
     */
    private boolean scrollLocked = false;
    /**
     * Widgets whose message renderTooltip shows as a hover tooltip.
     */
    private final List<AbstractWidget> trackedWidgets = new ArrayList<>();

    private final ItemIndex itemIndex = new ItemIndex();
    private String lastSearchQuery = "";

    /**
     * Time of the last accepted search, used by the throttle in onSearch; 0 lets the next search
     * through.
     */
    private long lastUpdateTime = 0;
    private static final long UPDATE_THROTTLE_MS = 50;

    private static final int GUI_WIDTH = 289;
    private static final int GUI_HEIGHT = 256;
    private static final Component TERMINAL_TITLE = Component.literal("STORAGE TERMINAL");
    private static final int TITLE_X = 26;
    private static final int TITLE_Y = 9;
    private static final int TITLE_COLOR = 0x404040;
    private static final int INV_LABEL_X = 20;
    private static final int INV_LABEL_Y = 160;
    private static final int INV_LABEL_COLOR = 0x404040;

    private static final int SEARCH_X = 203;
    private static final int SEARCH_Y = 13;
    private static final int SEARCH_WIDTH = 60;
    private static final int SEARCH_HEIGHT = 10;

    private static final int SORT_BTN_X = 4;
    private static final int SORT_BTN_Y = 25;
    private static final int SORT_BTN_WIDTH = 12;
    private static final int SORT_BTN_HEIGHT = 25;
    private static final int SORT_BTN_SPACING = 10;

    private static final int GRID_X = 19;
    private static final int GRID_Y = 27;
    private static final int GRID_ROWS = 5;
    private static final int GRID_COLS = 14;
    private static final int GRID_ITEM_WIDTH = 18;
    /**
     * Height of all five grid rows together, giving 128 / 5 = 25.6 pixels per row. After
     * truncation the row tops fall at 0, 25, 51, 76 and 102.
     */
    private static final int GRID_HEIGHT = 128;

    private static final int SCROLLBAR_X = 273;
    private static final int SCROLLBAR_Y = 24;
    private static final int SCROLLBAR_HEIGHT = 132;
    private static final int HANDLE_WIDTH = 12;
    private static final int HANDLE_HEIGHT = 25;

    private static final int PROGRESS_BAR_X = 218;
    private static final int PROGRESS_BAR_Y = 161;
    private static final int PROGRESS_BAR_WIDTH = 52;
    private static final int PROGRESS_BAR_HEIGHT = 6;

    /**
     * Counts are drawn at half size; renderVirtualGrid multiplies their coordinates by 2 to offset
     * this scale.
     */
    private static final float ITEM_COUNT_SCALE = 0.5f;
    /**
     * Puts the count text 18 pixels below the top of the item icon, just under it.
     */
    private static final float ITEM_COUNT_Y_OFFSET = 18f;

    public CraftingTerminalScreen(CraftingTerminalContainer menu, Inventory playerInventory, Component title) {
        // The title argument is not used; the fixed TERMINAL_TITLE label is passed instead.
        super(menu, playerInventory, TERMINAL_TITLE, GUI_WIDTH, GUI_HEIGHT);
        this.titleLabelX = TITLE_X;
        this.titleLabelY = TITLE_Y;
        this.inventoryLabelX = INV_LABEL_X;
        this.inventoryLabelY = INV_LABEL_Y;
    }

    /**
     * Receives a storage snapshot plus the used and total slot counts for the capacity bar. If any
     * of the three differs from the stored values, the master list and the search index are
     * rebuilt, with each stack indexed by its position in the new list.
     */
    public void updateData(List<ItemStack> items, int used, int total) {
        boolean shiftHeld = hasShiftDown();
        boolean listChanged = !items.equals(masterItemList) || usedSlots != used || totalSlots != total;

        if (listChanged) {
            this.masterItemList = new ArrayList<>(items);
            this.usedSlots = used;
            this.totalSlots = total;
            this.itemIndex.clear();
            for (int i = 0; i < items.size(); i++) {
                this.itemIndex.addItem(items.get(i), i);
            }
        }

        // With shift held the visible order is frozen. Each shown stack takes the count of the new
        // stack with the same item and components, or 0 if that stack left storage, and the list
        // is not refiltered. A changed snapshot has still been saved above, so releasing shift
        // rebuilds from it.
        if (shiftHeld) {
            for (int i = 0; i < filteredItemList.size(); i++) {
                ItemStack filteredStack = filteredItemList.get(i);
                boolean found = false;
                for (ItemStack newStack : items) {
                    if (ItemStack.isSameItemSameComponents(filteredStack, newStack)) {
                        filteredStack.setCount(newStack.getCount());
                        found = true;
                        break;
                    }
                }
                if (!found) filteredStack.setCount(0);
            }
            return;
        }

        if (listChanged) {
            // New data always rebuilds the list, however soon after the last search it comes.
            this.lastUpdateTime = 0;
            onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
        }
    }

    @Override
    protected void init() {
        super.init();
        // The responder calls onSearch on every text change, so typing filters live.
        this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y, SEARCH_WIDTH, SEARCH_HEIGHT,
                Component.translatable("gui.cokstorage.search"));
        this.searchBox.setResponder(this::onSearch);
        this.searchBox.setBordered(false);
        trackWidget(this.searchBox);
        setInitialFocus(this.searchBox);

        // The four sort buttons stack downward 35 pixels apart (spacing 10 plus height 25), at
        // offsets 25, 60, 95 and 130 from the top of the screen. Each one calls onSortButton with
        // its own sort type.
        int buttonX = this.leftPos + SORT_BTN_X;
        int buttonY = this.topPos + SORT_BTN_Y;
        trackWidget(new ScreenWidgets.SortButton(buttonX, buttonY, SORT_BTN_WIDTH, SORT_BTN_HEIGHT,
                0, ClientStorage.SortType.COUNT_DESC, Component.translatable("gui.cokstorage.sort.count_desc"), this::onSortButton));
        trackWidget(new ScreenWidgets.SortButton(buttonX, buttonY + SORT_BTN_SPACING + SORT_BTN_HEIGHT, SORT_BTN_WIDTH, SORT_BTN_HEIGHT,
                12, ClientStorage.SortType.COUNT_ASC, Component.translatable("gui.cokstorage.sort.count_asc"), this::onSortButton));
        trackWidget(new ScreenWidgets.SortButton(buttonX, buttonY + (SORT_BTN_SPACING + SORT_BTN_HEIGHT) * 2, SORT_BTN_WIDTH, SORT_BTN_HEIGHT,
                24, ClientStorage.SortType.AZ, Component.translatable("gui.cokstorage.sort.az"), this::onSortButton));
        trackWidget(new ScreenWidgets.SortButton(buttonX, buttonY + (SORT_BTN_SPACING + SORT_BTN_HEIGHT) * 3, SORT_BTN_WIDTH, SORT_BTN_HEIGHT,
                36, ClientStorage.SortType.ZA, Component.translatable("gui.cokstorage.sort.za"), this::onSortButton));

        // Only sends a clear-grid request; nothing changes on the client.
        trackWidget(net.minecraft.client.gui.components.Button.builder(Component.translatable("gui.cokstorage.clear_grid"),
                button -> ClientNetworkService.INSTANCE.send(new ClearCraftGridPayload()))
                .bounds(this.leftPos + 191, this.topPos + 231, 82, 14)
                .build());
    }

    /**
     * Registers the widget for drawing and input, and also records it for hover tooltips.
     */
    private void trackWidget(AbstractWidget widget) {
        addRenderableWidget(widget);
        trackedWidgets.add(widget);
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        if (event.key() == InputConstants.KEY_ESCAPE) { onClose(); return true; }
        // While the search box has focus it takes every key it can consume. Typing the inventory
        // key's letter therefore goes into the box instead of closing the screen.
        if (this.searchBox.isFocused() && (this.searchBox.keyPressed(event) || this.searchBox.canConsumeInput())) return true;
        if (this.minecraft.options.keyInventory.matches(event)) { this.onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean shiftDown = hasShiftDown();
        // Releasing shift ends the frozen-order mode of updateData. The current query is rerun so
        // zero-count entries drop out and the list is sorted again.
        if (this.wasShiftDown && !shiftDown) {
            onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
        }
        this.wasShiftDown = shiftDown;

        // The grid, scrollbar, bar and tooltip are queued before super draws the rest of the
        // screen.
        renderVirtualGrid(guiGraphics);
        this.renderScrollBar(guiGraphics, mouseX, mouseY);
        renderProgressBar(guiGraphics);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Checks hover tooltips in order. A visible grid item (a 16 by 16 area at the cell's top left)
     * returns at once; otherwise the capacity bar is checked, then the first hovered tracked
     * widget, which shows its own message.
     */
    private void renderTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int gridX = this.leftPos + GRID_X;
        int gridY = this.topPos + GRID_Y;
        float slotHeight = GRID_HEIGHT / (float)GRID_ROWS;

        for (int i = 0; i < (GRID_ROWS * GRID_COLS); i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex < this.filteredItemList.size()) {
                ItemStack stack = this.filteredItemList.get(itemIndex);
                if (!stack.isEmpty() && stack.getCount() > 0) {
                    int row = i / GRID_COLS;
                    int col = i % GRID_COLS;
                    int x = gridX + col * GRID_ITEM_WIDTH;
                    int y = (int)(gridY + row * slotHeight);
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                        List<Component> tooltip = getTooltipFromContainerItem(stack);
                        if (stack.getCount() > 1) {
                            // Adds the exact count with grouping separators, because the grid
                            // shows only a shortened count; 12345 appears as 12k in the grid and
                            // 12,345 here.
                            tooltip.add(Component.literal("Count: " + String.format("%,d", stack.getCount())).withStyle(ChatFormatting.GRAY));
                        }
                        guiGraphics.setTooltipForNextFrame(this.font, tooltip.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        if (mouseX >= this.leftPos + PROGRESS_BAR_X && mouseX <= this.leftPos + PROGRESS_BAR_X + PROGRESS_BAR_WIDTH &&
                mouseY >= this.topPos + PROGRESS_BAR_Y && mouseY <= this.topPos + PROGRESS_BAR_Y + PROGRESS_BAR_HEIGHT) {
            Component tooltip = Component.literal("Storage Slots: " + this.usedSlots + "/" + this.totalSlots);
            guiGraphics.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
        }

        for (AbstractWidget widget : trackedWidgets) {
            if (widget.isHovered()) {
                guiGraphics.setTooltipForNextFrame(this.font, widget.getMessage(), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Draws a one-pixel grey frame, a black track, then the fill one column at a time. Each
     * column's colour depends on its position across the whole bar, not on how full the bar is, so
     * a half-full bar only runs from green to yellow. With 26 of 52 slots used, fillRatio is 0.5
     * and 26 columns are drawn.
     */
    private void renderProgressBar(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + PROGRESS_BAR_X;
        int y = this.topPos + PROGRESS_BAR_Y;
        graphics.fill(x - 1, y - 1, x + PROGRESS_BAR_WIDTH + 1, y + PROGRESS_BAR_HEIGHT + 1, 0xFF555555);
        graphics.fill(x, y, x + PROGRESS_BAR_WIDTH, y + PROGRESS_BAR_HEIGHT, 0xFF000000);
        // With zero total slots the bar stays empty and no division by zero happens.
        if (this.totalSlots > 0) {
            float fillRatio = Mth.clamp((float) this.usedSlots / this.totalSlots, 0.0f, 1.0f);
            int fillWidth = (int) (fillRatio * PROGRESS_BAR_WIDTH);
            for (int i = 0; i < fillWidth; i++) {
                float segmentRatio = (float) i / PROGRESS_BAR_WIDTH;
                int color = getGradientColor(segmentRatio);
                graphics.fill(x + i, y, x + i + 1, y + PROGRESS_BAR_HEIGHT, color);
            }
            // Adds a semi-transparent white top line as a highlight, but only when the fill is
            // wider than 2 pixels.
            if (fillWidth > 2) {
                graphics.fill(x, y, x + fillWidth, y + 1, 0x80FFFFFF);
            }
        }
    }

    /**
     * Two-stage gradient: ratios below 0.5 blend green to yellow, and the rest blend yellow to
     * red. For 0.25 the blend factor is 0.5, which gives red 127, green 255 and blue 0, so
     * 0xFF7FFF00.
     */
    private int getGradientColor(float ratio) {
        int green = 0xFF00FF00;
        int yellow = 0xFFFFFF00;
        int red = 0xFFFF0000;
        return (ratio < 0.5f) ? blendColors(green, yellow, ratio * 2.0f) : blendColors(yellow, red, (ratio - 0.5f) * 2.0f);
    }

    /**
     * Blends the red, green and blue channels in a straight line. The inputs' alpha is ignored and
     * the result is always opaque. The int casts truncate fractions toward zero.
     */
    private int blendColors(int start, int end, float progress) {
        float inv = 1.0f - progress;
        int r = (int) (((start >> 16) & 0xFF) * inv + ((end >> 16) & 0xFF) * progress);
        int g = (int) (((start >> 8) & 0xFF) * inv + ((end >> 8) & 0xFF) * progress);
        int b = (int) ((start & 0xFF) * inv + (end & 0xFF) * progress);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The sort choice is written to the static ClientStorage.SORT_TYPE, not a field of this
     * screen. Clearing the lock lets the rerun search return the view to the top, and clearing
     * focus takes focus off the clicked button.
     */
    private void onSortButton(ScreenWidgets.SortButton button) {
        ClientStorage.SORT_TYPE = button.getSortType();
        this.scrollLocked = false;
        onSearch(this.searchBox.getValue());
        this.setFocused(null);
    }

    /**
     * Sorts filteredItemList in place. Both count orders break ties by display name. The name
     * orders compare plain strings, so they are case-sensitive.
     */
    private void sortItems() {
        List<ItemStack> filteredItemList = this.filteredItemList;
        Comparator<ItemStack> comparator = switch (ClientStorage.SORT_TYPE) {
            case COUNT_DESC -> Comparator.comparingInt(ItemStack::getCount).reversed().thenComparing(item -> item.getHoverName().getString());
            case COUNT_ASC -> Comparator.comparingInt(ItemStack::getCount).thenComparing(item -> item.getHoverName().getString());
            case AZ -> Comparator.comparing(stack -> stack.getHoverName().getString());
            case ZA -> Comparator.<ItemStack, String>comparing(stack -> stack.getHoverName().getString()).reversed();
        };
        filteredItemList.sort(comparator);
    }

    /**
     * Filtering and sorting run either way; skipSort only stops the scroll from resetting.
     */
    private void onSearch(String query) { onSearch(query, false); }
    private void onSearch(String query, boolean skipSort) {
        long currentTime = System.currentTimeMillis();
        // Repeat searches for the same query within 50 ms are dropped. A changed query and new
        // storage data always pass.
        if (currentTime - this.lastUpdateTime < UPDATE_THROTTLE_MS && query.equals(this.lastSearchQuery)) return;
        // A new query makes a hand-set scroll position meaningless, so the view will go back to
        // the top below.
        if (!query.equals(this.lastSearchQuery)) this.scrollLocked = false;
        this.lastUpdateTime = currentTime;
        this.lastSearchQuery = query;

        // A blank or whitespace-only query shows every stack. Any other query asks itemIndex for
        // the matches, drawn from masterItemList.
        if (query == null || query.trim().isEmpty()) {
            this.filteredItemList = new ArrayList<>(this.masterItemList);
        } else {
            this.filteredItemList = this.itemIndex.searchItems(query, this.masterItemList);
        }

        sortItems();
        // The scroll returns to the top unless the user has scrolled by hand since the query last
        // changed.
        if (!skipSort && !this.scrollLocked) updateScroll(0.0f);
    }

    /**
     * Shortens counts for the grid: up to 999 stays as is, then k, M or B, with one decimal below
     * 10 units and none from 10 up. 1500 gives 1.5k, 12345 gives 12k and 2500000 gives 2.5M, while
     * 9999 rounds to 10.0k. The decimal mark follows the default locale.
     */
    private String formatNumber(int number) {
        if (number <= 999) return String.valueOf(number);
        if (number < 1_000_000) {
            double k = number / 1000.0;
            return k < 10 ? String.format("%.1fk", k) : String.format("%.0fk", k);
        } else if (number < 1_000_000_000) {
            double m = number / 1_000_000.0;
            return m < 10 ? String.format("%.1fM", m) : String.format("%.0fM", m);
        } else {
            double b = number / 1_000_000_000.0;
            return b < 10 ? String.format("%.1fB", b) : String.format("%.0fB", b);
        }
    }

    /**
     * Clamps the offset to 0..1 and turns it into whole rows. With 100 stacks there are 8 rows, 3
     * of them out of view; offset 0.5 gives round(1.5) = 2 rows, so startIndex is 28. With five
     * rows or fewer, startIndex stays at 0.
     */
    private void updateScroll(float scrollOffset) {
        int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
        this.scrollOffset = Mth.clamp(scrollOffset, 0.0f, 1.0f);
        this.startIndex = totalRows > GRID_ROWS ? Math.round(this.scrollOffset * (totalRows - GRID_ROWS)) * GRID_COLS : 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the search box goes to the box. The Mouse Tweaks bridge gets the next
        // chance before the grid scrolls.
        if (this.searchBox.isMouseOver(mouseX, mouseY)) return this.searchBox.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (StorageMouseTweaksBridge.handleWheel(this, mouseX, mouseY)) return true;

        // Over the grid or the scrollbar the event is always consumed, even when nothing can
        // scroll, so it never reaches the parent screen.
        if (this.isMouseOverVirtualGrid(mouseX, mouseY) || this.isMouseOverScrollbar(mouseX, mouseY)) {
            int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
            if (totalRows > GRID_ROWS) {
                this.scrollLocked = true;
                // Each wheel step moves the offset by 1 / (rows out of view), which is exactly one
                // row. With 3 hidden rows, a step up lowers the offset by one third, because
                // positive scrollY moves toward the top.
                updateScroll(this.scrollOffset - (float) (scrollY * (1.0 / (totalRows - GRID_ROWS))));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The hit area is the handle's width over the full track height, so it covers the whole track
     * and not just the handle.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        int scrollbarX = this.leftPos + SCROLLBAR_X;
        int scrollbarY = this.topPos + SCROLLBAR_Y;
        return mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH && mouseY >= scrollbarY && mouseY < scrollbarY + SCROLLBAR_HEIGHT;
    }

    /**
     * While dragging, the offset follows the mouse so the handle's centre sits under the cursor.
     * The handle travels 132 - 25 = 107 pixels. A mouse 12.5 pixels below the track top gives 0,
     * one 119.5 below gives 1, and updateScroll clamps anything beyond.
     */
    @Override
    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double dragX, double dragY) {
        if (this.scrolling) {
            double mouseY = event.y();
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            float scrollableHeight = SCROLLBAR_HEIGHT - HANDLE_HEIGHT;
            float newOffset = ((float) mouseY - scrollbarY - (HANDLE_HEIGHT / 2.0f)) / scrollableHeight;
            updateScroll(newOffset);
            this.scrollLocked = true;
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        int button = event.button();
        // Only the left button ends a handle drag.
        if (button == 0 && this.scrolling) this.scrolling = false;
        return super.mouseReleased(event);
    }

    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The texture is 289 by 256, so its real size is passed to get correct texture
        // coordinates.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CRAFTING_TERMINAL_GUI, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 289, 256);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ContainerInput clickType) {
        if (slot != null && slot.hasItem()) {
            // Shift-clicking the result slot crafts as many as fit into one stack
            if (slotId == 0 && clickType == ContainerInput.QUICK_MOVE) {
                ItemStack resultStack = slot.getItem();
                int maxStackSize = resultStack.getMaxStackSize();
                int itemsPerCraft = resultStack.getCount();
                // Integer division of the stack limit by what one craft yields. A recipe giving 4
                // with a limit of 64 asks for 16 crafts, and one giving 3 asks for 21.
                int maxCrafts = maxStackSize / itemsPerCraft;
                ClientNetworkService.INSTANCE.send(new CraftAllPayload(this.menu.getTerminalPos(), maxCrafts));
                return;
            } else if (clickType == ContainerInput.QUICK_MOVE && (slot.container instanceof Inventory || CoKArtifactsIntegration.isExtraGridSlot(slot))) {
                // Only the slot id is sent; the stack is not moved on the client.
                ClientNetworkService.INSTANCE.send(new QuickMovePayload(this.menu.getTerminalPos(), slotId));
                return;
            }
        }
        super.slotClicked(slot, slotId, mouseButton, clickType);
    }

    /**
     * Draws the handle only when there are more than five rows. Its top is the track top plus the
     * offset times the 107 pixels of travel, and it uses the pressed texture while hovered or
     * dragged.
     */
    private void renderScrollBar(GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
        if (totalRows > GRID_ROWS) {
            int scrollbarX = this.leftPos + SCROLLBAR_X;
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            int handleY = scrollbarY + (int) (this.scrollOffset * (SCROLLBAR_HEIGHT - HANDLE_HEIGHT));
            Identifier normalHandle = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/scroll_button_normal.png");
            Identifier pressedHandle = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/scroll_button_pressed.png");
            boolean hovered = mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH && mouseY >= handleY && mouseY < handleY + HANDLE_HEIGHT;
            Identifier handleTexture = (hovered || this.scrolling) ? pressedHandle : normalHandle;
            graphics.blit(RenderPipelines.GUI_TEXTURED, handleTexture, scrollbarX, handleY, 0.0F, 0.0F, HANDLE_WIDTH, HANDLE_HEIGHT, HANDLE_WIDTH, HANDLE_HEIGHT);
        }
    }

    /**
     * Draws the visible window of up to 70 stacks (5 rows of 14) from startIndex and stops at the
     * end of the list. Columns are 18 pixels apart and rows 25.6, truncated to whole pixels.
     */
    private void renderVirtualGrid(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        float slotHeight = GRID_HEIGHT / (float)GRID_ROWS;
        for (int i = 0; i < (GRID_ROWS * GRID_COLS); i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex >= this.filteredItemList.size()) break;
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int itemX = x + col * GRID_ITEM_WIDTH;
            int itemY = (int)(y + row * slotHeight);
            ItemStack stack = this.filteredItemList.get(itemIndex);
            if (!stack.isEmpty() && stack.getCount() > 0) {
                graphics.item(stack, itemX, itemY);
                // The decorations get empty text in place of the count label, so the shortened
                // count drawn below the icon is the only count shown.
                graphics.itemDecorations(this.font, stack, itemX, itemY, "");
                String countStr = formatNumber(stack.getCount());
                graphics.pose().pushMatrix();
                graphics.pose().scale(ITEM_COUNT_SCALE, ITEM_COUNT_SCALE);
                float inverseScale = 2.0f;
                // Centres the half-size text on the icon centre (itemX + 8). Inside the scaled
                // pose every coordinate is doubled so it lands at the intended screen position.
                int textX = (int) ((itemX + 8.0f - (this.font.width(countStr) * ITEM_COUNT_SCALE / 2.0f)) * inverseScale);
                int textY = (int) ((itemY + ITEM_COUNT_Y_OFFSET) * inverseScale);
                graphics.text(this.font, countStr, textX, textY, 0xFFFFFFFF, true);
                graphics.pose().popMatrix();
            }
        }
    }

    /**
     * A click away from the search box takes focus from it. When there is anything to scroll, a
     * press on the scrollbar track jumps the handle centre to the cursor and starts a drag. Clicks
     * over the grid go to handleClickOnVirtualGrid and are consumed, and everything else goes to
     * super.
     */
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (!this.searchBox.isMouseOver(mouseX, mouseY)) this.setFocused(null);
        int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
        if (totalRows > GRID_ROWS) {
            int scrollbarX = this.leftPos + SCROLLBAR_X;
            int scrollbarY = this.topPos + SCROLLBAR_Y;
            if (mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH && mouseY >= scrollbarY && mouseY < scrollbarY + SCROLLBAR_HEIGHT) {
                this.scrolling = true;
                float scrollableHeight = SCROLLBAR_HEIGHT - HANDLE_HEIGHT;
                float newOffset = ((float) mouseY - scrollbarY - (HANDLE_HEIGHT / 2.0f)) / scrollableHeight;
                updateScroll(newOffset);
                this.scrollLocked = true;
                return true;
            }
        }
        boolean overGrid = isMouseOverVirtualGrid(mouseX, mouseY);
        if (overGrid) {
            handleClickOnVirtualGrid(mouseX, mouseY, button);
            return true;
        }
        if (super.mouseClicked(event, doubleClick)) return true;
        return false;
    }

    /**
     * With a stack on the cursor, a click anywhere on the grid sends the whole carried stack to
     * storage and empties the cursor on the client. Otherwise the clicked cell is looked up and a
     * request is sent with a copy of its stack and the shift and right-click flags. The hit area
     * is the full 18 by 25.6 cell, larger than the 16 by 16 tooltip area. Cells with count 0
     * ignore clicks, and nothing happens without a terminal position.
     */
    private void handleClickOnVirtualGrid(double mouseX, double mouseY, int button) {
        BlockPos terminalPos = this.menu.getTerminalPos();
        if (terminalPos == null) return;
        if (!this.menu.getCarried().isEmpty()) {
            ClientNetworkService.INSTANCE.send(new org.ixlafen.cokstorage.network.InsertItemStackPayload(
                    terminalPos, this.menu.getCarried().copy()));
            this.menu.setCarried(ItemStack.EMPTY);
            return;
        }
        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        float rowHeight = GRID_HEIGHT / (float)GRID_ROWS;
        for (int i = 0; i < (GRID_ROWS * GRID_COLS); i++) {
            int itemIndex = this.startIndex + i;
            if (itemIndex >= this.filteredItemList.size()) break;
            ItemStack stackAtIndex = this.filteredItemList.get(itemIndex);
            if (!stackAtIndex.isEmpty() && stackAtIndex.getCount() > 0) {
                int col = i % GRID_COLS;
                int row = i / GRID_COLS;
                int itemX = x + col * GRID_ITEM_WIDTH;
                int itemY = (int)(y + row * rowHeight);
                if (mouseX >= itemX && mouseX < itemX + GRID_ITEM_WIDTH && mouseY >= itemY && mouseY < itemY + rowHeight) {
                    ItemStack requestedStack = stackAtIndex.copy();
                    boolean shift = hasShiftDown();
                    boolean rightClick = button == InputConstants.MOUSE_BUTTON_RIGHT;
                    ClientNetworkService.INSTANCE.send(new RequestItemStackPayload(terminalPos, requestedStack, shift, rightClick));
                    return;
                }
            }
        }
    }

    /**
     * From its origin, the grid spans 14 × 18 = 252 pixels across and 128 down.
     */
    private boolean isMouseOverVirtualGrid(double mouseX, double mouseY) {
        int x = this.leftPos + GRID_X;
        int y = this.topPos + GRID_Y;
        int width = GRID_COLS * GRID_ITEM_WIDTH;
        int xEnd = x + width;
        int yEnd = y + GRID_HEIGHT;
        return mouseX >= x && mouseX < xEnd && mouseY >= y && mouseY < yEnd;
    }

    /**
     * Reads the live state of either shift key instead of an input event, so it can be called
     * during rendering and data updates.
     */
    private boolean hasShiftDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) ||
                InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    /**
     * Accessors for the Mouse Tweaks bridge. The item list is the live filtered list, and the
     * geometry matches what renderVirtualGrid draws, including the 25.6-pixel row height.
     */
    @Override
    public List<ItemStack> cok$gridItems() { return this.filteredItemList; }
    @Override
    public int cok$gridStartIndex() { return this.startIndex; }
    @Override
    public int cok$gridRows() { return GRID_ROWS; }
    @Override
    public int cok$gridCols() { return GRID_COLS; }
    @Override
    public int cok$gridOriginX() { return this.leftPos + GRID_X; }
    @Override
    public int cok$gridOriginY() { return this.topPos + GRID_Y; }
    @Override
    public int cok$gridItemWidth() { return GRID_ITEM_WIDTH; }
    @Override
    public float cok$gridRowHeight() { return GRID_HEIGHT / (float)GRID_ROWS; }
    @Override
    public int cok$guiLeft() { return this.leftPos; }
    @Override
    public int cok$guiTop() { return this.topPos; }
    @Override
    public BlockPos cok$networkBlockPos() { return this.menu.getTerminalPos(); }
}
