// Stand-in for Minecraft's RegistryAccess: the game's registries, as the buffers and codecs reach them.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
