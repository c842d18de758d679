/*
 * Keeps one manager per level in a static map. Each manager records which import and export bus
 * positions are registered under which core position, and caches a StorageNetworkCache per core.
 * getCachedNetworkHandler builds that cache on the first request. It draws on the crystals
 * LinkManager reports as linked to the core, nearest first. The cache stays until invalidateCache,
 * or until cleanupCache drops entries older than 60 seconds on every 200th serverTick call.
 * cleanup removes a level's manager and un-forces the chunks listed in its forceLoadedChunks.
 */
package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central manager of the connected import and export buses.
 * Groups the buses by CoK core and caches access to their storage.
 */
public class BusManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BusManager.class);
    /**
     * One manager per Level; an entry stays until cleanup(level) removes it.
     */
    private static final Map<Level, BusManager> INSTANCES = new ConcurrentHashMap<>();


    /**
     * networkCache and cacheTimestamps share keys: getCachedNetworkHandler and invalidateCache
     * write or remove both, and cleanupCache expires entries through the timestamps.
     */
    private final Map<BlockPos, StorageNetworkCache> networkCache = new ConcurrentHashMap<>();
    private final Map<BlockPos, Long> cacheTimestamps = new ConcurrentHashMap<>();
    private static final long CACHE_VALIDITY_MS = 60000;

    /**
     * Core position to the import bus positions registered under it; the values are concurrent key
     * sets.
     */
    private final Map<BlockPos, Set<BlockPos>> coreToImportBuses = new ConcurrentHashMap<>();

    private final Map<BlockPos, Set<BlockPos>> coreToExportBuses = new ConcurrentHashMap<>();

    private final Map<BlockPos, Set<ChunkPos>> forceLoadedChunks = new ConcurrentHashMap<>();

    private final Map<BlockPos, Integer> busTickOffsets = new ConcurrentHashMap<>();
    /**
     * Plain int advanced once per serverTick call.
     */
    private int globalTickCounter = 0;

    private final Level level;

    private BusManager(Level level) {
        this.level = level;
    }

    public static BusManager get(Level level) {
        return INSTANCES.computeIfAbsent(level, BusManager::new);
    }


    public void registerImportBus(BlockPos busPos, BlockPos corePos) {
        // A bus with a null core is not recorded at all.
        if (corePos != null) {
            Set<BlockPos> buses = coreToImportBuses.computeIfAbsent(corePos, k -> ConcurrentHashMap.newKeySet());
            buses.add(busPos);


            // Masking off the sign bit keeps the offset in 0 to 19 even for negative hashes; for
            // example, a hash of -5 becomes 2147483643, and 2147483643 % 20 is 3.
            busTickOffsets.put(busPos, (busPos.hashCode() & 0x7FFFFFFF) % 20);
        }
    }

    public void registerExportBus(BlockPos busPos, BlockPos corePos) {
        if (corePos != null) {
            Set<BlockPos> buses = coreToExportBuses.computeIfAbsent(corePos, k -> ConcurrentHashMap.newKeySet());
            buses.add(busPos);

            busTickOffsets.put(busPos, (busPos.hashCode() & 0x7FFFFFFF) % 20);
        }
    }

    /**
     * Removes the bus from every core's set, since the caller gives no core, then drops cores left
     * with no buses so getStatistics counts only live ones.
     */
    public void unregisterBus(BlockPos busPos) {

        coreToImportBuses.values().forEach(set -> set.remove(busPos));
        coreToExportBuses.values().forEach(set -> set.remove(busPos));
        busTickOffsets.remove(busPos);


        coreToImportBuses.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        coreToExportBuses.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }


    /**
     * A cached entry is returned however old it is; expiry happens only through cleanupCache or
     * invalidateCache. A null build result is not cached, so it is rebuilt on every call.
     */
    public StorageNetworkCache getCachedNetworkHandler(BlockPos corePos) {
        if (corePos == null) return null;

        StorageNetworkCache cached = networkCache.get(corePos);
        if (cached != null) {
            return cached;
        }


        StorageNetworkCache handler = buildNetworkHandler(corePos);
        if (handler != null) {
            networkCache.put(corePos, handler);
            cacheTimestamps.put(corePos, System.currentTimeMillis());
        }

        return handler;
    }

    /**
     * Builds the network handler of the given CoK core.
     * <p>
     * Collects every linked storage crystal and sorts them by distance
     * to the core.
     */
    @SuppressWarnings("deprecation")
    private StorageNetworkCache buildNetworkHandler(BlockPos corePos) {
        // Only server levels produce a handler; any other level gets null.
        if (level instanceof ServerLevel serverLevel) {
            LinkManager linkManager = LinkManager.get(serverLevel);
            List<BlockPos> crystalPositions = new ArrayList<>(linkManager.getLinkedCrystals(corePos));

            if (crystalPositions.isEmpty()) {
                return null;
            }


            // Sorted by squared distance, so crystals at squared distances 9 and 4 come out 4
            // first; handlers keeps that order.
            crystalPositions.sort(Comparator.comparingDouble(pos -> pos.distSqr(corePos)));

            List<IItemHandlerPlatform> handlers = new ArrayList<>();
            for (BlockPos crystalPos : crystalPositions) {
                BlockEntity be = serverLevel.getBlockEntity(crystalPos);
                // Positions whose block entity is not a StorageCrystalEntity are skipped here, but
                // crystalPositions keeps them, so it can be longer than handlers.
                if (be instanceof StorageCrystalEntity crystalEntity) {
                    handlers.add(crystalEntity.getFastInsertHandler());
                }
            }

            return handlers.isEmpty() ? null : new StorageNetworkCache(handlers, null, crystalPositions, level);
        }

        return null;
    }


    public boolean shouldProcessBus(BlockPos busPos) {
        return true;
    }


    public void serverTick() {
        globalTickCounter++;

        if (globalTickCounter % 200 == 0) { // Every 10 seconds
            cleanupCache();
        }
    }

    private void cleanupCache() {
        long currentTime = System.currentTimeMillis();
        // A single pass over the timestamps also removes each expired core's cached network.
        cacheTimestamps.entrySet().removeIf(entry -> {
            if (currentTime - entry.getValue() > CACHE_VALIDITY_MS) {
                networkCache.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }

    /**
     * The next getCachedNetworkHandler call for this core rebuilds from the current links.
     */
    public void invalidateCache(BlockPos corePos) {
        networkCache.remove(corePos);
        cacheTimestamps.remove(corePos);
    }

    public String getStatistics() {
        int totalImportBuses = coreToImportBuses.values().stream().mapToInt(Set::size).sum();
        int totalExportBuses = coreToExportBuses.values().stream().mapToInt(Set::size).sum();
        int cachedNetworks = networkCache.size();

        return String.format("Import buses: %d, Export buses: %d, Cached networks: %d",
                           totalImportBuses, totalExportBuses, cachedNetworks);
    }

    public static void cleanup(Level level) {
        BusManager manager = INSTANCES.remove(level);
        // The manager is removed for any level, but chunks are only un-forced on a server level.
        if (manager != null && level instanceof ServerLevel serverLevel) {

            for (Set<ChunkPos> chunks : manager.forceLoadedChunks.values()) {
                for (ChunkPos chunkPos : chunks) {
                    serverLevel.setChunkForced(chunkPos.x(), chunkPos.z(), false);
                }
            }
        }
    }
}
