package org.ixlafen.library.skins;

import net.minecraft.client.Minecraft;

import org.ixlafen.library.client.ClientNet;

/**
 * Client side: applies skin choices to the local player.
 */
public final class SkinsTabOverlay {

    private SkinsTabOverlay() {}

    /**
     * Shows the local player's current skin with the pending model at once, and uploads it so the
     * others see it too; without a custom skin there is nothing to preview.
     */
    public static void previewPendingModelLive() {
        var player = Minecraft.getInstance().player;
        if (player == null) return;
        PlayerSkinOverrides.Override current = PlayerSkinOverrides.get(player.getUUID());
        // Without a stored skin there are no PNG bytes to reuse, so nothing is applied or sent.
        if (current == null) return;
        String model = SkinsTabState.pendingModel();
        // The same PNG is reused with only the model changed, shown locally before the upload.
        PlayerSkinOverrides.applyRemote(player.getUUID(), current.png(), model);
        ClientNet.send(new SkinUpdatePayload(current.png(), model));
    }
}
