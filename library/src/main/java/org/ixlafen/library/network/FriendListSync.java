package org.ixlafen.library.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.social.FriendlyManager;

/** Builds a player's friend list and sends it. Online state and names are taken from the
 *  live player list; offline friends are shown by their UUID. */
public final class FriendListSync {

    private FriendListSync() {}

    /**
     * Must run on the server thread, since it reads the live player list and saved friend data.
     */
    public static void sendTo(ServerPlayer player) {
        ServerLevel level = player.level();
        MinecraftServer server = level.getServer();
        List<FriendListPayload.FriendEntry> entries = new ArrayList<>();
        // One entry per stored friend; with no friends an empty list is still sent, so the client
        // is told to clear.
        for (UUID friendId : FriendlyManager.get(level).friendsOf(player.getUUID())) {
            ServerPlayer online = server.getPlayerList().getPlayer(friendId);
            // Offline friends have no profile here, so the UUID string stands in as the name.
            String name = online != null ? online.getGameProfile().name() : friendId.toString();
            entries.add(new FriendListPayload.FriendEntry(friendId, name, online != null));
        }
        ServerNet.send(player, new FriendListPayload(entries));
    }

}
