/*
 * Checks the client-side friend-request state once per tick: a request not yet shown opens a
 * confirm screen, and a cancelled request closes that screen. The screen's callback sends the
 * accept or deny answer to the server, clears the state and closes itself.
 */
package org.ixlafen.library.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.ixlafen.library.client.screen.FriendRequestConfirmScreen;
import org.ixlafen.library.network.RespondFriendRequestPayload;

public final class FriendRequestHandler {

    private FriendRequestHandler() {
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is no session to answer a request in, so nothing is opened or
        // closed.
        if (mc.player == null) return;

        // Check for pending friend request
        if (ClientFriendRequestState.hasUnshownRequest()) {
            UUID fromId = ClientFriendRequestState.fromId();
            String fromName = ClientFriendRequestState.fromName();
            // Marked before the screen opens, so the unshown check on later ticks does not open
            // the same request again.
            ClientFriendRequestState.markShown();
            openFriendRequestConfirm(fromId, fromName);
        }

        // Check for cancelled friend request
        if (ClientFriendRequestState.consumeCancelled()) {
            // Only the confirm screen is closed, so a cancel never shuts some other screen the
            // player has since opened.
            if (mc.gui.screen() instanceof FriendRequestConfirmScreen) {
                mc.setScreenAndShow(null);
            }
        }
    }

    private static void openFriendRequestConfirm(UUID fromId, String fromName) {
        Minecraft mc = Minecraft.getInstance();
        // The callback gets true for accept and false for deny.
        mc.setScreenAndShow(new FriendRequestConfirmScreen(
                accepted -> {
                    // Send response
                    ClientNet.send(new RespondFriendRequestPayload(fromId, accepted));
                    // Clear state
                    ClientFriendRequestState.clear();
                    // Close the screen
                    Minecraft.getInstance().setScreenAndShow(null);
                },
                Component.translatable("screen.cok_library.friend_request_title"),
                Component.translatable("screen.cok_library.friend_request_message", fromName),
                Component.translatable("button.cok_library.friend_accept"),
                Component.translatable("button.cok_library.friend_deny")
        ));
    }
}
