// Stand-in for JEI's IRecipeType: a kind of recipe JEI shows.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public record IRecipeType<T>(Identifier uid) {
}
