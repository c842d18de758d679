/*
 * Client screen for the wireless crafting terminal that shows networked storage as a scrollable
 * 6×14 virtual grid, with search, four sort buttons, a storage-usage bar and a clear-grid button.
 * Storage contents arrive through updateData, are indexed, then filtered by onSearch and sorted
 * into filteredItemList, which rendering, tooltips, clicks and the grid accessors all read through
 * startIndex. Clicks on the grid, the craft result and inventory slots are sent to the server as
 * payloads and are not applied locally, apart from clearing the carried stack after an insert.
 * While shift is held, incoming data only patches counts in place so cells do not move; releasing
 * shift triggers a full refilter and resort.
 */
package org.ixlafen.cokstorage.wireless_crafting_terminal;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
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

import org.ixlafen.cokstorage.compat.mousetweaks.VirtualStorageGridScreen;
import org.ixlafen.cokstorage.network.ClearCraftGridPayload;
import org.ixlafen.cokstorage.network.ClientNetworkService;
import org.ixlafen.cokstorage.network.CraftAllPayload;
import org.ixlafen.cokstorage.network.InsertItemStackPayload;
import org.ixlafen.cokstorage.network.ItemIndex;
import org.ixlafen.cokstorage.network.QuickMovePayload;
import org.ixlafen.cokstorage.network.RequestItemStackPayload;

public class WirelessCraftingTerminalScreen extends AbstractContainerScreen<WirelessCraftingTerminalMenu>
		implements VirtualStorageGridScreen {
	private static final Identifier CRAFTING_TERMINAL_GUI = Identifier.fromNamespaceAndPath("cokstorage",
			"textures/gui/crafting_terminal_gui.png");
	/**
	 * Window in which a repeated search with an unchanged query is dropped by onSearch.
	 */
	private static final long UPDATE_THROTTLE_MS = 50;
	private static final int GUI_WIDTH = 289;
	private static final int GUI_HEIGHT = 256;
	private static final Component TERMINAL_TITLE = Component.literal("WIRELESS TERMINAL");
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
	private static final int GRID_ROWS = 6;
	private static final int GRID_COLS = 14;
	private static final int GRID_ITEM_WIDTH = 18;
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
	private static final float ITEM_COUNT_SCALE = 0.5f;
	private static final int ITEM_COUNT_Y_OFFSET = 17; 
	/**
	 * Latest storage contents from updateData; ItemIndex positions refer to this list.
	 */
	private List<ItemStack> masterItemList = new ArrayList<>(); 
	/**
	 * Searched and sorted view shown in the grid; startIndex and every hit test index into this
	 * list.
	 */
	private List<ItemStack> filteredItemList = new ArrayList<>(); 
	/**
	 * Scroll position from 0 to 1, mapped to whole hidden rows by updateScroll.
	 */
	private float scrollOffset;
	/**
	 * Index in filteredItemList of the top-left cell; updateScroll keeps it a multiple of
	 * GRID_COLS.
	 */
	private int startIndex;
	private boolean scrolling;
	private EditBox searchBox;
	/**
	 * Storage slot usage shown by the progress bar and its tooltip.
	 */
	private int usedSlots;
	private int totalSlots;
	/**
	 * Shift state from the previous frame, so extractRenderState can detect the release edge.
	 */
	private boolean wasShiftDown = false;
	/**
	 * Set by any user scroll so that refiltering keeps the position; cleared by a new query or a
	 * sort button.
	 */
	private boolean scrollLocked = false; 
	/**
	 * Widgets checked for hover tooltips in renderTooltip.
	 */
	private final List<AbstractWidget> trackedWidgets = new ArrayList<>();
	private final ItemIndex itemIndex = new ItemIndex();
	/**
	 * Query and time of the last search that ran, used for throttling.
	 */
	private String lastSearchQuery = "";
	private long lastUpdateTime = 0;
	/**
	 * Reads the live key state of either shift key instead of relying on an input event, so it
	 * also works inside updateData and rendering.
	 */
	private boolean isShiftPressed() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.getWindow();
		return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
	}

	private boolean hasShiftDown() {
		return isShiftPressed();
	}

	/**
	 * The passed title is ignored; the fixed TERMINAL_TITLE is used instead, and the label
	 * positions are moved to fit the wide texture.
	 */
	public WirelessCraftingTerminalScreen(WirelessCraftingTerminalMenu menu, Inventory playerInventory,
			Component title) {
		super(menu, playerInventory, TERMINAL_TITLE, GUI_WIDTH, GUI_HEIGHT);
		
		titleLabelX = TITLE_X;
		titleLabelY = TITLE_Y;
		inventoryLabelX = INV_LABEL_X;
		inventoryLabelY = INV_LABEL_Y;
	}

	/**
	 * Called with fresh storage contents; the index is rebuilt only when the list or slot counts
	 * differ, with each item mapped to its position in the new list.
	 */
	public void updateData(List<ItemStack> items, int used, int total) {
		boolean shiftHeld = hasShiftDown();
		boolean listChanged = !items.equals(this.masterItemList) ||
				this.usedSlots != used ||
				this.totalSlots != total;

		if (listChanged) {
			this.masterItemList = new ArrayList<>(items);
			this.usedSlots = used;
			this.totalSlots = total;

			itemIndex.clear();

			for (int i = 0; i < items.size(); i++) {
				itemIndex.addItem(items.get(i), i);
			}
		}

		// While shift is held, stacks already shown get new counts matched by item and components,
		// so a shift-click burst does not reorder the grid; a stack that is gone gets count 0 and
		// its cell goes blank but keeps its place.
		if (shiftHeld) {
			for (int i = 0; i < this.filteredItemList.size(); i++) {
				ItemStack filteredStack = this.filteredItemList.get(i);
				boolean found = false;

				for (ItemStack newStack : items) {
					if (ItemStack.isSameItemSameComponents(filteredStack, newStack)) {
						filteredStack.setCount(newStack.getCount());
						found = true;
						break;
					}
				}

				if (!found) {
					filteredStack.setCount(0);
				}
			}
		} else if (listChanged) {
			// With shift released, any change refilters and resorts, however soon after the last
			// search it comes.
			lastUpdateTime = 0;
			onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
		}
	}

	/**
	 * Builds the widgets with screen-absolute positions, so it must run after super.init has set
	 * leftPos and topPos.
	 */
	@Override
	protected void init() {
		super.init();

		this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y, SEARCH_WIDTH,
				SEARCH_HEIGHT, Component.translatable("gui.cokstorage.search"));
		// Every edit of the search text refilters at once through onSearch.
		this.searchBox.setResponder(this::onSearch);
		this.searchBox.setBordered(false);
		trackWidget(searchBox);

		setInitialFocus(searchBox);

		// The four sort buttons stack vertically 35 px apart (height 25 plus spacing 10), at
		// offsets 0, 35, 70 and 105.
		int buttonX = this.leftPos + SORT_BTN_X;
		int buttonY = this.topPos + SORT_BTN_Y;

		trackWidget(new org.ixlafen.cokstorage.widgets.ScreenWidgets.SortButton(
				buttonX,
				buttonY,
				SORT_BTN_WIDTH,
				SORT_BTN_HEIGHT,
				0,
				org.ixlafen.cokstorage.config.ClientStorage.SortType.COUNT_DESC,
				Component.translatable("gui.cokstorage.sort.count_desc"),
				this::onSortButton));

		trackWidget(new org.ixlafen.cokstorage.widgets.ScreenWidgets.SortButton(
				buttonX,
				buttonY + SORT_BTN_SPACING + SORT_BTN_HEIGHT,
				SORT_BTN_WIDTH,
				SORT_BTN_HEIGHT,
				SORT_BTN_WIDTH, 
				org.ixlafen.cokstorage.config.ClientStorage.SortType.COUNT_ASC,
				Component.translatable("gui.cokstorage.sort.count_asc"),
				this::onSortButton));

		trackWidget(new org.ixlafen.cokstorage.widgets.ScreenWidgets.SortButton(
				buttonX,
				buttonY + (SORT_BTN_SPACING + SORT_BTN_HEIGHT) * 2,
				SORT_BTN_WIDTH,
				SORT_BTN_HEIGHT,
				SORT_BTN_WIDTH * 2, 
				org.ixlafen.cokstorage.config.ClientStorage.SortType.AZ,
				Component.translatable("gui.cokstorage.sort.az"),
				this::onSortButton));

		trackWidget(new org.ixlafen.cokstorage.widgets.ScreenWidgets.SortButton(
				buttonX,
				buttonY + (SORT_BTN_SPACING + SORT_BTN_HEIGHT) * 3,
				SORT_BTN_WIDTH,
				SORT_BTN_HEIGHT,
				SORT_BTN_WIDTH * 3, 
				org.ixlafen.cokstorage.config.ClientStorage.SortType.ZA,
				Component.translatable("gui.cokstorage.sort.za"),
				this::onSortButton));

		// The clear button sends a payload with no arguments; the server decides which grid to
		// clear.
		trackWidget(Button.builder(
				Component.translatable("gui.cokstorage.clear_grid"),
				button -> ClientNetworkService.INSTANCE.send(new ClearCraftGridPayload()))
				.bounds(this.leftPos + 191, this.topPos + 231, 82, 14)
				.build());
	}

	/**
	 * Registers a widget both for normal rendering and input, and for the hover tooltips in
	 * renderTooltip.
	 */
	private void trackWidget(AbstractWidget widget) {
		this.addRenderableWidget(widget);
		this.trackedWidgets.add(widget);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape is tested as well as the inventory key binding below, and it closes the screen
		// before the search box can consume it.
		if (event.key() == InputConstants.KEY_ESCAPE) {
			this.onClose();
			return true;
		}

		// A focused search box takes keys before the inventory key test, so typing that key's
		// letter into the search does not close the screen.
		if (this.searchBox.isFocused() && (this.searchBox.keyPressed(event) || this.searchBox.canConsumeInput())) {
			return true;
		}

		if (this.minecraft.options.keyInventory.matches(event)) {
			this.onClose();
			return true;
		}

		return super.keyPressed(event);
	}

	/**
	 * Runs each frame: the shift release refilters first, then the grid, scrollbar, bar and
	 * tooltip are drawn beneath the widgets and slots drawn by super.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		boolean shiftDown = hasShiftDown();

		if (this.wasShiftDown && !shiftDown) {
			onSearch(this.searchBox != null ? this.searchBox.getValue() : "");
		}
		this.wasShiftDown = shiftDown;

		renderVirtualGrid(guiGraphics);

		renderScrollBar(guiGraphics, mouseX, mouseY);

		renderProgressBar(guiGraphics);

		renderTooltip(guiGraphics, mouseX, mouseY);

		super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Tooltip priority is grid item, then a hovered widget, then the progress bar; only the first
	 * match is shown.
	 */
	private void renderTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		int gridX = this.leftPos + GRID_X;
		int gridY = this.topPos + GRID_Y;
		// Row pitch is 128 / 6, so rows sit at 0, 21, 42, 64, 85, 106 px after truncation, as in
		// renderVirtualGrid and handleClickOnVirtualGrid.
		float rowHeight = GRID_ROW_HEIGHT;

		for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
			int itemIndex = startIndex + i;
			if (itemIndex < filteredItemList.size()) {
				ItemStack stack = filteredItemList.get(itemIndex);
				if (stack.getCount() > 0) {
					int row = i / GRID_COLS;
					int col = i % GRID_COLS;
					int x = gridX + col * GRID_ITEM_WIDTH;
					int y = (int) (gridY + row * rowHeight);

					// The tooltip hit box is the 16×16 icon, smaller than the 18 px by row-pitch
					// click area in handleClickOnVirtualGrid.
					if (mouseX >= x && mouseX < x + 16 &&
							mouseY >= y && mouseY < y + 16) {
						List<Component> tooltip = getTooltipFromContainerItem(stack);

						if (stack.getCount() > 1) {
							// Uses the default locale's grouping, so 12345 reads as 12,345 in an
							// English locale.
							tooltip.add(Component.literal("Count: " + String.format("%,d", stack.getCount()))
									.withStyle(ChatFormatting.GRAY));
						}

						if (stack.isDamageableItem()) {
							// Remaining durability, for example max 250 with damage 10 shows
							// 240/250.
							int durability = stack.getMaxDamage() - stack.getDamageValue();
							int maxDurability = stack.getMaxDamage();
							tooltip.add(Component.literal("Durability: " + durability + "/" + maxDurability)
									.withStyle(ChatFormatting.GRAY));
						}

						guiGraphics.setTooltipForNextFrame(this.font,
								tooltip.stream().map(Component::getVisualOrderText).toList(),
								mouseX, mouseY);
						return;
					}
				}
			}
		}

		for (AbstractWidget widget : this.trackedWidgets) {
			if (widget.isHovered()) {
				guiGraphics.setTooltipForNextFrame(this.font, widget.getMessage(), mouseX, mouseY);
				return;
			}
		}

		int barX = this.leftPos + PROGRESS_BAR_X;
		int barY = this.topPos + PROGRESS_BAR_Y;

		// Inclusive edges, so the hover area is one pixel wider and taller than the filled bar.
		if (mouseX >= barX && mouseX <= barX + PROGRESS_BAR_WIDTH &&
				mouseY >= barY && mouseY <= barY + PROGRESS_BAR_HEIGHT) {
			Component tooltip = Component.literal("Storage Slots: " + usedSlots + "/" + totalSlots);
			guiGraphics.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}
	}

	/**
	 * Draws a 1 px grey border, a black track, then a fill whose width is truncated: 30 of 40
	 * slots gives 0.75 × 52 = 39 columns.
	 */
	private void renderProgressBar(GuiGraphicsExtractor graphics) {
		int x = this.leftPos + PROGRESS_BAR_X;
		int y = this.topPos + PROGRESS_BAR_Y;

		graphics.fill(x - 1, y - 1, x + PROGRESS_BAR_WIDTH + 1, y + PROGRESS_BAR_HEIGHT + 1, 0xFF555555);

		graphics.fill(x, y, x + PROGRESS_BAR_WIDTH, y + PROGRESS_BAR_HEIGHT, 0xFF000000);

		if (totalSlots > 0) {
			float fillRatio = Mth.clamp((float) usedSlots / totalSlots, 0.0f, 1.0f);
			int fillWidth = (int) (fillRatio * PROGRESS_BAR_WIDTH);

			for (int i = 0; i < fillWidth; i++) {
				// Each column is coloured by its position in the full bar width, not in the filled
				// part, so a given column always shows the same colour as the fill grows.
				float segmentRatio = (float) i / PROGRESS_BAR_WIDTH;
				int color = getGradientColor(segmentRatio);
				graphics.fill(x + i, y, x + i + 1, y + PROGRESS_BAR_HEIGHT, color);
			}

			// The highlight line appears only once the fill is wider than 2 columns.
			if (fillWidth > 2) {
				graphics.fill(x, y, x + fillWidth, y + 1, 0x80FFFFFF);
			}
		}
	}

	/**
	 * Maps 0 to green, 0.5 to yellow and towards 1 to red; at 0.25 it blends green and yellow at
	 * 0.5, giving red 127, green 255, blue 0.
	 */
	private int getGradientColor(float ratio) {
		int green = 0xFF00FF00;
		int yellow = 0xFFFFFF00;
		int red = 0xFFFF0000;

		if (ratio < 0.5f) {
			return blendColors(green, yellow, ratio * 2.0f);
		} else {
			return blendColors(yellow, red, (ratio - 0.5f) * 2.0f);
		}
	}

	/**
	 * Linear blend per RGB channel with truncation; the alpha is always forced to opaque.
	 */
	private int blendColors(int start, int end, float progress) {
		float inv = 1.0f - progress;
		int r = (int) (((start >> 16) & 0xFF) * inv + ((end >> 16) & 0xFF) * progress);
		int g = (int) (((start >> 8) & 0xFF) * inv + ((end >> 8) & 0xFF) * progress);
		int b = (int) ((start & 0xFF) * inv + (end & 0xFF) * progress);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * The sort type is stored in the static ClientStorage field, so the choice outlives this
	 * screen. Scroll is unlocked so the resorted list starts at the top, and focus is cleared so
	 * the search box stops taking keys.
	 */
	private void onSortButton(org.ixlafen.cokstorage.widgets.ScreenWidgets.SortButton button) {
		org.ixlafen.cokstorage.config.ClientStorage.SORT_TYPE = button.getSortType();
		this.scrollLocked = false; 
		onSearch(this.searchBox.getValue()); 
		this.setFocused(null); 
	}

	/**
	 * Sorts filteredItemList in place; count orders break ties by display name, and the name
	 * orders compare names only.
	 */
	private void sortItems() {
		List<ItemStack> itemsToSort = this.filteredItemList;

		Comparator<ItemStack> comparator = switch (org.ixlafen.cokstorage.config.ClientStorage.SORT_TYPE) {
			case COUNT_DESC -> Comparator.comparingInt(ItemStack::getCount).reversed()
					.thenComparing(item -> item.getHoverName().getString());
			case COUNT_ASC -> Comparator.comparingInt(ItemStack::getCount)
					.thenComparing(item -> item.getHoverName().getString());
			case AZ -> Comparator.comparing(item -> item.getHoverName().getString());
			case ZA -> Comparator.comparing((ItemStack item) -> item.getHoverName().getString()).reversed();
		};

		itemsToSort.sort(comparator);

	}

	/**
	 * Default search path, which resets scroll to the top unless the scroll is locked.
	 */
	private void onSearch(String query) {
		onSearch(query, false);
	}

	/**
	 * Calls with the same query within UPDATE_THROTTLE_MS (50 ms) are dropped, unless new storage
	 * data reset the timer. A changed query always runs and unlocks the scroll position.
	 */
	private void onSearch(String query, boolean skipSort) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastUpdateTime < UPDATE_THROTTLE_MS && query.equals(lastSearchQuery)) {
			return;
		}

		// A changed query means a new result set, so the kept scroll position no longer applies.
		if (!query.equals(lastSearchQuery)) {
			this.scrollLocked = false; 
		}

		lastUpdateTime = currentTime;
		lastSearchQuery = query;

		// A blank or whitespace-only query shows a copy of the whole master list; otherwise
		// ItemIndex returns the matches.
		if (query == null || query.trim().isEmpty()) {
			
			this.filteredItemList = new ArrayList<>(this.masterItemList);
		} else {
			
			this.filteredItemList = itemIndex.searchItems(query, this.masterItemList);
		}

		sortItems();

		// The boolean argument only suppresses this scroll reset; sorting above still runs either
		// way.
		if (!skipSort && !this.scrollLocked) {
			updateScroll(0f);
		}
	}

	/**
	 * Compact count for the grid: 999 stays 999, 1500 becomes 1.5k, 12345 becomes 12k, 2500000
	 * becomes 2.5M; one decimal is kept only below 10 of a unit.
	 */
	private String formatNumber(int number) {
		if (number <= 999) {
			return String.valueOf(number);
		} else if (number < 1000000) {
			double k = number / 1000.0;
			return k < 10 ? String.format("%.1fk", k) : String.format("%.0fk", k);
		} else if (number < 1000000000) {
			double m = number / 1000000.0;
			return m < 10 ? String.format("%.1fM", m) : String.format("%.0fM", m);
		} else {
			double b = number / 1000000000.0;
			return b < 10 ? String.format("%.1fB", b) : String.format("%.0fB", b);
		}
	}

	/**
	 * Maps the 0 to 1 offset onto hidden whole rows: 100 items make 8 rows, 2 of them hidden, so
	 * offset 0.5 rounds to row 1 and startIndex becomes 14. With 6 rows or fewer the grid stays at
	 * 0.
	 */
	private void updateScroll(float scrollOffset) {
		int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
		this.scrollOffset = Mth.clamp(scrollOffset, 0.0f, 1.0f);
		this.startIndex = totalRows > GRID_ROWS ? Math.round(this.scrollOffset * (totalRows - GRID_ROWS)) * GRID_COLS
				: 0;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Scroll handling order is search box, then the Mouse Tweaks bridge, then grid scrolling,
		// then super.
		if (this.searchBox.isMouseOver(mouseX, mouseY)) {
			return this.searchBox.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}

		if (org.ixlafen.cokstorage.compat.mousetweaks.StorageMouseTweaksBridge.handleWheel(this, mouseX, mouseY)) {
			return true;
		}

		if (isMouseOverVirtualGrid(mouseX, mouseY) || isMouseOverScrollbar(mouseX, mouseY)) {
			int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
			if (totalRows > GRID_ROWS) {
				this.scrollLocked = true; 
				// One wheel notch moves exactly one row: with 8 rows each notch changes the offset
				// by 1/2.
				updateScroll(this.scrollOffset - (float) (scrollY * (1.0 / (totalRows - GRID_ROWS))));
			}
			// Scrolling is consumed over the grid even when there is nothing to scroll, so it
			// never reaches super.
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/**
	 * Hit area is the full scrollbar track, the handle's width across and 132 px tall.
	 */
	private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
		int scrollbarX = this.leftPos + SCROLLBAR_X;
		int scrollbarY = this.topPos + SCROLLBAR_Y;

		return mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH &&
				mouseY >= scrollbarY && mouseY < scrollbarY + SCROLLBAR_HEIGHT;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (this.scrolling) {
			this.scrollLocked = true; 
			double mouseY = event.y();
			float scrollableHeight = (float) (SCROLLBAR_HEIGHT - HANDLE_HEIGHT);
			// Centres the handle on the cursor across the 107 px of travel: a cursor 90 px below
			// topPos gives (90 − 24 − 12.5) / 107 = 0.5.
			float newOffset = ((float) mouseY - this.topPos - SCROLLBAR_Y - HANDLE_HEIGHT / 2f) / scrollableHeight;
			updateScroll(newOffset);
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == InputConstants.MOUSE_BUTTON_LEFT) {
			this.scrolling = false;
		}
		return super.mouseReleased(event);
	}

	/**
	 * Draws the 289×256 texture at full size, so the whole texture is the background.
	 */
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CRAFTING_TERMINAL_GUI, this.leftPos, this.topPos, 0.0f, 0.0f,
				this.imageWidth, this.imageHeight, GUI_WIDTH, GUI_HEIGHT);
	}

	@Override
	protected void slotClicked(Slot slot, int slotId, int mouseButton, ContainerInput clickType) {
		if (slot != null && slot.hasItem()) {
			// A shift-click on result slot 0 becomes one craft-all request sized to fill one
			// stack, for example a result of 4 with max stack 64 gives 16 crafts.
			if (slotId == 0 && clickType == ContainerInput.QUICK_MOVE) {
				ItemStack resultStack = slot.getItem();
				int maxStackSize = resultStack.getMaxStackSize();
				int itemsPerCraft = resultStack.getCount();
				int maxCrafts = maxStackSize / itemsPerCraft;
				ClientNetworkService.INSTANCE.send(new CraftAllPayload(this.menu.getTerminalPos(), maxCrafts));
				return;
			}

			if (clickType == ContainerInput.QUICK_MOVE) {
				// Shift-clicks from the player inventory or extra grid slots go to the server as a
				// quick move into storage instead of the vanilla slot logic.
				if (slot.container instanceof Inventory || org.ixlafen.cokstorage.compat.artifacts.CoKArtifactsIntegration.isExtraGridSlot(slot)) {
					ClientNetworkService.INSTANCE.send(new QuickMovePayload(this.menu.getTerminalPos(), slotId));
					return;
				}
			}
		}
		super.slotClicked(slot, slotId, mouseButton, clickType);
	}

	/**
	 * The handle is drawn only when rows overflow; offset 0.5 puts it 53 px down the track (0.5 ×
	 * 107, truncated).
	 */
	private void renderScrollBar(GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
		int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
		if (totalRows > GRID_ROWS) {
			int scrollbarX = this.leftPos + SCROLLBAR_X;
			int scrollbarY = this.topPos + SCROLLBAR_Y;

			int handleY = scrollbarY + (int) (this.scrollOffset * (SCROLLBAR_HEIGHT - HANDLE_HEIGHT));

			final Identifier SCROLLER_NORMAL = Identifier.fromNamespaceAndPath("cokstorage",
					"textures/widgets/scroll_button_normal.png");
			final Identifier SCROLLER_PRESSED = Identifier.fromNamespaceAndPath("cokstorage",
					"textures/widgets/scroll_button_pressed.png");

			boolean hovered = mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH &&
					mouseY >= handleY && mouseY < handleY + HANDLE_HEIGHT;

			// The pressed texture is also used while dragging, even when the cursor has left the
			// handle.
			Identifier handleTexture = (hovered || this.scrolling) ? SCROLLER_PRESSED : SCROLLER_NORMAL;

			graphics.blit(RenderPipelines.GUI_TEXTURED, handleTexture, scrollbarX, handleY, 0.0f, 0.0f, HANDLE_WIDTH,
					HANDLE_HEIGHT, HANDLE_WIDTH, HANDLE_HEIGHT);
		}
	}

	/**
	 * Lays cells out 18 px apart in columns and 128/6 px apart in rows; cells with count 0 are
	 * skipped but keep their position.
	 */
	private void renderVirtualGrid(GuiGraphicsExtractor graphics) {
		int x = this.leftPos + GRID_X;
		int y = this.topPos + GRID_Y;
		float rowHeight = GRID_ROW_HEIGHT;

		for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
			int itemIndex = startIndex + i;
			if (itemIndex >= filteredItemList.size())
				break;

			int col = i % GRID_COLS;
			int row = i / GRID_COLS;

			int itemX = x + col * GRID_ITEM_WIDTH;
			int itemY = (int) (y + row * rowHeight);

			ItemStack stack = filteredItemList.get(itemIndex);
			if (stack.getCount() > 0) {
				graphics.item(stack, itemX, itemY);
				// An empty count string stops the vanilla count from being drawn, because a
				// smaller custom count is drawn below.
				graphics.itemDecorations(this.font, stack, itemX, itemY, "");

				String countStr = formatNumber(stack.getCount());

				graphics.pose().pushMatrix();
				graphics.pose().scale(ITEM_COUNT_SCALE, ITEM_COUNT_SCALE);

				float inverseScale = 1.0f / ITEM_COUNT_SCALE;
				// With the pose at half scale, coordinates are doubled to land in screen space;
				// text is centred on the icon, so itemX 100 and an 11 px wide string give (108 −
				// 2.75) × 2 = 210.
				int textX = (int) ((itemX + 8.0f - (this.font.width(countStr) * ITEM_COUNT_SCALE) / 2.0f)
						* inverseScale);
				int textY = (int) ((itemY + ITEM_COUNT_Y_OFFSET) * inverseScale);

				graphics.text(this.font, countStr, textX, textY, 0xFFFFFFFF, true);

				graphics.pose().popMatrix();
			}
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();

		// Clicking anywhere outside the search box drops its focus, so later keys reach the screen
		// again.
		if (!this.searchBox.isMouseOver(mouseX, mouseY)) {
			this.setFocused(null);
		}

		int totalRows = (int) Math.ceil((double) this.filteredItemList.size() / GRID_COLS);
		if (totalRows > GRID_ROWS) {
			int scrollbarX = this.leftPos + SCROLLBAR_X;
			int scrollbarY = this.topPos + SCROLLBAR_Y;

			// A click on the track jumps the handle there and starts a drag that continues in
			// mouseDragged until the left button is released.
			if (mouseX >= scrollbarX && mouseX < scrollbarX + HANDLE_WIDTH &&
					mouseY >= scrollbarY && mouseY < scrollbarY + SCROLLBAR_HEIGHT) {
				this.scrolling = true;

				float scrollableHeight = (float) (SCROLLBAR_HEIGHT - HANDLE_HEIGHT);
				float newOffset = ((float) mouseY - this.topPos - SCROLLBAR_Y - HANDLE_HEIGHT / 2f) / scrollableHeight;
				updateScroll(newOffset);
				this.scrollLocked = true; 
				return true;
			}
		}

		boolean overGrid = isMouseOverVirtualGrid(mouseX, mouseY);
		// Grid clicks are always consumed, even on empty cells, so they never fall through to slot
		// handling.
		if (overGrid) {
			handleClickOnVirtualGrid(mouseX, mouseY, button);
			return true;
		}

		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}

		return false;
	}

	/**
	 * Nothing is sent while the menu has no terminal position.
	 */
	private void handleClickOnVirtualGrid(double mouseX, double mouseY, int button) {
		BlockPos terminalPos = this.menu.getTerminalPos();
		if (terminalPos == null) {
			return;
		}

		// Any carried stack is sent whole for insertion and cleared locally at once, whatever
		// button or cell was clicked.
		if (!this.menu.getCarried().isEmpty()) {
			ClientNetworkService.INSTANCE
					.send(new InsertItemStackPayload(terminalPos, this.menu.getCarried().copy()));
			this.menu.setCarried(ItemStack.EMPTY);
			return;
		}

		int x = this.leftPos + GRID_X;
		int y = this.topPos + GRID_Y;
		float rowHeight = GRID_ROW_HEIGHT;

		ItemStack stack;
		int itemIndex;

		for (int i = 0; i < GRID_ROWS * GRID_COLS; i++) {
			itemIndex = startIndex + i;
			if (itemIndex >= filteredItemList.size())
				break;

			stack = filteredItemList.get(itemIndex);
			if (stack.getCount() <= 0)
				continue;

			int col = i % GRID_COLS;
			int row = i / GRID_COLS;
			int itemX = x + col * GRID_ITEM_WIDTH;
			int itemY = (int) (y + row * rowHeight);

			// The click area is the full 18 px by row-pitch cell, larger than the tooltip hit box.
			if (mouseX >= itemX && mouseX < itemX + GRID_ITEM_WIDTH &&
					mouseY >= itemY && mouseY < itemY + rowHeight) {

				// Sends a copy of the shown stack together with the shift and right-click flags;
				// the server decides how much to hand out.
				ItemStack requestedStack = stack.copy();
				boolean shift = isShiftPressed();
				boolean rightClick = (button == InputConstants.MOUSE_BUTTON_RIGHT);
				ClientNetworkService.INSTANCE
						.send(new RequestItemStackPayload(terminalPos, requestedStack, shift, rightClick));
				return;
			}
		}
	}

	/**
	 * Covers 14 × 18 = 252 px by 128 px, the same area that renderVirtualGrid fills.
	 */
	private boolean isMouseOverVirtualGrid(double mouseX, double mouseY) {
		int x = this.leftPos + GRID_X;
		int y = this.topPos + GRID_Y;
		int width = GRID_COLS * GRID_ITEM_WIDTH;
		return mouseX >= x && mouseX < x + width &&
				mouseY >= y && mouseY < y + GRID_HEIGHT;
	}

	/**
	 * These accessors expose the live grid state and geometry to the Mouse Tweaks integration; the
	 * items accessor returns the list itself, not a copy.
	 */
	@Override
	public List<ItemStack>     cok$gridItems()     { return filteredItemList; }
	@Override
	public int                 cok$gridStartIndex() { return startIndex; }
	@Override
	public int                 cok$gridRows()      { return GRID_ROWS; }
	@Override
	public int                 cok$gridCols()      { return GRID_COLS; }
	@Override
	public int                 cok$gridOriginX()   { return this.leftPos + GRID_X; }
	@Override
	public int                 cok$gridOriginY()   { return this.topPos  + GRID_Y; }
	@Override
	public int                 cok$gridItemWidth() { return GRID_ITEM_WIDTH; }
	/**
	 * GRID_HEIGHT divided by GRID_ROWS, 128 / 6, shared by every row-position calculation.
	 */
	private static final float GRID_ROW_HEIGHT = 21.333334f;
	@Override
	public float               cok$gridRowHeight() { return GRID_ROW_HEIGHT; }
	@Override
	public int                 cok$guiLeft()       { return this.leftPos; }
	@Override
	public int                 cok$guiTop()        { return this.topPos; }
	@Override
	public BlockPos            cok$networkBlockPos() { return this.menu.getTerminalPos(); }
}
