/*
 * Boots the storage mod alongside the library and checks its registrations and the startup summary
 * log. It also covers migration of old-format region files at server start and through
 * McaMigrationTool, the force-load command's permission check with cache invalidation on chunk
 * load, and client-side crystal particles. Several tests start more than one server on the same
 * temporary folder, so what the first server saves is read back by the next. writeOldWorld builds
 * a one-chunk Anvil region file by hand, so migration runs without any saved world.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.ixlafen.cokstorage.network.BusManager;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.cokstorage.util.McaMigrationTool;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The storage mod's start beside the library, world migration, the force-load command, chunk
 *  loads and the crystal shimmer. */
class StorageStartTest {
    /**
     * Per-test world folder; tests reopen it with StandInWorld.server to see what an earlier
     * server saved.
     */
    @TempDir Path folder;

    /**
     * Counts the registry's entries whose key is in the cokstorage namespace. The raw cast lets
     * getKey accept an element taken from the wildcard-typed registry.
     */
    long registered(net.minecraft.core.Registry<?> registry) {
        return registry.stream().stream().filter(v -> ((net.minecraft.core.Registry) registry).getKey(v).getNamespace().equals("cokstorage")).count();
    }

    @Test
    void theStartRegistersEverythingAndLogsTheNetworkOnEachServerStart() {
        StandInWorld.boot();
        // Expected counts of the mod's own entries; adding or removing a block, item, menu or
        // other entry changes these numbers.
        assertEquals(10, registered(BuiltInRegistries.BLOCK));
        assertEquals(19, registered(BuiltInRegistries.ITEM));
        assertEquals(5, registered(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(10, registered(BuiltInRegistries.MENU));
        assertEquals(2, registered(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(1, registered(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, registered(BuiltInRegistries.CREATIVE_MODE_TAB));
        // Payloads in both directions are summed, so moving one from one direction to the other
        // keeps the total at 14.
        assertEquals(14, NetworkRegistry.TO_SERVER.keySet().stream().filter(id -> id.getNamespace().equals("cokstorage")).count()
                + NetworkRegistry.TO_CLIENT.keySet().stream().filter(id -> id.getNamespace().equals("cokstorage")).count());
        // Every cokstorage menu type must have a screen registered through MenuScreens.
        assertTrue(BuiltInRegistries.MENU.stream().stream().filter(m -> BuiltInRegistries.MENU.getKey(m).getNamespace().equals("cokstorage")).allMatch(MenuScreens::has));

        StorageWorld w = new StorageWorld(folder);
        BlockPos core = new BlockPos(2, 0, 0), crystal = new BlockPos(3, 0, 0);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        var key = new net.minecraft.world.item.ItemStack(CommonItems.CRYSTAL_KEY.get());
        // Uses the crystal key on the core and then on the crystal, before the server stops and
        // saves.
        w.use(key, core);
        w.use(key, crystal);
        w.server.stopServer();
        // System.err is swapped for a buffer while a second server starts on the same folder. It
        // is restored in finally, so later tests log normally even if the start throws. The
        // summary line must count what the first server saved.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            StandInWorld.server(folder);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("CoK_Storage initialized: 1 cores, 1 crystals, 1 virtual inventories"), log.toString());
    }

    /** A region file with one chunk: a crystal at (1, 0, 1) whose items are in the old place. */
    static void writeOldWorld(Path region) throws IOException {
        CompoundTag crystal = new CompoundTag();
        crystal.putString("Name", "cokstorage:green_storage_crystal");
        CompoundTag air = new CompoundTag();
        air.putString("Name", "minecraft:air");
        ListTag palette = new ListTag();
        palette.add(air);
        palette.add(crystal);
        // 256 longs of sixteen 4-bit entries hold the 4096 blocks of one 16 by 16 by 16 section.
        long[] data = new long[256];
        // The block-state index is (y * 16 + z) * 16 + x, so (1, 0, 1) gives 17. That is long 1,
        // bits 4 to 7, set to palette entry 1, the crystal; every other entry stays 0, which is
        // air.
        int index = (0 * 16 + 1) * 16 + 1;
        data[index / 16] |= 1L << (index % 16 * 4);
        CompoundTag states = new CompoundTag();
        states.put("palette", palette);
        states.put("data", new LongArrayTag(data));
        CompoundTag section = new CompoundTag();
        section.put("Y", new IntTag(0));
        section.put("block_states", states);
        ListTag sections = new ListTag();
        sections.add(section);

        // The crystal's 5 diamonds sit under inventory then Items. The migration test expects them
        // to end up in slot 0 of the crystal's item handler.
        CompoundTag item = new CompoundTag();
        item.putString("id", "minecraft:diamond");
        item.putInt("count", 5);
        ListTag items = new ListTag();
        items.add(item);
        CompoundTag inventory = new CompoundTag();
        inventory.put("Items", items);
        CompoundTag be = new CompoundTag();
        be.putString("id", "cokstorage:storage_crystal_entity");
        be.putInt("x", 1);
        be.putInt("y", 0);
        be.putInt("z", 1);
        be.putString("CrystalId", "00000000-0000-0000-0000-000000000001");
        be.put("inventory", inventory);
        ListTag entities = new ListTag();
        entities.add(be);

        CompoundTag chunk = new CompoundTag();
        chunk.putInt("xPos", 0);
        chunk.putInt("zPos", 0);
        chunk.put("sections", sections);
        chunk.put("block_entities", entities);

        // DeflaterOutputStream with its default Deflater writes zlib data, which matches
        // compression type 2 written below.
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(compressed))) {
            NbtIo.write(chunk, out);
        }
        // Two 4096-byte header sectors (locations, then timestamps) plus one sector for the chunk.
        // A compressed chunk longer than 4091 bytes would overflow this buffer.
        ByteBuffer file = ByteBuffer.allocate(8192 + 4096);
        // Location entry for chunk (0, 0): an offset of 2 sectors in the upper three bytes and a
        // length of 1 sector in the low byte.
        file.putInt(0, 2 << 8 | 1);
        // The length field counts the compression-type byte as well as the data, hence the plus 1.
        file.putInt(8192, compressed.size() + 1);
        file.put(8196, (byte) 2);
        file.put(8197, compressed.toByteArray());
        Files.createDirectories(region);
        Files.write(region.resolve("r.0.0.mca"), file.array());
    }

    @Test
    void anOldWorldIsMigratedAtServerStartAndByTheTool() throws IOException {
        // The same old chunk is written for the overworld and for the nether's DIM-1 folder, so
        // both dimensions must be migrated.
        writeOldWorld(folder.resolve("region"));
        writeOldWorld(folder.resolve("DIM-1/region"));
        var server = StandInWorld.server(folder);
        for (var level : List.of(server.overworld(), server.getLevel(Level.NETHER))) {
            StorageCrystalEntity crystal = (StorageCrystalEntity) level.getBlockEntity(new BlockPos(1, 0, 1));
            assertEquals(5, crystal.getItemHandler().getStackInSlot(0).getCount());
            assertTrue(crystal.getItemHandler().getStackInSlot(0).is(Items.DIAMOND));
        }
        // A second start on the already migrated world must make no new backup. Depth 2 reaches
        // both the backup beside region and the one inside DIM-1.
        server.stopServer();
        StandInWorld.server(folder).stopServer();
        try (var backups = Files.find(folder, 2, (p, a) -> p.getFileName().toString().startsWith("region_backup_"))) {
            assertEquals(2, backups.count(), "one backup a dimension, none from the second start");
        }

        // A separate world is migrated offline by the tool, which is given the region directory
        // itself; its backup is expected beside that directory.
        Path other = folder.resolve("other/region");
        writeOldWorld(other);
        McaMigrationTool.main(new String[]{other.toString()});
        try (var siblings = Files.list(other.getParent())) {
            assertTrue(siblings.anyMatch(p -> p.getFileName().toString().startsWith("region_backup_")));
        }
        // The rewritten file must not be empty, and a server started on that world must read the 5
        // diamonds.
        assertFalse(new String(Files.readAllBytes(other.resolve("r.0.0.mca"))).isEmpty());
        var migrated = StandInWorld.server(folder.resolve("other"));
        assertEquals(5, ((StorageCrystalEntity) migrated.overworld().getBlockEntity(new BlockPos(1, 0, 1))).getItemHandler().getStackInSlot(0).getCount());
    }

    @Test
    void forceLoadIsForOperatorsAndChunkLoadsDropBusCaches() {
        StorageWorld w = new StorageWorld(folder);
        BlockPos core = new BlockPos(2, 0, 0), crystal = new BlockPos(40, 0, 40);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        var key = new net.minecraft.world.item.ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, core);
        w.use(key, crystal);

        // Permission level 0 must be refused: a failure is recorded and no chunk is forced.
        CommandSourceStack player = new CommandSourceStack(w.level, w.player, 0);
        w.server.getCommands().performPrefixedCommand(player, "/forceloadcrystals");
        assertFalse(player.failures.isEmpty());
        assertTrue(w.level.getForcedChunks().isEmpty());
        // At level 2 only the crystal's chunk is forced. The core at (2, 0, 0) lies in another
        // chunk and does not appear in the list.
        CommandSourceStack op = new CommandSourceStack(w.level, w.player, 2);
        w.server.getCommands().performPrefixedCommand(op, "/forceloadcrystals");
        assertEquals(List.of(new ChunkPos(crystal)), List.copyOf(w.level.getForcedChunks()));
        assertEquals("Force loaded 1 crystal chunks and invalidated caches", op.replies.get(0).getString());

        // Repeated lookups return the same cached handler. After a chunk load event for the
        // crystal's chunk, a new one must be returned.
        var cache = BusManager.get(w.level).getCachedNetworkHandler(core);
        assertSame(cache, BusManager.get(w.level).getCachedNetworkHandler(core));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(w.level.getChunkAt(crystal)));
        assertNotSame(cache, BusManager.get(w.level).getCachedNetworkHandler(core), "the crystal's chunk loading dropped the cache");
    }

    @Test
    void crystalsNearThePlayerShimmerOnTheClient() throws InterruptedException {
        StorageWorld w = new StorageWorld(folder);
        // Sleeps put real time between ticks. The particles are cleared after the first tick, so
        // the check after the next tick sees only what that tick added.
        Thread.sleep(300);
        w.tick();
        w.mc.level.particles.clear();
        Thread.sleep(500);
        w.tick();
        assertTrue(w.mc.level.particles.isEmpty(), "no crystal, no particles");
        // Five crystals at (2, 0, 0) to (2, 0, 4), near the player; after a longer wait and one
        // tick there must be particles.
        for (int i = 0; i < 5; i++) w.place(CommonItems.GREEN_STORAGE_CRYSTAL_ITEM.get(), new BlockPos(2, 0, i));
        Thread.sleep(1000);
        w.tick();
        assertFalse(w.mc.level.particles.isEmpty());
    }
}
