/*
 * Cancels a player's attempt to break a storage crystal on the server while any slot of its
 * effective inventory holds a stack. The player is shown a red message above the hotbar instead.
 */
package org.ixlafen.cokstorage.fabric;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.cokstorage.storage_crystal.StorageCrystalBlock;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.cokstorage.util.CoKItemStackHandler;

/**
 * Prevent players from mining Storage Crystals that contain items.
 */
public final class StorageCrystalBreakGuard {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private StorageCrystalBreakGuard() {}

    public static void register() {
        // In Fabric's BEFORE break event, returning true lets the break go ahead and returning
        // false cancels it.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!(state.getBlock() instanceof StorageCrystalBlock)) return true;
            // Client-side calls are let through, so the decision is made only on the server.
            if (!(world instanceof ServerLevel)) return true;

            // A missing block entity or one of another type does not block the break.
            if (blockEntity instanceof StorageCrystalEntity crystalEntity) {
                if (isEmpty(crystalEntity.getEffectiveInventory())) return true;

                if (player instanceof ServerPlayer serverPlayer) {
                    // The true flag shows the message in the action bar overlay rather than in
                    // chat.
                    serverPlayer.sendSystemMessage(
                        Component.translatable("message.cokstorage.crystal_not_empty")
                            .withStyle(ChatFormatting.RED),
                        true
                    );
                }
                return false; // Prevent breaking
            }

            return true;
        });
    }

    /**
     * Returns true when every slot is empty, and also when the handler reports zero slots.
     */
    private static boolean isEmpty(CoKItemStackHandler handler) {
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }
}
