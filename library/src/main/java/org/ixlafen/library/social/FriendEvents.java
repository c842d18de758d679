package org.ixlafen.library.social;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Game-bus listeners of the friend system.
 */
public final class FriendEvents {

    private FriendEvents() {}

    /** A player who leaves takes their pending requests with them, and the other side is told. */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a ServerPlayer is passed on, since cancelInvolving takes one.
        if (event.getEntity() instanceof ServerPlayer player) {
            FriendService.cancelInvolving(player);
        }
    }
}
