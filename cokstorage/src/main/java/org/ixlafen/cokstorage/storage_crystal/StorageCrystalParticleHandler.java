/*
 * Client-side ambient particle effects for storage crystals. registerTicker starts a daemon thread
 * that, every 50 ms, queues clientTick on the client thread. clientTick scans the blocks around
 * the player and gives each crystal it finds a chance of one drifting enchant particle.
 * triggerCrystalBurst separately sprays a ring of particles around one position.
 */
package org.ixlafen.cokstorage.storage_crystal;

import java.security.SecureRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;

import org.ixlafen.cokstorage.registries.CommonBlocks;

public class StorageCrystalParticleHandler {
    private static final SecureRandom RANDOM = new SecureRandom();
    
    
    /**
     * Does nothing until both a level and a player exist.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        
        if (level == null || mc.player == null) {
            return;
        }

        BlockPos playerPos = mc.player.blockPosition();
        int radius = 16;
        
        // The box spans 33 by 9 by 33 blocks around the player, so each tick checks 9801
        // positions.
        for (BlockPos pos : BlockPos.betweenClosed(
            playerPos.offset(-radius, -4, -radius),
            playerPos.offset(radius, 4, radius)
        )) {
            Block block = level.getBlockState(pos).getBlock();

            if (isCrystal(block)) {
                spawnAuraParticles(level, pos);
            }
        }
    }
    
    private static boolean isCrystal(Block block) {
        return block == CommonBlocks.PURPLE_STORAGE_CRYSTAL.get()
            || block == CommonBlocks.GREEN_STORAGE_CRYSTAL.get()
            || block == CommonBlocks.BLUE_STORAGE_CRYSTAL.get()
            || block == CommonBlocks.ORANGE_STORAGE_CRYSTAL.get()
            || block == CommonBlocks.YELLOW_STORAGE_CRYSTAL.get()
            || block == CommonBlocks.CYAN_STORAGE_CRYSTAL.get();
    }

    private static void spawnAuraParticles(ClientLevel level, BlockPos pos) {

        // Returns early 80% of the time, so each crystal emits a particle on about one tick in
        // five.
        if (RANDOM.nextFloat() < 0.8f) {
            return;
        }

        // The particle starts in the block's middle, 0.3 to 0.7 across and 0.4 to 0.7 up.
        double x = pos.getX() + 0.3 + RANDOM.nextDouble() * 0.4;
        double y = pos.getY() + 0.4 + RANDOM.nextDouble() * 0.3;
        double z = pos.getZ() + 0.3 + RANDOM.nextDouble() * 0.4;

        // Vertical speed lies between -0.003 and -0.001, a slow downward drift.
        double motionY = -0.003 + RANDOM.nextDouble() * 0.002;
        level.addParticle(ParticleTypes.ENCHANT, x, y, z, 0, motionY, 0);
    }

    public static void triggerCrystalBurst(BlockPos pos) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // Twenty particles on a ring 0.8 to 1.3 blocks from the block centre, 0.5 to 2.0 above its
        // base.
        for (int i = 0; i < 20; i++) {
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            double radius = 0.8 + RANDOM.nextDouble() * 0.5;
            
            double x = pos.getX() + 0.5 + Math.cos(angle) * radius;
            double z = pos.getZ() + 0.5 + Math.sin(angle) * radius;
            double y = pos.getY() + 0.5 + RANDOM.nextDouble() * 1.5;

            // Outward speed is 0.05 times the offset, so a particle at radius 1.0 moves out at
            // 0.05 per tick, while rising at 0.02 to 0.04.
            double motionX = (x - (pos.getX() + 0.5)) * 0.05;
            double motionY = 0.02 + RANDOM.nextDouble() * 0.02;
            double motionZ = (z - (pos.getZ() + 0.5)) * 0.05;
            
            level.addParticle(ParticleTypes.ENCHANT, x, y, z, motionX, motionY, motionZ);
        }
    }

    public static void registerTicker() {
        // Scheduling through Minecraft.execute keeps level access on the client thread rather than
        // this one.
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(50);
                    Minecraft.getInstance().execute(StorageCrystalParticleHandler::clientTick);
                }
            } catch (InterruptedException e) {
                // Interruption ends the loop and restores the interrupt flag.
                Thread.currentThread().interrupt();
            }
        }, "CrystalShimmerThread");
        // A daemon thread does not keep the JVM alive at exit.
        ticker.setDaemon(true);
        ticker.start();
    }
}
