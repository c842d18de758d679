package org.ixlafen.library;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.ixlafen.library.client.CoKKeybinds;
import org.ixlafen.library.client.FriendRequestHandler;
import org.ixlafen.library.network.CoKLibraryNetwork;
import org.ixlafen.library.skins.PlayerSkinManager;
import org.ixlafen.library.skins.PlayerSkinPersistence;
import org.ixlafen.library.skins.PlayerSkinRegistry;
import org.ixlafen.library.skins.SkinsTabOverlay;
import org.ixlafen.library.skins.SkinsTabState;
import org.ixlafen.library.social.FriendEvents;

@Mod(CoKLibrary.MOD_ID)
public class CoKLibrary {
    public static final String MOD_ID = "cok_library";

    /**
     * The mod bus carries setup events such as payload and key registration; the game bus carries
     * per-player and tick events.
     */
    public CoKLibrary(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(CoKLibraryNetwork::register);
        NeoForge.EVENT_BUS.addListener(FriendEvents::onPlayerLoggedOut);
        // A joining player receives every skin the server currently holds, so late joiners see
        // skins chosen earlier.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer sp) {
                PlayerSkinRegistry.sendAllTo(sp);
            }
        });
        // Drop logged-out players from the server-side skin registry.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer sp) {
                PlayerSkinRegistry.remove(sp.getUUID());
            }
        });

        // Client-only classes such as key mappings and LocalPlayer are touched only inside this
        // branch, so a dedicated server never loads them.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
                FriendRequestHandler.onClientTick();
                // Handle presses of the skin model toggle key
                while (CoKKeybinds.TOGGLE_SKIN_MODEL.consumeClick()) {
                    SkinsTabState.togglePendingModel();
                    SkinsTabOverlay.previewPendingModelLive();
                    // The player is null on the title screen, so the chat echo is skipped there
                    // while the toggle still applies.
                    net.minecraft.client.player.LocalPlayer lp =
                            net.minecraft.client.Minecraft.getInstance().player;
                    if (lp != null) {
                        lp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                                "[Skins] pendingModel -> " + SkinsTabState.pendingModel()));
                    }
                }
                // One-shot per-session load of the remembered local skin.
                net.minecraft.client.player.LocalPlayer localPlayer =
                        net.minecraft.client.Minecraft.getInstance().player;
                if (localPlayer != null) {
                    // Runs every tick once a player exists; tryLoadOnce is relied on to ignore
                    // calls after the first.
                    PlayerSkinPersistence.tryLoadOnce(localPlayer.getUUID());
                }
            });
            modEventBus.addListener((RegisterKeyMappingsEvent event) -> {
                event.registerCategory(CoKKeybinds.KEY_CATEGORY);
                event.register(CoKKeybinds.TOGGLE_SKIN_MODEL);
            });
            PlayerSkinManager.init();
        }
    }
}
