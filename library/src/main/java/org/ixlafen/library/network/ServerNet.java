package org.ixlafen.library.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side send helpers.
 */
public final class ServerNet {
    private ServerNet() {}

    /** Send a CustomPacketPayload to a single server-side player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Wraps the payload in the vanilla clientbound custom packet; the payload type must be
        // registered client-bound.
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }
}
