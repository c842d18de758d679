package org.ixlafen.cokstorage.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Facade for loading and persisting typed world saved data.
 *
 * <p>Only the {@code T get(ServerLevel)} method must be implemented per loader;
 * {@code markDirty} has a default implementation.
 */
public interface IPlatformSavedData<T extends SavedData> {
    /** Return the cached instance or load from disk / create if missing. */
    T get(ServerLevel level);

    /** Mark for NBT serialization at the next save cadence. */
    default void markDirty(T data) {
        // Only flags the data; it is written out on the next save, not here.
        data.setDirty();
    }
}
