// Stand-in for NeoForge's GatherDataEvent: the data run. The stand-in loader posts it at start, and
// the data-built registries (recipes) it is given are built into the game at once.
package net.neoforged.neoforge.data.event;

import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.recipes.RecipeProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class GatherDataEvent extends Event implements IModBusEvent {
    public static class Server extends GatherDataEvent {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void createReloadableRegistryObjects(RegistrySetBuilder builder) {
            for (RegistrySetBuilder.RegistryBootstrap bootstrap : builder.bootstraps()) bootstrap.run(RecipeProvider.gameRecipes());
        }
    }
}
