// Stand-in for Minecraft's server-side connection of one player. A clientbound payload is encoded
// and decoded with its registered codec, recorded, and handed to the stand-in client when that
// client plays as this player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Every payload this player was sent, as decoded on arrival. */
    public final List<CustomPacketPayload> received = new ArrayList<>();
    /** The stand-in client playing as this player, or null for a player with no client here. */
    public ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            CustomPacketPayload decoded = NetworkRegistry.roundTrip(NetworkRegistry.TO_CLIENT, custom.payload(),
                    player.level().getServer().registryAccess());
            received.add(decoded);
            if (client != null) client.handlePayload(decoded);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data && client != null) {
            client.handleBlockEntityData(data);
        }
    }
}
