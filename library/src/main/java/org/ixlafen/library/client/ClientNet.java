package org.ixlafen.library.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-side send helpers; the counterpart of {@link org.ixlafen.library.network.ServerNet}.
 */
public final class ClientNet {
    private ClientNet() {}

    /** Send a CustomPacketPayload to the server through the client's connection. */
    public static void send(CustomPacketPayload payload) {
        // Wraps the payload in the vanilla serverbound custom packet, so it works on either loader;
        // the payload type must be registered server-bound.
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }
}
