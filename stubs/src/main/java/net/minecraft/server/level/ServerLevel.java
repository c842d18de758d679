// Stand-in for Minecraft's ServerLevel: a server dimension with its saved data, its forced chunks, its
// blocks and block entities saved to and loaded from blocks.dat (gzip NBT, in place of region files),
// and the clients of its players told of block and block-entity changes.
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

    private final Path blocksFile;

    /** Loads the blocks and block entities the level saved last. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.blocksFile = folder.resolve("blocks.dat");
        if (java.nio.file.Files.exists(blocksFile)) loadBlocks();
    }

    /** Writes every block state and block entity (the stand-in's chunks) as gzip NBT. */
    public void saveBlocks() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        blocks.forEach((pos, state) -> {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            net.minecraft.nbt.CompoundTag props = new net.minecraft.nbt.CompoundTag();
            for (var property : state.getBlock().getStateDefinition().getProperties()) props.putString(property.getName(), name(state.getValue(property)));
            entry.put("props", props);
            BlockEntity be = getBlockEntity(pos);
            if (be != null) entry.put("entity", be.saveWithoutMetadata());
            list.add(entry);
        });
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("blocks", list);
        try {
            java.nio.file.Files.createDirectories(blocksFile.getParent());
            net.minecraft.nbt.NbtIo.writeCompressed(root, blocksFile);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String name(Comparable<?> value) {
        return value instanceof net.minecraft.util.StringRepresentable s ? s.getSerializedName() : value.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadBlocks() {
        try {
            net.minecraft.nbt.CompoundTag root = net.minecraft.nbt.NbtIo.readCompressed(blocksFile);
            for (net.minecraft.nbt.Tag tag : root.getList("blocks").orElseThrow()) {
                net.minecraft.nbt.CompoundTag entry = (net.minecraft.nbt.CompoundTag) tag;
                BlockPos pos = BlockPos.of(entry.getLong("pos").orElseThrow());
                var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.Identifier.parse(entry.getString("block").orElseThrow()));
                if (block == null) continue;
                BlockState state = block.defaultBlockState();
                net.minecraft.nbt.CompoundTag props = entry.getCompound("props").orElseThrow();
                for (var property : block.getStateDefinition().getProperties()) {
                    String wanted = props.getString(property.getName()).orElse(null);
                    for (Comparable value : property.getPossibleValues()) {
                        if (name(value).equals(wanted)) state = state.setValue((net.minecraft.world.level.block.state.properties.Property) property, value);
                    }
                }
                blocks.put(pos, state);
                if (block instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
                    BlockEntity be = entityBlock.newBlockEntity(pos, state);
                    if (be == null) continue;
                    entry.getCompound("entity").ifPresent(be::loadFrom);
                    setBlockEntity(be);
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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
