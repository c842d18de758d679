/*
 * Plays a friend request through server and client: Alice sends one to Bob, whose client is
 * Minecraft.getInstance(). The tests check when the confirm screen opens and what accept, deny and
 * Escape do on the server and both clients. They also check how the screen reacts when the
 * requester leaves. Every test starts from requestArrives, which builds a fresh server and clears
 * the client's request state first.
 */
package org.ixlafen.library.client;

import static org.ixlafen.library.StandInWorld.join;
import static org.ixlafen.library.StandInWorld.lastKey;
import static org.ixlafen.library.StandInWorld.lastReceived;
import static org.ixlafen.library.StandInWorld.sendFrom;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.StandInWorld;
import org.ixlafen.library.client.screen.FriendRequestConfirmScreen;
import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.SendFriendRequestPayload;
import org.ixlafen.library.social.FriendlyManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FriendConfirmScreenTest {
    @TempDir Path world;
    MinecraftServer server;
    ServerPlayer alice, bob;
    Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void requestArrives() {
        server = StandInWorld.server(world);
        alice = join(server, "Alice");
        bob = join(server, "Bob");
        // Clears the client-side request state and any open screen, which the shared Minecraft
        // instance carries between tests, before Bob joins and the request is sent.
        ClientFriendRequestState.clear();
        mc.setScreenAndShow(null);
        mc.joinAs(bob);
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
    }

    /**
     * Finds the open screen's button whose message has this translation key and clicks one pixel
     * inside its top-left corner, asserting the click was handled. A missing button throws, so the
     * test cannot pass without clicking.
     */
    private void press(String key) {
        for (var child : mc.gui.screen().children()) {
            if (child instanceof Button b && ((TranslatableContents) b.getMessage().getContents()).getKey().equals(key)) {
                assertTrue(mc.click(b.getX() + 1, b.getY() + 1, 0));
                return;
            }
        }
        throw new AssertionError("no button " + key);
    }

    @Test
    void nextTickOpensTheScreenOnceWithTheRequestersName() {
        // Sending the request does not open a screen by itself; the next client tick does, and the
        // rendered screen must show the requester's name.
        assertNull(mc.gui.screen());
        mc.tick();
        Screen screen = assertInstanceOf(FriendRequestConfirmScreen.class, mc.gui.screen());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractRenderState(g, 0, 0, 0);
        assertTrue(g.shows("Alice"));

        // A second tick must leave the same screen object rather than open another one for the
        // request already shown.
        mc.tick();
        assertSame(screen, mc.gui.screen(), "the same request is not shown twice");
    }

    @Test
    void acceptMakesFriendsAndCloses() {
        mc.tick();
        // Accepting must close the screen and make the two friends on the server. Alice must
        // receive a friend list whose first entry is Bob, and Bob's client must list Alice as its
        // first friend.
        press("button.cok_library.friend_accept");

        assertNull(mc.gui.screen());
        assertTrue(FriendlyManager.get(server).areFriendly(alice.getUUID(), bob.getUUID()));
        assertEquals(bob.getUUID(), lastReceived(alice, FriendListPayload.class).friends().get(0).id());
        assertEquals(alice.getUUID(), ClientFriendlyData.getFriends().get(0).id());
    }

    @Test
    void denyTellsTheRequesterAndStartsTheCooldown() {
        mc.tick();
        press("button.cok_library.friend_deny");
        assertDenied();
    }

    @Test
    void escapeAnswersNo() {
        mc.tick();
        // Escape must act like the deny button, so both tests share assertDenied.
        mc.pressKey(InputConstants.KEY_ESCAPE);
        assertDenied();
    }

    /**
     * After a denial, Alice's last message must be the denied key. A new request sent straight
     * away must get the cooldown key instead.
     */
    private void assertDenied() {
        assertNull(mc.gui.screen());
        assertFalse(FriendlyManager.get(server).areFriendly(alice.getUUID(), bob.getUUID()));
        assertEquals("message.cok_library.friend_request_denied", lastKey(alice));
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        assertEquals("message.cok_library.friend_request_cooldown", lastKey(alice));
    }

    @Test
    void requesterLeavingClosesOnlyTheConfirmScreen() {
        mc.tick();
        // Removing Alice from the player list and ticking must close Bob's confirm screen.
        server.getPlayerList().remove(alice);
        mc.tick();
        assertNull(mc.gui.screen());

        ServerPlayer carol = join(server, "Carol");
        sendFrom(carol, new SendFriendRequestPayload(bob.getUUID()));
        mc.tick();
        // With an unrelated screen open, Carol leaving must not close it; only the confirm screen
        // is dismissed.
        Screen other = new Screen(Component.literal("other")) { };
        mc.setScreenAndShow(other);
        server.getPlayerList().remove(carol);
        mc.tick();
        assertSame(other, mc.gui.screen());
    }
}
