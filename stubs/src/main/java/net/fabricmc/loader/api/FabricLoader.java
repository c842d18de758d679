// Stand-in for Fabric's FabricLoader: the mods the stand-in Fabric loader read.
package net.fabricmc.loader.api;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = new LinkedHashSet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String modId) {
        return mods.contains(modId);
    }

    public Set<String> getLoadedModIds() {
        return mods;
    }

    /** The mods' entrypoints of the kind named in their metadata. */
    public <T> java.util.List<T> getEntrypoints(String key, Class<T> type) {
        return org.ixlafen.standin.fabric.StandInFabricLoader.entrypoints(key).stream().map(type::cast).toList();
    }

    /** The stand-in loader's record of a loaded mod. */
    public void addMod(String modId) {
        mods.add(modId);
    }
}
