/*
 * Applies a GUI update from the server on the client thread: the item list goes to whichever
 * terminal menu the local player has open, and the items with the used and total slot counts go to
 * whichever matching storage screen is showing. Menu and screen are checked separately, so one
 * payload can update both.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalScreen;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalScreen;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalScreen;

public class ClientPacketHandler {
    @SuppressWarnings("resource")
    public static void handleUpdateGUI(UpdateGUIPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // With no local player there is no open menu, and neither menu branch runs.
            var openMenu = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.containerMenu :
                    null;
            if (openMenu instanceof CraftingTerminalContainer ctmenu) {
                ctmenu.setKnownNetworkItems(payload.items());
            } else if (openMenu instanceof WirelessCraftingTerminalMenu wmenu) {
                wmenu.setKnownNetworkItems(payload.items());
            }

            // The storage crystal screen gets data with no matching menu branch above; a screen of
            // any other type is left untouched.
            var screen = Minecraft.getInstance().gui.screen();
            if (screen instanceof CraftingTerminalScreen ctscreen) {
                ctscreen.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
            } else if (screen instanceof WirelessCraftingTerminalScreen wscreen) {
                wscreen.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
            } else if (screen instanceof StorageCrystalScreen css) {
                css.updateData(payload.items(), payload.usedSlots(), payload.totalSlots());
            }
        });
    }
}
