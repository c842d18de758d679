// Stand-in for Minecraft's Blocks: the vanilla blocks the project names, registered on first use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", 0, 0);
    public static final Block STONE = register("stone", 1.5F, 6);
    public static final Block CHEST = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("chest"),
            new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block GLASS = register("glass", 0.3F, 0.3F);
    public static final Block HOPPER = register("hopper", 3, 4.8F);
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", 1.5F, 1.5F);
    public static final Block COPPER_BLOCK = register("copper_block", 3, 6);
    public static final Block IRON_BLOCK = register("iron_block", 5, 6);
    public static final Block GOLD_BLOCK = register("gold_block", 3, 6);
    public static final Block DIAMOND_BLOCK = register("diamond_block", 5, 6);
    public static final Block LAPIS_BLOCK = register("lapis_block", 3, 3);
    public static final Block REDSTONE_BLOCK = register("redstone_block", 5, 6);

    private static Block register(String name, float destroyTime, float explosionResistance) {
        // Gives each block no id in its properties, unlike vanilla, which sets the id before
        // building the block.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name),
                new Block(BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance)));
    }

    public static void bootstrap() {
    }
}
