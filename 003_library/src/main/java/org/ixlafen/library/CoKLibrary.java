package org.ixlafen.library;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.ixlafen.library.client.FriendRequestHandler;
import org.ixlafen.library.network.CoKLibraryNetwork;
import org.ixlafen.library.social.FriendEvents;

@Mod(CoKLibrary.MOD_ID)
public class CoKLibrary {

    public static final String MOD_ID = "cok_library";

    public CoKLibrary(IEventBus modEventBus, ModContainer container) {
        // Payload types are registered on the mod bus during setup, so this listener must be
        // attached in the constructor before that event fires.
        modEventBus.addListener(CoKLibraryNetwork::register);

        NeoForge.EVENT_BUS.addListener(FriendEvents::onPlayerLoggedOut);

        // The tick hook touches client-only classes, so it is registered only on the client dist;
        // a dedicated server never loads them.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
                FriendRequestHandler.onClientTick();
            });
        }
    }
}
