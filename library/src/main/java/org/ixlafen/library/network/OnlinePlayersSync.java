package org.ixlafen.library.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Builds the list of online players from the server's player list and sends it. */
public final class OnlinePlayersSync {

    private OnlinePlayersSync() {}

    /**
     * Must run on the server thread, since it reads the live player list.
     */
    public static void sendTo(ServerPlayer player) {
        List<OnlinePlayersPayload.PlayerEntry> entries = new ArrayList<>();
        // The list includes the requesting player; FriendsTabOverlay leaves out the local player's
        // own entry.
        for (ServerPlayer online : player.level().getServer().getPlayerList().getPlayers()) {
            // Entries keep the order of the server's player list.
            entries.add(new OnlinePlayersPayload.PlayerEntry(online.getUUID(), online.getGameProfile().name()));
        }
        ServerNet.send(player, new OnlinePlayersPayload(entries));
    }
}
