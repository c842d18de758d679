/*
 * Sets up the client half of the mod. It registers the client packet receivers, the mod's
 * info-screen entry and the shared side panel, and maps each crystal tier, terminal and bus menu
 * type to its screen class. It also starts the crystal particle ticker. A receiver for
 * UpdateGUIPayload copies the network's item list into the open terminal menu. The same payload's
 * items and slot counts are forwarded to whichever terminal or crystal screen is showing, so the
 * menu's item list and the screen's display stay in step.
 */
package org.ixlafen.cokstorage.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.client.CoKStorageInfoPage;
import org.ixlafen.cokstorage.fabric.network.CoKStorageFabricNetwork;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalParticleHandler;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalScreen;
import org.ixlafen.library.panel.SharedPanelOverlay;

/**
 * Fabric client entry point for CoK_Storage.
 * Registers screen factories, GUI components, tickers, and packet receivers.
 */
public final class CoKStorageFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Network packet handling (client-side receive)
        CoKStorageFabricNetwork.registerClient();

        // Info-screen page for CoK_Storage
        org.ixlafen.library.infoscreen.InfoScreenRegistry.register(
            new org.ixlafen.library.infoscreen.InfoModEntry(
                "cokstorage",
                Component.translatable("cokstorage.mod_display_name"),
                () -> new ItemStack(CommonItems.STORAGE_CORE_ITEM.get()),
                CoKStorageInfoPage.INSTANCE
            )
        );

        // Shared right-side panel, registered only once.
        SharedPanelOverlay.registerOnce();

        // Screen factories for all storage crystal tiers
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.GREEN_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.GreenStorageCrystalScreen(menu, inventory, title));
        // Each colour tier has its own menu type, and each one maps to a matching nested subclass
        // of StorageCrystalScreen.
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.BLUE_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.BlueStorageCrystalScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.PURPLE_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.PurpleStorageCrystalScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.ORANGE_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.OrangeStorageCrystalScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.YELLOW_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.YellowStorageCrystalScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.CYAN_STORAGE_CRYSTAL_MENU.get(),
            (menu, inventory, title) -> new StorageCrystalScreen.CyanStorageCrystalScreen(menu, inventory, title));

        // Crafting Terminal and bus screens
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.CRAFTING_TERMINAL_MENU.get(),
            (menu, inventory, title) -> new org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalScreen(menu, inventory, title));
        // The wireless terminal has a menu and screen of its own, separate from the block-based
        // Crafting Terminal, and the packet receiver below handles both.
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.WIRELESS_CRAFTING_TERMINAL_MENU.get(),
            (menu, inventory, title) -> new org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.EXPORT_BUS_MENU.get(),
            (menu, inventory, title) -> new org.ixlafen.cokstorage.export_bus.ExportBusScreen(menu, inventory, title));
        net.minecraft.client.gui.screens.MenuScreens.register(
            CommonMenus.IMPORT_BUS_MENU.get(),
            (menu, inventory, title) -> new org.ixlafen.cokstorage.import_bus.ImportBusScreen(menu, inventory, title));

        // Particle spawning handled client-side via a ticker
        StorageCrystalParticleHandler.registerTicker();

        // Register client-side packet receiver for UpdateGUIPayload.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                org.ixlafen.cokstorage.network.UpdateGUIPayload.TYPE,
                (payload, context) -> {
                    // The menu and screen changes are scheduled on the client's executor, so they
                    // run there rather than directly in the receiver callback.
                    context.client().execute(() -> {
                        // With no player, for example outside a world, openMenu is null and
                        // neither menu branch matches, so only the screen check below can still
                        // act.
                        var openMenu = net.minecraft.client.Minecraft.getInstance().player != null
                                ? net.minecraft.client.Minecraft.getInstance().player.containerMenu : null;
                        // Menus receive only the item list, while the used and total slot counts
                        // go to the screen alone.
                        if (openMenu instanceof org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer term) {
                            term.setKnownNetworkItems(payload.items());
                        } else if (openMenu instanceof org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu wireless) {
                            wireless.setKnownNetworkItems(payload.items());
                        }
                        // Forward the payload to the currently-open screen so its
                        // display list refreshes.
                        var openScreen = net.minecraft.client.Minecraft.getInstance().gui.screen();
                        // This check is independent of the menu branch above. A crystal screen
                        // gets fresh display data even though no crystal menu is updated.
                        if (openScreen instanceof org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalScreen term) {
                            term.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
                        } else if (openScreen instanceof org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalScreen wireless) {
                            wireless.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
                        } else if (openScreen instanceof StorageCrystalScreen crystal) {
                            // Testing against the base StorageCrystalScreen covers all six tier
                            // subclasses registered above with a single branch.
                            crystal.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
                        }
                    });
                });
    }
}
