package org.ixlafen.library.util;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** Adds a tooltip line wrapped to a fixed width, one tooltip line per wrapped row, keeping its style. */
public final class TooltipWrap {

    private static final int MAX_WIDTH = 200;

    private TooltipWrap() {}

    public static void append(Consumer<Component> tooltipAdder, Component line) {
        // The width is 200 font pixels, not characters; a line narrower than that stays one row.
        for (FormattedText row : Minecraft.getInstance().font.getSplitter().splitLines(line, MAX_WIDTH, line.getStyle())) {
            // Each row is rebuilt from plain text with the line's own style, so parts styled
            // otherwise inside it take that style.
            tooltipAdder.accept(Component.literal(row.getString()).setStyle(line.getStyle()));
        }
    }
}
