// Stand-in for JEI's IRecipeTransferHandlerHelper.
package mezz.jei.api.recipe.transfer;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import net.minecraft.network.chat.Component;

/**
 * Only createUserErrorForMissingSlots exists in this stub.
 */
public interface IRecipeTransferHandlerHelper {
    default IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> missingSlots) {
        return new IRecipeTransferError(message, List.copyOf(missingSlots));
    }
}
