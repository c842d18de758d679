/*
 * Registers the mod's menu types, each built by MenuTypeService from a factory that receives a
 * container id, the player inventory and an extra-data buffer. The six storage crystal menus share
 * one container class and differ only in the menu type handed to it. The crafting terminals use
 * constructor references, while the bus menus read a block position from the buffer and pass on
 * the block entity found there.
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.export_bus.ExportBusMenu;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusMenu;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalContainer;
import org.ixlafen.cokstorage.util.MenuTypeService;
import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;

public class CommonMenus {

    public static final CoKDeferredRegister<MenuType<?>> MENUS =
            CoKDeferredRegister.create(ModConstants.MOD_ID, Registries.MENU);

    /**
     * The factory body runs only when a menu is created, not when this field is initialized, so
     * reading GREEN_STORAGE_CRYSTAL_MENU back through get happens after the field is assigned. The
     * container receives its own menu type, which is all that separates the six tiers below.
     */
    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> GREEN_STORAGE_CRYSTAL_MENU =
            MENUS.register("green_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.GREEN_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> BLUE_STORAGE_CRYSTAL_MENU =
            MENUS.register("blue_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.BLUE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> PURPLE_STORAGE_CRYSTAL_MENU =
            MENUS.register("purple_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.PURPLE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> ORANGE_STORAGE_CRYSTAL_MENU =
            MENUS.register("orange_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.ORANGE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> YELLOW_STORAGE_CRYSTAL_MENU =
            MENUS.register("yellow_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.YELLOW_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    public static final CoKRegistryObject<MenuType<StorageCrystalContainer>> CYAN_STORAGE_CRYSTAL_MENU =
            MENUS.register("cyan_storage_crystal_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> new StorageCrystalContainer(CommonMenus.CYAN_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
            );

    /**
     * CraftingTerminalContainer::new needs a constructor taking the same id, inventory and buffer
     * as the lambdas above; unlike the crystal menus, it is not given its menu type here.
     */
    public static final CoKRegistryObject<MenuType<CraftingTerminalContainer>> CRAFTING_TERMINAL_MENU =
            MENUS.register("crafting_terminal_menu", () ->
                    MenuTypeService.INSTANCE.create(CraftingTerminalContainer::new)
            );

    public static final CoKRegistryObject<MenuType<WirelessCraftingTerminalMenu>> WIRELESS_CRAFTING_TERMINAL_MENU =
            MENUS.register("wireless_crafting_terminal_menu", () ->
                    MenuTypeService.INSTANCE.create(WirelessCraftingTerminalMenu::new)
            );
    public static final CoKRegistryObject<MenuType<ExportBusMenu>> EXPORT_BUS_MENU =
            MENUS.register("export_bus_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> {
                        // Whatever opens this menu must have written the bus position into the
                        // extra data, since it is the only value read back.
                        BlockPos pos = data.readBlockPos();
                        // The block entity is looked up in the player's level and cast, so the
                        // block at that position must be an export bus when the menu is built or
                        // the cast fails; if no block entity is there, null is passed on.
                        ExportBusEntity entity = (ExportBusEntity) inv.player.level().getBlockEntity(pos);
                        return new ExportBusMenu(id, inv, entity);
                    })
            );
    public static final CoKRegistryObject<MenuType<ImportBusMenu>> IMPORT_BUS_MENU =
            MENUS.register("import_bus_menu", () ->
                    MenuTypeService.INSTANCE.create((id, inv, data) -> {
                        BlockPos pos = data.readBlockPos();
                        // Same lookup as the export bus, with the cast to ImportBusEntity instead.
                        ImportBusEntity entity = (ImportBusEntity) inv.player.level().getBlockEntity(pos);
                        return new ImportBusMenu(id, inv, entity);
                    })
            );

}
