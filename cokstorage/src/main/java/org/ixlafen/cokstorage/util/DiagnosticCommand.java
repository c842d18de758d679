/*
 * Builds a text report for one server level from LinkManager and VirtualStorageManager. For each
 * core position, every linked crystal position is looked up as a block entity. A loaded crystal's
 * live UUID is compared with LinkManager's record for that position, and the slots of both its own
 * handler and the virtual inventory under its UUID are counted. Totals cover only crystals whose
 * entity was found, and each line goes to the command source alone.
 */
package org.ixlafen.cokstorage.util;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;

/**
 * Registers "/cokstorage diagnose" for operators (permission level 2). It prints link and
 * virtual-storage counts for each core and each linked crystal.
 */
public class DiagnosticCommand {
    /**
     * The literal is cast to the raw builder type before registering; the permission check sits on
     * the diagnose node, and the bare root has no executor.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register((LiteralArgumentBuilder)Commands.literal("cokstorage")
            .then(Commands.literal("diagnose")
                .requires(source -> source.hasPermission(2))
                .executes(DiagnosticCommand::diagnose))
        );
    }
    
    /**
     * Returns 0 when the level is not a server level and 1 after the report.
     */
    private static int diagnose(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        if (!((Level) source.getLevel() instanceof ServerLevel serverLevel)) {
            source.sendFailure(Component.literal("This command can only be run on a server"));
            return 0;
        }
        
        // The false argument keeps each line from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("=== CoK Storage Diagnostic ==="), false);
        
        // Virtual storage stats
        VirtualStorageManager vsm = VirtualStorageManager.get(serverLevel);
        source.sendSuccess(() -> Component.literal("Virtual inventories: " + vsm.getInventoryCount()), false);
        
        // Link manager stats
        LinkManager linkManager = LinkManager.get(serverLevel);
        // This is held in a local so the message lambda captures a fixed value.
        int coreCount = linkManager.getAllCores().size();
        source.sendSuccess(() -> Component.literal("Position-linked cores: " + coreCount), false);
        source.sendSuccess(() -> Component.literal("UUID-linked crystals: " + linkManager.getCrystalCount()), false);
        
        int totalVirtualItems = 0;
        int totalVirtualSlots = 0;
        
        // Check each core
        for (BlockPos corePos : linkManager.getAllCores()) {
            source.sendSuccess(() -> Component.literal("Core at: " + corePos), false);
            
            // Positions come from LinkManager, so the entity there may be absent or of another
            // type.
            for (BlockPos crystalPos : linkManager.getLinkedCrystals(corePos)) {
                BlockEntity be = serverLevel.getBlockEntity(crystalPos);
                if (be instanceof StorageCrystalEntity crystal) {
                    UUID crystalId = crystal.getCrystalId();
                    int size = crystal.getSize();
                    boolean isLinked = crystal.isLinked();
                    
                    // Count physical items
                    CoKItemStackHandler physicalHandler = crystal.getItemHandler();
                    int physicalItems = countNonEmptySlots(physicalHandler);
                    
                    // Count virtual items
                    CoKItemStackHandler virtualHandler = vsm.getVirtualInventory(crystalId);
                    // A crystal with no virtual inventory under its UUID counts as 0.
                    int virtualItems = virtualHandler != null ? countNonEmptySlots(virtualHandler) : 0;
                    
                    totalVirtualItems += virtualItems;
                    // This sums declared crystal sizes, not the virtual handler sizes shown per
                    // crystal.
                    totalVirtualSlots += size;
                    
                    String status = isLinked ? "LINKED" : "UNLINKED";
                    int finalPhysical = physicalItems;
                    int finalVirtual = virtualItems;
                    UUID finalCrystalId = crystalId;
                    int finalSize = size;
                    
                    // Get the UUID the LinkManager has recorded for this position to compare
                    UUID recordedId = linkManager.getCrystalUUIDAtPosition(crystalPos);
                    String recordedIdStr = recordedId != null ? recordedId.toString() : "none";
                    // A value of -1 marks a missing virtual handler, distinct from a handler with
                    // zero slots.
                    int virtualSlotCount = virtualHandler != null ? virtualHandler.getSlots() : -1;
                    
                    source.sendSuccess(() -> Component.literal(
                        "  Crystal at " + crystalPos + " [" + status + "]:\n" +
                        "    UUID (live entity): " + finalCrystalId + "\n" +
                        "    UUID (LinkManager position record): " + recordedIdStr + "\n" +
                        "    Declared size: " + finalSize + " slots | Virtual handler size: " + virtualSlotCount + " slots\n" +
                        "    Physical: " + finalPhysical + " non-empty slots\n" +
                        "    Virtual: " + finalVirtual + " non-empty slots"
                    ), false);
                } else {
                    // This is reported for any position without a StorageCrystalEntity, not only
                    // for unloaded chunks.
                    source.sendSuccess(() -> Component.literal(
                        "  Crystal at " + crystalPos + " - NOT FOUND (chunk unloaded?)"
                    ), false);
                }
            }
        }
        
        source.sendSuccess(() -> Component.literal("=== Summary ==="), false);
        // Copies are needed because the totals were reassigned in the loop, and lambdas capture
        // only effectively final locals.
        int finalTotalItems = totalVirtualItems;
        int finalTotalSlots = totalVirtualSlots;
        source.sendSuccess(() -> Component.literal(
            "Total virtual: " + finalTotalItems + " non-empty slots in " + finalTotalSlots + " total slots"
        ), false);
        
        return 1;
    }
    
    /**
     * Counts occupied slots, not items: a slot holding 64 items adds 1.
     */
    private static int countNonEmptySlots(CoKItemStackHandler handler) {
        int count = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStackInSlot(i).isEmpty()) {
                count++;
            }
        }
        return count;
    }
}
