// Stand-in for Minecraft's RegistrySetBuilder: data bootstraps to run for registries built from data
// (the recipes, here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.data.worldgen.BootstrapContext;

public class RegistrySetBuilder {
    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private final List<RegistryBootstrap<?>> bootstraps = new ArrayList<>();

    /**
     * No registry key, unlike Minecraft's add.
     */
    public RegistrySetBuilder add(RegistryBootstrap<?> bootstrap) {
        bootstraps.add(bootstrap);
        return this;
    }

    public List<RegistryBootstrap<?>> bootstraps() {
        return bootstraps;
    }
}
