package org.ixlafen.library.network;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers this mod's networking payloads, versioned by the mod's own version.
 */
public final class CoKLibraryNetwork {
    private CoKLibraryNetwork() {}

    /**
     * Called once with the payload registration event; every payload used here must be registered
     * before it is sent, or sending fails.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned by this mod's own version, so a client and server with
        // different mod versions will not negotiate these payloads. orElseThrow fails registration
        // outright if the mod id is not loaded.
        String version = ModList.get().getModContainerById("cok_library")
                .orElseThrow()
                .getModInfo()
                .getVersion()
                .toString();
        PayloadRegistrar registrar = event.registrar(version);

        // Friends — client → server
        registrar.playToServer(SendFriendRequestPayload.TYPE,      SendFriendRequestPayload.STREAM_CODEC,      SendFriendRequestPayloadHandlers::handle);
        // Each TYPE id must be unique and the same on both sides; the codec decides the wire
        // layout, so changing one breaks older peers.
        registrar.playToServer(RespondFriendRequestPayload.TYPE,   RespondFriendRequestPayload.STREAM_CODEC,   RespondFriendRequestPayloadHandlers::handle);
        registrar.playToServer(RemoveFriendPayload.TYPE,           RemoveFriendPayload.STREAM_CODEC,           RemoveFriendPayloadHandlers::handle);
        registrar.playToServer(RequestFriendListPayload.TYPE,      RequestFriendListPayload.STREAM_CODEC,      RequestFriendListPayloadHandlers::handle);
        registrar.playToServer(RequestOnlinePlayersPayload.TYPE,   RequestOnlinePlayersPayload.STREAM_CODEC,   RequestOnlinePlayersPayloadHandlers::handle);

        // Friends — server → client
        registrar.playToClient(FriendListPayload.TYPE,             FriendListPayload.STREAM_CODEC,             FriendListPayloadHandlers::handle);
        // Client-bound handlers run on the client only; their handle methods touch client-side
        // state classes.
        registrar.playToClient(OnlinePlayersPayload.TYPE,          OnlinePlayersPayload.STREAM_CODEC,          OnlinePlayersPayloadHandlers::handle);
        registrar.playToClient(IncomingFriendRequestPayload.TYPE,  IncomingFriendRequestPayload.STREAM_CODEC,  IncomingFriendRequestPayloadHandlers::handle);
        registrar.playToClient(FriendRequestCancelledPayload.TYPE, FriendRequestCancelledPayload.STREAM_CODEC, FriendRequestCancelledPayloadHandlers::handle);
    }
}
