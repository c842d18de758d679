// The stand-in Fabric loader (launch code of the stand-in, not a Fabric class): reads every
// fabric.mod.json on the class path and runs the mods' preLaunch, main and (on a client) client
// entrypoints, in that order.
package org.ixlafen.standin.fabric;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class StandInFabricLoader {
    private StandInFabricLoader() {
    }

    /** Every fabric.mod.json on the class path, parsed. */
    public static List<JsonObject> metadataFiles() {
        List<JsonObject> parsed = new ArrayList<>();
        try {
            Enumeration<URL> files = StandInFabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    parsed.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return parsed;
    }

    /** The mixin configs the Fabric metadata names, for the Mixin agent. */
    public static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : metadataFiles()) {
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        }
        return configs;
    }

    /** Every mod's entrypoints of the kind, built (what FabricLoader.getEntrypoints answers). */
    public static List<Object> entrypoints(String kind) {
        List<Object> built = new ArrayList<>();
        try {
            for (JsonObject mod : metadataFiles()) built.addAll(entrypoints(mod, kind));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build an entrypoint", e);
        }
        return built;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws ReflectiveOperationException {
        List<Object> built = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
        if (names == null) return built;
        // Each name must be a plain class name with a public no-argument constructor, built anew
        // on every call; Fabric also accepts "Class::member" names and adapter objects, which fail
        // here.
        for (JsonElement name : names) built.add(Class.forName(name.getAsString()).getConstructor().newInstance());
        return built;
    }

    /** The whole start: the mods into the loader's list (refused when one depends on a mod that is
     *  not there), then each kind of entrypoint for all mods. */
    public static void start(boolean client) {
        List<JsonObject> mods = metadataFiles();
        mods.forEach(mod -> FabricLoader.getInstance().addMod(mod.get("id").getAsString()));
        for (JsonObject mod : mods) {
            if (!mod.has("depends")) continue;
            // Only the id's presence is checked; Fabric also matches the version range each
            // depends value gives.
            for (String dependency : mod.getAsJsonObject("depends").keySet()) {
                if (!FabricLoader.getInstance().isModLoaded(dependency)) {
                    throw new IllegalStateException("Mod " + mod.get("id").getAsString() + " depends on " + dependency + ", which is not loaded");
                }
            }
        }
        try {
            for (JsonObject mod : mods) for (Object e : entrypoints(mod, "preLaunch")) ((PreLaunchEntrypoint) e).onPreLaunch();
            for (JsonObject mod : mods) for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
            if (client) for (JsonObject mod : mods) for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build an entrypoint", e);
        }
    }
}
