// Stand-in for Minecraft's text Style: the formatting applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(Set.of());

    /**
     * This only adds to the set. In the game, RESET clears the style and a colour replaces the
     * earlier colour.
     */
    public Style applyFormats(ChatFormatting... more) {
        EnumSet<ChatFormatting> all = EnumSet.noneOf(ChatFormatting.class);
        all.addAll(formats);
        all.addAll(Set.of(more));
        return new Style(all);
    }

    public boolean has(ChatFormatting format) {
        return formats.contains(format);
    }
}
