// Stand-in for FML's ModList: the mods the stand-in loader loaded.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.removeIf(m -> m.getModId().equals(container.getModId()));
        mods.add(container);
    }

    /**
     * Returns the live list in add order, not the game's dependency-sorted order.
     */
    public List<ModContainer> getSortedMods() {
        return mods;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }
}
