// Stand-in for Minecraft's TranslatableContents: a lang key and its arguments, resolved on read.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

/**
 * equals compares args by reference here, while Minecraft compares their contents.
 */
public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** Fills %s and %n$s from the arguments, components shown by their text. */
    @Override
    public String text() {
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        String format = Language.getInstance().getOrDefault(key, key);
        try {
            return String.format(format, shown);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
