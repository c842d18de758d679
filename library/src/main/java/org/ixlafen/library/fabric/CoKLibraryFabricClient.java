/*
 * Wires the client side of the library on Fabric. Each of the five server-to-client payloads gets
 * a receiver that hands it to the same handler class the other loader uses, run on the client
 * thread. The skin model key is registered, and a handler at the end of every client tick drives
 * the friend request and panel ticks, turns queued key presses into model toggles and tries to
 * load the saved skin once a local player exists. The skin manager is initialised last.
 */
package org.ixlafen.library.fabric;

import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.library.client.CoKKeybinds;
import org.ixlafen.library.client.FriendRequestHandler;
import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.FriendListPayloadHandlers;
import org.ixlafen.library.network.FriendRequestCancelledPayload;
import org.ixlafen.library.network.FriendRequestCancelledPayloadHandlers;
import org.ixlafen.library.network.IncomingFriendRequestPayload;
import org.ixlafen.library.network.IncomingFriendRequestPayloadHandlers;
import org.ixlafen.library.network.OnlinePlayersPayload;
import org.ixlafen.library.network.OnlinePlayersPayloadHandlers;
import org.ixlafen.library.panel.SharedPanelOverlay;
import org.ixlafen.library.skins.PlayerSkinManager;
import org.ixlafen.library.skins.PlayerSkinPersistence;
import org.ixlafen.library.skins.SkinBroadcastPayload;
import org.ixlafen.library.skins.SkinBroadcastPayloadHandlers;
import org.ixlafen.library.skins.SkinsTabOverlay;
import org.ixlafen.library.skins.SkinsTabState;

/**
 * Fabric client entry point of the library, mirroring the client part of {@code CoKLibrary}: the
 * client handlers, the skin model key, the client tick and the skin manager.
 */
public final class CoKLibraryFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The payload types and their codecs are registered by the common entry point; only the
        // receivers are added here.
        receive(FriendListPayload.TYPE, FriendListPayloadHandlers::handle);
        receive(OnlinePlayersPayload.TYPE, OnlinePlayersPayloadHandlers::handle);
        receive(IncomingFriendRequestPayload.TYPE, IncomingFriendRequestPayloadHandlers::handle);
        receive(FriendRequestCancelledPayload.TYPE, FriendRequestCancelledPayloadHandlers::handle);
        receive(SkinBroadcastPayload.TYPE, SkinBroadcastPayloadHandlers::handle);

        KeyBindingHelper.registerKeyBinding(CoKKeybinds.TOGGLE_SKIN_MODEL);

        // Runs after every client tick, including ticks with no world loaded, so the player checks
        // below are needed.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            FriendRequestHandler.onClientTick();
            SharedPanelOverlay.onClientTick();
            // Each queued press toggles the model once.
            while (CoKKeybinds.TOGGLE_SKIN_MODEL.consumeClick()) {
                // The model is toggled before the live preview is asked for, so the preview is
                // requested after each toggle.
                SkinsTabState.togglePendingModel();
                SkinsTabOverlay.previewPendingModelLive();
                // Without a local player the toggle still happens, but no chat message is shown.
                if (client.player != null) {
                    client.player.sendSystemMessage(Component.literal("[Skins] pendingModel -> " + SkinsTabState.pendingModel()));
                }
            }
            // Called on every tick once a local player exists, with that player's UUID; before
            // joining a world nothing is attempted.
            if (client.player != null) PlayerSkinPersistence.tryLoadOnce(client.player.getUUID());
        });

        PlayerSkinManager.init();
    }

    /** Payloads arrive off the client thread, so the shared handler runs on it, with the local
     *  player as its payload context. */
    private static <T extends CustomPacketPayload> void receive(CustomPacketPayload.Type<T> type, BiConsumer<T, IPayloadContext> handler) {
        // The player supplier reads the client's player only when the handler asks for it, on the
        // client thread, so it can be null if the player is gone by then.
        ClientPlayNetworking.registerGlobalReceiver(type, (payload, ctx) ->
                ctx.client().execute(() -> handler.accept(payload, () -> ctx.client().player)));
    }
}
