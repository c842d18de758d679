package org.ixlafen.library.infoscreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.ixlafen.library.LibraryConstants;
import org.ixlafen.library.ui.TitleStyle;

/**
 * CoK Info screen panel renderer and click handler.
 */
public final class InfoScreenPanel {

    /** External-link target for the [Want More Mods?] card. */
    private static final String MORE_MODS_URL =
            "https://projects.example/more-mods";

    /**
     * The back row is laid out only on a mod page; the mod-select grid uses the title row instead.
     */
    private static final int BACK_ROW_H = 12; // height of the back button row when inside a mod page
    private static final int TITLE_H     = 16; // height of the title row
    private static final int GRID_COLS   = 2;
    private static final int GRID_GAP    = 4;

    private static final String ICON_DIR = "textures/gui/mod_icons/";
    private static final Identifier WANT_MORE_TEX = modIcon("want_more");

    private InfoScreenPanel() {}

    private static Identifier modIcon(String name) {
        return Identifier.fromNamespaceAndPath(LibraryConstants.MOD_ID, ICON_DIR + name + ".png");
    }

    /**
     * Renders the CoK Info panel content.
     * Returns the total content height consumed (from {@code top} to the bottom edge).
     */
    public static int render(
            GuiGraphicsExtractor g,
            Font font,
            int contentX, int contentW,
            int top, int bottom,
            int mouseXRel, int mouseYRel,
            int scrollOffset,
            int rawMouseX, int rawMouseY
    ) {
        // With no current mod, or a mod id that is no longer registered, the mod-select grid is
        // drawn.
        String current = InfoScreenState.current();
        InfoModEntry entry = (current == null) ? null : InfoScreenRegistry.get(current);

        if (entry == null) {
            if (current != null) {
                // Stale mod id — snap back one level.
                InfoScreenState.back();
            }
            return renderModSelect(
                    g, font, contentX, contentW, top, bottom,
                    scrollOffset, mouseXRel, mouseYRel, rawMouseX, rawMouseY
            );
        }

        // --- Back button row ---
        MutableComponent backLabel = Component.translatable("gui.library.back");
        // Hit tests use half-open ranges, so a point on the right or bottom edge belongs to the
        // next area and not to this label.
        boolean backHovered = mouseXRel >= contentX && mouseXRel < contentX + font.width(backLabel)
                && mouseYRel >= top && mouseYRel < top + BACK_ROW_H;
        g.text(font, backLabel.withStyle(backHovered ? ChatFormatting.WHITE : ChatFormatting.GRAY), contentX, top, 0xFFFFFFFF);

        MutableComponent allModsLabel = Component.translatable("gui.library.all_mods");
        int allModsW = font.width(allModsLabel);
        // Right-aligned: the label ends exactly at contentX + contentW.
        int allModsX = contentX + contentW - allModsW;
        boolean allModsHovered = mouseXRel >= allModsX && mouseXRel < allModsX + allModsW
                && mouseYRel >= top && mouseYRel < top + BACK_ROW_H;
        g.text(font, allModsLabel.withStyle(allModsHovered ? ChatFormatting.WHITE : ChatFormatting.GRAY), allModsX, top, 0xFFFFFFFF);

        int bodyTop = top + BACK_ROW_H;
        int contentHeight = entry.page().render(
                g, font, contentX, contentW, bodyTop, bottom,
                mouseXRel, mouseYRel, scrollOffset
        );
        // The back row counts toward the returned height because the page body starts below it.
        return BACK_ROW_H + contentHeight;
    }

    // ──────────────────────────── Mod-select render ────────────────────────────

    /** Top edge Y of the card grid, shifted by the scroll offset. */
    private static int gridTop(int top, int scrollOffset) {
        // The title row is not scrolled here; only the grid moves up by scrollOffset.
        return top - scrollOffset + TITLE_H;
    }

    /** Position for card at flat {@code index} (icons in registry order, then the [Want More Mods?] card). */
    private static int[] cardRect(int index, int contentX, int contentW, int gridTop) {
        // Square cards share the width minus one gap. With contentW 100: (100 - 4) / 2 = 48, so
        // column 1 starts at contentX + 52. Integer division can leave up to one pixel unused on
        // the right.
        int cardSize = (contentW - GRID_GAP) / GRID_COLS;
        int col = index % GRID_COLS;
        // Card index 5 lands in row 2, column 1; rows are cardSize + GRID_GAP apart.
        int row = index / GRID_COLS;
        int x = contentX + col * (cardSize + GRID_GAP);
        int y = gridTop + row * (cardSize + GRID_GAP);
        return new int[]{ x, y, cardSize, cardSize };
    }

    private static int renderModSelect(
            GuiGraphicsExtractor g,
            Font font,
            int contentX, int contentW,
            int top, int bottom,
            int scrollOffset,
            int mouseXRel, int mouseYRel,
            int rawMouseX, int rawMouseY
    ) {
        // Title row, vertically centered within TITLE_H.
        TitleStyle.renderCentered(
                g, font, contentX, contentW,
                top + (TITLE_H - font.lineHeight) / 2,
                Component.translatable("gui.library.info_screen")
        );

        List<InfoModEntry> entries = InfoScreenRegistry.entries();
        int gridTop = gridTop(top, scrollOffset);

        // The scissor starts below the title, so scrolled cards are clipped under it instead of
        // drawing over it.
        g.enableScissor(contentX, top + TITLE_H, contentX + contentW, bottom);
        for (int i = 0; i < entries.size(); i++) {
            int[] r = cardRect(i, contentX, contentW, gridTop);
            drawModCard(g, font, r[0], r[1], r[2], r[3],
                    modIcon(entries.get(i).modId()),
                    TitleStyle.bookended(entries.get(i).displayName()),
                    mouseXRel, mouseYRel, rawMouseX, rawMouseY);
        }
        // The [Want More Mods?] card always takes the slot after the last registered entry, so
        // with no entries it is at index 0.
        int[] wantRect = cardRect(entries.size(), contentX, contentW, gridTop);
        drawWantMoreCard(g, wantRect[0], wantRect[1], wantRect[2], wantRect[3], mouseXRel, mouseYRel);
        g.disableScissor();

        // Total content height — the title row plus the grid down to the bottom of the last row,
        // regardless of scroll.
        return TITLE_H + (wantRect[1] + wantRect[3]) - gridTop;
    }

    private static void drawModCard(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
                                    Identifier icon, Component label,
                                    int mouseXRel, int mouseYRel, int rawMouseX, int rawMouseY) {
        boolean hovered = mouseXRel >= x && mouseXRel < x + w
                && mouseYRel >= y && mouseYRel < y + h;
        // The full 0..1 UV range stretches the whole icon texture over the card.
        g.blit(icon, x, y, x + w, y + h, 0f, 1f, 0f, 1f);
        if (hovered) {
            g.fill(x, y, x + w, y + h, 0x30FFFFFF);
            // The tooltip uses raw mouse coordinates because it is drawn in screen space, not
            // panel space.
            g.setTooltipForNextFrame(font, label, rawMouseX, rawMouseY);
        }
    }

    private static void drawWantMoreCard(GuiGraphicsExtractor g,
                                         int x, int y, int w, int h, int mouseXRel, int mouseYRel) {
        g.blit(WANT_MORE_TEX, x, y, x + w, y + h, 0f, 1f, 0f, 1f);
        boolean hovered = mouseXRel >= x && mouseXRel < x + w
                && mouseYRel >= y && mouseYRel < y + h;
        if (hovered) {
            g.fill(x, y, x + w, y + h, 0x30FFFFFF);
        }
    }

    /**
     * Handles click events.
     * Returns true if the click was consumed/handled.
     */
    public static boolean mouseClicked(
            int contentX, int contentW,
            int top, int bottom,
            double mx, double my,
            int scrollOffset,
            Font font
    ) {
        String current = InfoScreenState.current();
        InfoModEntry entry = (current == null) ? null : InfoScreenRegistry.get(current);

        if (entry == null) {
            // Mod select
            if (my < top + TITLE_H) return false; // click on the title, ignore

            List<InfoModEntry> entries = InfoScreenRegistry.entries();
            int gridTop = gridTop(top, scrollOffset);
            // Card geometry must match renderModSelect exactly, or clicks will land on a different
            // card than the one drawn.
            for (int i = 0; i < entries.size(); i++) {
                int[] r = cardRect(i, contentX, contentW, gridTop);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                    InfoScreenState.open(entries.get(i).modId());
                    return true;
                }
            }
            int[] wantRect = cardRect(entries.size(), contentX, contentW, gridTop);
            if (mx >= wantRect[0] && mx < wantRect[0] + wantRect[2]
                    && my >= wantRect[1] && my < wantRect[1] + wantRect[3]) {
                openMoreModsLink();
                return true;
            }
            return false;
        }

        // "All Mods ▸" — right-aligned, jumps straight back to the mod list.
        Component allModsLabel = Component.translatable("gui.library.all_mods");
        int allModsW = font.width(allModsLabel);
        int allModsX = contentX + contentW - allModsW;
        // Checked before the back label, so where the two overlap on a narrow panel, "All Mods"
        // wins.
        if (mx >= allModsX && mx < allModsX + allModsW && my >= top && my < top + BACK_ROW_H) {
            InfoScreenState.back();
            return true;
        }

        // "< Back" — left-aligned, pops one level (page-internal sub-view or back to mod select).
        Component backLabel = Component.translatable("gui.library.back");
        int backW = font.width(backLabel);
        if (mx >= contentX && mx < contentX + backW && my >= top && my < top + BACK_ROW_H) {
            goBackOneLevel();
            return true;
        }

        // The page gets the same body top that render passed it, top + BACK_ROW_H.
        return entry.page().mouseClicked(contentX, contentW, top + BACK_ROW_H, bottom, mx, my, scrollOffset);
    }

    /**
     * Pops the current info-screen panel state by exactly one level.
     * <ul>
     *   <li>At the top of the current mod's page (returns true from
     *       {@code isAtTopLevel()}): snap back to the mod-select grid.</li>
     *   <li>Otherwise: delegate to the page so it pops its own internal nav stack.</li>
     * </ul>
     *
     * @return true if the action was consumed (panel state changed); false if there's no
     *         current mod page to act on (i.e. mod-select is already showing).
     */
    public static boolean goBackOneLevel() {
        String current = InfoScreenState.current();
        InfoModEntry entry = (current == null) ? null : InfoScreenRegistry.get(current);
        if (entry == null) return false;
        // The page is asked to pop its own nav stack first; only at its top level does the panel
        // leave the mod.
        if (entry.page().isAtTopLevel()) {
            InfoScreenState.back();
        } else {
            entry.page().goBack();
        }
        return true;
    }

    private static void openMoreModsLink() {
        Minecraft mc = Minecraft.getInstance();
        // Remember the current screen so it is restored after the confirm dialog closes.
        Screen previous = mc.gui.screen();
        mc.setScreenAndShow(new ConfirmLinkScreen(
                confirmed -> {
                    if (confirmed) Util.getPlatform().openUri(MORE_MODS_URL);
                    // The previous screen is restored whether the link was confirmed or cancelled.
                    mc.setScreenAndShow(previous);
                },
                MORE_MODS_URL,
                true
        ));
    }
}
