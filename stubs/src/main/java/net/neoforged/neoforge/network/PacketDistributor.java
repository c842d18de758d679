// Stand-in for NeoForge's PacketDistributor: sends a payload to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload p : more) player.connection.send(new ClientboundCustomPayloadPacket(p));
    }
}
