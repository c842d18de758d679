/*
 * Declares every item of the mod and adds each one to a single deferred register for the
 * cokstorage namespace. Each entry pairs a registry name with a supplier, so no item object is
 * built while this class initializes; it is built only when the register calls that supplier. The
 * crystal, core, terminal and bus items wrap blocks from CommonBlocks, and the upgrade gems name
 * two crystal blocks from there too. The private id helper turns the same name string into the key
 * each item carries in its properties.
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

import org.ixlafen.cokstorage.StorageMagnetItem;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalItem;
import org.ixlafen.cokstorage.crystal_key.CrystalKeyItem;
import org.ixlafen.cokstorage.export_bus.ExportBusItem;
import org.ixlafen.cokstorage.import_bus.ImportBusItem;
import org.ixlafen.cokstorage.storage_core.StorageCoreItem;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalItem;
import org.ixlafen.cokstorage.upgrade_gem.StorageUpgradeItem;
import org.ixlafen.cokstorage.upgrade_gem.StorageUpgradeTemplateItem;
import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalItem;

public class CommonItems {
    /**
     * Every field below is added through this register, and the name given to each register call
     * is also passed to id, so the key in the item's properties names the same entry.
     */
    public static final CoKDeferredRegister<Item> ITEMS = CoKDeferredRegister.create(ModConstants.MOD_ID, Registries.ITEM);
    public static final CoKRegistryObject<CrystalKeyItem> CRYSTAL_KEY =
            ITEMS.register("crystal_key", () -> new CrystalKeyItem(new Item.Properties().setId(id("crystal_key")).rarity(Rarity.RARE)));

    /**
     * Each upgrade gem passes two crystal blocks, and its first block is always the second block
     * of the gem before it: green, blue, purple, orange, yellow, cyan. The blocks are passed as
     * registry objects, not resolved with get, so they are not looked up while the gem is built.
     * Each gem's color equals the color of the crystal item for its second block; for example, the
     * purple gem and the purple crystal both use LIGHT_PURPLE.
     */
    public static final CoKRegistryObject<StorageUpgradeItem> BLUE_STORAGE_UPGRADE_GEM =
            ITEMS.register("blue_storage_upgrade_gem", () -> new StorageUpgradeItem(
                    new Item.Properties().setId(id("blue_storage_upgrade_gem")).rarity(Rarity.RARE),
                    CommonBlocks.GREEN_STORAGE_CRYSTAL,
                    CommonBlocks.BLUE_STORAGE_CRYSTAL,
                    ChatFormatting.BLUE));

    public static final CoKRegistryObject<StorageUpgradeItem> PURPLE_STORAGE_UPGRADE_GEM =
            ITEMS.register("purple_storage_upgrade_gem", () -> new StorageUpgradeItem(
                    new Item.Properties().setId(id("purple_storage_upgrade_gem")).rarity(Rarity.RARE),
                    CommonBlocks.BLUE_STORAGE_CRYSTAL,
                    CommonBlocks.PURPLE_STORAGE_CRYSTAL,
                    ChatFormatting.LIGHT_PURPLE));

    public static final CoKRegistryObject<StorageUpgradeItem> ORANGE_STORAGE_UPGRADE_GEM =
            ITEMS.register("orange_storage_upgrade_gem", () -> new StorageUpgradeItem(
                    new Item.Properties().setId(id("orange_storage_upgrade_gem")).rarity(Rarity.RARE),
                    CommonBlocks.PURPLE_STORAGE_CRYSTAL,
                    CommonBlocks.ORANGE_STORAGE_CRYSTAL,
                    ChatFormatting.GOLD));

    public static final CoKRegistryObject<StorageUpgradeItem> YELLOW_STORAGE_UPGRADE_GEM =
            ITEMS.register("yellow_storage_upgrade_gem", () -> new StorageUpgradeItem(
                    new Item.Properties().setId(id("yellow_storage_upgrade_gem")).rarity(Rarity.RARE),
                    CommonBlocks.ORANGE_STORAGE_CRYSTAL,
                    CommonBlocks.YELLOW_STORAGE_CRYSTAL,
                    ChatFormatting.YELLOW));

    /**
     * Cyan ends the chain: no gem here takes CYAN_STORAGE_CRYSTAL as its first block.
     */
    public static final CoKRegistryObject<StorageUpgradeItem> CYAN_STORAGE_UPGRADE_GEM =
            ITEMS.register("cyan_storage_upgrade_gem", () -> new StorageUpgradeItem(
                    new Item.Properties().setId(id("cyan_storage_upgrade_gem")).rarity(Rarity.RARE),
                    CommonBlocks.YELLOW_STORAGE_CRYSTAL,
                    CommonBlocks.CYAN_STORAGE_CRYSTAL,
                    ChatFormatting.AQUA));

    public static final CoKRegistryObject<StorageUpgradeTemplateItem> STORAGE_UPGRADE_TEMPLATE =
            ITEMS.register("storage_upgrade_template", () -> new StorageUpgradeTemplateItem( new Item.Properties().setId(id("storage_upgrade_template")).rarity(Rarity.RARE)));
    /**
     * The wireless terminal and the magnet are limited to one per stack; every other item here
     * keeps the default stack size.
     */
    public static final CoKRegistryObject<WirelessCraftingTerminalItem> WIRELESS_CRAFTING_TERMINAL =
            ITEMS.register("wireless_crafting_terminal", () -> new WirelessCraftingTerminalItem( new Item.Properties().setId(id("wireless_crafting_terminal")).stacksTo(1).rarity(Rarity.RARE)));
    public static final CoKRegistryObject<StorageMagnetItem> STORAGE_MAGNET =
            ITEMS.register("storage_magnet", () -> new StorageMagnetItem(
                    new Item.Properties().setId(id("storage_magnet")).stacksTo(1).rarity(Rarity.RARE)));
    /**
     * Each crystal item resolves its block with get inside the supplier, so the matching
     * CommonBlocks entry must be available by the time this supplier runs; the ChatFormatting
     * value is handed to the item along with the block.
     */
    public static final CoKRegistryObject<StorageCrystalItem> GREEN_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("green_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.GREEN_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("green_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.GREEN));
    public static final CoKRegistryObject<StorageCrystalItem> BLUE_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("blue_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.BLUE_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("blue_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.BLUE));
    public static final CoKRegistryObject<StorageCrystalItem> PURPLE_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("purple_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.PURPLE_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("purple_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.LIGHT_PURPLE));
    public static final CoKRegistryObject<StorageCrystalItem> ORANGE_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("orange_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.ORANGE_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("orange_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.GOLD));
    public static final CoKRegistryObject<StorageCrystalItem> YELLOW_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("yellow_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.YELLOW_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("yellow_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.YELLOW));
    public static final CoKRegistryObject<StorageCrystalItem> CYAN_STORAGE_CRYSTAL_ITEM =
            ITEMS.register("cyan_storage_crystal", () -> new StorageCrystalItem(CommonBlocks.CYAN_STORAGE_CRYSTAL.get(),
                    new Item.Properties().setId(id("cyan_storage_crystal")).rarity(Rarity.RARE), ChatFormatting.AQUA));
    /**
     * The core, crafting terminal and two bus items resolve their block inside the supplier in the
     * same way as the crystals, but take no color.
     */
    public static final CoKRegistryObject<StorageCoreItem> STORAGE_CORE_ITEM =
            ITEMS.register("storage_core", () -> new StorageCoreItem(CommonBlocks.STORAGE_CORE.get(),
                    new Item.Properties().setId(id("storage_core")).rarity(Rarity.RARE)));
    public static final CoKRegistryObject<CraftingTerminalItem> CRAFTING_TERMINAL_ITEM =
            ITEMS.register("crafting_terminal", () -> new CraftingTerminalItem(CommonBlocks.CRAFTING_TERMINAL.get(),
                    new Item.Properties().setId(id("crafting_terminal")).rarity(Rarity.RARE)));
    public static final CoKRegistryObject<ExportBusItem> EXPORT_BUS_ITEM =
            ITEMS.register("export_bus", () -> new ExportBusItem(CommonBlocks.EXPORT_BUS.get(),
                    new Item.Properties().setId(id("export_bus")).rarity(Rarity.RARE)));
    public static final CoKRegistryObject<ImportBusItem> IMPORT_BUS_ITEM =
            ITEMS.register("import_bus", () -> new ImportBusItem(CommonBlocks.IMPORT_BUS.get(),
                    new Item.Properties().setId(id("import_bus")).rarity(Rarity.RARE)));


    /**
     * Builds the item-registry key for a name in the cokstorage namespace; for example,
     * "storage_core" gives the key whose identifier is cokstorage:storage_core. Every entry passes
     * the same string here as to register, so each item's key matches the name it is registered
     * under.
     */
    private static ResourceKey<Item> id(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(ModConstants.MOD_ID, name));
    }

}
