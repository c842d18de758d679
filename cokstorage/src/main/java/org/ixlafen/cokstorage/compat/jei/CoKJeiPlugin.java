/*
 * Registers with JEI through the annotation and adds two recipe-transfer handlers, one for the
 * crafting terminal and one for the wireless crafting terminal. Both cover only crafting recipes,
 * and JEI picks between them by the container class of the open menu.
 */
package org.ixlafen.cokstorage.compat.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.Identifier;

@JeiPlugin
public class CoKJeiPlugin implements IModPlugin {
    /**
     * The ID JEI uses to identify this plugin.
     */
    private static final Identifier PLUGIN_ID = Identifier.fromNamespaceAndPath("cokstorage", "jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        // Both handlers share JEI's transfer helper, which the base class uses to build
        // missing-ingredient errors.
        registration.addRecipeTransferHandler(new CraftingTerminalTransferHandler(helper), RecipeTypes.CRAFTING);
        registration.addRecipeTransferHandler(new WirelessCraftingTerminalTransferHandler(helper), RecipeTypes.CRAFTING);
    }
}
