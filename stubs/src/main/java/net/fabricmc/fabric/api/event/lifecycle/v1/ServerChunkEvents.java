// Stand-in for Fabric's ServerChunkEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Chunk load and unload events; each invoker calls the listeners in registration order.
 */
public final class ServerChunkEvents {
    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean isNewChunk);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(ServerLevel level, LevelChunk chunk);
    }

    public static final Event<Load> CHUNK_LOAD = new Event<>(ls -> (level, chunk, fresh) -> ls.forEach(l -> l.onChunkLoad(level, chunk, fresh)));
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>(ls -> (level, chunk) -> ls.forEach(l -> l.onChunkUnload(level, chunk)));
}
