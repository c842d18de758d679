package org.ixlafen.cokstorage.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.ixlafen.cokstorage.CoKStorage;

/**
 * Migrates the world's region files to the current crystal format before the levels load, so
 * crystals saved with the old {@code inventory.Items} layout load with their items. Every
 * dimension's {@code region} folder is migrated, once per world: a marker in the world's
 * {@code data/cokstorage/} keeps later starts from migrating and backing up again.
 */
public final class WorldMigrationHandler {

    private WorldMigrationHandler() {}

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Path world = event.getServer().getWorldFolder();
        Path done = world.resolve("data").resolve(CoKStorage.MOD_ID).resolve("region_migration.done");
        // The marker is written only after every region folder has been passed to the migration
        // tool, so an IOException before that leaves it missing and the next start migrates again.
        if (Files.exists(done)) return;
        // region, DIM-1/region, DIM1/region and dimensions/<namespace>/<path>/region
        try (Stream<Path> found = Files.find(world, 4, (path, attributes) -> attributes.isDirectory() && path.getFileName().toString().equals("region"))) {
            // The walk finishes before any folder is migrated, so files the migration writes
            // cannot change which folders are found.
            List<Path> regions = found.toList();
            for (Path region : regions) {
                CoKStorage.getLogger().info("CoK_Storage: migrating region files in {}", region);
                McaMigrationTool.migrateRegionFolder(region.toString());
            }
            Files.createDirectories(done.getParent());
            Files.createFile(done);
        } catch (IOException e) {
            // The failure is only logged, so the server still starts.
            CoKStorage.getLogger().error("CoK_Storage: region migration failed", e);
        }
    }
}
