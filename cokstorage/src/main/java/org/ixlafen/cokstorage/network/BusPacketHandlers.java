/*
 * Server-side handlers for bus packets. The working handlers queue their work through the payload
 * context, act only when the sender is a server player, fetch the block entity at the packet's
 * position through StoragePacketLogic.getReachableBlockEntity, and apply the packet's value only
 * when that entity is an export or import bus. Any other block entity, or none, leaves the world
 * unchanged.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;

public class BusPacketHandlers {
    public static void handleBusControl(BusControlPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {

        });
    }

    public static void handleBusEnabled(BusEnabledPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                BlockEntity blockEntity = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
                if (blockEntity instanceof ExportBusEntity exportBus) {
                    exportBus.setEnabled(packet.enabled());
                } else if (blockEntity instanceof ImportBusEntity importBus) {
                    importBus.setEnabled(packet.enabled());
                }
            }
        });
    }

    public static void handleBusSettings(BusSettingsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                BlockEntity blockEntity = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
                if (blockEntity instanceof ExportBusEntity exportBus) {
                    exportBus.setAllowList(packet.allowList());
                } else if (blockEntity instanceof ImportBusEntity importBus) {
                    importBus.setAllowList(packet.allowList());
                }
            }
        });
    }

    /**
     * Acts only on an import bus, passing the packet's allowMode flag to setAllowList.
     */
    public static void handleImportBus(ImportBusPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                BlockEntity blockEntity = StoragePacketLogic.getReachableBlockEntity(player, packet.pos());
                if (blockEntity instanceof ImportBusEntity importBus) {
                    importBus.setAllowList(packet.allowMode());
                }
            }
        });
    }
}
