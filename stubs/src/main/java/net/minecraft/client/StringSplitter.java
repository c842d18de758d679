// Stand-in for Minecraft's StringSplitter: breaks text into lines that fit a width, with the font's
// measuring.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /**
     * The style is ignored here, unlike Minecraft.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        return font.split(text, maxWidth).stream().<FormattedText>map(line -> line::text).toList();
    }
}
