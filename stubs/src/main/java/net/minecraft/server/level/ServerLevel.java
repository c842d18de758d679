// Stand-in for Minecraft's ServerLevel: a server dimension with its saved data, its forced chunks, its
// blocks and block entities saved to and loaded from blocks.dat (gzip NBT, in place of region files),
// and the clients of its players told of block and block-entity changes.
package net.minecraft.server.level;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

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
        if (Files.isDirectory(regionFolder)) loadRegions();
        if (Files.exists(blocksFile)) loadBlocks();
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        blockEntities.keySet().forEach(pos -> chunks.add(new ChunkPos(pos)));
        for (ChunkPos pos : chunks) {
            LevelChunk chunk = getChunk(pos.x(), pos.z());
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, false);
        }
    }

    /** Writes every block state and block entity (the stand-in's chunks) as gzip NBT. */
    public void saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag props = new CompoundTag();
            for (var property : state.getBlock().getStateDefinition().getProperties()) props.putString(property.getName(), name(state.getValue(property)));
            entry.put("props", props);
            BlockEntity be = getBlockEntity(pos);
            if (be != null) entry.put("entity", be.saveWithoutMetadata());
            list.add(entry);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", list);
        try {
            Files.createDirectories(blocksFile.getParent());
            NbtIo.writeCompressed(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String name(Comparable<?> value) {
        return value instanceof StringRepresentable s ? s.getSerializedName() : value.toString();
    }

    /** A block with the named property values; unknown names keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState stateOf(String blockId, CompoundTag props) {
        var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        // A null from the registry makes both callers skip the whole entry. In the game the block
        // registry is defaulted, so an unknown id reads as air.
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        for (var property : block.getStateDefinition().getProperties()) {
            String wanted = props.getString(property.getName()).orElse(null);
            for (Comparable value : property.getPossibleValues()) {
                if (name(value).equals(wanted)) state = state.setValue((Property) property, value);
            }
        }
        return state;
    }

    /** Puts a loaded block and, for a block with an entity, the entity read from its saved tag. */
    private void putLoaded(BlockPos pos, BlockState state, CompoundTag entityTag) {
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be == null) return;
            if (entityTag != null) be.loadFrom(entityTag);
            setBlockEntity(be);
        }
    }

    private void loadBlocks() {
        try {
            CompoundTag root = NbtIo.readCompressed(blocksFile);
            for (Tag tag : root.getList("blocks").orElseThrow()) {
                CompoundTag entry = (CompoundTag) tag;
                BlockState state = stateOf(entry.getString("block").orElseThrow(), entry.getCompound("props").orElseThrow());
                if (state != null) putLoaded(BlockPos.of(entry.getLong("pos").orElseThrow()), state, entry.getCompound("entity").orElse(null));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Anvil region files: a 4 KiB table of chunk locations, then zlib-compressed chunk NBT with
     *  block-state sections (palette and packed indices) and block entities. */
    private void loadRegions() {
        try (var files = Files.list(regionFolder)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".mca"))::iterator) {
                byte[] data = Files.readAllBytes(file);
                ByteBuffer buf = ByteBuffer.wrap(data);
                for (int i = 0; i < 1024; i++) {
                    int location = buf.getInt(i * 4);
                    if (location == 0) continue;
                    int offset = (location >> 8) * 4096;
                    int length = buf.getInt(offset);
                    // This skips the compression-type byte at offset + 4 and always inflates as
                    // zlib. The game also reads the other compression types and chunks stored in
                    // external .mcc files.
                    var in = new InflaterInputStream(new ByteArrayInputStream(data, offset + 5, length - 1));
                    loadChunk(NbtIo.read(new DataInputStream(in)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadChunk(CompoundTag chunk) {
        int cx = chunk.getInt("xPos").orElse(0), cz = chunk.getInt("zPos").orElse(0);
        Map<BlockPos, CompoundTag> entities = new HashMap<>();
        for (Tag tag : chunk.getList("block_entities").orElse(new ListTag())) {
            CompoundTag be = (CompoundTag) tag;
            entities.put(new BlockPos(be.getInt("x").orElse(0), be.getInt("y").orElse(0), be.getInt("z").orElse(0)), be);
        }
        for (Tag tag : chunk.getList("sections").orElse(new ListTag())) {
            CompoundTag section = (CompoundTag) tag;
            int sy = ((NumericTag) section.get("Y")).box().intValue();
            CompoundTag states = section.getCompound("block_states").orElse(null);
            if (states == null) continue;
            ListTag palette = states.getList("palette").orElseThrow();
            long[] packed = states.get("data") instanceof LongArrayTag longs ? longs.getAsArray() : null;
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            for (int index = 0; index < 4096; index++) {
                int entry = packed == null ? 0 : (int) (packed[index / perLong] >>> (index % perLong * bits) & ((1L << bits) - 1));
                CompoundTag paletteEntry = (CompoundTag) palette.get(entry);
                BlockState state = stateOf(paletteEntry.getString("Name").orElseThrow(), paletteEntry.getCompound("Properties").orElse(new CompoundTag()));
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

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /**
     * This only records the position in memory. The game also keeps it in the level's saved data
     * and holds the chunk loaded with a ticket.
     */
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
