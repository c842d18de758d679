/*
 * Stores a skin uploaded by a client in the server's skin registry under the sending player.
 */
package org.ixlafen.library.skins;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SkinUpdatePayloadHandlers {
    private SkinUpdatePayloadHandlers() {}

    public static void handle(SkinUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // This runs on the main thread; the instanceof check skips the update when the
            // context's player is not a ServerPlayer.
            if (context.player() instanceof ServerPlayer sender) {
                PlayerSkinRegistry.update(sender,
                        payload.pngBytes(), payload.model());
            }
        });
    }
}
