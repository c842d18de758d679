/*
 * Sends the block GUI state at a position to a single server player. The shared packet logic first
 * decides whether the update can be skipped, then builds the payload from the player's level.
 */
package org.ixlafen.cokstorage.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.ixlafen.cokstorage.network.StoragePacketLogic;
import org.ixlafen.cokstorage.network.UpdateGUIPayload;

public class NeoForgeGuiUpdateSender implements GuiUpdateSender {
    @Override
    public void sendGUIUpdate(ServerPlayer player, BlockPos pos) {
        if (StoragePacketLogic.shouldSkipGuiUpdate(player, pos)) {
            return;
        }

        UpdateGUIPayload payload = StoragePacketLogic.buildGuiUpdatePayload(player.level(), pos);
        PacketDistributor.sendToPlayer(player, payload);
    }
}
