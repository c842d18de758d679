package org.ixlafen.cokstorage.platform;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.cokstorage.network.StoragePacketLogic;
import org.ixlafen.cokstorage.network.UpdateGUIPayload;

/**
 * Fabric implementation — sends via Fabric Networking API.
 * The shared {@code UpdateGUIPayload} holds the actual data; this class only handles transport.
 *
 * <p>Discovered at runtime through ServiceLoader.
 */
public class FabricGuiUpdateSender implements GuiUpdateSender {
    @Override
    public void sendGUIUpdate(final ServerPlayer player, final BlockPos pos) {
        // Skip check runs before building the payload, so no payload is built for players that
        // would be skipped.
        if (StoragePacketLogic.shouldSkipGuiUpdate(player, pos)) {
            return;
        }
        // The payload is built from the player's own level, so the position is read in the
        // dimension the player is in.
        UpdateGUIPayload payload = StoragePacketLogic.buildGuiUpdatePayload(player.level(), pos);
        ServerPlayNetworking.send(player, payload);
    }
}
