/*
 * Keeps all the link data for the storage network in one saved object held by the overworld's data
 * storage. There are two independent link graphs, each stored as a forward map from core to a set
 * of members plus a reverse map from member to core: crystals linked to cores by UUID, and
 * peripherals linked to cores by block position. A third map records which crystal UUID sits at a
 * block position. The mutators keep each forward and reverse pair in step and call setDirty so the
 * game writes the data through CODEC. get(...) goes through computeIfAbsent, so every caller on a
 * server shares one instance.
 */
package org.ixlafen.cokstorage.network;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;

/**
 * Persistent storage for peripheral-core links.
 * Uses SavedData to persist between game sessions.
 * Links peripherals to cores by position and crystals to cores by UUID,
 * and tracks crystal UUIDs by position.
 */
public class LinkManager extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier DATA_NAME = Identifier.fromNamespaceAndPath("cokstorage", "links");

    /**
     * Core UUID to the set of crystal UUIDs linked to it; the sets are concurrent key sets, and a
     * core's key is removed once its set empties.
     */
    private final Map<UUID, Set<UUID>> coreToCrystals = new ConcurrentHashMap<>();

    /**
     * Reverse of coreToCrystals: each crystal maps to exactly one core, because linkCrystal
     * unlinks a crystal from a different core before adding it.
     */
    private final Map<UUID, UUID> crystalToCore = new ConcurrentHashMap<>();

    // Position-based peripheral-core links.
    private final Map<BlockPos, Set<BlockPos>> coreToPeripherals = new ConcurrentHashMap<>();
    /**
     * Reverse of coreToPeripherals, one core per peripheral, kept in step by addLink,
     * removePeripheral and removeCoreByPosition.
     */
    private final Map<BlockPos, BlockPos> peripheralToCore = new ConcurrentHashMap<>();

    // crystal position -> crystal UUID.
    private final Map<BlockPos, UUID> crystalPositionToUUID = new ConcurrentHashMap<>();

    /**
     * Converts between the saved CompoundTag and a manager; the data storage uses it when it reads
     * or writes this object.
     */
    public static final Codec<LinkManager> CODEC = CompoundTag.CODEC.xmap(
        LinkManager::loadFromNBT,
        LinkManager::saveToNBT
    );
    /**
     * Registers the data under "cokstorage:links", with the no-argument constructor used when
     * nothing has been saved yet and LEVEL data fixing.
     */
    public static final SavedDataType<LinkManager> TYPE = new SavedDataType<>(
            DATA_NAME, LinkManager::new, CODEC, DataFixTypes.LEVEL
    );

    /**
     * Loads LinkManager data from NBT.
     */
    private static LinkManager loadFromNBT(CompoundTag tag) {
        // A fresh manager is filled from the tag; a tag with none of the recognised keys yields an
        // empty manager.
        LinkManager manager = new LinkManager();

        // Layout detection: any old-layout key sends the whole tag to loadOldFormat, even if
        // new-layout keys are also present.
        if (tag.contains("coreToPeripherals") || tag.contains("peripheralToCore")) {
            loadOldFormat(manager, tag);
        } else if (tag.contains("positionLinks") || tag.contains("crystalPositions")) {
            loadNewFormat(manager, tag);
        }

        LOGGER.info("Loaded LinkManager: {} position cores, {} peripherals, {} crystal UUIDs",
            manager.coreToPeripherals.size(), manager.peripheralToCore.size(), manager.crystalPositionToUUID.size());

        return manager;
    }

    /**
     * Old layout: "coreToPeripherals" is a compound keyed by "x,y,z" strings whose values are
     * lists of int arrays, and "crystalUUIDs" is keyed the same way with UUID strings as values.
     */
    private static void loadOldFormat(LinkManager manager, CompoundTag tag) {
        if (tag.contains("coreToPeripherals")) {
            tag.getCompound("coreToPeripherals").ifPresent(coreMap -> {
                for (String corePosStr : coreMap.keySet()) {
                    BlockPos corePos = parseBlockPos(corePosStr);
                    // A key that does not parse as a position skips that core and its whole list.
                    if (corePos == null) continue;

                    // The set is stored only if at least one valid peripheral was read, so no core
                    // is left with an empty set.
                    Set<BlockPos> peripherals = ConcurrentHashMap.newKeySet();
                    coreMap.getList(corePosStr).ifPresent(list -> {
                        for (int i = 0; i < list.size(); i++) {
                            list.getIntArray(i).ifPresent(arr -> {
                                // Arrays with fewer than three ints are skipped; any ints after
                                // the third are ignored.
                                if (arr.length >= 3) {
                                    BlockPos peripheral = new BlockPos(arr[0], arr[1], arr[2]);
                                    peripherals.add(peripheral);
                                    manager.peripheralToCore.put(peripheral, corePos);
                                }
                            });
                        }
                    });
                    if (!peripherals.isEmpty()) {
                        manager.coreToPeripherals.put(corePos, peripherals);
                    }
                }
            });
        }

        if (tag.contains("crystalUUIDs")) {
            tag.getCompound("crystalUUIDs").ifPresent(uuidMap -> {
                for (String posStr : uuidMap.keySet()) {
                    BlockPos pos = parseBlockPos(posStr);
                    if (pos == null) continue;

                    uuidMap.getString(posStr).ifPresent(uuidStr -> {
                        // A bad UUID string is logged and only that one entry is dropped.
                        try {
                            UUID crystalId = UUID.fromString(uuidStr);
                            manager.crystalPositionToUUID.put(pos, crystalId);
                        } catch (IllegalArgumentException e) {
                            LOGGER.warn("Invalid UUID in old format: {}", uuidStr);
                        }
                    });
                }
            });
        }
    }

    /**
     * New layout, the one saveToNBT writes: lists of compounds holding int-array positions instead
     * of string keys.
     */
    private static void loadNewFormat(LinkManager manager, CompoundTag tag) {
        if (tag.contains("positionLinks")) {
            tag.getList("positionLinks").ifPresent(list -> {
                for (int i = 0; i < list.size(); i++) {
                    list.getCompound(i).ifPresent(entry -> {
                        entry.getIntArray("corePos").ifPresent(coreArr -> {
                            // A core entry whose position array is too short is skipped together
                            // with all of its peripherals.
                            if (coreArr.length >= 3) {
                                BlockPos corePos = new BlockPos(coreArr[0], coreArr[1], coreArr[2]);
                                Set<BlockPos> peripherals = ConcurrentHashMap.newKeySet();

                                entry.getList("peripherals").ifPresent(pList -> {
                                    for (int j = 0; j < pList.size(); j++) {
                                        pList.getIntArray(j).ifPresent(pArr -> {
                                            if (pArr.length >= 3) {
                                                BlockPos peripheral = new BlockPos(pArr[0], pArr[1], pArr[2]);
                                                peripherals.add(peripheral);
                                                manager.peripheralToCore.put(peripheral, corePos);
                                            }
                                        });
                                    }
                                });
                                // As in the old layout, a core with no valid peripherals is not
                                // stored.
                                if (!peripherals.isEmpty()) {
                                    manager.coreToPeripherals.put(corePos, peripherals);
                                }
                            }
                        });
                    });
                }
            });
        }

        // Each entry pairs a "pos" int array with a "crystalId" string; either one missing or
        // invalid skips the entry.
        if (tag.contains("crystalPositions")) {
            tag.getList("crystalPositions").ifPresent(list -> {
                for (int i = 0; i < list.size(); i++) {
                    list.getCompound(i).ifPresent(entry ->
                        entry.getIntArray("pos").ifPresent(posArr -> {
                            if (posArr.length >= 3) {
                                BlockPos pos = new BlockPos(posArr[0], posArr[1], posArr[2]);
                                entry.getString("crystalId").ifPresent(uuidStr -> {
                                    try {
                                        UUID crystalId = UUID.fromString(uuidStr);
                                        manager.crystalPositionToUUID.put(pos, crystalId);
                                    } catch (IllegalArgumentException e) {
                                        LOGGER.warn("Invalid UUID: {}", uuidStr);
                                    }
                                });
                            }
                        })
                    );
                }
            });
        }
    }

    /**
     * Splits on commas and trims each part, so "10, 64,-3" gives (10, 64, -3). "10,64" returns
     * null without a log; "a,b,c" logs a warning and returns null.
     */
    private static BlockPos parseBlockPos(String str) {
        try {
            String[] parts = str.split(",");
            if (parts.length >= 3) {
                return new BlockPos(Integer.parseInt(parts[0].trim()),
                                   Integer.parseInt(parts[1].trim()),
                                   Integer.parseInt(parts[2].trim()));
            }
        } catch (NumberFormatException e) {
            LOGGER.warn("Failed to parse BlockPos from: {}", str);
        }
        return null;
    }

    // Saves LinkManager data to NBT.
    private CompoundTag saveToNBT() {
        // Only the position links and the position-to-UUID map are written here.
        CompoundTag tag = new CompoundTag();

        // Save peripheral links as core pos -> list of peripheral positions.
        ListTag positionLinks = new ListTag();
        // Each core becomes one compound; for example, core (0,64,0) with peripheral (1,64,0) is
        // written as corePos [0,64,0] with peripherals [[1,64,0]].
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : coreToPeripherals.entrySet()) {
            CompoundTag linkTag = new CompoundTag();
            BlockPos corePos = entry.getKey();
            linkTag.putIntArray("corePos", new int[]{corePos.getX(), corePos.getY(), corePos.getZ()});

            ListTag peripheralsList = new ListTag();
            for (BlockPos p : entry.getValue()) {
                peripheralsList.add(new IntArrayTag(new int[]{p.getX(), p.getY(), p.getZ()}));
            }
            linkTag.put("peripherals", peripheralsList);
            positionLinks.add(linkTag);
        }
        // The list is written even when it is empty, so the key is present and the next load picks
        // the new layout.
        tag.put("positionLinks", positionLinks);

        ListTag crystalPositions = new ListTag();
        for (Map.Entry<BlockPos, UUID> entry : crystalPositionToUUID.entrySet()) {
            CompoundTag cpTag = new CompoundTag();
            BlockPos pos = entry.getKey();
            cpTag.putIntArray("pos", new int[]{pos.getX(), pos.getY(), pos.getZ()});
            // The UUID is stored in its standard string form, which UUID.fromString reads back on
            // load.
            cpTag.putString("crystalId", entry.getValue().toString());
            crystalPositions.add(cpTag);
        }
        tag.put("crystalPositions", crystalPositions);

        return tag;
    }

    /**
     * Gets the LinkManager instance from the server's overworld.
     */
    public static LinkManager get(MinecraftServer server) {
        // All dimensions resolve to the overworld's storage, so they share one manager.
        ServerLevel overworld = server.overworld();
        try {
            // Returns the cached instance, or loads it through CODEC, or creates it with the
            // constructor when nothing is saved.
            return overworld.getDataStorage().computeIfAbsent(TYPE);
        } catch (Throwable e) {
            // A fresh manager outside the data storage would drop every link and never be saved,
            // so the failure is passed on.
            LOGGER.error("Failed to load LinkManager", e);
            throw e;
        }
    }

    /**
     * Only the level's server is used, so the dimension passed in does not matter.
     */
    public static LinkManager get(ServerLevel level) {
        return get(level.getServer());
    }

    public boolean linkCrystal(UUID coreId, UUID crystalId) {
        // A crystal already linked to another core is first unlinked from it, which also drops
        // that core's key if its set becomes empty.
        UUID existingCore = crystalToCore.get(crystalId);
        if (existingCore != null && !existingCore.equals(coreId)) {
            unlinkCrystal(crystalId);
        }

        Set<UUID> crystals = coreToCrystals.computeIfAbsent(coreId, k -> ConcurrentHashMap.newKeySet());
        // Returns true only for a new link; linking again to the same core returns false and does
        // not mark the data dirty.
        boolean added = crystals.add(crystalId);
        crystalToCore.put(crystalId, coreId);

        if (added) {
            setDirty();
            LOGGER.debug("Linked crystal {} to core {}", crystalId, coreId);
        }
        return added;
    }

    public boolean unlinkCrystal(UUID crystalId) {
        // The reverse entry is removed first; if there is none, the crystal was not linked and
        // nothing changes.
        UUID coreId = crystalToCore.remove(crystalId);
        if (coreId == null) return false;

        Set<UUID> crystals = coreToCrystals.get(coreId);
        if (crystals != null) {
            crystals.remove(crystalId);
            // Dropping the emptied set keeps getAllCoreUUIDs limited to cores that still have
            // crystals.
            if (crystals.isEmpty()) {
                coreToCrystals.remove(coreId);
            }
        }

        setDirty();
        LOGGER.debug("Unlinked crystal {} from core {}", crystalId, coreId);
        return true;
    }

    public Set<UUID> getLinkedCrystalUUIDs(UUID coreId) {
        Set<UUID> crystals = coreToCrystals.get(coreId);
        // The result is a read-only view of the live set, so later links and unlinks show through
        // it.
        return crystals != null ? Collections.unmodifiableSet(crystals) : Collections.emptySet();
    }

    public UUID getCoreForCrystal(UUID crystalId) {
        return crystalToCore.get(crystalId);
    }

    public boolean isCrystalLinked(UUID crystalId) {
        return crystalToCore.containsKey(crystalId);
    }

    /**
     * Mirrors linkCrystal for positions; moving a peripheral to a different core goes through
     * removePeripheral, which also clears any crystal UUID registered at that position.
     */
    public void addLink(BlockPos corePos, BlockPos peripheralPos) {
        BlockPos existingCore = peripheralToCore.get(peripheralPos);
        if (existingCore != null && !existingCore.equals(corePos)) {
            removePeripheral(peripheralPos);
        }

        Set<BlockPos> peripherals = coreToPeripherals.computeIfAbsent(corePos, k -> ConcurrentHashMap.newKeySet());
        peripherals.add(peripheralPos);
        peripheralToCore.put(peripheralPos, corePos);
        // Marks the data dirty even when the link already existed.
        setDirty();

        LOGGER.debug("Added position link: {} → {}", peripheralPos, corePos);
    }

    public BlockPos getCoreForPeripheral(BlockPos peripheralPos) {
        return peripheralToCore.get(peripheralPos);
    }

    public boolean removePeripheral(BlockPos peripheralPos) {
        BlockPos corePos = peripheralToCore.remove(peripheralPos);
        // Returns false, with no other change, when the position is not linked to any core.
        if (corePos == null) return false;

        Set<BlockPos> peripherals = coreToPeripherals.get(corePos);
        if (peripherals != null) {
            peripherals.remove(peripheralPos);
            if (peripherals.isEmpty()) {
                coreToPeripherals.remove(corePos);
            }
        }

        // The UUID registered at the peripheral's position is removed together with its link.
        crystalPositionToUUID.remove(peripheralPos);

        setDirty();
        LOGGER.debug("Removed peripheral at {}", peripheralPos);
        return true;
    }

    /**
     * Returns the live, read-only set of peripheral positions linked to the core, or an empty set.
     */
    public Set<BlockPos> getLinkedCrystals(BlockPos corePos) {
        Set<BlockPos> peripherals = coreToPeripherals.get(corePos);
        return peripherals != null ? Collections.unmodifiableSet(peripherals) : Collections.emptySet();
    }

    /**
     * Every key here has at least one peripheral, since empty sets are never stored and are
     * removed once they empty.
     */
    public Set<BlockPos> getAllCores() {
        return Collections.unmodifiableSet(coreToPeripherals.keySet());
    }

    /**
     * Overwrites any UUID already at the position and does not need a peripheral link there.
     */
    public void registerCrystalUUID(BlockPos crystalPos, UUID crystalId) {
        crystalPositionToUUID.put(crystalPos, crystalId);
        setDirty();
        LOGGER.debug("Registered crystal UUID {} at {}", crystalId, crystalPos);
    }

    public UUID getCrystalUUIDAtPosition(BlockPos crystalPos) {
        return crystalPositionToUUID.get(crystalPos);
    }

    public UUID getCrystalUUID(BlockPos crystalPos) {
        return getCrystalUUIDAtPosition(crystalPos);
    }

    /**
     * Linear scan over all registered positions; if a UUID is registered at several positions,
     * whichever one the map's unspecified order reaches first is returned, and null if none
     * matches.
     */
    public BlockPos findPositionForCrystalUUID(UUID crystalId) {
        for (Map.Entry<BlockPos, UUID> entry : crystalPositionToUUID.entrySet()) {
            if (entry.getValue().equals(crystalId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Set<UUID> removeCore(UUID coreId) {
        // The removed set is returned to the caller, or an empty set for an unknown core; the data
        // is marked dirty in both cases.
        Set<UUID> crystals = coreToCrystals.remove(coreId);
        if (crystals == null) {
            crystals = Collections.emptySet();
        }
        for (UUID crystalId : crystals) {
            crystalToCore.remove(crystalId);
        }
        setDirty();
        return crystals;
    }

    public void removeCoreByPosition(BlockPos corePos) {
        // Clears each peripheral's reverse entry and its registered UUID; the data is marked dirty
        // even if the core had no links.
        Set<BlockPos> peripherals = coreToPeripherals.remove(corePos);
        if (peripherals != null) {
            for (BlockPos peripheral : peripherals) {
                peripheralToCore.remove(peripheral);
                crystalPositionToUUID.remove(peripheral);
            }
        }

        setDirty();
        LOGGER.debug("Removed core at {} and all peripherals", corePos);
    }

    public int getCoreCount() {
        // The two graphs are counted separately and the larger count is returned: 2 UUID cores and
        // 5 position cores give 5.
        return Math.max(coreToCrystals.size(), coreToPeripherals.size());
    }

    public int getCrystalCount() {
        // Counts positions with a registered UUID, not crystal-to-core links.
        return crystalPositionToUUID.size();
    }

    public int getPeripheralCount() {
        return peripheralToCore.size();
    }

    public Set<UUID> getAllCoreUUIDs() {
        return Collections.unmodifiableSet(coreToCrystals.keySet());
    }

    public Set<UUID> getAllCrystals() {
        return Collections.unmodifiableSet(crystalToCore.keySet());
    }
}
