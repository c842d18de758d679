/*
 * Receives storage payloads from clients and hands each to the StoragePacketLogic method of the
 * same name, passing the sender cast to ServerPlayer. Every handler queues the call through the
 * payload context rather than running it at once, so the logic runs on the main game thread
 * instead of the network thread. No handler reads the payload itself; all checks and effects of
 * each request happen in StoragePacketLogic.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ServerPacketHandler {
    /**
     * Same pattern as every handler below: a queued lambda that forwards the payload unchanged.
     */
    public static void handleRequestItem(RequestItemStackPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleRequestItem(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleInsertItem(InsertItemStackPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleInsertItem(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleWheelInsert(NetworkWheelInsertPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleWheelInsert(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleWheelExtract(NetworkWheelExtractPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleWheelExtract(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleQuickMove(QuickMovePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleQuickMove(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleCraftAll(CraftAllPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleCraftAll(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleClearCraftGrid(ClearCraftGridPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleClearCraftGrid(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleJeiTransferRecipe(JeiTransferRecipePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleJeiTransferRecipe(payload, (ServerPlayer) context.player())
        );
    }

    public static void handleUnloadCrystal(UnloadCrystalPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> 
            StoragePacketLogic.handleUnloadCrystal(payload, (ServerPlayer) context.player())
        );
    }
}
