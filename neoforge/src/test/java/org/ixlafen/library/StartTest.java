/*
 * Boots the mods and checks three things: that the library's instance was loaded, that it
 * registered its payloads in both directions under one version, and that it added its skin-model
 * key mapping.
 */
package org.ixlafen.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.ixlafen.library.client.CoKKeybinds;
import org.junit.jupiter.api.Test;

/** The library's start through the stand-in loader, from its neoforge.mods.toml. */
class StartTest {
    @Test
    void coKLibraryRegistersItsPayloadsAndKeyMapping() {
        StandInWorld.boot();
        assertInstanceOf(CoKLibrary.class, StandInLoader.MOD_INSTANCES.get("cok_library"));
        var payloads = Stream.concat(NetworkRegistry.TO_SERVER.values().stream(), NetworkRegistry.TO_CLIENT.values().stream())
                .filter(r -> r.type().id().getNamespace().equals("cok_library")).toList();
        // Eleven cok_library payloads across both directions, each with version 1.0.0.
        assertEquals(11, payloads.size());
        assertTrue(payloads.stream().allMatch(r -> r.version().equals("1.0.0")));
        assertTrue(KeyMapping.ALL.contains(CoKKeybinds.TOGGLE_SKIN_MODEL));
    }
}
