// Launch code of the stand-in (no game class): what both loaders' starts print and run once the
// mods are loaded: the registrations, then a world with one player through its ticks, save and stop.
package org.ixlafen.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class StandInRun {
    private StandInRun() {
    }

    /** The mods' entries in each registry, their payloads and key mappings. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void printRegistrations() {
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            List<String> ids = registry.stream().stream().map(v -> ((Registry) registry).getKey(v).toString()).filter(id -> !id.startsWith("minecraft:")).toList();
            System.out.println(registry.key().location().getPath() + " " + ids);
        }
        NetworkRegistry.TO_SERVER.forEach((id, r) -> System.out.println("payload to server " + id + " v" + r.version()));
        NetworkRegistry.TO_CLIENT.forEach((id, r) -> System.out.println("payload to client " + id + " v" + r.version()));
        KeyMapping.ALL.forEach(k -> System.out.println("key mapping " + k.getName()));
    }

    /** A temporary world: server start, a player's login with the client attached first (as the game's
     *  connection exists before the login event), 20 ticks, logout, save and stop. */
    public static void runWorld() throws IOException {
        Path world = Files.createTempDirectory("cok-world");
        MinecraftServer server = new MinecraftServer(world).start();
        System.out.println("server started in " + world + "; commands " + server.getCommands().getDispatcher().getRoots().keySet());
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(UUID.randomUUID(), "Player"));
        Minecraft mc = Minecraft.getInstance();
        mc.joinAs(player);
        server.getPlayerList().placeNewPlayer(player);
        System.out.println("Player logged in; the client got " + player.connection.received);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
            mc.tick();
        }
        System.out.println("20 ticks; the client got " + player.connection.received + ", screen " + mc.gui.screen());
        mc.disconnect();
        server.getPlayerList().remove(player);
        System.out.println("Player logged out");
        server.stopServer();
        System.out.println("server saved and stopped");
    }
}
