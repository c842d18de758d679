/*
 * Sets up the library when the mod loads. Common game-bus listeners handle friend cleanup on
 * logout, send all registered skins to each server player who logs in, and drop a player's skin
 * entry when they log out. A client-only block then adds a per-tick listener that drives the
 * friend-request and panel overlays, handles the skin-model key and loads local skin data, plus a
 * key-mapping registration on the mod bus and skin manager startup.
 */
package org.ixlafen.library;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.ixlafen.library.skins.PlayerSkinManager;
import org.ixlafen.library.skins.PlayerSkinPersistence;
import org.ixlafen.library.skins.PlayerSkinRegistry;
import org.ixlafen.library.skins.SkinsTabOverlay;
import org.ixlafen.library.skins.SkinsTabState;

@Mod(CoKLibrary.MOD_ID)
public class CoKLibrary {
    /**
     * Passed to the Mod annotation, so it must match the mod id the loader expects for this jar.
     */
    public static final String MOD_ID = "cok_library";

    public CoKLibrary(IEventBus modEventBus, ModContainer container) {
        // Network registration goes on the mod bus, while every gameplay listener below goes on
        // the global game bus.
        modEventBus.addListener(org.ixlafen.library.network.CoKLibraryNetwork::register);

        NeoForge.EVENT_BUS.addListener(org.ixlafen.library.social.FriendEvents::onPlayerLoggedOut);

        // Sync all custom skins to a player that logs in
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) -> {
            // The pattern check skips login events whose entity is not a server-side player, so
            // skins are only pushed from the server side.
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                PlayerSkinRegistry.sendAllTo(sp);
            }
        });

        // Clean up stale skin data when a player disconnects
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                PlayerSkinRegistry.remove(sp.getUUID());
            }
        });

        // Client-only classes such as the tick event, Minecraft and the keybind holder are
        // referenced only inside this branch, so a dedicated server never registers these
        // listeners.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientTickEvent.Post e) -> {
                org.ixlafen.library.client.FriendRequestHandler.onClientTick();
                org.ixlafen.library.panel.SharedPanelOverlay.onClientTick();

                // The while loop drains every queued press, so two presses within one tick run the
                // toggle, preview and chat message twice.
                while (org.ixlafen.library.client.CoKKeybinds.TOGGLE_SKIN_MODEL.consumeClick()) {
                    SkinsTabState.togglePendingModel();
                    SkinsTabOverlay.previewPendingModelLive();
                    var player = net.minecraft.client.Minecraft.getInstance().player;
                    if (player != null) {
                        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                                "[Skins] pendingModel -> " + SkinsTabState.pendingModel()));
                    }
                }

                var localSelf = net.minecraft.client.Minecraft.getInstance().player;
                if (localSelf != null) {
                    // Runs on every client tick while a local player exists; nothing here limits
                    // it to a single call.
                    PlayerSkinPersistence.tryLoadOnce(localSelf.getUUID());
                }
            });

            modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent e) -> {
                e.registerCategory(org.ixlafen.library.client.CoKKeybinds.KEY_CATEGORY);
                e.register(org.ixlafen.library.client.CoKKeybinds.TOGGLE_SKIN_MODEL);
            });

            // Runs on the mod constructor's thread at load time, after both client listeners are
            // registered.
            PlayerSkinManager.init();
        }
    }
}
