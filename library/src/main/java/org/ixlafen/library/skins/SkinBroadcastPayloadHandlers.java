/*
 * Applies a skin broadcast by the server to the named player on the client.
 */
package org.ixlafen.library.skins;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SkinBroadcastPayloadHandlers {
    private SkinBroadcastPayloadHandlers() {}

    public static void handle(SkinBroadcastPayload payload, IPayloadContext context) {
        // Network handlers run off the main thread; enqueueWork defers the override to it.
        context.enqueueWork(() -> PlayerSkinOverrides.applyRemote(
                payload.playerId(), payload.pngBytes(), payload.model()));
    }
}
