// Stand-in for JEI's IRecipeTransferError: why a transfer cannot happen, and the slots to highlight.
package mezz.jei.api.recipe.transfer;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import net.minecraft.network.chat.Component;

public record IRecipeTransferError(Component message, List<IRecipeSlotView> missingSlots) {
}
