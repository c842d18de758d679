// Stand-in for NeoForge's NetworkRegistry: the registered payloads of both directions. Every payload
// that crosses is encoded with its registered STREAM_CODEC into a real buffer and decoded again.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler, String version) {
    }

    public static final Map<Identifier, Registration> TO_SERVER = new LinkedHashMap<>();
    public static final Map<Identifier, Registration> TO_CLIENT = new LinkedHashMap<>();

    static void register(Map<Identifier, Registration> into, Registration registration) {
        if (into.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload registered twice: " + registration.type().id());
        }
    }

    /** Fabric's receivers: the handler of a payload type registered without one. */
    public static void setHandler(Map<Identifier, Registration> direction, CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        Registration registration = direction.get(type.id());
        if (registration == null) throw new IllegalStateException("Payload type not registered: " + type.id());
        direction.put(type.id(), new Registration(type, registration.codec(), handler, registration.version()));
    }

    /** Fabric's payload types: registered with their codec, their receiver set later. */
    public static void registerType(Map<Identifier, Registration> direction, CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec) {
        register(direction, new Registration(type, codec, null, "fabric"));
    }

    /** Encodes the payload with its codec and decodes a fresh copy, as the wire would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CustomPacketPayload roundTrip(Map<Identifier, Registration> direction, CustomPacketPayload payload, RegistryAccess access) {
        Registration registration = direction.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        ((StreamCodec) registration.codec()).encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) registration.codec()).decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }

    /** Hands a received payload to the handler the mod registered, on the receiving player's side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handle(Map<Identifier, Registration> direction, CustomPacketPayload payload, Player receiver) {
        IPayloadContext context = () -> receiver;
        IPayloadHandler handler = direction.get(payload.type().id()).handler();
        if (handler == null) throw new IllegalStateException("No receiver for payload " + payload.type().id());
        handler.handle(payload, context);
    }
}
