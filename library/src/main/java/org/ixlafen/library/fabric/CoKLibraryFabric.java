package org.ixlafen.library.fabric;

import java.util.function.BiConsumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.FriendRequestCancelledPayload;
import org.ixlafen.library.network.IncomingFriendRequestPayload;
import org.ixlafen.library.network.OnlinePlayersPayload;
import org.ixlafen.library.network.RemoveFriendPayload;
import org.ixlafen.library.network.RemoveFriendPayloadHandlers;
import org.ixlafen.library.network.RequestFriendListPayload;
import org.ixlafen.library.network.RequestFriendListPayloadHandlers;
import org.ixlafen.library.network.RequestOnlinePlayersPayload;
import org.ixlafen.library.network.RequestOnlinePlayersPayloadHandlers;
import org.ixlafen.library.network.RespondFriendRequestPayload;
import org.ixlafen.library.network.RespondFriendRequestPayloadHandlers;
import org.ixlafen.library.network.SendFriendRequestPayload;
import org.ixlafen.library.network.SendFriendRequestPayloadHandlers;
import org.ixlafen.library.skins.PlayerSkinRegistry;
import org.ixlafen.library.skins.SkinBroadcastPayload;
import org.ixlafen.library.skins.SkinUpdatePayload;
import org.ixlafen.library.skins.SkinUpdatePayloadHandlers;
import org.ixlafen.library.social.FriendService;

/**
 * Fabric entry point of the library, mirroring {@code CoKLibrary} on NeoForge: the payloads of
 * {@code CoKLibraryNetwork} with their server handlers, and the friend and skin listeners on login
 * and logout.
 */
public final class CoKLibraryFabric implements ModInitializer {

    /**
     * Runs on the client and on a dedicated server alike, so every payload type is registered on
     * both sides.
     */
    @Override
    public void onInitialize() {
        // Client-to-server requests: friend actions, list queries and the sender's own skin upload.
        playToServer(SendFriendRequestPayload.TYPE, SendFriendRequestPayload.STREAM_CODEC, SendFriendRequestPayloadHandlers::handle);
        playToServer(RespondFriendRequestPayload.TYPE, RespondFriendRequestPayload.STREAM_CODEC, RespondFriendRequestPayloadHandlers::handle);
        playToServer(RemoveFriendPayload.TYPE, RemoveFriendPayload.STREAM_CODEC, RemoveFriendPayloadHandlers::handle);
        playToServer(RequestFriendListPayload.TYPE, RequestFriendListPayload.STREAM_CODEC, RequestFriendListPayloadHandlers::handle);
        playToServer(RequestOnlinePlayersPayload.TYPE, RequestOnlinePlayersPayload.STREAM_CODEC, RequestOnlinePlayersPayloadHandlers::handle);
        playToServer(SkinUpdatePayload.TYPE, SkinUpdatePayload.STREAM_CODEC, SkinUpdatePayloadHandlers::handle);

        // Server-to-client types, registered on both sides; their receivers are the client entry
        // point's.
        PayloadTypeRegistry.clientboundPlay().register(FriendListPayload.TYPE, FriendListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OnlinePlayersPayload.TYPE, OnlinePlayersPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IncomingFriendRequestPayload.TYPE, IncomingFriendRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FriendRequestCancelledPayload.TYPE, FriendRequestCancelledPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkinBroadcastPayload.TYPE, SkinBroadcastPayload.STREAM_CODEC);

        // A joining player gets every custom skin; a leaving one takes their pending friend
        // requests and their skin with them.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> PlayerSkinRegistry.sendAllTo(handler.player));
        // Requests are matched through the player object, and the skin entry through its UUID.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            FriendService.cancelInvolving(handler.player);
            PlayerSkinRegistry.remove(handler.player.getUUID());
        });
    }

    /** Registers the type and its receiver; the shared handler gets the sending player as its
     *  payload context and runs on the server thread. */
    private static <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // The type is registered with its codec before its receiver, so Fabric can decode the
        // payload when it arrives.
        PayloadTypeRegistry.serverboundPlay().register(type, codec);
        // execute queues the handler on the server thread, which OnlinePlayersSync needs. The
        // context is built from ctx::player, so it answers with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, ctx) -> ctx.server().execute(() -> handler.accept(payload, ctx::player)));
    }
}
