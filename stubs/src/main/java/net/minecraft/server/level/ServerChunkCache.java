// Stand-in for Minecraft's ServerChunkCache: every player in the level sees every loaded chunk.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }

    public static class ChunkMap {
        private final ServerLevel level;

        ChunkMap(ServerLevel level) {
            this.level = level;
        }

        public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
            // Ignores pos and onlyOnEdge, unlike Minecraft, which returns only the players
            // tracking that chunk.
            return level.players();
        }
    }
}
