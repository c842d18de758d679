/*
 * Registers the mod's network payload types with Fabric and routes each client-to-server payload
 * to a handler that runs on the server thread. registerCommon first registers every payload type
 * with its stream codec, then attaches one receiver per server-bound type. Fabric expects a type
 * to be registered before a receiver is attached to it, so those blocks must stay in that order.
 * Most receivers forward to StoragePacketLogic. The bus receivers use the private handlers below,
 * which resolve the packet's block position through StoragePacketLogic.getReachableBlockEntity and
 * change only import or export buses.
 */
package org.ixlafen.cokstorage.fabric.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.network.BusControlPacket;
import org.ixlafen.cokstorage.network.BusEnabledPacket;
import org.ixlafen.cokstorage.network.BusSettingsPacket;
import org.ixlafen.cokstorage.network.ClearCraftGridPayload;
import org.ixlafen.cokstorage.network.CraftAllPayload;
import org.ixlafen.cokstorage.network.ImportBusPacket;
import org.ixlafen.cokstorage.network.InsertItemStackPayload;
import org.ixlafen.cokstorage.network.JeiTransferRecipePayload;
import org.ixlafen.cokstorage.network.NetworkWheelExtractPayload;
import org.ixlafen.cokstorage.network.NetworkWheelInsertPayload;
import org.ixlafen.cokstorage.network.QuickMovePayload;
import org.ixlafen.cokstorage.network.RequestItemStackPayload;
import org.ixlafen.cokstorage.network.StoragePacketLogic;
import org.ixlafen.cokstorage.network.UnloadCrystalPayload;
import org.ixlafen.cokstorage.network.UpdateGUIPayload;

public final class CoKStorageFabricNetwork {
    /**
     * Private and empty because the class only groups static registration methods and is never
     * instantiated.
     */
    private CoKStorageFabricNetwork() {
    }

    public static void registerClient() {
    }

    public static void registerCommon() {
        // Registers the only payload travelling from server to client; its type and codec are
        // needed to encode and decode it on either side.
        PayloadTypeRegistry.clientboundPlay().register(UpdateGUIPayload.TYPE, UpdateGUIPayload.STREAM_CODEC);

        // Each server-bound type must be listed here with its codec, or the receivers registered
        // below have no type to bind to and the client cannot send it.
        PayloadTypeRegistry.serverboundPlay().register(RequestItemStackPayload.TYPE, RequestItemStackPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NetworkWheelInsertPayload.TYPE, NetworkWheelInsertPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NetworkWheelExtractPayload.TYPE, NetworkWheelExtractPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(InsertItemStackPayload.TYPE, InsertItemStackPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(QuickMovePayload.TYPE, QuickMovePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CraftAllPayload.TYPE, CraftAllPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ClearCraftGridPayload.TYPE, ClearCraftGridPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(JeiTransferRecipePayload.TYPE, JeiTransferRecipePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(UnloadCrystalPayload.TYPE, UnloadCrystalPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ImportBusPacket.TYPE, ImportBusPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BusControlPacket.TYPE, BusControlPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BusSettingsPacket.TYPE, BusSettingsPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BusEnabledPacket.TYPE, BusEnabledPacket.STREAM_CODEC);

        // Receivers run on the networking thread, so each one hands the work to
        // ctx.server().execute; the handlers then read and change the world and block entities on
        // the main server thread. The player is taken from the connection context, not from the
        // payload.
        ServerPlayNetworking.registerGlobalReceiver(NetworkWheelInsertPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleWheelInsert(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(NetworkWheelExtractPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleWheelExtract(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(RequestItemStackPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleRequestItem(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(InsertItemStackPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleInsertItem(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(QuickMovePayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleQuickMove(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(CraftAllPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleCraftAll(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(ClearCraftGridPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleClearCraftGrid(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(JeiTransferRecipePayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleJeiTransferRecipe(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(UnloadCrystalPayload.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> StoragePacketLogic.handleUnloadCrystal(payload, ctx.player())));
        // Unlike the storage payloads, the three bus-related receivers that act on their payload
        // use handlers defined in this class rather than StoragePacketLogic.
        ServerPlayNetworking.registerGlobalReceiver(ImportBusPacket.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> handleImportBus(payload, ctx.player())));
        // The type is still registered with a receiver, so clients can send it without the payload
        // having an unknown type.
        ServerPlayNetworking.registerGlobalReceiver(BusControlPacket.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> {
                    // Received but not acted upon on the server.
                }));
        ServerPlayNetworking.registerGlobalReceiver(BusSettingsPacket.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> handleBusSettings(payload, ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(BusEnabledPacket.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> handleBusEnabled(payload, ctx.player())));
    }

    /**
     * Looks up the block entity at the packet's position and copies its allowMode flag into the
     * import bus's allow-list setting. If the lookup yields null or a different block entity, the
     * instanceof test fails and the packet is ignored.
     */
    private static void handleImportBus(ImportBusPacket packet, ServerPlayer player) {
        BlockEntity be = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
        if (be instanceof ImportBusEntity importBus) {
            importBus.setAllowList(packet.allowMode());
        }
    }

    /**
     * Shared by both bus kinds: the same allowList flag goes to whichever bus type is found at the
     * position, checking export before import. Any other result, null included, leaves the world
     * untouched.
     */
    private static void handleBusSettings(BusSettingsPacket packet, ServerPlayer player) {
        BlockEntity be = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
        if (be instanceof ExportBusEntity exportBus) {
            exportBus.setAllowList(packet.allowList());
        } else if (be instanceof ImportBusEntity importBus) {
            importBus.setAllowList(packet.allowList());
        }
    }

    /**
     * Turns a bus on or off. It follows the same lookup and type dispatch as handleBusSettings, so
     * a position holding neither bus type makes the packet a no-op.
     */
    private static void handleBusEnabled(BusEnabledPacket packet, ServerPlayer player) {
        BlockEntity be = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
        if (be instanceof ExportBusEntity exportBus) {
            exportBus.setEnabled(packet.enabled());
        } else if (be instanceof ImportBusEntity importBus) {
            importBus.setEnabled(packet.enabled());
        }
    }

}
