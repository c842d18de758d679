/*
 * Client-side handlers that the mod constructor attaches to the mod bus only on the client dist.
 * Client setup starts the crystal particle ticker, adds the mod's entry to the shared info screen
 * registry and registers the shared panel overlay. Menu screen registration binds each menu type,
 * one for each of six crystal colours plus the two terminals and two buses, to a factory that
 * builds its screen. The renderer and creative-tab handlers are attached but have empty bodies.
 */
package org.ixlafen.cokstorage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.ixlafen.cokstorage.client.CoKStorageInfoPage;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalScreen;
import org.ixlafen.cokstorage.export_bus.ExportBusScreen;
import org.ixlafen.cokstorage.import_bus.ImportBusScreen;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalParticleHandler;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalScreen;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalScreen;
import org.ixlafen.library.infoscreen.InfoScreenRegistry;
import org.ixlafen.library.panel.SharedPanelOverlay;

public class CoKStorageClient {
    public static void onClientSetup(FMLClientSetupEvent event) {
        StorageCrystalParticleHandler.registerTicker();

        // The icon is given as a supplier, so the core item is resolved each time the entry needs
        // its icon, not at setup.
        InfoScreenRegistry.register(new org.ixlafen.library.infoscreen.InfoModEntry(
                "cokstorage",
                Component.translatable("cokstorage.mod_display_name"),
                () -> new ItemStack(CommonItems.STORAGE_CORE_ITEM.get()),
                CoKStorageInfoPage.INSTANCE
        ));

        SharedPanelOverlay.registerOnce();
    }

    /**
     * Each factory gets the open menu, the player inventory and the title, and builds a fresh
     * screen every time a menu of that type opens on the client.
     */
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each crystal colour has its own menu type and screen subclass; all six menu types make a
        // StorageCrystalContainer.
        event.register(CommonMenus.GREEN_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.GreenStorageCrystalScreen(
                        menu, inv, title));
        event.register(CommonMenus.BLUE_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.BlueStorageCrystalScreen(
                        menu, inv, title));
        event.register(CommonMenus.PURPLE_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.PurpleStorageCrystalScreen(
                        menu, inv, title));
        event.register(CommonMenus.ORANGE_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.OrangeStorageCrystalScreen(
                        menu, inv, title));
        event.register(CommonMenus.YELLOW_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.YellowStorageCrystalScreen(
                        menu, inv, title));
        event.register(CommonMenus.CYAN_STORAGE_CRYSTAL_MENU.get(),
                (menu, inv, title) -> new StorageCrystalScreen.CyanStorageCrystalScreen(
                        menu, inv, title));

        // The fixed and wireless terminals use separate menu types and screens, so each needs its
        // own registration.
        event.register(CommonMenus.CRAFTING_TERMINAL_MENU.get(),
                (menu, inv, title) -> new CraftingTerminalScreen(
                        menu, inv, title));

        event.register(CommonMenus.WIRELESS_CRAFTING_TERMINAL_MENU.get(),
                (menu, inv, title) -> new WirelessCraftingTerminalScreen(
                        menu, inv, title));

        // The export and import buses each have their own menu type and screen class.
        event.register(CommonMenus.EXPORT_BUS_MENU.get(),
                (menu, inv, title) -> new ExportBusScreen(menu, inv, title));
        event.register(CommonMenus.IMPORT_BUS_MENU.get(),
                (menu, inv, title) -> new ImportBusScreen(menu, inv, title));
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    }

    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
    }
}
