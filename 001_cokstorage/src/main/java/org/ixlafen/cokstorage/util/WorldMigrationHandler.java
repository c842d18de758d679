package org.ixlafen.cokstorage.util;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.ixlafen.cokstorage.CoKStorage;

/**
 * Migrates the world's region files to the current crystal format before the levels load, so
 * crystals saved with the old {@code inventory.Items} layout load with their items.
 */
public final class WorldMigrationHandler {

    private WorldMigrationHandler() {}

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Path region = event.getServer().getWorldFolder().resolve("region");
        if (Files.isDirectory(region)) {
            CoKStorage.getLogger().info("CoK_Storage: migrating region files in {}", region);
            McaMigrationTool.migrateRegionFolder(region.toString());
        }
    }
}
