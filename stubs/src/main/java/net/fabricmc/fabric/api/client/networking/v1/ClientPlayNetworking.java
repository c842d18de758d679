// Stand-in for Fabric's ClientPlayNetworking: receivers of clientbound payloads, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * Only client() exists here; Fabric's context also gives the player and a response sender.
     */
    public interface Context {
        default Minecraft client() {
            return Minecraft.getInstance();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        NetworkRegistry.setHandler(NetworkRegistry.TO_CLIENT, type,
                (T payload, net.neoforged.neoforge.network.handling.IPayloadContext context) -> handler.receive(payload, new Context() {
                }));
        // Always true here; Fabric returns false when the type already has a receiver.
        return true;
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }
}
