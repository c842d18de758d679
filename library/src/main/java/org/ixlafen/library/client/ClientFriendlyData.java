package org.ixlafen.library.client;

import java.util.List;

import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.OnlinePlayersPayload;

/**
 * The client's copy of its friend list and of the online players, as the server last sent them.
 */
public final class ClientFriendlyData {

    /**
     * Both lists start empty, so readers never see null.
     */
    private static List<FriendListPayload.FriendEntry> friends = List.of();
    private static List<OnlinePlayersPayload.PlayerEntry> online = List.of();

    private ClientFriendlyData() {}

    public static void updateFriends(List<FriendListPayload.FriendEntry> entries) {
        // Copied, so later changes to the payload's list do not show here. The copy is
        // unmodifiable, and List.copyOf rejects null entries.
        friends = List.copyOf(entries);
    }

    public static void updateOnline(List<OnlinePlayersPayload.PlayerEntry> entries) {
        online = List.copyOf(entries);
    }

    public static List<FriendListPayload.FriendEntry> getFriends() {
        return friends;
    }

    public static List<OnlinePlayersPayload.PlayerEntry> getOnlinePlayers() {
        return online;
    }
}
