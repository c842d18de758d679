package org.ixlafen.start;

import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

import org.ixlafen.standin.StandInRun;
import org.ixlafen.standin.fabric.StandInFabricLoader;

/** Starts the mods on the class path on the stand-in Fabric loader, as a client with its own world:
 *  the entrypoints, server start, a player's login, ticks, logout and stop, printing what happened. */
public final class FabricStart {

    private FabricStart() {}

    public static void main(String[] args) throws IOException {
        // Must run first: the mod ids printed below, and max.bg.threads, which the start sets to 1
        // when unset, come from this start.
        StandInFabricLoader.start(true);
        System.out.println("mods " + FabricLoader.getInstance().getLoadedModIds() + ", max.bg.threads=" + System.getProperty("max.bg.threads"));
        StandInRun.printRegistrations();
        StandInRun.runWorld();
    }
}
