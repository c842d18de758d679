// Stand-in for NeoForge's GatherDataEvent: the data run. The stand-in loader posts it in its data run
// (StandInLoader.runData), and the data-built registries (recipes) it is given are written as files
// under the run's output folder.
package net.neoforged.neoforge.data.event;

import java.nio.file.Path;

import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.recipes.RecipeProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class GatherDataEvent extends Event implements IModBusEvent {
    public static class Server extends GatherDataEvent {
        private final Path output;

        public Server(Path output) {
            this.output = output;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void createReloadableRegistryObjects(RegistrySetBuilder builder) {
            for (RegistrySetBuilder.RegistryBootstrap bootstrap : builder.bootstraps()) bootstrap.run(RecipeProvider.recipeFiles(output));
        }
    }
}
