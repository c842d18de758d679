package org.ixlafen.cokstorage.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Platform facade for chunk force-loading.
 */
public interface IChunkForceLoader {
    /**
     * Sets or clears the forced-load flag for the given chunk.
     *
     * @param level  the server level owning the chunk
     * @param pos    the chunk coordinates
     * @param forced {@code true} to force-load, {@code false} to release
     * @return {@code true} if the operation succeeded
     */
    boolean setForced(ServerLevel level, ChunkPos pos, boolean forced);

    /** Convenience shorthand for {@code setForced(level, pos, true)}. */
    default boolean force(ServerLevel level, ChunkPos pos) {
        // Returns the same success flag as setForced.
        return setForced(level, pos, true);
    }

    /** Convenience shorthand for {@code setForced(level, pos, false)}. */
    default boolean release(ServerLevel level, ChunkPos pos) {
        // Release goes through the same path as force, with the flag set to false.
        return setForced(level, pos, false);
    }
}
