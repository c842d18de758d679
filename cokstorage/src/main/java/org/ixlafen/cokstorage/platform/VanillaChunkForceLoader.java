/*
 * Single shared force-loader that passes each request to the level's own forced-chunk flag, using
 * the chunk's x and z, and returns the level's result.
 */
package org.ixlafen.cokstorage.platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Force-loader backed by vanilla's {@link ServerLevel#setChunkForced}.
 */
public final class VanillaChunkForceLoader implements IChunkForceLoader {
    public static final VanillaChunkForceLoader INSTANCE = new VanillaChunkForceLoader();

    private VanillaChunkForceLoader() {
    }

    @Override
    public boolean setForced(final ServerLevel level, final ChunkPos pos, final boolean forced) {
        return level.setChunkForced(pos.x(), pos.z(), forced);
    }
}
