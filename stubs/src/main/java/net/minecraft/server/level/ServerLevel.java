// Stand-in for Minecraft's ServerLevel: a server dimension with its saved data, its forced chunks, and
// the clients of its players told of block and block-entity changes.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forcedChunks = new HashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        return forced ? forcedChunks.add(new ChunkPos(x, z)) : forcedChunks.remove(new ChunkPos(x, z));
    }

    public Set<ChunkPos> getForcedChunks() {
        return forcedChunks;
    }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState state) {
        for (ServerPlayer player : players()) {
            if (player.connection.client != null) player.connection.client.handleBlockUpdate(pos, state);
        }
        sendBlockUpdated(pos, state, state, 3);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) players().forEach(p -> p.connection.send(packet));
    }
}
