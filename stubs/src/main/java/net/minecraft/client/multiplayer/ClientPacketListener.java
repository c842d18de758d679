// Stand-in for Minecraft's client-side connection: serverbound payloads are encoded and decoded with
// their registered codec and handed to the server handler with the matching server player.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            CustomPacketPayload decoded = NetworkRegistry.roundTrip(NetworkRegistry.TO_SERVER, custom.payload(),
                    serverPlayer.level().getServer().registryAccess());
            NetworkRegistry.handle(NetworkRegistry.TO_SERVER, decoded, serverPlayer);
        }
    }

    /** A block the server changed: the client's level takes the new state. */
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && level.dimension() == serverPlayer.level().dimension()) level.setBlock(pos, state, 3);
    }

    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        ClientLevel level = Minecraft.getInstance().level;
        BlockEntity be = level == null ? null : level.getBlockEntity(packet.pos());
        if (be != null) be.handleUpdateTag(TagValueInput.create(packet.tag()));
    }

    public void handlePayload(CustomPacketPayload payload) {
        NetworkRegistry.handle(NetworkRegistry.TO_CLIENT, payload, Minecraft.getInstance().player);
    }
}
