/*
 * Checks the client's skin handling. Before each test, a skin file and a model file are written
 * under cok_library in a temporary game directory, and Bob's client joins a fresh server that also
 * has Alice. Client ticks drive the upload. The checks read what Alice's connection received,
 * SkinsTabState, PlayerSkinOverrides and Bob's system messages.
 */
package org.ixlafen.library.skins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's skin work, driven by the client tick that CoKLibrary registers. */
class SkinClientTest {
    @TempDir Path world;
    @TempDir Path gameDir;
    final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 7};
    Minecraft mc = Minecraft.getInstance();
    MinecraftServer server;
    ServerPlayer alice, bob;

    @BeforeEach
    void rememberASkinAndLogIn() throws IOException {
        // The client instance is shared across tests, so a player left from an earlier test is
        // disconnected and any open screen is cleared first.
        if (mc.player != null) mc.disconnect();
        mc.setScreenAndShow(null);
        // The tests expect the uploaded bytes and model to equal exactly what is written under
        // this directory.
        mc.gameDirectory = gameDir;
        Files.createDirectories(gameDir.resolve("cok_library"));
        Files.write(gameDir.resolve("cok_library/skin.png"), png);
        Files.writeString(gameDir.resolve("cok_library/skin_model.txt"), "slim");
        server = StandInWorld.server(world);
        alice = StandInWorld.join(server, "Alice");
        bob = StandInWorld.join(server, "Bob");
        mc.joinAs(bob);
    }

    @AfterEach
    void logOut() {
        mc.disconnect();
        server.getPlayerList().remove(bob);
    }

    long broadcastsTo(ServerPlayer receiver) {
        // Counts every skin broadcast the receiver got, whatever player it belongs to.
        return receiver.connection.received.stream().filter(SkinBroadcastPayload.class::isInstance).count();
    }

    @Test
    void rememberedSkinIsUploadedOnceAfterLogin() {
        // One tick after login is enough for Alice to receive Bob's remembered skin.
        mc.tick();
        SkinBroadcastPayload got = SkinSyncTest.skinOf(alice, bob);
        assertArrayEquals(png, got.pngBytes());
        assertEquals("slim", got.model());
        long count = broadcastsTo(alice);
        mc.tick();
        mc.tick();
        assertEquals(count, broadcastsTo(alice), "not again on later ticks");
    }

    @Test
    void skinModelKeyTogglesPreviewsAndEchoes() {
        mc.tick();
        // One press of key 75 and one tick switch the pending model from the remembered slim to
        // WIDE. The new model is applied to Bob's own override, broadcast to Alice and echoed as
        // his last system message.
        mc.pressKey(75);
        mc.tick();
        String now = SkinsTabState.pendingModel();
        assertEquals(SkinsTabState.WIDE, now, "one press flips the remembered slim model");
        assertEquals(now, PlayerSkinOverrides.get(bob.getUUID()).model(), "previewed live");
        assertEquals(now, SkinSyncTest.skinOf(alice, bob).model(), "and sent to the others");
        assertEquals("[Skins] pendingModel -> " + now, mc.player.systemMessages.get(mc.player.systemMessages.size() - 1).getString());
    }
}
