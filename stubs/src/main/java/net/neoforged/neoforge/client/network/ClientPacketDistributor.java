// Stand-in for NeoForge's ClientPacketDistributor: sends a payload to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload p : more) Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(p));
    }
}
