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

    private final Path regionFolder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.blocksFile = folder.resolve("blocks.dat");
        this.regionFolder = folder.resolve("region");
    }

    /** Loads the level's chunks: the game's region files, then what the stand-in saved last; each
     *  chunk with block entities is then announced with the loader's chunk load event. */
    public void load() {
        if (java.nio.file.Files.isDirectory(regionFolder)) loadRegions();
        if (java.nio.file.Files.exists(blocksFile)) loadBlocks();
        java.util.Set<ChunkPos> chunks = new java.util.LinkedHashSet<>();
        blockEntities.keySet().forEach(pos -> chunks.add(new ChunkPos(pos)));
        for (ChunkPos chunk : chunks) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(getChunk(chunk.x(), chunk.z())));
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, getChunk(chunk.x(), chunk.z()), false);
        }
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

    /** A block with the named property values; unknown names keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState stateOf(String blockId, net.minecraft.nbt.CompoundTag props) {
        var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.Identifier.parse(blockId));
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        for (var property : block.getStateDefinition().getProperties()) {
            String wanted = props.getString(property.getName()).orElse(null);
            for (Comparable value : property.getPossibleValues()) {
                if (name(value).equals(wanted)) state = state.setValue((net.minecraft.world.level.block.state.properties.Property) property, value);
            }
        }
        return state;
    }

    /** Puts a loaded block and, for a block with an entity, the entity read from its saved tag. */
    private void putLoaded(BlockPos pos, BlockState state, net.minecraft.nbt.CompoundTag entityTag) {
        blocks.put(pos, state);
        if (state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be == null) return;
            if (entityTag != null) be.loadFrom(entityTag);
            setBlockEntity(be);
        }
    }

    private void loadBlocks() {
        try {
            net.minecraft.nbt.CompoundTag root = net.minecraft.nbt.NbtIo.readCompressed(blocksFile);
            for (net.minecraft.nbt.Tag tag : root.getList("blocks").orElseThrow()) {
                net.minecraft.nbt.CompoundTag entry = (net.minecraft.nbt.CompoundTag) tag;
                BlockState state = stateOf(entry.getString("block").orElseThrow(), entry.getCompound("props").orElseThrow());
                if (state != null) putLoaded(BlockPos.of(entry.getLong("pos").orElseThrow()), state, entry.getCompound("entity").orElse(null));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Anvil region files: a 4 KiB table of chunk locations, then zlib-compressed chunk NBT with
     *  block-state sections (palette and packed indices) and block entities. */
    private void loadRegions() {
        try (var files = java.nio.file.Files.list(regionFolder)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".mca"))::iterator) {
                byte[] data = java.nio.file.Files.readAllBytes(file);
                java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(data);
                for (int i = 0; i < 1024; i++) {
                    int location = buf.getInt(i * 4);
                    if (location == 0) continue;
                    int offset = (location >> 8) * 4096;
                    int length = buf.getInt(offset);
                    var in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(data, offset + 5, length - 1));
                    loadChunk(net.minecraft.nbt.NbtIo.read(new java.io.DataInputStream(in)));
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void loadChunk(net.minecraft.nbt.CompoundTag chunk) {
        int cx = chunk.getInt("xPos").orElse(0), cz = chunk.getInt("zPos").orElse(0);
        java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag> entities = new java.util.HashMap<>();
        for (net.minecraft.nbt.Tag tag : chunk.getList("block_entities").orElse(new net.minecraft.nbt.ListTag())) {
            net.minecraft.nbt.CompoundTag be = (net.minecraft.nbt.CompoundTag) tag;
            entities.put(new BlockPos(be.getInt("x").orElse(0), be.getInt("y").orElse(0), be.getInt("z").orElse(0)), be);
        }
        for (net.minecraft.nbt.Tag tag : chunk.getList("sections").orElse(new net.minecraft.nbt.ListTag())) {
            net.minecraft.nbt.CompoundTag section = (net.minecraft.nbt.CompoundTag) tag;
            int sy = ((net.minecraft.nbt.NumericTag) section.get("Y")).box().intValue();
            net.minecraft.nbt.CompoundTag states = section.getCompound("block_states").orElse(null);
            if (states == null) continue;
            net.minecraft.nbt.ListTag palette = states.getList("palette").orElseThrow();
            long[] packed = states.get("data") instanceof net.minecraft.nbt.LongArrayTag longs ? longs.getAsArray() : null;
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            for (int index = 0; index < 4096; index++) {
                int entry = packed == null ? 0 : (int) (packed[index / perLong] >>> (index % perLong * bits) & ((1L << bits) - 1));
                net.minecraft.nbt.CompoundTag paletteEntry = (net.minecraft.nbt.CompoundTag) palette.get(entry);
                BlockState state = stateOf(paletteEntry.getString("Name").orElseThrow(), paletteEntry.getCompound("Properties").orElse(new net.minecraft.nbt.CompoundTag()));
                if (state == null || state.isAir()) continue;
                BlockPos pos = new BlockPos(cx * 16 + (index & 15), sy * 16 + (index >> 8), cz * 16 + (index >> 4 & 15));
                putLoaded(pos, state, entities.get(pos));
            }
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
