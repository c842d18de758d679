/*
 * Client-side transport for the shared network service: each payload given to send goes straight
 * to Fabric's client play networking, unchanged.
 */
package org.ixlafen.cokstorage.platform;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.ixlafen.cokstorage.network.ClientNetworkService;

/**
 * Fabric counterpart of {@link ClientNetworkService}.
 */
public final class FabricClientNetworkService implements ClientNetworkService {

    @Override
    public void send(final CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
