/*
 * Draws the mod's "home" wiki page as one image in the info screen. The image comes from
 * WikiPageRenderer at the current content width with the mod's theme colours, is stretched to that
 * width with its aspect ratio kept, and is shifted by the scroll offset. It is clipped to the
 * visible band between top and bottom. render returns the image height as the page's content
 * height, and clicks are never handled.
 */
package org.ixlafen.cokstorage.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.ixlafen.library.infoscreen.InfoPage;
import org.ixlafen.library.wiki.ModTheme;
import org.ixlafen.library.wiki.WikiPageRenderer;

public final class CoKStorageInfoPage implements InfoPage {
    public static final CoKStorageInfoPage INSTANCE = new CoKStorageInfoPage();

    private static final String MOD_ID = "cokstorage";
    private static final ModTheme THEME = new ModTheme(0x16265E, 0x4FD1D9, 0xC3A6E8);

    private CoKStorageInfoPage() {}

    @Override
    public int render(GuiGraphicsExtractor graphics, Font font, int contentX, int contentW,
                      int top, int bottom, int mouseXRel, int mouseYRel, int scrollOffset) {
        // Scrolling moves the image up by the offset, so rows above top fall outside the scissor.
        int startY = top - scrollOffset;
        WikiPageRenderer.RenderedPage page = WikiPageRenderer.page(MOD_ID, "home", THEME, contentW);
        int imageHeight = imageHeightFor(page, contentW);

        graphics.enableScissor(contentX, top, contentX + contentW, bottom);
        if (page != null) {
            // The whole texture, UV 0 to 1, is stretched into a box contentW wide and imageHeight
            // tall.
            graphics.blit(page.texture(), contentX, startY, contentX + contentW, startY + imageHeight,
                    0f, 1f, 0f, 1f);
        }
        graphics.disableScissor();

        return imageHeight;
    }

    private static int imageHeightFor(WikiPageRenderer.RenderedPage page, int contentW) {
        // Keeps the page's aspect ratio: a 1000 by 2500 page drawn 200 wide is 500 tall. No
        // rendered page gives height 0 and nothing is drawn.
        return page == null ? 0 : Math.round(contentW * ((float) page.height() / page.width()));
    }

    @Override
    public boolean mouseClicked(int contentX, int contentW, int top, int bottom, double mouseX, double mouseY, int scrollOffset) {
        // Returning false leaves every click unconsumed.
        return false;
    }
}
