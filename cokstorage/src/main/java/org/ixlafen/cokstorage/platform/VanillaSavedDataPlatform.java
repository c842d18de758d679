/*
 * Saved-data access for one fixed type: the level's data storage returns its existing instance, or
 * loads or creates one when absent.
 */
package org.ixlafen.cokstorage.platform;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * {@link IPlatformSavedData} backed by vanilla's {@link SavedDataType}.
 */
public final class VanillaSavedDataPlatform<T extends SavedData> implements IPlatformSavedData<T> {
    private final SavedDataType<T> type;

    public VanillaSavedDataPlatform(final SavedDataType<T> type) {
        // A null type is rejected here, so get cannot fail on it later.
        this.type = Objects.requireNonNull(type, "type");
    }

    @Override
    public T get(final ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(type);
    }
}
