package org.ixlafen.start;

import java.io.IOException;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;

import org.ixlafen.standin.StandInRun;

/** Starts the mods on the class path on the stand-in NeoForge loader, as a client with its own world:
 *  load, server start, a player's login, client ticks, save, logout and stop, printing what happened. */
public final class NeoForgeStart {

    private NeoForgeStart() {}

    public static void main(String[] args) throws IOException {
        // Must come first: it fills the mod list, instances and subscribers printed below.
        StandInLoader.start(Dist.CLIENT);
        // A mod listed without an instance had no @Mod class to build.
        ModList.get().getSortedMods().forEach(m -> System.out.println("mod " + m.getModId() + " " + m.getModInfo().getVersion()
                + (StandInLoader.MOD_INSTANCES.containsKey(m.getModId()) ? " built" : " (no @Mod class)")));
        StandInLoader.SUBSCRIBERS.forEach(s -> System.out.println("event subscriber " + s.getName()));
        StandInRun.printRegistrations();
        StandInRun.runWorld();
    }
}
