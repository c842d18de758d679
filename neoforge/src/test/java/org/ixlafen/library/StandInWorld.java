package org.ixlafen.library;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** Test helper: boots the library's network on the stand-in once, and makes servers and players. */
public final class StandInWorld {
    /**
     * Set once per JVM and read only inside the synchronized boot, so tests in one JVM share a
     * single start.
     */
    private static boolean booted;

    private StandInWorld() {}

    /** Starts the mods on the class path through the stand-in loader, as a client. */
    public static synchronized void boot() {
        if (booted) return;
        // Set before the start runs, so a start that throws is not tried again by later calls.
        booted = true;
        StandInLoader.start(Dist.CLIENT);
    }

    /**
     * Boots first, so the library's registrations exist before any server starts.
     */
    public static MinecraftServer server(Path folder) {
        boot();
        return new MinecraftServer(folder).start();
    }

    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Sends a payload from the given player's own client, which need not be the stand-in client. */
    public static void sendFrom(ServerPlayer player, CustomPacketPayload payload) {
        new ClientPacketListener(player).send(new ServerboundCustomPayloadPacket(payload));
    }

    public static String lastKey(ServerPlayer player) {
        // Returns null when the player has had no messages. The cast throws when the newest
        // message is not translatable.
        List<Component> messages = player.systemMessages;
        if (messages.isEmpty()) return null;
        return ((TranslatableContents) messages.get(messages.size() - 1).getContents()).getKey();
    }

    /** The drawn textures that no jar on the class path holds. */
    public static List<Identifier> missingTextures(GuiGraphicsExtractor frame) {
        // A texture id maps to a class-path resource as /assets/<namespace>/<path>. For example,
        // cokstorage:textures/wiki/home.png is looked up as
        // /assets/cokstorage/textures/wiki/home.png.
        return frame.textures.stream().filter(t -> StandInWorld.class.getResource("/assets/" + t.getNamespace() + "/" + t.getPath()) == null).toList();
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T lastReceived(ServerPlayer player, Class<T> type) {
        // Searches newest first and returns null when no payload of that type arrived.
        List<CustomPacketPayload> received = player.connection.received;
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.isInstance(received.get(i))) return (T) received.get(i);
        }
        return null;
    }
}
