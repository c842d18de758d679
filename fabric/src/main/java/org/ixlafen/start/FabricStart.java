package org.ixlafen.start;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.ixlafen.standin.fabric.StandInFabricLoader;

/** Starts the mods on the class path on the stand-in Fabric loader, as a client with its own world:
 *  the entrypoints, server start, a player's login, ticks, logout and stop, printing what happened. */
public final class FabricStart {

    private FabricStart() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void main(String[] args) throws IOException {
        StandInFabricLoader.start(true);
        System.out.println("mods " + FabricLoader.getInstance().getLoadedModIds() + ", max.bg.threads=" + System.getProperty("max.bg.threads"));
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            List<String> ids = registry.stream().stream().map(v -> ((Registry) registry).getKey(v).toString()).filter(id -> !id.startsWith("minecraft:")).toList();
            System.out.println(registry.key().location().getPath() + " " + ids);
        }
        NetworkRegistry.TO_SERVER.keySet().forEach(id -> System.out.println("payload to server " + id));
        NetworkRegistry.TO_CLIENT.keySet().forEach(id -> System.out.println("payload to client " + id));

        Path world = Files.createTempDirectory("cok-fabric-world");
        MinecraftServer server = new MinecraftServer(world).start();
        System.out.println("server started in " + world + "; commands " + server.getCommands().getDispatcher().getRoots().keySet());
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(UUID.randomUUID(), "Player"));
        server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        mc.joinAs(player);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
            mc.tick();
        }
        System.out.println("20 ticks; the client got " + player.connection.received);
        mc.disconnect();
        server.getPlayerList().remove(player);
        server.stopServer();
        System.out.println("Player logged out; server saved and stopped");
    }
}
