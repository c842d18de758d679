/*
 * Sends custom payloads through the first ServiceLoader provider; class initialization throws
 * IllegalStateException when none exists.
 */
package org.ixlafen.cokstorage.network;

import java.util.ServiceLoader;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ClientNetworkService {
    ClientNetworkService INSTANCE = ServiceLoader.load(ClientNetworkService.class)
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("No Storage ClientNetworkService implementation found"));

    void send(CustomPacketPayload payload);
}
