/*
 * Forwards chunk load and unload events to ChunkStorageEvents for server levels only, so
 * client-side chunk events are ignored; the class annotation registers it on the event bus for the
 * cokstorage mod.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "cokstorage")
public class ChunkEventHandler {
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // The chunk is cast to LevelChunk only after the level proves to be a server level.
        Level level = (Level) event.getLevel();
        if (level instanceof ServerLevel serverLevel) {
            ChunkStorageEvents.onChunkLoad(serverLevel, (LevelChunk) event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        Level level = (Level) event.getLevel();
        if (level instanceof ServerLevel serverLevel) {
            ChunkStorageEvents.onChunkUnload(serverLevel, (LevelChunk) event.getChunk());
        }
    }
}
