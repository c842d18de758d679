// Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text (its plain string here).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /**
     * Minecraft's version has no text(); it feeds styled characters to a sink.
     */
    String text();
}
