package org.ixlafen.library.infoscreen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A mod's page in the INFO tab. */
public interface InfoPage {

    /** Draws the page between {@code top} and {@code bottom}; returns the content height. */
    int render(GuiGraphicsExtractor graphics, Font font, int contentX, int contentW,
               int top, int bottom, int mouseXRel, int mouseYRel, int scrollOffset);

    /** Returns true when the click was handled. */
    boolean mouseClicked(int contentX, int contentW, int top, int bottom, double mouseX, double mouseY, int scrollOffset);

    /** True when the page shows no sub-view, so "back" leaves the page. */
    default boolean isAtTopLevel() { return true; }

    /** Pops the page's own sub-view. */
    default void goBack() {}
}
