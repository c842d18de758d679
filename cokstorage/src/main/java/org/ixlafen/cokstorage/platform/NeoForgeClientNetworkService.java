/*
 * Sends a custom payload from the client to the server through NeoForge's client packet
 * distributor.
 */
package org.ixlafen.cokstorage.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.ixlafen.cokstorage.network.ClientNetworkService;

public final class NeoForgeClientNetworkService implements ClientNetworkService {
    @Override
    public void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
