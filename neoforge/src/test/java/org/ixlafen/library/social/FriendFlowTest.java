/*
 * Runs the friend system through its network payloads. Each test sends payloads from server
 * players as if they came from their clients. It then checks the translation key of a player's
 * last system message, the payloads players received, FriendlyManager and FriendRequestManager.
 * Only Bob's client is attached, so ClientFriendRequestState and ClientFriendlyData reflect what
 * Bob was sent. The tests expect one pending request per sender and per target, a cooldown on the
 * sender after a denial, cancellation on logout or server stop, and friendships that survive a
 * save and reload.
 */
package org.ixlafen.library.social;

import static org.ixlafen.library.StandInWorld.join;
import static org.ixlafen.library.StandInWorld.lastKey;
import static org.ixlafen.library.StandInWorld.lastReceived;
import static org.ixlafen.library.StandInWorld.sendFrom;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.StandInWorld;
import org.ixlafen.library.client.ClientFriendRequestState;
import org.ixlafen.library.client.ClientFriendlyData;
import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.FriendRequestCancelledPayload;
import org.ixlafen.library.network.RemoveFriendPayload;
import org.ixlafen.library.network.RequestFriendListPayload;
import org.ixlafen.library.network.RequestOnlinePlayersPayload;
import org.ixlafen.library.network.RespondFriendRequestPayload;
import org.ixlafen.library.network.SendFriendRequestPayload;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FriendFlowTest {
    @TempDir Path world;
    MinecraftServer server;
    ServerPlayer alice, bob, carol;

    @BeforeEach
    void setUp() {
        server = StandInWorld.server(world);
        alice = join(server, "Alice");
        bob = join(server, "Bob");
        carol = join(server, "Carol");
        ClientFriendRequestState.clear();
        Minecraft.getInstance().joinAs(bob);
    }

    private FriendlyManager friends() {
        return FriendlyManager.get(server);
    }

    @Test
    void requestReachesTheTargetsClient() {
        // Bob's attached client records the unshown request together with Alice's id and name.
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        assertEquals("message.cok_library.friend_request_sent", lastKey(alice));
        assertTrue(ClientFriendRequestState.hasUnshownRequest());
        assertEquals(alice.getUUID(), ClientFriendRequestState.fromId());
        assertEquals("Alice", ClientFriendRequestState.fromName());
    }

    @Test
    void refusalsAnswerWithTheirMessage() {
        // Each refusal below is checked by Alice's last message key. A request to herself sends
        // her no message at all.
        sendFrom(alice, new SendFriendRequestPayload(alice.getUUID()));
        assertTrue(alice.systemMessages.isEmpty(), "a request to oneself is ignored");

        // Gone joins and then leaves, so his id is known but he is offline.
        ServerPlayer gone = join(server, "Gone");
        server.getPlayerList().remove(gone);
        sendFrom(alice, new SendFriendRequestPayload(gone.getUUID()));
        assertEquals("message.cok_library.player_offline", lastKey(alice));

        friends().addFriendship(alice.getUUID(), carol.getUUID());
        sendFrom(alice, new SendFriendRequestPayload(carol.getUUID()));
        assertEquals("message.cok_library.already_friendly", lastKey(alice));

        // Alice now has a request pending to Bob, so her request to Dave is refused as pending.
        // Carol's request to Bob is refused because Bob already has one waiting.
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        ServerPlayer dave = join(server, "Dave");
        sendFrom(alice, new SendFriendRequestPayload(dave.getUUID()));
        assertEquals("message.cok_library.friend_request_pending", lastKey(alice));

        sendFrom(carol, new SendFriendRequestPayload(bob.getUUID()));
        assertEquals("message.cok_library.friend_target_busy", lastKey(carol));

        // After Bob denies Alice, her retry falls in the cooldown. The message's first argument is
        // the remaining seconds as a long, 60 right after the denial.
        sendFrom(bob, new RespondFriendRequestPayload(alice.getUUID(), false));
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        assertEquals("message.cok_library.friend_request_cooldown", lastKey(alice));
        Object secs = ((TranslatableContents) alice.systemMessages.get(alice.systemMessages.size() - 1).getContents()).getArgs()[0];
        assertEquals(60L, secs, "remaining time is rounded up to whole seconds");
    }

    @Test
    void sendingBackToARequesterMakesFriends() {
        // Bob sending back to Alice while her request is pending makes them friends and clears
        // Alice's pending target.
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        sendFrom(bob, new SendFriendRequestPayload(alice.getUUID()));
        assertTrue(friends().areFriendly(alice.getUUID(), bob.getUUID()));
        assertNull(FriendRequestManager.pendingTargetOf(alice.getUUID()));
    }

    @Test
    void acceptLinksBothAndRefreshesBothLists() {
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        // On accept both players get the same key. Alice's refreshed list holds Bob as online,
        // Bob's client lists Alice first, and a sound plays in the overworld.
        sendFrom(bob, new RespondFriendRequestPayload(alice.getUUID(), true));

        assertTrue(friends().areFriendly(bob.getUUID(), alice.getUUID()));
        assertEquals("message.cok_library.friend_request_accepted", lastKey(alice));
        assertEquals("message.cok_library.friend_request_accepted", lastKey(bob));
        assertEquals(List.of(new FriendListPayload.FriendEntry(bob.getUUID(), "Bob", true)),
                lastReceived(alice, FriendListPayload.class).friends());
        assertEquals(alice.getUUID(), ClientFriendlyData.getFriends().get(0).id());
        assertFalse(server.overworld().playedSounds.isEmpty());
    }

    @Test
    void denyStartsTheCooldownAndAStaleAnswerIsDropped() {
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        // Carol never asked Bob, so his answer to her forms no friendship. Alice's request stays
        // pending for the denial that follows.
        sendFrom(bob, new RespondFriendRequestPayload(carol.getUUID(), true));
        assertFalse(friends().areFriendly(bob.getUUID(), carol.getUUID()), "no request from Carol is pending");

        sendFrom(bob, new RespondFriendRequestPayload(alice.getUUID(), false));
        assertFalse(friends().areFriendly(alice.getUUID(), bob.getUUID()));
        assertEquals("message.cok_library.friend_request_denied", lastKey(alice));
        assertEquals("message.cok_library.friend_request_denied_by_you", lastKey(bob));
        // The cooldown runs one way: Alice may not ask Bob again, but Bob may still ask Alice.
        assertTrue(FriendRequestManager.isOnCooldown(alice.getUUID(), bob.getUUID()));
        assertFalse(FriendRequestManager.isOnCooldown(bob.getUUID(), alice.getUUID()));
    }

    @Test
    void removeTellsBothAndRefreshesBothLists() {
        // The friendship is added directly on the manager, without the request flow.
        friends().addFriendship(alice.getUUID(), bob.getUUID());
        sendFrom(alice, new RemoveFriendPayload(bob.getUUID()));

        assertFalse(friends().areFriendly(bob.getUUID(), alice.getUUID()));
        assertEquals("message.cok_library.friend_removed", lastKey(alice));
        assertEquals("message.cok_library.friend_removed_by_other", lastKey(bob));
        assertTrue(lastReceived(alice, FriendListPayload.class).friends().isEmpty());
        assertTrue(ClientFriendlyData.getFriends().isEmpty());

        // A second removal of the same friend sends Bob nothing.
        int before = bob.systemMessages.size();
        sendFrom(alice, new RemoveFriendPayload(bob.getUUID()));
        assertEquals(before, bob.systemMessages.size(), "removing a non-friend does nothing");
    }

    @Test
    void friendListAndOnlinePlayersReachTheClient() {
        // Gone becomes Bob's friend and then logs out, so he should be listed as offline.
        ServerPlayer gone = join(server, "Gone");
        friends().addFriendship(bob.getUUID(), gone.getUUID());
        friends().addFriendship(bob.getUUID(), alice.getUUID());
        server.getPlayerList().remove(gone);

        sendFrom(bob, new RequestFriendListPayload());
        sendFrom(bob, new RequestOnlinePlayersPayload());

        // An offline friend is listed with his id string as the name and the online flag false.
        // The online list includes Bob himself.
        assertTrue(ClientFriendlyData.getFriends().contains(new FriendListPayload.FriendEntry(gone.getUUID(), gone.getUUID().toString(), false)));
        assertTrue(ClientFriendlyData.getFriends().contains(new FriendListPayload.FriendEntry(alice.getUUID(), "Alice", true)));
        assertEquals(List.of("Alice", "Bob", "Carol"), ClientFriendlyData.getOnlinePlayers().stream().map(p -> p.name()).toList());
    }

    @Test
    void loggingOutCancelsPendingRequests() {
        // Alice logging out with a request pending tells Bob's client the request was cancelled
        // and leaves no unshown request.
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        server.getPlayerList().remove(alice);
        assertTrue(ClientFriendRequestState.consumeCancelled());
        assertFalse(ClientFriendRequestState.hasUnshownRequest());

        // When the target logs out instead, the sender gets the cancelled message and loses the
        // pending target.
        sendFrom(bob, new SendFriendRequestPayload(carol.getUUID()));
        server.getPlayerList().remove(carol);
        assertEquals("message.cok_library.friend_request_cancelled", lastKey(bob));
        assertNull(FriendRequestManager.pendingTargetOf(bob.getUUID()));

        // Dave's request to Alice, who has logged out, is refused as offline, and no cancellation
        // payload reaches him.
        ServerPlayer dave = join(server, "Dave");
        sendFrom(dave, new SendFriendRequestPayload(alice.getUUID()));
        assertEquals("message.cok_library.player_offline", lastKey(dave));
        assertNull(lastReceived(dave, FriendRequestCancelledPayload.class));
    }

    @Test
    void stoppingTheServerCancelsPendingRequests() {
        // Stopping the server cancels Alice's pending request, tells Bob's client and clears the
        // static pending state.
        sendFrom(alice, new SendFriendRequestPayload(bob.getUUID()));
        server.stopServer();
        assertTrue(ClientFriendRequestState.consumeCancelled(), "Bob is told");
        assertNull(FriendRequestManager.pendingTargetOf(alice.getUUID()), "the next world starts with nothing pending");
    }

    @Test
    void friendshipsSurviveASaveAndALoad() {
        friends().addFriendship(alice.getUUID(), bob.getUUID());
        friends().addFriendship(carol.getUUID(), alice.getUUID());
        // Two friendships encode as a list of two entries, not one per direction.
        Tag saved = FriendlyManager.CODEC.encodeStart(NbtOps.INSTANCE, friends()).getOrThrow();
        assertEquals(2, ((List<?>) saved).size(), "each friendship is written once");
        // A new server on the same world directory loads both saved friendships; Bob and Carol
        // were never linked.
        server.saveEverything();

        FriendlyManager loaded = FriendlyManager.get(new MinecraftServer(world));
        assertTrue(loaded.areFriendly(bob.getUUID(), alice.getUUID()));
        assertTrue(loaded.areFriendly(alice.getUUID(), carol.getUUID()));
        assertFalse(loaded.areFriendly(bob.getUUID(), carol.getUUID()));
    }
}
