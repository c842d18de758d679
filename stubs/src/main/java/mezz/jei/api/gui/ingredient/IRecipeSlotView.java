// Stand-in for JEI's IRecipeSlotView: one slot of a recipe as JEI shows it.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    boolean isEmpty();

    Stream<ItemStack> getItemStacks();
}
