package org.ixlafen.library.panel;

import java.util.Locale;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** One total on the STATS_SUMMARY tab: an attribute and how much the equipment adds to it. */
public record StatLine(String label, double amount, AttributeModifier.Operation operation) {

    /** Signed, without a trailing ".0"; multipliers as percentages. Example: +6, -2.4, +10%. */
    public String formatValue() {
        // Every operation other than ADD_VALUE is a multiplier and is shown times 100, e.g. 0.1
        // becomes +10%.
        boolean percent = operation != AttributeModifier.Operation.ADD_VALUE;
        double value = percent ? amount * 100 : amount;
        // Whole values print with no decimal point; others round to two places and drop trailing
        // zeros, e.g. 2.40 becomes 2.4.
        String number = value == Math.rint(value)
                ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "");
        return (value >= 0 ? "+" : "") + number + (percent ? "%" : "");
    }
}
