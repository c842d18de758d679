// Stand-in for Minecraft's BootstrapContext: what a data bootstrap registers into and looks up from.
package net.minecraft.data.worldgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface BootstrapContext<T> {
    <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registry);

    /**
     * Returns nothing; Minecraft's returns the holder.
     */
    void register(ResourceKey<T> key, T value);
}
