package org.ixlafen.library.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

import org.ixlafen.library.infoscreen.InfoScreenPanel;
import org.ixlafen.library.infoscreen.InfoScreenState;
import org.ixlafen.library.infoscreen.NavHistory;
import org.ixlafen.library.mixin.ContainerScreenLeftPosAccessor;
import org.ixlafen.library.mixin.RecipeBookComponentAccessor;
import org.ixlafen.library.ui.TitleStyle;
import org.ixlafen.library.util.ModPlatform;

/** Draws the CoK Library toggle button, info panel and its tabs over an
 *  {@link InventoryScreen}, and handles their mouse and keyboard input.
 *
 *  <p>The panel sits to the left of the inventory and follows its
 *  {@code (leftPos, topPos)}; tabs hang off the panel's left edge.
 *
 *  <p>While the panel or the recipe book is open, the inventory is shifted
 *  right (see {@link #applyLeftPosOverride}); the two are mutually exclusive.
 *
 *  <p>Everything here is suppressed when cok_artifacts is loaded. */
public final class SharedPanelOverlay {

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private static final String TEX_DIR = "textures/gui/info_panel/";

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("cok_library", TEX_DIR + name + ".png");
    }

    private static final Identifier STATS_PANEL_TEX = tex("stats_screen");
    private static final Identifier STATS_BUTTON_TEX = Identifier.fromNamespaceAndPath("cok_library", "textures/gui/info_button_sprite_sheet.png");
    private static final Identifier TAB_TEX = tex("tab");
    private static final Identifier TAB_SELECTED_TEX = tex("tab_selected");

    private static final int BTN_W = 20;
    private static final int BTN_H = 18;
    private static final int STATS_BTN_X_OFFSET = 22;

    private static final int BTN_X_OFFSET = 126;
    private static final int PANEL_CONTENT_W = 147;
    private static final int PANEL_CONTENT_H = 166;
    private static final int PANEL_GAP = 4;
    private static final int PANEL_PAD = 8;
    private static final int PANEL_CONTENT_X_NUDGE = 2;
    private static final int PANEL_CONTENT_Y_NUDGE = 2;
    private static final int PANEL_TEX_SIZE = 256;
    private static final int PANEL_OX_NUDGE = -13;
    private static final int PANEL_OY = -1;
    private static final int SCREEN_EDGE_MARGIN = 4;
    private static final int TAB_W = 35;
    private static final int TAB_H = 27;
    private static final int TAB_Y_OFFSET = 4;
    private static final int TAB_X_OFFSET = 4;
    private static final int TAB_UNSELECTED_TEX_X_NUDGE = 2;
    private static final int TAB_ICON_SRC_SIZE = 128;
    private static final int TAB_ICON_SIZE = 20;
    private static final int TAB_ICON_OX = 7;
    private static final int TAB_ICON_OY = 3;
    private static final int SEARCH_BAR_H = 14;
    private static final int SEARCH_GAP = 4;
    private static final int CANCEL_BTN_SIZE = 10;
    private static final int CANCEL_BTN_Y_OFFSET = 2;
    private static final int BACK_BTN_W = 40;
    private static final int BACK_BTN_H = 12;

    /** True when cok_artifacts is loaded, which suppresses this whole overlay.
     *  Looked up once and cached. */
    private static Boolean artifactsLoadedCache;

    public static boolean artifactsLoaded() {
        // The lookup runs on the first call and its result is reused; a mod set that changes later
        // is not seen.
        if (artifactsLoadedCache == null) artifactsLoadedCache = ModPlatform.INSTANCE.isModLoaded("cok_artifacts");
        return artifactsLoadedCache;
    }

    /** X of the toggle button relative to {@code leftPos}. */
    private static int btnXOffset() { return BTN_X_OFFSET; }

    private static boolean swallowNextRelease = false;

    private static final int GRID_ICON = 18;

    private SharedPanelOverlay() {}

    public static void registerOnce() {
        // compareAndSet makes repeated calls register the screen hooks and the scroll reset hook
        // exactly once.
        if (REGISTERED.compareAndSet(false, true)) {
            SharedPanelPlatform.INSTANCE.registerScreenHooks();
            InfoScreenState.addScrollResetHook(SharedPanelState::resetScroll);
        }
    }

    /** The toggle button's top-left for an inventory screen. */
    private static int buttonX(InventoryScreen screen) {
        return ((ContainerScreenLeftPosAccessor) screen).cokLib$getLeftPos() + btnXOffset();
    }

    private static int buttonY(InventoryScreen screen) {
        // The button follows the screen's vertical centre, not topPos, so it does not move with a
        // recipe-book shift in Y.
        return screen.height / 2 - 22;
    }

    /** The panel's X relative to {@code leftPos}: to the left of the inventory,
     *  clamped so its left edge stays at least {@link #SCREEN_EDGE_MARGIN} from
     *  the screen's left edge. */
    private static int panelRelX(InventoryScreen screen) {
        // Default placement: the panel's content width plus the gap, pulled a further 13px left.
        // Example: -147 - 4 - 13 = -164.
        int ox = -PANEL_CONTENT_W - PANEL_GAP + PANEL_OX_NUDGE;
        // minOx is the smallest 'ox' that keeps the panel's left edge at-or-right-of
        // SCREEN_EDGE_MARGIN in absolute screen-space.
        int minOx = SCREEN_EDGE_MARGIN - ((ContainerScreenLeftPosAccessor) screen).cokLib$getLeftPos();
        // Whichever offset is further right wins, so on a narrow screen the panel overlaps the
        // inventory rather than going off-screen. Example: leftPos 100 gives minOx -96, which
        // beats -164.
        return Math.max(ox, minOx);
    }

    /** Panel's absolute top-left — tracks the inventory so a recipe-book-driven
     *  leftPos shift slides the panel with it. */
    private static int panelAbsX(InventoryScreen screen) {
        return ((ContainerScreenLeftPosAccessor) screen).cokLib$getLeftPos() + panelRelX(screen);
    }

    private static int panelAbsY(InventoryScreen screen) {
        // One pixel above topPos.
        return ((ContainerScreenLeftPosAccessor) screen).cokLib$getTopPos() + PANEL_OY;
    }

    private static RecipeBookComponent<?> recipeBookOf(InventoryScreen screen) {
        return ((RecipeBookComponentAccessor) screen).cokLib$recipeBookComponent();
    }

    private static void closeRecipeBookIfOpen(InventoryScreen screen) {
        RecipeBookComponent<?> recipeBook = recipeBookOf(screen);
        if (recipeBook.isVisible()) recipeBook.toggleVisibility();
    }

    private static void applyLeftPosOverride(InventoryScreen screen) {
        // Runs every frame: shifts the inventory right while the recipe book or the
        // panel is open, and moves the recipe-book button along with it.
        RecipeBookComponent<?> recipeBook = recipeBookOf(screen);
        boolean recipeBookVisible = recipeBook.isVisible();
        // Recipe book and panel are mutually exclusive, and the recipe book wins,
        // so force the panel off.
        if (recipeBookVisible && SharedPanelState.isOpen()) SharedPanelState.setOpen(false);
        boolean shifted = recipeBookVisible || SharedPanelState.isOpen();
        // Shifted layout centres the inventory as if it were 200px wider, then adds 177 to clear
        // room on the left. Example: width 480, imageWidth 176 gives (480-176-200)/2 = 52, so
        // leftPos 229; unshifted it is (480-176)/2 = 152.
        int targetLeftPos = shifted
                ? 177 + (screen.width - ((ContainerScreenLeftPosAccessor) screen).cokLib$getImageWidth() - 200) / 2
                : (screen.width - ((ContainerScreenLeftPosAccessor) screen).cokLib$getImageWidth()) / 2;
        ((ContainerScreenLeftPosAccessor) screen).cokLib$setLeftPos(targetLeftPos);
        // The recipe-book button sits 104px right of leftPos; moving it here keeps it attached to
        // the inventory after the shift.
        int targetBtnX = targetLeftPos + 104;
        // Only the first ImageButton among the screen's children is moved; any other ImageButton
        // added before it would be the one repositioned instead.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof ImageButton ib) {
                ib.setX(targetBtnX);
                break;
            }
        }
    }

    /** Foreground overlay render: repositions the inventory, then draws the toggle
     *  button and, while open, the panel. Does nothing when cok_artifacts is
     *  loaded or there is no player. */
    public static void renderForeground(GuiGraphicsExtractor g, InventoryScreen screen, int mx, int my) {
        // The player check comes before the layout override, so with no player the inventory keeps
        // its vanilla position for that frame.
        if (artifactsLoaded() || Minecraft.getInstance().player == null) return;

        // Must run before the button and panel are drawn, because both read leftPos and would
        // otherwise lag one frame behind a recipe-book toggle.
        applyLeftPosOverride(screen);
        renderToggleButton(g, screen, mx, my);
        if (SharedPanelState.isOpen()) renderPanel(g, Minecraft.getInstance(), screen, mx, my);
    }

    private static void renderToggleButton(GuiGraphicsExtractor g, InventoryScreen screen, int mx, int my) {
        int x = buttonX(screen);
        int y = buttonY(screen);
        boolean hovered = mx >= x && mx < x + BTN_W && my >= y && my < y + BTN_H;
        boolean open = SharedPanelState.isOpen();
        // Sprite row index: 0 closed, 1 closed and hovered, 2 open, 3 open and hovered.
        int state = open ? (hovered ? 3 : 2) : (hovered ? 1 : 0);
        // Each row is 36px tall in a 40x144 sheet, which holds four rows (4 * 36 = 144); the 40x36
        // source region is drawn into a 20x18 box.
        g.blit(RenderPipelines.GUI_TEXTURED, STATS_BUTTON_TEX, x, y, 0.0F,
                state * 36.0F, BTN_W, BTN_H, 40, 36, 40, 144);
        if (hovered) g.setTooltipForNextFrame(Minecraft.getInstance().font,
                Component.translatable("gui.library.info_screen"), mx, my);
    }

    /** How far the tab content drawn last can scroll: the part of it that does not fit in the
     *  content box. */
    private static int maxScroll;

    private static void renderPanel(GuiGraphicsExtractor g, Minecraft mc, InventoryScreen screen, int mx, int my) {
        int ox = panelAbsX(screen);
        int oy = panelAbsY(screen);
        // The full 256x256 texture is drawn even though the content box is only 147x166 wide and
        // high.
        g.blit(RenderPipelines.GUI_TEXTURED, STATS_PANEL_TEX, ox, oy, 0.0F, 0.0F, PANEL_TEX_SIZE, PANEL_TEX_SIZE, PANEL_TEX_SIZE, PANEL_TEX_SIZE);

        renderTabs(g, mc.font, ox, oy, mx, my);

        int contentX = ox + PANEL_PAD + PANEL_CONTENT_X_NUDGE;
        // Example: 147 - 16 - 2 = 129px usable width, which gives 7 grid columns of 18px in
        // ALL_ITEMS.
        int contentW = PANEL_CONTENT_W - 2 * PANEL_PAD - PANEL_CONTENT_X_NUDGE;
        int contentTop = oy + PANEL_PAD + PANEL_CONTENT_Y_NUDGE;
        // Example: with oy = 0 the content runs from y 10 to 166 - 8 - 2 = 156.
        int contentBottom = oy + PANEL_CONTENT_H - PANEL_PAD - PANEL_CONTENT_Y_NUDGE;
        // Clip the tab body to the panel content box so scrolled content never
        // draws over the tabs or outside the panel.
        g.enableScissor(contentX, contentTop, contentX + contentW, contentBottom);
        int contentHeight = renderTabContent(g, mc, mc.font, contentX, contentW, contentTop, contentBottom, mx, my);
        maxScroll = Math.max(0, contentHeight - (contentBottom - contentTop));
        g.disableScissor();
    }

    /** Absolute top-left of {@code tab}, positioned to the LEFT of the panel's
     *  left edge so the tab hangs off the panel. */
    private static int[] tabOrigin(int panelAbsX, int panelAbsY, SharedPanelState.Tab tab) {
        // Tabs stack downward one TAB_H per ordinal, so reordering the Tab enum reorders them on
        // screen and in hit tests.
        return new int[]{panelAbsX - TAB_W + TAB_X_OFFSET, panelAbsY + TAB_Y_OFFSET + tab.ordinal() * TAB_H};
    }

    /** The 128x128 icon texture for {@code tab}, or {@code null} when the tab has
     *  none ({@link SharedPanelState.Tab#FRIENDS} draws its icon via
     *  {@link FriendsTabOverlay#renderTabIcon}). */
    private static String iconTextureName(SharedPanelState.Tab tab) {
        return switch (tab) {
            case STATS_SUMMARY  -> "stats_summary_128";
            case EQUIPPED_ITEMS -> "equipped_items_128";
            case ALL_ITEMS      -> "all_items_128";
            case INFO           -> "wiki_128";
            case FRIENDS        -> null;
        };
    }

    /** Draws the tabs stacked down the panel's left edge; unselected tabs and
     *  their icons are nudged 2px to the right. */
    private static void renderTabs(GuiGraphicsExtractor g, Font font, int panelAbsX, int panelAbsY, int mx, int my) {
        for (SharedPanelState.Tab tab : SharedPanelState.Tab.values()) {
            int[] origin = tabOrigin(panelAbsX, panelAbsY, tab);
            int x = origin[0], y = origin[1];
            boolean selected = SharedPanelState.getSelectedTab() == tab;
            // Unselected tabs move 2px right so they tuck further under the panel edge than the
            // selected one.
            int nudge = selected ? 0 : TAB_UNSELECTED_TEX_X_NUDGE;
            g.blit(RenderPipelines.GUI_TEXTURED, selected ? TAB_SELECTED_TEX : TAB_TEX, x + nudge, y, 0.0F, 0.0F, TAB_W, TAB_H, TAB_W, TAB_H);

            String iconName = iconTextureName(tab);
            int iconNudge = selected ? 0 : TAB_UNSELECTED_TEX_X_NUDGE;
            // A null name is the signal to fall back to FriendsTabOverlay's own icon drawing.
            if (iconName != null) {
                Identifier icon = tex(iconName);
                // 128x128 icon source scaled down to a 20x20 box.
                g.blit(RenderPipelines.GUI_TEXTURED, icon, x + TAB_ICON_OX + iconNudge, y + TAB_ICON_OY, 0.0F, 0.0F, TAB_ICON_SIZE, TAB_ICON_SIZE, TAB_ICON_SRC_SIZE, TAB_ICON_SRC_SIZE, TAB_ICON_SRC_SIZE, TAB_ICON_SRC_SIZE);
            } else {
                // Tab without an icon texture (currently just FRIENDS).
                FriendsTabOverlay.renderTabIcon(g, x + TAB_ICON_OX + iconNudge, y + TAB_ICON_OY, TAB_ICON_SIZE);
            }

            if (mx >= x && mx < x + TAB_W && my >= y && my < y + TAB_H)
                g.setTooltipForNextFrame(font, tabTooltip(tab), mx, my);
        }
    }

    private static Component tabTooltip(SharedPanelState.Tab tab) {
        return switch (tab) {
            case STATS_SUMMARY  -> Component.translatable("gui.library.tab.stats_summary");
            case EQUIPPED_ITEMS -> Component.translatable("gui.library.tab.equipped_items");
            case ALL_ITEMS      -> Component.translatable("gui.library.tab.all_items");
            case INFO           -> Component.translatable("gui.library.tab.info");
            case FRIENDS        -> Component.translatable("gui.library.tab.friends");
        };
    }

    private static int renderTabContent(GuiGraphicsExtractor g, Minecraft mc, Font font, int contentX, int contentW, int top, int bottom, int mx, int my) {
        Player player = mc.player;
        int scroll = SharedPanelState.getScrollOffset();
        // The tab body starts at the content top minus the scroll offset.
        int startY = top - scroll;
        return switch (SharedPanelState.getSelectedTab()) {
            case STATS_SUMMARY  -> renderStatsSummary(g, font, player, contentX, startY, contentW);
            case EQUIPPED_ITEMS -> renderEquippedItems(g, font, player, contentX, startY, contentW);
            case ALL_ITEMS      -> renderAllItems(g, font, contentX, contentW, top, bottom, mx, my);
            // The scroll offset is passed separately, and the mouse position is passed twice.
            case INFO           -> InfoScreenPanel.render(g, font, contentX, contentW, top, bottom, mx, my, scroll, mx, my);
            case FRIENDS        -> FriendsTabOverlay.render(g, font, contentX, contentW, startY, bottom, mx, my);
        };
    }

    private static int renderStatsSummary(GuiGraphicsExtractor g, Font font, Player player, int contentX, int startY, int contentW) {
        int y = startY;
        TitleStyle.renderCentered(g, font, contentX, contentW, y, Component.translatable("gui.library.stats_totals"));
        // Two extra pixels below the title separate it from the first stat line.
        y += font.lineHeight + 2;
        List<StatLine> lines = UniversalBenefitCollector.collectAll(player);
        if (lines.isEmpty()) {
            g.text(font, Component.translatable("gui.library.stats_none"), contentX, y, 0xFFAAAAAA);
            y += font.lineHeight;
        } else {
            for (StatLine line : lines) {
                FormattedText text = Component.literal(line.label() + " " + line.formatValue());
                // Long stat lines wrap to the content width, each wrapped row taking one extra
                // pixel of spacing.
                for (FormattedCharSequence seq : font.split(text, contentW)) {
                    g.text(font, seq, contentX, y, 0xFFFFFFFF);
                    y += font.lineHeight + 1;
                }
            }
        }
        // Returns the height drawn, measured from startY, so scroll offset does not change it.
        return y - startY;
    }

    private static int renderEquippedItems(GuiGraphicsExtractor g, Font font, Player player, int contentX, int startY, int contentW) {
        int y = startY;
        TitleStyle.renderCentered(g, font, contentX, contentW, y, Component.translatable("gui.library.stats_breakdown"));
        y += font.lineHeight + 2;

        List<UniversalEquippedItems.Entry> entries = UniversalEquippedItems.collect(player);
        if (entries.isEmpty()) {
            g.text(font, Component.translatable("gui.library.equipped_none"), contentX, y, 0xFFAAAAAA);
            y += font.lineHeight;
        }

        // Each entry: item icon with the wrapped name beside it, modifier text below.
        // The header row is at least 16px tall so the icon never runs into the next entry.
        for (UniversalEquippedItems.Entry entry : entries) {
            g.item(entry.stack(), contentX, y);
            // Clamped to at least 1 so a very narrow panel never asks the font to wrap at zero or
            // negative width.
            int nameWidth = Math.max(1, contentW - GRID_ICON);
            FormattedText name = entry.stack().getHoverName();
            int nameHeight = font.wordWrapHeight(name, nameWidth);
            // Name starts 4px down; the header takes the taller of the 16px icon and the wrapped
            // name.
            int headerHeight = Math.max(16, 4 + nameHeight);
            g.textWithWordWrap(font, name, contentX + GRID_ICON, y + 4, nameWidth, 0xFFFFFFFF);

            if (entry.modifierText() != null) {
                g.textWithWordWrap(font, entry.modifierText(), contentX, y + headerHeight + 2, contentW, 0xFFAAAAAA);
                // Modifier block sits 2px under the header, with a further 2px gap before the next
                // entry.
                y += headerHeight + 2 + font.wordWrapHeight(entry.modifierText(), contentW) + 2;
            } else {
                y += headerHeight + 2;
            }
        }
        return y - startY;
    }

    /** Renders the ALL_ITEMS tab: a search bar + cancel button over a grid of all
     *  items, or a per-item detail view. */
    private static int renderAllItems(GuiGraphicsExtractor g, Font font, int contentX, int contentW, int top, int bottom, int mx, int my) {
        if (UniversalAllItemsState.isDetailOpen()) {
            return renderAllItemsDetail(g, font, contentX, contentW, top, bottom);
        }
        return renderAllItemsGrid(g, font, contentX, contentW, top, bottom, mx, my);
    }

    private static int renderAllItemsGrid(GuiGraphicsExtractor g, Font font, int contentX, int contentW, int top, int bottom, int mx, int my) {
        // Search bar at the top of the content area, cancel button on its right.
        int cancelX = contentX + contentW - CANCEL_BTN_SIZE;
        int cancelY = top + CANCEL_BTN_Y_OFFSET;
        int fieldW = contentW - CANCEL_BTN_SIZE - 2;
        g.fill(contentX, top, contentX + fieldW, top + SEARCH_BAR_H, 0xFF1E1E1E);

        String text = UniversalAllItemsState.getSearchText();
        boolean placeholder = text.isEmpty();
        Component shown = placeholder
                ? Component.translatable("gui.library.all_items_search").withStyle(ChatFormatting.DARK_GRAY)
                : Component.literal(text);
        g.text(font, shown, contentX + 2, top + 3, 0xFFFFFFFF);
        // Blinking caret while the field is focused.
        if (UniversalAllItemsState.isSearchFocused() && ((System.currentTimeMillis() / 500) % 2 == 0)) {
            // With the placeholder shown, the caret sits at the field's start rather than after
            // the placeholder text.
            int cursorX = contentX + 2 + (placeholder ? 0 : font.width(text));
            g.fill(cursorX, top + 2, cursorX + 1, top + 2 + font.lineHeight, 0xFFFFFFFF);
        }

        boolean cancelHovered = mx >= cancelX && mx < cancelX + CANCEL_BTN_SIZE && my >= cancelY && my < cancelY + CANCEL_BTN_SIZE;
        g.fill(cancelX, cancelY, cancelX + CANCEL_BTN_SIZE, cancelY + CANCEL_BTN_SIZE,
                cancelHovered ? 0xFF883333 : 0xFF552222);
        g.text(font, Component.literal("x"), cancelX + 2, cancelY + 1, 0xFFFFFFFF);

        // Items grid: every slot 18px wide so icons don't overlap (icon 16px + 2px
        // spacing). Column count follows the panel width.
        List<ItemStack> items = filteredAllItems();
        // Example: 129 / 18 = 7 columns; at least one column is kept even if the width falls under
        // 18.
        int cols = Math.max(1, contentW / GRID_ICON);
        int gridTop = top + SEARCH_BAR_H + SEARCH_GAP;
        // Ceiling division. Example: 15 items in 7 columns need 3 rows.
        int rows = (items.size() + cols - 1) / cols;
        int originY = gridTop - SharedPanelState.getScrollOffset();
        g.enableScissor(contentX, gridTop, contentX + contentW, bottom);
        for (int i = 0; i < items.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int x = contentX + col * GRID_ICON;
            int y = originY + row * GRID_ICON;
            // Rows wholly above the grid top or below the bottom are skipped; partly visible rows
            // are drawn and clipped by the scissor.
            if (y + GRID_ICON < gridTop || y > bottom) continue;
            ItemStack stack = items.get(i);
            boolean hovered = mx >= x && mx < x + GRID_ICON && my >= y && my < y + GRID_ICON;
            if (hovered) g.fill(x, y, x + GRID_ICON, y + GRID_ICON, 0x40FFFFFF);
            // Icon inset 1px inside its 18px slot, leaving the 2px spacing split on both sides.
            g.item(stack, x + 1, y + 1);
            if (hovered) g.setTooltipForNextFrame(font, stack.getHoverName(), mx, my);
        }
        g.disableScissor();
        // Height includes the search bar, so the scroll range covers the whole grid below it.
        return SEARCH_BAR_H + SEARCH_GAP + rows * GRID_ICON;
    }

    private static int renderAllItemsDetail(GuiGraphicsExtractor g, Font font, int contentX, int contentW, int top, int bottom) {
        // "< Back" line — click just this text (mouse handler) to return to the grid.
        g.text(font, Component.translatable("gui.library.all_items_back").withStyle(ChatFormatting.GRAY), contentX, top, 0xFFFFFFFF);

        // Everything below scrolls under a scissor so a long detail can be reached.
        int bodyTop = top + BACK_BTN_H + 4;
        ItemStack stack = UniversalAllItemsState.getSelectedItem();
        g.enableScissor(contentX, bodyTop, contentX + contentW, bottom);
        int rowY = bodyTop - SharedPanelState.getScrollOffset();
        int contentHeight = renderGenericItemDetail(g, font, stack, contentX, rowY, contentW);
        g.disableScissor();
        // Counts the back line and its gap plus the detail body, matching how the body is offset
        // from top.
        return (bodyTop - top) + contentHeight;
    }

    /** Generic per-item detail: icon + word-wrapped name, then global item facts,
     *  then the item's tooltip lines. */
    private static int renderGenericItemDetail(GuiGraphicsExtractor g, Font font, ItemStack stack, int x, int y, int width) {
        g.item(stack, x, y);
        Component name = stack.getHoverName();
        int nameWidth = Math.max(1, width - GRID_ICON);
        int nameHeight = font.wordWrapHeight(name, nameWidth);
        g.textWithWordWrap(font, name, x + GRID_ICON, y + 4, nameWidth, 0xFFFFFFFF);
        // Same 16px header floor as renderEquippedItems.
        int headerHeight = Math.max(16, 4 + nameHeight);
        // Facts begin 4px under the header.
        int rowY = y + headerHeight + 4;
        int contentHeight = headerHeight + 4;
        List<Component> lines = new ArrayList<>(genericFacts(stack));
        Minecraft mc = Minecraft.getInstance();
        List<Component> tooltip = stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.Default.NORMAL);
        // Starts at index 1 to skip the tooltip's first line, which is the item name already shown
        // in the header.
        for (int i = 1; i < tooltip.size(); i++) lines.add(tooltip.get(i));
        for (Component line : lines) {
            int lineHeight = font.wordWrapHeight(line, width);
            g.textWithWordWrap(font, line, x, rowY, width, 0xFFAAAAAA);
            rowY += lineHeight + 1;
            contentHeight += lineHeight + 1;
        }
        return contentHeight;
    }

    /** Global item facts: id, stack size, block hardness/resistance, furnace fuel
     *  value, tags. */
    private static List<Component> genericFacts(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        Item item = stack.getItem();
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        lines.add(Component.literal("ID: " + id).withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal("Max Stack Size: " + stack.getMaxStackSize()).withStyle(ChatFormatting.GRAY));
        if (item instanceof BlockItem blockItem) {
            Block block = blockItem.getBlock();
            lines.add(Component.literal("Hardness: " + trimTrailingZero(block.defaultDestroyTime())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal("Blast Resistance: " + trimTrailingZero(block.getExplosionResistance())).withStyle(ChatFormatting.GRAY));
        }
        // Fuel values come from the level, so they're skipped without one.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && level.fuelValues().isFuel(stack)) {
            int ticks = level.fuelValues().burnDuration(stack);
            // Whole seconds truncate. Example: 300 ticks shows as 15s; 310 ticks also shows as
            // 15s.
            lines.add(Component.literal("Furnace Fuel: " + (ticks / 20) + "s (" + ticks + " ticks)").withStyle(ChatFormatting.GRAY));
        }
        List<String> tags = new ArrayList<>();
        BuiltInRegistries.ITEM.wrapAsHolder(item).tags().forEach(tag -> tags.add("#" + tag.location()));
        if (!tags.isEmpty()) lines.add(Component.literal("Tags: " + String.join(", ", tags)).withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    private static String trimTrailingZero(float value) {
        // Whole floats print without ".0". Example: 1.5 stays "1.5", 3.0 becomes "3".
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static List<ItemStack> filteredAllItems() {
        String query = UniversalAllItemsState.getSearchText().toLowerCase(Locale.ROOT);
        // With no query the catalog list is returned as is, without building a copy.
        if (query.isEmpty()) return UniversalItemCatalog.all();
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack stack : UniversalItemCatalog.all()) {
            // Matching is a lower-cased substring test on the display name, using Locale.ROOT so
            // the result does not depend on the user's locale.
            if (stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) result.add(stack);
        }
        return result;
    }

    /** Returns the item under (mx, my) in the ALL_ITEMS grid, or null. */
    private static ItemStack getAllItemsGridItemAt(int contentX, int contentW, int contentTop, int contentBottom, double mx, double my) {
        List<ItemStack> items = filteredAllItems();
        int cols = Math.max(1, contentW / GRID_ICON);
        int gridTop = contentTop + SEARCH_BAR_H + SEARCH_GAP;
        int originY = gridTop - SharedPanelState.getScrollOffset();
        for (int i = 0; i < items.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int x = contentX + col * GRID_ICON;
            int y = originY + row * GRID_ICON;
            if (y + GRID_ICON < gridTop || y > contentBottom) continue;
            if (mx >= x && mx < x + GRID_ICON && my >= y && my < y + GRID_ICON) return items.get(i);
        }
        return null;
    }

    private static void handleAllItemsClick(int contentX, int contentW, int contentTop, int contentBottom, double mx, double my) {
        if (!UniversalAllItemsState.isDetailOpen()) {
            int cancelX = contentX + contentW - CANCEL_BTN_SIZE;
            int cancelY = contentTop + CANCEL_BTN_Y_OFFSET;
            int fieldW = contentW - CANCEL_BTN_SIZE - 2;
            // The search field is tested first, so a click there is never treated as a grid or
            // cancel click.
            if (mx >= contentX && mx < contentX + fieldW && my >= contentTop && my < contentTop + SEARCH_BAR_H) {
                UniversalAllItemsState.setSearchFocused(true);
                return;
            }
            if (mx >= cancelX && mx < cancelX + CANCEL_BTN_SIZE && my >= cancelY && my < cancelY + CANCEL_BTN_SIZE) {
                UniversalAllItemsState.setSearchFocused(false);
                UniversalAllItemsState.clearSearch();
                return;
            }
            // A click that misses every item leaves the search focus unchanged.
            ItemStack gridHit = getAllItemsGridItemAt(contentX, contentW, contentTop, contentBottom, mx, my);
            if (gridHit != null) {
                UniversalAllItemsState.setSearchFocused(false);
                UniversalAllItemsState.openDetail(gridHit);
            }
            return;
        }
        // Detail view is open — only the "< Back" text is clickable.
        if (mx >= contentX && mx < contentX + BACK_BTN_W && my >= contentTop && my < contentTop + BACK_BTN_H) {
            UniversalAllItemsState.closeDetail();
        }
    }

    /** Click dispatch: mouse Back/Forward buttons navigate the panel; left-click
     *  on the toggle button opens/closes the panel, on a tab selects it, and
     *  inside the content box is handled by the selected tab. */
    public static boolean mouseClicked(InventoryScreen screen, double mx, double my, int button) {
        if (artifactsLoaded()) return false;

        // Mouse Back/Forward mirror alt+Left/Right; both are always consumed.
        if (button == 3) { navigateBack(); return consume(); }
        if (button == 4) { navigateForward(); return consume(); }

        if (button != 0) return false;
        int bx = buttonX(screen);
        int by = buttonY(screen);
        if (mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H) {
            // Panel and recipe book are mutually exclusive, so opening the panel
            // closes the recipe book.
            if (!SharedPanelState.isOpen()) closeRecipeBookIfOpen(screen);
            SharedPanelState.toggle();
            return consume();
        }
        // With the panel closed, only the toggle button reacts to clicks.
        if (!SharedPanelState.isOpen()) return false;

        int ox = panelAbsX(screen);
        int oy = panelAbsY(screen);

        // Tab click: select that tab.
        for (SharedPanelState.Tab tab : SharedPanelState.Tab.values()) {
            int[] origin = tabOrigin(ox, oy, tab);
            if (mx >= origin[0] && mx < origin[0] + TAB_W && my >= origin[1] && my < origin[1] + TAB_H) {
                SharedPanelState.setSelectedTab(tab);
                // FRIENDS is told on every click of its tab, even when it is already selected.
                if (tab == SharedPanelState.Tab.FRIENDS) FriendsTabOverlay.onSelected();
                return consume();
            }
        }

        // Content box: the selected tab handles its own rows.
        int contentX = ox + PANEL_PAD + PANEL_CONTENT_X_NUDGE;
        int contentW = PANEL_CONTENT_W - 2 * PANEL_PAD - PANEL_CONTENT_X_NUDGE;
        int contentTop = oy + PANEL_PAD + PANEL_CONTENT_Y_NUDGE;
        int contentBottom = oy + PANEL_CONTENT_H - PANEL_PAD - PANEL_CONTENT_Y_NUDGE;
        if (mx >= contentX && mx < contentX + contentW && my >= contentTop && my < contentBottom) {
            // INFO is consumed only if it reports a hit; otherwise the click still falls to the
            // final consume below.
            if (SharedPanelState.getSelectedTab() == SharedPanelState.Tab.INFO
                    && InfoScreenPanel.mouseClicked(contentX, contentW, contentTop, contentBottom, mx, my,
                        SharedPanelState.getScrollOffset(), Minecraft.getInstance().font)) {
                return consume();
            }
            if (SharedPanelState.getSelectedTab() == SharedPanelState.Tab.ALL_ITEMS) {
                handleAllItemsClick(contentX, contentW, contentTop, contentBottom, mx, my);
            }
            if (SharedPanelState.getSelectedTab() == SharedPanelState.Tab.FRIENDS) {
                // FRIENDS gets the scrolled top because it lays rows out from there, as in its
                // render call.
                int scrolledTop = contentTop - SharedPanelState.getScrollOffset();
                FriendsTabOverlay.mouseClicked(contentX, contentW, scrolledTop, contentBottom, mx, my);
            }
            // Any left click in the content box is swallowed, so it never reaches the inventory
            // slots underneath.
            return consume();
        }
        return false;
    }

    /** True while the ALL_ITEMS search bar is focused and typing should feed it. */
    private static boolean isAllItemsSearchActive() {
        return SharedPanelState.isOpen()
                && SharedPanelState.getSelectedTab() == SharedPanelState.Tab.ALL_ITEMS
                && !UniversalAllItemsState.isDetailOpen()
                && UniversalAllItemsState.isSearchFocused();
    }

    /** Feeds typed characters to the focused ALL_ITEMS search bar. Returning true
     *  swallows the char so the screen doesn't also get it. */
    public static boolean charTyped(InventoryScreen screen, char character) {
        // Every typed character is appended while the search is active, with no filtering.
        if (!artifactsLoaded() && isAllItemsSearchActive()) {
            UniversalAllItemsState.appendToSearch(character);
            return true;
        }
        return false;
    }

    /** alt+Left/alt+Right navigate back/forward like the mouse Back/Forward
     *  buttons. While the search bar is focused, backspace edits it, escape falls
     *  through to vanilla and every other key is swallowed. */
    public static boolean keyPressed(InventoryScreen screen, int keyCode) {
        if (artifactsLoaded()) return false;
        // Alt navigation works even when the search bar is focused, because it is checked first.
        if (Minecraft.getInstance().hasAltDown()) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT) { navigateBack(); return true; }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) { navigateForward(); return true; }
        }
        if (!isAllItemsSearchActive()) return false;
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            UniversalAllItemsState.backspaceSearch();
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            return false; // vanilla closes the whole inventory
        }
        // Keys are swallowed only while the search bar is focused; otherwise they already returned
        // false above.
        return true; // swallow other keys so they can't hit hotbar/other bindings
    }

    /** Back within the panel (alt+Left / mouse Back). Does nothing while the
     *  panel is closed; otherwise closes an open item detail, steps back in the
     *  INFO history, or closes the panel. */
    private static void navigateBack() {
        if (!SharedPanelState.isOpen()) return;
        if (SharedPanelState.getSelectedTab() == SharedPanelState.Tab.ALL_ITEMS
                && UniversalAllItemsState.isDetailOpen()) {
            UniversalAllItemsState.closeDetail();
        } else {
            // INFO owns its history; only once it has nothing left to undo does
            // back close the panel. Every other tab closes it at once.
            boolean infoHasBack = SharedPanelState.getSelectedTab() == SharedPanelState.Tab.INFO
                    && NavHistory.goBack();
            // Closing the panel also unshifts the inventory on the next frame.
            if (!infoHasBack) SharedPanelState.setOpen(false);
        }
    }

    /** Forward within the panel (alt+Right / mouse Forward). Only the INFO tab
     *  has a history to step forward in. */
    private static void navigateForward() {
        if (SharedPanelState.isOpen()
                && SharedPanelState.getSelectedTab() == SharedPanelState.Tab.INFO) {
            NavHistory.goForward();
        }
    }

    /** Swallows the trailing {@code mouseReleased} for a click we consumed.
     *  Returns true (and clears the flag) when there's a pending swallow. */
    public static boolean mouseReleased(InventoryScreen screen) {
        if (artifactsLoaded()) return false;
        // Pairs with consume(): a press we took also takes its release, so the screen never sees a
        // release without its press.
        if (swallowNextRelease) {
            swallowNextRelease = false;
            return true;
        }
        return false;
    }

    public static boolean mouseScrolled(InventoryScreen screen, double mx, double my, double scrollDeltaY) {
        if (artifactsLoaded() || !SharedPanelState.isOpen()) return false;
        // Only consume the wheel over the panel; elsewhere let vanilla handle it.
        int ox = panelAbsX(screen);
        int oy = panelAbsY(screen);
        // The hit box is the full 256px texture, larger than the visible content box.
        if (mx < ox || mx >= ox + PANEL_TEX_SIZE || my < oy || my >= oy + PANEL_TEX_SIZE) return false;
        // 12px per wheel notch, at most until the end of the content drawn last meets the bottom of
        // the content box.
        SharedPanelState.scroll((int) (-Math.signum(scrollDeltaY) * 12), maxScroll);
        return true;
    }

    /** Called each client tick: a release swallow still pending once the inventory is gone (a consumed
     *  press opened another screen) is dropped, so it cannot eat a release on a later screen. */
    public static void onClientTick() {
        if (!(Minecraft.getInstance().gui.screen() instanceof InventoryScreen)) swallowNextRelease = false;
    }

    /**
     * Sets the release-swallow flag, so every consumed press must go through here to keep presses
     * and releases paired.
     */
    private static boolean consume() { swallowNextRelease = true; return true; }
}
