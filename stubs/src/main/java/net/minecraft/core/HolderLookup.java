// Stand-in for Minecraft's HolderLookup: access to registries for codecs (the stand-in's are global).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /**
         * Returns ops unwrapped; the game wraps them in RegistryOps.
         */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            return ops;
        }
    }
}
