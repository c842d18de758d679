/*
 * Stops a player from breaking a storage crystal block that still holds items and tells them why.
 * It runs only on the server and only for blocks whose entity is a StorageCrystalEntity. Emptiness
 * is judged by scanning every slot of the crystal's effective inventory; any non-empty slot
 * cancels the break.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.ixlafen.cokstorage.util.CoKItemStackHandler;

@EventBusSubscriber(modid = "cokstorage")
public class StorageCrystalEvents {

    @SubscribeEvent
    public static void onCrystalBreakAttempt(BreakBlockEvent event) {
        if (!(event.getState().getBlock() instanceof StorageCrystalBlock)) {
            return;
        }

        // Client-side break events fall through uncancelled; the decision is made only where the
        // block entity's real inventory lives.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockEntity be = serverLevel.getBlockEntity(event.getPos());
        // A crystal block with no matching entity is allowed to break normally.
        if (!(be instanceof StorageCrystalEntity crystal)) {
            return;
        }

        CoKItemStackHandler inventory = crystal.getEffectiveInventory();
        if (isEmpty(inventory)) {
            // Allow breaking empty crystals
            return;
        }

        // Cancelling the event keeps the block and its stored items in place.
        event.setCanceled(true);

        Player player = event.getPlayer();
        if (player instanceof ServerPlayer serverPlayer) {
            // Passing true sends the message as an action-bar overlay rather than a chat line;
            // non-server players get no message but the break is still cancelled.
            serverPlayer.sendSystemMessage(
                    Component.translatable("message.cokstorage.crystal_not_empty")
                            .withStyle(ChatFormatting.RED),
                    true
            );
        }
    }

    /**
     * Returns true when every slot is empty, so a handler with zero slots counts as empty and
     * allows breaking.
     */
    private static boolean isEmpty(CoKItemStackHandler inventory) {
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
