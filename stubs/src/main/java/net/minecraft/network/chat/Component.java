// Stand-in for Minecraft's chat Component: literal or translatable text with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    /** The text as shown: translations resolved through {@link net.minecraft.locale.Language}. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}
