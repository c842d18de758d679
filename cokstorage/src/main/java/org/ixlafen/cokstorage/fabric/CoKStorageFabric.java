/*
 * Hooks the mod into Fabric at load time. It registers the shared registries, network payloads,
 * commands and the crystal break guard, and exposes the storage crystal block entity to other mods
 * as sided item storage. It then subscribes to server start and stop, chunk load and unload, and
 * per-level tick events, handing each one to the link, virtual storage, chunk and bus managers.
 * The storage crystal block entity type is looked up for the item storage lookup only after the
 * registry register calls above it have run.
 */
package org.ixlafen.cokstorage.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.StorageMagnetItem;
import org.ixlafen.cokstorage.fabric.network.CoKStorageFabricNetwork;
import org.ixlafen.cokstorage.network.BusManager;
import org.ixlafen.cokstorage.network.ChunkStorageEvents;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.platform.fabric.FabricExposedItemHandler;
import org.ixlafen.cokstorage.registries.CommonBlockEntities;
import org.ixlafen.cokstorage.registries.CommonBlocks;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.registries.CommonSounds;
import org.ixlafen.cokstorage.registries.FabricCreativeModeTabs;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point for CoK_Storage. Registers blocks/items and the other registries,
 * sets up the ItemStorage provider and server-side event handlers.
 */
public final class CoKStorageFabric implements ModInitializer {



    @Override
    public void onInitialize() {
        // Register blocks, items, block entities, menus, components
        CommonBlocks.BLOCKS.register();
        CommonItems.ITEMS.register();
        CommonBlockEntities.BLOCK_ENTITIES.register();
        CommonMenus.MENUS.register();
        CommonComponents.COMPONENTS.register();
        CommonSounds.SOUND_EVENTS.register();
        FabricCreativeModeTabs.CREATIVE_TABS.register();

        // Register common network payloads
        CoKStorageFabricNetwork.registerCommon();

        // Register diagnostic commands
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The callback runs whenever Fabric fires command registration, so both command sets
            // are added to each dispatcher it supplies.
            org.ixlafen.cokstorage.util.DiagnosticCommand.register(dispatcher);
            org.ixlafen.cokstorage.ForceLoadCrystalsCommand.register(dispatcher);
        });

        // Prevent players from mining occupied Storage Crystals
        StorageCrystalBreakGuard.register();

        // Expose the Storage Crystal block entity to other mods through its fast insert handler.
        ItemStorage.SIDED.registerForBlockEntity(
            (entity, direction) -> new FabricExposedItemHandler(entity.getFastInsertHandler()),
            CommonBlockEntities.STORAGE_CRYSTAL_ENTITY.get()
        );

        // Server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register((MinecraftServer server) -> {
            // Both managers are fetched through the overworld level, and the counts they return
            // are only logged here; nothing is changed at startup.
            ServerLevel level = server.overworld();
            LinkManager lm = LinkManager.get(level);
            VirtualStorageManager vsm = VirtualStorageManager.get(level);

            LoggerFactory.getLogger("cokstorage").info(
                "CoK_Storage initialized: {} cores, {} crystals, {} virtual inventories",
                lm.getCoreCount(), lm.getCrystalCount(), vsm.getInventoryCount()
            );
        });

        ServerLifecycleEvents.SERVER_STOPPING.register((MinecraftServer server) -> {
            // This uses the overload of get that takes the server rather than a level, and saves
            // during SERVER_STOPPING so virtual inventories are written while the server is still
            // shutting down.
            VirtualStorageManager vsm = VirtualStorageManager.get(server);
            vsm.forceSave();
        });

        // Subscribe to chunk load/unload
        ServerChunkEvents.CHUNK_LOAD.register((ServerLevel level, net.minecraft.world.level.chunk.LevelChunk chunk, boolean isNewChunk) -> {
            // The isNewChunk flag is ignored, so freshly generated chunks go through the same load
            // path as chunks read from disk.
            ChunkStorageEvents.onChunkLoad(level, chunk);
        });

        ServerChunkEvents.CHUNK_UNLOAD.register((ServerLevel level, net.minecraft.world.level.chunk.LevelChunk chunk) -> {
            ChunkStorageEvents.onChunkUnload(level, chunk);
        });

        // Per-level tick: run the buses, then tick active Storage Magnets in player inventories.
        ServerTickEvents.END_LEVEL_TICK.register((ServerLevel level) -> {
            // Buses run once per level at the end of that level's tick, before any magnets in the
            // same level are ticked.
            BusManager.get(level).serverTick();
            // Each player in this dimension
            for (net.minecraft.server.level.ServerPlayer player : level.players()) {
                // The loop scans every slot the player inventory reports, not just the hotbar, so
                // an active magnet anywhere in it is ticked.
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    Item item = s.getItem();
                    // Each player is visited only by the tick of the level they are in, so a
                    // magnet ticks once per server tick, and inactive magnets are skipped.
                    if (item instanceof StorageMagnetItem mag
                        && StorageMagnetItem.isActive(s)) {
                        mag.tick(s, player.level(), player);
                    }
                }
            }
        });
    }
}
