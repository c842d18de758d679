// Stand-in for Fabric's PayloadTypeRegistry: payload types and their codecs, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PayloadTypeRegistry<B> {
    private final Map<Identifier, NetworkRegistry.Registration> direction;

    private PayloadTypeRegistry(Map<Identifier, NetworkRegistry.Registration> direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return new PayloadTypeRegistry<>(NetworkRegistry.TO_SERVER);
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return new PayloadTypeRegistry<>(NetworkRegistry.TO_CLIENT);
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        NetworkRegistry.registerType(direction, type, codec);
    }
}
