/*
 * Starts the mods once per JVM on StandInFabricLoader, then gives each instance its own started
 * server in the given folder. It also adds a player to the server's player list and joins the
 * shared client as that player. use sets sneaking and the main-hand stack, applies the stack to a
 * block's upper face, then stops sneaking; place does the same with a new stack. tick advances the
 * server and then the client.
 */
package org.ixlafen.cokstorage.fabric;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.ixlafen.standin.fabric.StandInFabricLoader;

/** Test helper: the mods started once on the stand-in Fabric loader, a started server, and a player
 *  whose client is the stand-in client. */
class FabricWorld {
    /**
     * Static and read under the synchronized start, so every world in the JVM shares the one
     * loader start.
     */
    private static boolean started;
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    /**
     * The client is a single shared instance, so every world joins it as its own player.
     */
    final Minecraft mc = Minecraft.getInstance();

    static synchronized void start() {
        if (started) return;
        started = true;
        StandInFabricLoader.start(true);
    }

    FabricWorld(Path folder) {
        start();
        server = new MinecraftServer(folder).start();
        level = server.overworld();
        player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Alex"));
        server.getPlayerList().placeNewPlayer(player);
        mc.joinAs(player);
    }

    void use(ItemStack stack, BlockPos pos, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit lands at the centre of the block at pos, on its upper face.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Reset, so later actions and ticks are not done while sneaking.
        player.setShiftKeyDown(false);
    }

    void place(ItemLike item, BlockPos pos) {
        use(new ItemStack(item), pos, false);
    }

    void tick() {
        server.tickServer();
        // The client ticks after the server, so in the same call it sees what the server just
        // changed.
        mc.tick();
    }
}
