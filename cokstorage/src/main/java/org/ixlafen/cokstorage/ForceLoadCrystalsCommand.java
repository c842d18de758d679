/*
 * Registers an operator command that force-loads the chunk of every crystal linked to each core
 * known to the level's link manager, then invalidates that core's bus cache. It reports and
 * returns how many crystal positions were handled.
 */
package org.ixlafen.cokstorage;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.ixlafen.cokstorage.network.BusManager;
import org.ixlafen.cokstorage.network.LinkManager;

public class ForceLoadCrystalsCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("forceloadcrystals")
            .requires(source -> source.hasPermission(2))
            .executes(context -> {
                ServerLevel level = context.getSource().getLevel();
                LinkManager linkManager = LinkManager.get(level);
                BusManager busManager = BusManager.get(level);
                
                int count = 0;
                for (BlockPos corePos : linkManager.getAllCores()) {
                    for (BlockPos crystalPos : linkManager.getLinkedCrystals(corePos)) {
                        ChunkPos chunkPos = new ChunkPos(crystalPos);
                        // Marks the chunk as forced so it stays loaded after the command ends.
                        level.setChunkForced(chunkPos.x(), chunkPos.z(), true);
                        // Requesting the chunk loads it during this command instead of only
                        // marking it forced.
                        level.getChunk(chunkPos.x(), chunkPos.z());
                        // Counts crystals, not distinct chunks: two crystals in one chunk add 2.
                        count++;
                    }
                    // Runs only after every crystal chunk for this core has been loaded.
                    busManager.invalidateCache(corePos);
                }
                
                // The success message lambda needs an effectively final copy of the counter.
                final int finalCount = count;
                context.getSource().sendSuccess(() -> Component.literal("Force loaded " + finalCount + " crystal chunks and invalidated caches"), true);
                return finalCount;
            }));
    }
}
