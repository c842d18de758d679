// Stand-in for Fabric's ServerPlayNetworking: receivers of serverbound payloads, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * Has no responseSender(), which Fabric's context also offers.
     */
    public interface Context {
        ServerPlayer player();

        default MinecraftServer server() {
            return player().level().getServer();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        NetworkRegistry.setHandler(NetworkRegistry.TO_SERVER, type,
                (T payload, net.neoforged.neoforge.network.handling.IPayloadContext context) -> handler.receive(payload, () -> (ServerPlayer) context.player()));
        return true;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }
}
