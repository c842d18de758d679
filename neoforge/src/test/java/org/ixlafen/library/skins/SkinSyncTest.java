package org.ixlafen.library.skins;

import static org.ixlafen.library.StandInWorld.join;
import static org.ixlafen.library.StandInWorld.lastReceived;
import static org.ixlafen.library.StandInWorld.sendFrom;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinSyncTest {
    @TempDir Path world;

    @Test
    void uploadIsBroadcastToEveryPlayerAndKeptForLaterOnes() {
        MinecraftServer server = StandInWorld.server(world);
        ServerPlayer alice = join(server, "Alice");
        ServerPlayer bob = join(server, "Bob");
        Minecraft.getInstance().joinAs(bob);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

        sendFrom(alice, new SkinUpdatePayload(png, "slim"));

        assertEquals(alice.getUUID(), lastReceived(alice, SkinBroadcastPayload.class).playerId());
        assertArrayEquals(png, PlayerSkinOverrides.get(alice.getUUID()).png());
        assertEquals("slim", PlayerSkinOverrides.get(alice.getUUID()).model());

        ServerPlayer carol = join(server, "Carol");
        PlayerSkinRegistry.sendAllTo(carol);
        assertArrayEquals(png, lastReceived(carol, SkinBroadcastPayload.class).pngBytes());

        PlayerSkinRegistry.remove(alice.getUUID());
        ServerPlayer dave = join(server, "Dave");
        PlayerSkinRegistry.sendAllTo(dave);
        assertNull(lastReceived(dave, SkinBroadcastPayload.class));
    }
}
