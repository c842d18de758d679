package org.ixlafen.library.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The library's look for titles: gold, centred, optionally between two marks. */
public final class TitleStyle {

    /**
     * The top byte FF is the alpha, so the colour is fully opaque.
     */
    private static final int TITLE_COLOR = 0xFFFFD37F;

    private TitleStyle() {}

    public static void renderCentered(GuiGraphicsExtractor g, Font font, int x, int width, int y, Component title) {
        // x is the left edge; the text centres on x + width / 2, e.g. x 10 and width 100 centre on
        // 60.
        g.centeredText(font, title, x + width / 2, y, TITLE_COLOR);
    }

    /** {@code title} between two marks, e.g. "- Name -". */
    public static Component bookended(Component title) {
        // Gold sits on the root, so the closing mark and any colour the title leaves unset render
        // gold too.
        return Component.literal("- ").withStyle(ChatFormatting.GOLD).append(title.copy()).append(" -");
    }
}
