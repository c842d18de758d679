// Stand-in for Minecraft's FuelValues: how long each fuel item burns in a furnace, in ticks.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FuelValues {
    private final Map<Item, Integer> values;

    public FuelValues(Map<Item, Integer> values) {
        this.values = values;
    }

    /** The vanilla values of the stand-in's fuels. */
    public static FuelValues vanilla() {
        // Only coal and sticks are fuel here, unlike Minecraft.
        return new FuelValues(Map.of(Items.COAL, 1600, Items.STICK, 100));
    }

    public boolean isFuel(ItemStack stack) {
        return values.containsKey(stack.getItem());
    }

    public int burnDuration(ItemStack stack) {
        return values.getOrDefault(stack.getItem(), 0);
    }
}
