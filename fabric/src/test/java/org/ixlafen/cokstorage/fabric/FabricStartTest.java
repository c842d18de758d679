/*
 * Checks start-up on the Fabric loader in one test. It first checks how the max.bg.threads
 * property is set when it is missing and kept when it is given. It then counts the entries each
 * registry holds under the cokstorage namespace, and checks the loaded mod ids, the payload total,
 * the keybind and a screen for every menu. Last, it starts a server with standard error captured,
 * to find the start-up log line and the registered commands.
 */
package org.ixlafen.cokstorage.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.ixlafen.library.client.CoKKeybinds;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric start: both mods' pre-launch, main and client entrypoints, and the start-up log line. */
class FabricStartTest {
    @TempDir Path folder;

    @SuppressWarnings({"unchecked", "rawtypes"})
    long registered(Registry<?> registry) {
        // The raw cast is needed because a Registry<?> cannot take its own element back in getKey.
        return registry.stream().stream().filter(v -> ((Registry) registry).getKey(v).getNamespace().equals("cokstorage")).count();
    }

    @Test
    void entrypointsRegisterWhatNeoForgeRegistersAndTheServerLogsItsStart() {
        // Cleared first, so the start has no value to keep and must set its own.
        System.clearProperty("max.bg.threads");
        FabricWorld.start();
        assertEquals("1", System.getProperty("max.bg.threads"), "set when unset");
        System.setProperty("max.bg.threads", "4");
        // Pre-launch runs again with a value already given, to show that it leaves that value
        // alone.
        new CoKStorageFabricPreLaunch().onPreLaunch();
        assertEquals("4", System.getProperty("max.bg.threads"), "kept when set");

        assertEquals(10, registered(BuiltInRegistries.BLOCK));
        assertEquals(19, registered(BuiltInRegistries.ITEM));
        assertEquals(5, registered(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(10, registered(BuiltInRegistries.MENU));
        assertEquals(2, registered(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(1, registered(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, registered(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(java.util.Set.of("cokstorage", "cok_library"), FabricLoader.getInstance().getLoadedModIds());
        // Counts both directions together: 14 payloads from the storage mod and 11 from the
        // library.
        assertEquals(14 + 11, NetworkRegistry.TO_SERVER.size() + NetworkRegistry.TO_CLIENT.size(), "the storage mod's and the library's payloads");
        assertTrue(KeyMapping.ALL.contains(CoKKeybinds.TOGGLE_SKIN_MODEL));
        // The first client-bound payload must have a handler registered, or updates would not be
        // received on the client.
        assertNotNull(NetworkRegistry.TO_CLIENT.values().iterator().next().handler(), "the client's update receiver");
        assertTrue(BuiltInRegistries.MENU.stream().stream().filter(m -> BuiltInRegistries.MENU.getKey(m).getNamespace().equals("cokstorage")).allMatch(MenuScreens::has));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        MinecraftServer server;
        try {
            server = new MinecraftServer(folder).start();
        } finally {
            // Restored in finally, so standard error is put back even when the server fails to
            // start and later output is not lost.
            System.setErr(err);
        }
        // A fresh folder holds no saved data, so every count in the start-up line is zero.
        assertTrue(log.toString().contains("CoK_Storage initialized: 0 cores, 0 crystals, 0 virtual inventories"), log.toString());
        assertTrue(server.getCommands().getDispatcher().getRoots().keySet().containsAll(java.util.List.of("cokstorage", "forceloadcrystals")));
    }
}
