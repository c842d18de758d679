package org.ixlafen.library.panel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/** Totals what a player's equipment grants, for any item: the attribute modifiers of each equipped
 *  stack in its own slot, summed per attribute and operation. */
public final class UniversalBenefitCollector {

    private UniversalBenefitCollector() {}

    /**
     * Attribute and operation together form the key, so +2 and a 0.1 multiplier on the same
     * attribute stay separate lines.
     */
    private record Key(Holder<Attribute> attribute, AttributeModifier.Operation operation) {}

    /** One line per attribute and operation, in slot order; none when nothing is equipped. */
    public static List<StatLine> collectAll(Player player) {
        // Insertion order keeps each line where its key was first met, slot by slot.
        Map<Key, Double> totals = new LinkedHashMap<>();
        // A null player gives an empty list.
        if (player != null) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                player.getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) ->
                        totals.merge(new Key(attribute, modifier.operation()), modifier.amount(), Double::sum));
            }
        }
        List<StatLine> lines = new ArrayList<>();
        totals.forEach((key, amount) -> lines.add(new StatLine(
                Component.translatable(key.attribute().value().getDescriptionId()).getString(), amount, key.operation())));
        return lines;
    }
}
