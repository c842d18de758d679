// Stand-in for Minecraft's Items: the vanilla items the project names (and a sword, armour and fuel
// for the library's panel), registered on first use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {
    }

    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item HOPPER = block(Blocks.HOPPER);
    public static final Item AMETHYST_CLUSTER = block(Blocks.AMETHYST_CLUSTER);
    public static final Copper COPPER_BLOCK = new Copper(new Weathering(block(Blocks.COPPER_BLOCK)));
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = block(Blocks.GOLD_BLOCK);
    public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK);
    public static final Item LAPIS_BLOCK = block(Blocks.LAPIS_BLOCK);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
    public static final Item AMETHYST_SHARD = item("amethyst_shard", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item ENDER_EYE = item("ender_eye", new Item.Properties());
    public static final Item PAPER = item("paper", new Item.Properties());
    public static final Item GUNPOWDER = item("gunpowder", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties());
    public static final Item FIREWORK_ROCKET = item("firework_rocket", new Item.Properties());
    /**
     * Sets no durability, unlike the game's diamond sword, which wears out after 1561 uses.
     */
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().stacksTo(1).attributes(ItemAttributeModifiers.EMPTY
            .withModifierAdded(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), 6, AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND)
            .withModifierAdded(Attributes.ATTACK_SPEED, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_speed"), -2.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND)));
    /**
     * Sets no durability, unlike the game's iron chestplate, which has 240.
     */
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().stacksTo(1).attributes(ItemAttributeModifiers.EMPTY
            .withModifierAdded(Attributes.ARMOR, new AttributeModifier(Identifier.withDefaultNamespace("armor.chestplate"), 6, AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.CHEST)));

    /** The copper block's family; only its unwaxed, unweathered stage stands in here. */
    public record Copper(Weathering weathering) {
    }

    public record Weathering(Item unaffected) {
    }

    private static Item block(Block block) {
        return item(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name, Item.Properties properties) {
        return item(name, new Item(properties));
    }

    private static Item item(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }

    public static void bootstrap() {
    }
}
