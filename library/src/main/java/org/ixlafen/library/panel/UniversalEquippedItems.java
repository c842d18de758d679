package org.ixlafen.library.panel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's equipped stacks, each with the modifiers it grants in its slot, for the
 *  EQUIPPED_ITEMS tab. */
public final class UniversalEquippedItems {

    /** {@code modifierText} is null when the stack grants nothing in its slot. */
    public record Entry(ItemStack stack, Component modifierText) {}

    private UniversalEquippedItems() {}

    public static List<Entry> collect(Player player) {
        List<Entry> entries = new ArrayList<>();
        if (player == null) return entries;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            // Empty slots get no entry, so there is at most one entry per slot.
            if (stack.isEmpty()) continue;
            List<String> lines = new ArrayList<>();
            stack.forEachModifier(slot, (attribute, modifier) -> {
                // Each modifier gets its own line, not summed with others, e.g. "+6" followed by
                // the attribute's translated name.
                StatLine line = new StatLine(Component.translatable(attribute.value().getDescriptionId()).getString(),
                        modifier.amount(), modifier.operation());
                lines.add(line.formatValue() + " " + line.label());
            });
            // Null, not empty text, marks a stack that grants nothing in this slot.
            MutableComponent text = lines.isEmpty() ? null : Component.literal(String.join("\n", lines));
            entries.add(new Entry(stack, text));
        }
        return entries;
    }
}
