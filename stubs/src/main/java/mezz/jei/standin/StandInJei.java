// The stand-in JEI runtime (launch code of the stand-in, not a JEI class): finds the plugins (the
// jei_mod_plugin entrypoints on Fabric, the @JeiPlugin classes on NeoForge), collects their transfer
// handlers, and does what JEI's "+" button does for a crafting recipe on the open menu.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import net.fabricmc.loader.api.FabricLoader;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInJei {
    private static final List<IRecipeTransferHandler<?, ?>> HANDLERS = new ArrayList<>();

    private StandInJei() {
    }

    /** Runs every @JeiPlugin's registration. */
    public static void load() {
        HANDLERS.clear();
        IRecipeTransferRegistration registration = new IRecipeTransferRegistration() {
            @Override
            public IRecipeTransferHandlerHelper getTransferHelper() {
                return new IRecipeTransferHandlerHelper() {
                };
            }

            @Override
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, IRecipeType<R> type) {
                HANDLERS.add(handler);
            }
        };
        // On Fabric, JEI takes the plugins named under the jei_mod_plugin entrypoint; on NeoForge,
        // the @JeiPlugin classes.
        List<IModPlugin> plugins = new ArrayList<>();
        if (!FabricLoader.getInstance().getLoadedModIds().isEmpty()) {
            plugins.addAll(FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class));
        } else {
            for (String name : StandInLoader.annotatedClasses("Lmezz/jei/api/JeiPlugin;")) {
                try {
                    plugins.add((IModPlugin) Class.forName(name).getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot build JEI plugin " + name, e);
                }
            }
        }
        // Only transfer-handler registration runs; JEI also calls each plugin's other register
        // methods.
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(registration));
    }

    /** The "+" button on a crafting recipe: the handler for the open menu checks, and with
     *  {@code doTransfer} moves, the ingredients. Empty when no handler takes the menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<IRecipeTransferError> transfer(RecipeHolder<CraftingRecipe> recipe, boolean doTransfer) {
        Minecraft mc = Minecraft.getInstance();
        AbstractContainerMenu menu = mc.player.containerMenu;
        for (IRecipeTransferHandler handler : HANDLERS) {
            if (handler.getContainerClass() != menu.getClass()) continue;
            // maxTransfer is always false, whereas JEI passes true when the button is
            // shift-clicked.
            IRecipeTransferError error = handler.transferRecipe(menu, recipe, slotsOf(recipe.value()), mc.player, false, doTransfer);
            return Optional.ofNullable(error);
        }
        return Optional.empty();
    }

    private static IRecipeSlotsView slotsOf(CraftingRecipe recipe) {
        List<IRecipeSlotView> inputs = new ArrayList<>();
        for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
            inputs.add(new IRecipeSlotView() {
                @Override
                public boolean isEmpty() {
                    return ingredient.isEmpty();
                }

                @Override
                public Stream<ItemStack> getItemStacks() {
                    return ingredient.items().stream().map(ItemStack::new);
                }
            });
        }
        // Only INPUT slots exist here; JEI's view also holds the recipe's output slot.
        return role -> role == RecipeIngredientRole.INPUT ? inputs : List.of();
    }
}
