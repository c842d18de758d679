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

    /** Payloads sent while the client handles an input; null when none is being handled. */
    private java.util.List<CustomPacketPayload> held;

    /**
     * Only custom payloads get through; any other packet is dropped, unlike the game, which sends
     * every packet to the server.
     */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            CustomPacketPayload decoded = NetworkRegistry.roundTrip(NetworkRegistry.TO_SERVER, custom.payload(),
                    serverPlayer.level().getServer().registryAccess());
            if (held != null) held.add(decoded);
            else NetworkRegistry.handle(NetworkRegistry.TO_SERVER, decoded, serverPlayer);
        }
    }

    /** Runs the client's handling of one input; what it sent reaches the server after it returns,
     *  as in the game, where the server answers after the client's frame. */
    public boolean handleInput(java.util.function.BooleanSupplier input) {
        if (held != null) return input.getAsBoolean();
        held = new java.util.ArrayList<>();
        try {
            return input.getAsBoolean();
        } finally {
            java.util.List<CustomPacketPayload> sent = held;
            held = null;
            for (CustomPacketPayload payload : sent) NetworkRegistry.handle(NetworkRegistry.TO_SERVER, payload, serverPlayer);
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
