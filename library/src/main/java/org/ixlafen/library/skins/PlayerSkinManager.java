package org.ixlafen.library.skins;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client side: sets up the skin classes once at start.
 */
public final class PlayerSkinManager {

    private PlayerSkinManager() {}

    /** Leaving a world ends the session, so the remembered skin is uploaded again on the next one. */
    public static void init() {
        // Only LoggingOut is listened to; the next tryLoadOnce after it reads and uploads the skin
        // again.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> PlayerSkinPersistence.resetSession());
    }
}
