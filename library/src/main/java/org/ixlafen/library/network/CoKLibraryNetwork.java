/*
 * Registers the library's network payloads with NeoForge. It reads the cok_library mod version,
 * opens a payload registrar under that version, and binds six client-to-server payloads and five
 * server-to-client payloads, each with its type, stream codec and handler. The client-to-server
 * payloads cover friend requests, friend list and online-player queries, and skin uploads.
 * register takes the payload registration event.
 */
package org.ixlafen.library.network;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.ixlafen.library.skins.SkinBroadcastPayload;
import org.ixlafen.library.skins.SkinBroadcastPayloadHandlers;
import org.ixlafen.library.skins.SkinUpdatePayload;
import org.ixlafen.library.skins.SkinUpdatePayloadHandlers;

public final class CoKLibraryNetwork {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private CoKLibraryNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // orElseThrow raises NoSuchElementException if no mod with id cok_library is loaded, so
        // registration fails rather than running under an unknown version.
        final String version = ModList.get()
                .getModContainerById("cok_library")
                .orElseThrow()
                .getModInfo()
                .getVersion()
                .toString();

        // Every payload below is registered under this version string. NeoForge compares it
        // between client and server on connection, so bumping the mod version also changes the
        // network version.
        final PayloadRegistrar registrar = event.registrar(version);

        // playToServer payloads are sent by the client during the play phase and decoded on the
        // server, where the handler gets the sender's context.
        registrar.playToServer(
                SendFriendRequestPayload.TYPE,
                SendFriendRequestPayload.STREAM_CODEC,
                SendFriendRequestPayloadHandlers::handle
        );

        registrar.playToServer(
                RespondFriendRequestPayload.TYPE,
                RespondFriendRequestPayload.STREAM_CODEC,
                RespondFriendRequestPayloadHandlers::handle
        );

        registrar.playToServer(
                RemoveFriendPayload.TYPE,
                RemoveFriendPayload.STREAM_CODEC,
                RemoveFriendPayloadHandlers::handle
        );

        registrar.playToServer(
                RequestFriendListPayload.TYPE,
                RequestFriendListPayload.STREAM_CODEC,
                RequestFriendListPayloadHandlers::handle
        );

        registrar.playToServer(
                RequestOnlinePlayersPayload.TYPE,
                RequestOnlinePlayersPayload.STREAM_CODEC,
                RequestOnlinePlayersPayloadHandlers::handle
        );

        registrar.playToServer(
                SkinUpdatePayload.TYPE,
                SkinUpdatePayload.STREAM_CODEC,
                SkinUpdatePayloadHandlers::handle
        );

        // From here on payloads travel server to client during play, so these handlers run on the
        // client.
        registrar.playToClient(
                FriendListPayload.TYPE,
                FriendListPayload.STREAM_CODEC,
                FriendListPayloadHandlers::handle
        );

        registrar.playToClient(
                OnlinePlayersPayload.TYPE,
                OnlinePlayersPayload.STREAM_CODEC,
                OnlinePlayersPayloadHandlers::handle
        );

        registrar.playToClient(
                IncomingFriendRequestPayload.TYPE,
                IncomingFriendRequestPayload.STREAM_CODEC,
                IncomingFriendRequestPayloadHandlers::handle
        );

        registrar.playToClient(
                FriendRequestCancelledPayload.TYPE,
                FriendRequestCancelledPayload.STREAM_CODEC,
                FriendRequestCancelledPayloadHandlers::handle
        );

        registrar.playToClient(
                SkinBroadcastPayload.TYPE,
                SkinBroadcastPayload.STREAM_CODEC,
                SkinBroadcastPayloadHandlers::handle
        );
    }
}
