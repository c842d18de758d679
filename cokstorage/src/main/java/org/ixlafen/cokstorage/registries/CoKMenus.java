/*
 * Registers every menu type the mod opens: six per-colour storage crystal menus, the fixed and
 * wireless crafting terminals, and the export and import buses. Each is built with
 * IMenuTypeExtension.create, whose factory receives the window id, the player inventory and an
 * extra-data buffer the server wrote when opening the menu, so each factory's reads must match
 * what the server side writes. The register is attached to the mod event bus in register.
 */
package org.ixlafen.cokstorage.registries;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.export_bus.ExportBusMenu;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusMenu;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalContainer;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;

public class CoKMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "cokstorage");

    /**
     * Each colour gets its own menu type but the same container class, which is handed its own
     * type through a qualified self-reference; this compiles because the lambda runs only after
     * the field is assigned.
     */
    public static final Supplier<MenuType<StorageCrystalContainer>> GREEN_STORAGE_CRYSTAL_MENU = MENUS.register(
            "green_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.GREEN_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    public static final Supplier<MenuType<StorageCrystalContainer>> BLUE_STORAGE_CRYSTAL_MENU = MENUS.register(
            "blue_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.BLUE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    public static final Supplier<MenuType<StorageCrystalContainer>> PURPLE_STORAGE_CRYSTAL_MENU = MENUS.register(
            "purple_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.PURPLE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    public static final Supplier<MenuType<StorageCrystalContainer>> ORANGE_STORAGE_CRYSTAL_MENU = MENUS.register(
            "orange_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.ORANGE_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    public static final Supplier<MenuType<StorageCrystalContainer>> YELLOW_STORAGE_CRYSTAL_MENU = MENUS.register(
            "yellow_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.YELLOW_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    public static final Supplier<MenuType<StorageCrystalContainer>> CYAN_STORAGE_CRYSTAL_MENU = MENUS.register(
            "cyan_storage_crystal_menu", () -> IMenuTypeExtension.create((id, inv, data) -> new StorageCrystalContainer(CoKMenus.CYAN_STORAGE_CRYSTAL_MENU.get(), id, inv, data))
    );

    /**
     * Constructor references are used where the container's constructor already takes the id,
     * inventory and buffer, so the buffer is parsed inside the container.
     */
    public static final Supplier<MenuType<CraftingTerminalContainer>> CRAFTING_TERMINAL_MENU = MENUS.register(
            "crafting_terminal_menu",
            () -> IMenuTypeExtension.create(CraftingTerminalContainer::new)
    );

    public static final Supplier<MenuType<WirelessCraftingTerminalMenu>> WIRELESS_CRAFTING_TERMINAL_MENU = MENUS.register(
            "wireless_crafting_terminal_menu",
            () -> IMenuTypeExtension.create(WirelessCraftingTerminalMenu::new)
    );

    public static final Supplier<MenuType<ExportBusMenu>> EXPORT_BUS_MENU = MENUS.register(
            "export_bus_menu",
            () -> IMenuTypeExtension.create((id, inv, data) -> {
                // The buffer must start with the bus's block position; it is resolved against the
                // level of the player receiving the menu.
                BlockPos pos = data.readBlockPos();
                var be = inv.player.level().getBlockEntity(pos);
                // Any other block entity type at that position throws ClassCastException here,
                // while an empty position passes null on to the menu.
                ExportBusEntity export = (ExportBusEntity) be;
                return new ExportBusMenu(id, inv, export);
            })
    );

    public static final Supplier<MenuType<ImportBusMenu>> IMPORT_BUS_MENU = MENUS.register(
            "import_bus_menu",
            () -> IMenuTypeExtension.create((id, inv, data) -> {
                // Same steps as the export bus menu: position first, then a lookup in the player's
                // level and a cast that throws for a different block entity type.
                BlockPos pos = data.readBlockPos();
                var be = inv.player.level().getBlockEntity(pos);
                ImportBusEntity imp = (ImportBusEntity) be;
                return new ImportBusMenu(id, inv, imp);
            })
    );

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
