package org.ixlafen.cokstorage;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.ixlafen.cokstorage.config.ClientStorage;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.library.StandInWorld;

/** Test helper: a started server with a player whose client is the stand-in client, and the player's
 *  hands and keys. */
public class StorageWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /**
     * The single shared client, reused by every world a test builds.
     */
    public final Minecraft mc = Minecraft.getInstance();

    public StorageWorld(Path folder) {
        server = StandInWorld.server(folder);
        level = server.overworld();
        player = StandInWorld.join(server, "Steve");
        // A player left over from an earlier world is disconnected before the client joins as the
        // new one.
        if (mc.player != null) mc.disconnect();
        mc.setScreenAndShow(null);
        mc.joinAs(player);
        // Static client state is reset, because screen tests rely on the count-descending sort
        // putting the largest pile first.
        InputConstants.HELD.clear();
        ClientStorage.SORT_TYPE = ClientStorage.SortType.COUNT_DESC;
    }

    /** Uses the stack on the block at {@code pos}, sneaking or not, as a right click does. */
    public InteractionResult use(ItemStack stack, BlockPos pos, boolean sneaking) {
        // Sneaking is set only for this call and reset afterwards, so later uses don't sneak.
        player.setShiftKeyDown(sneaking);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Aims at the block's centre from above.
        InteractionResult result = player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        return result;
    }

    public InteractionResult use(ItemStack stack, BlockPos pos) {
        return use(stack, pos, false);
    }

    public BlockPos place(ItemLike item, BlockPos pos) {
        use(new ItemStack(item), pos);
        return pos;
    }

    /** A tick of the server, then of the client. */
    public void tick() {
        server.tickServer();
        mc.tick();
    }

    /** How many of the item the network of the block at {@code pos} holds. */
    public int stored(BlockPos pos, Item item) {
        IItemHandlerPlatform storage = ServerStorageAccess.getCombinedHandlerForBlock(level, pos);
        int count = 0;
        // Sums over every slot, since one item can be spread across several stacks.
        for (int i = 0; i < storage.getSlotCount(); i++) if (storage.getStackInSlot(i).is(item)) count += storage.getStackInSlot(i).getCount();
        return count;
    }

    public String lastMessage() {
        var messages = player.systemMessages;
        // Null when the player has received no system message.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }
}
