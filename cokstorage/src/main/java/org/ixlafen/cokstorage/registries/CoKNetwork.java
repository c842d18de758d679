/*
 * Registers the mod's network payloads with NeoForge when the payload-registration event fires:
 * one client-bound GUI update and thirteen server-bound requests. Each registration pairs a
 * payload's type with its stream codec and the handler that receives the decoded payload.
 * Server-bound handlers are plain method references into ServerPacketHandler or BusPacketHandlers.
 * The client-bound one is wrapped so its work is queued rather than run inside the callback.
 */
package org.ixlafen.cokstorage.registries;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.ixlafen.cokstorage.network.BusControlPacket;
import org.ixlafen.cokstorage.network.BusEnabledPacket;
import org.ixlafen.cokstorage.network.BusPacketHandlers;
import org.ixlafen.cokstorage.network.BusSettingsPacket;
import org.ixlafen.cokstorage.network.ClearCraftGridPayload;
import org.ixlafen.cokstorage.network.ClientPacketHandler;
import org.ixlafen.cokstorage.network.CraftAllPayload;
import org.ixlafen.cokstorage.network.ImportBusPacket;
import org.ixlafen.cokstorage.network.InsertItemStackPayload;
import org.ixlafen.cokstorage.network.JeiTransferRecipePayload;
import org.ixlafen.cokstorage.network.NetworkWheelExtractPayload;
import org.ixlafen.cokstorage.network.NetworkWheelInsertPayload;
import org.ixlafen.cokstorage.network.QuickMovePayload;
import org.ixlafen.cokstorage.network.RequestItemStackPayload;
import org.ixlafen.cokstorage.network.ServerPacketHandler;
import org.ixlafen.cokstorage.network.UnloadCrystalPayload;
import org.ixlafen.cokstorage.network.UpdateGUIPayload;

/**
 * Handles the registration of custom payload packets.
 */
public class CoKNetwork {

    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar version is the mod's own version string read from its metadata, so the
        // payload channel is tied to that version; orElseThrow fails registration outright if no
        // mod container with id "cokstorage" is loaded.
        String version = ModList.get().getModContainerById("cokstorage").orElseThrow().getModInfo().getVersion().toString();
        PayloadRegistrar registrar = event.registrar(version);

        // Client-bound packet
        registrar.playToClient(
                UpdateGUIPayload.TYPE,
                UpdateGUIPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The GUI update is handed to enqueueWork instead of being run inline, so
                    // ClientPacketHandler.handleUpdateGUI executes as queued work, with the same
                    // payload and context captured by the lambda.
                    context.enqueueWork(() -> ClientPacketHandler.handleUpdateGUI(payload, context));
                }
        );

        // Server-bound packets
        registrar.playToServer(
                RequestItemStackPayload.TYPE,
                RequestItemStackPayload.STREAM_CODEC,
                ServerPacketHandler::handleRequestItem
        );

        // Like the request above, each server-bound registration below passes the handler method
        // directly, with no enqueueWork wrapper in this class.
        registrar.playToServer(
                InsertItemStackPayload.TYPE,
                InsertItemStackPayload.STREAM_CODEC,
                ServerPacketHandler::handleInsertItem
        );

        registrar.playToServer(
                QuickMovePayload.TYPE,
                QuickMovePayload.STREAM_CODEC,
                ServerPacketHandler::handleQuickMove
        );

        registrar.playToServer(
                NetworkWheelInsertPayload.TYPE,
                NetworkWheelInsertPayload.STREAM_CODEC,
                ServerPacketHandler::handleWheelInsert
        );

        registrar.playToServer(
                NetworkWheelExtractPayload.TYPE,
                NetworkWheelExtractPayload.STREAM_CODEC,
                ServerPacketHandler::handleWheelExtract
        );

        registrar.playToServer(
                CraftAllPayload.TYPE,
                CraftAllPayload.STREAM_CODEC,
                ServerPacketHandler::handleCraftAll
        );

        registrar.playToServer(
                ClearCraftGridPayload.TYPE,
                ClearCraftGridPayload.STREAM_CODEC,
                ServerPacketHandler::handleClearCraftGrid
        );

        registrar.playToServer(
                JeiTransferRecipePayload.TYPE,
                JeiTransferRecipePayload.STREAM_CODEC,
                ServerPacketHandler::handleJeiTransferRecipe
        );

        registrar.playToServer(
                UnloadCrystalPayload.TYPE,
                UnloadCrystalPayload.STREAM_CODEC,
                ServerPacketHandler::handleUnloadCrystal
        );

        // From here on the bus-related payloads (import, control, settings, enabled) route to
        // BusPacketHandlers rather than ServerPacketHandler.
        registrar.playToServer(
                ImportBusPacket.TYPE,
                ImportBusPacket.STREAM_CODEC,
                BusPacketHandlers::handleImportBus
        );

        registrar.playToServer(
                BusControlPacket.TYPE,
                BusControlPacket.STREAM_CODEC,
                BusPacketHandlers::handleBusControl
        );

        registrar.playToServer(
                BusSettingsPacket.TYPE,
                BusSettingsPacket.STREAM_CODEC,
                BusPacketHandlers::handleBusSettings
        );

        registrar.playToServer(
                BusEnabledPacket.TYPE,
                BusEnabledPacket.STREAM_CODEC,
                BusPacketHandlers::handleBusEnabled
        );
    }
}
