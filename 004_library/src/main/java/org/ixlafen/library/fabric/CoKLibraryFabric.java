package org.ixlafen.library.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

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

    @Override
    public void onInitialize() {
        // Both sides register the same payload set before any receiver is attached.
        PayloadTypeRegistry.serverboundPlay().register(SendFriendRequestPayload.TYPE, SendFriendRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RespondFriendRequestPayload.TYPE, RespondFriendRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RemoveFriendPayload.TYPE, RemoveFriendPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestFriendListPayload.TYPE, RequestFriendListPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestOnlinePlayersPayload.TYPE, RequestOnlinePlayersPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SkinUpdatePayload.TYPE, SkinUpdatePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FriendListPayload.TYPE, FriendListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OnlinePlayersPayload.TYPE, OnlinePlayersPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IncomingFriendRequestPayload.TYPE, IncomingFriendRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FriendRequestCancelledPayload.TYPE, FriendRequestCancelledPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkinBroadcastPayload.TYPE, SkinBroadcastPayload.STREAM_CODEC);

        // The shared handlers take a payload context; here it is the sending player, and the
        // handler runs on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(SendFriendRequestPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> SendFriendRequestPayloadHandlers.handle(payload, ctx::player)));
        ServerPlayNetworking.registerGlobalReceiver(RespondFriendRequestPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> RespondFriendRequestPayloadHandlers.handle(payload, ctx::player)));
        ServerPlayNetworking.registerGlobalReceiver(RemoveFriendPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> RemoveFriendPayloadHandlers.handle(payload, ctx::player)));
        ServerPlayNetworking.registerGlobalReceiver(RequestFriendListPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> RequestFriendListPayloadHandlers.handle(payload, ctx::player)));
        ServerPlayNetworking.registerGlobalReceiver(RequestOnlinePlayersPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> RequestOnlinePlayersPayloadHandlers.handle(payload, ctx::player)));
        ServerPlayNetworking.registerGlobalReceiver(SkinUpdatePayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> SkinUpdatePayloadHandlers.handle(payload, ctx::player)));

        // A joining player gets every custom skin; a leaving one takes their pending friend
        // requests and their skin with them.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> PlayerSkinRegistry.sendAllTo(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            FriendService.cancelInvolving(handler.player);
            PlayerSkinRegistry.remove(handler.player.getUUID());
        });
    }
}
