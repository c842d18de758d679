// Stand-in for Minecraft's FireworkRocketRecipe: one paper and one to three gunpowder make three
// rockets whose flight is the gunpowder count.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketRecipe implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int paper = 0, gunpowder = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            // Any other item fails the match, while the game also accepts firework stars, which
            // add explosions to the rockets.
            if (stack.is(Items.PAPER)) paper++;
            else if (stack.is(Items.GUNPOWDER)) gunpowder++;
            else return false;
        }
        return paper == 1 && gunpowder >= 1 && gunpowder <= 3;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        int gunpowder = (int) input.items().stream().filter(s -> s.is(Items.GUNPOWDER)).count();
        ItemStack rockets = new ItemStack(Items.FIREWORK_ROCKET, 3);
        rockets.set(DataComponents.FIREWORKS, new Fireworks(gunpowder, List.of()));
        return rockets;
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(List.of());
    }
}
