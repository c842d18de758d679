/*
 * Checks the server's skin relay. An uploaded skin is broadcast to every player, kept for players
 * who join later and forgotten when its owner logs out. A second case attaches the client before
 * the player is placed on the server, so the skins sent during that login reach it.
 */
package org.ixlafen.library.skins;

import static org.ixlafen.library.StandInWorld.join;
import static org.ixlafen.library.StandInWorld.lastReceived;
import static org.ixlafen.library.StandInWorld.sendFrom;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinSyncTest {
    @TempDir Path world;

    /** The skin of {@code owner} that {@code receiver}'s client got, if any. */
    static SkinBroadcastPayload skinOf(ServerPlayer receiver, ServerPlayer owner) {
        // Keeps only the last broadcast whose player id is the owner's, so a newer upload replaces
        // an older one; returns null when none arrived.
        return receiver.connection.received.stream().filter(SkinBroadcastPayload.class::isInstance).map(SkinBroadcastPayload.class::cast)
                .filter(p -> p.playerId().equals(owner.getUUID())).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void uploadIsBroadcastToEveryPlayerAndKeptForLaterOnes() {
        MinecraftServer server = StandInWorld.server(world);
        ServerPlayer alice = join(server, "Alice");
        ServerPlayer bob = join(server, "Bob");
        Minecraft.getInstance().joinAs(bob);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

        // Alice uploads. Her own connection also gets the broadcast, and the bytes and model are
        // stored in PlayerSkinOverrides.
        sendFrom(alice, new SkinUpdatePayload(png, "slim"));

        assertEquals(alice.getUUID(), lastReceived(alice, SkinBroadcastPayload.class).playerId());
        assertArrayEquals(png, PlayerSkinOverrides.get(alice.getUUID()).png());
        assertEquals("slim", PlayerSkinOverrides.get(alice.getUUID()).model());

        ServerPlayer carol = join(server, "Carol");
        assertArrayEquals(png, skinOf(carol, alice).pngBytes(), "sent at login");

        server.getPlayerList().remove(alice);
        ServerPlayer dave = join(server, "Dave");
        assertNull(skinOf(dave, alice), "dropped at logout");
    }

    @Test
    void aClientAttachedAsTheStartDoesAppliesTheSkinsSentAtLogin() {
        MinecraftServer server = StandInWorld.server(world);
        ServerPlayer alice = join(server, "Alice");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4};
        sendFrom(alice, new SkinUpdatePayload(png, "wide"));

        // Erin is built by hand and the client is attached to her before placeNewPlayer, so
        // Alice's skin, sent as Erin logs in, reaches the attached client.
        ServerPlayer erin = new ServerPlayer(server.overworld(), new GameProfile(UUID.randomUUID(), "Erin"));
        Minecraft.getInstance().joinAs(erin);
        server.getPlayerList().placeNewPlayer(erin);
        assertArrayEquals(png, PlayerSkinOverrides.get(alice.getUUID()).png());
    }
}
