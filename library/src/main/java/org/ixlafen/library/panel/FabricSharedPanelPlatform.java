package org.ixlafen.library.panel;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * Bridges Fabric's screen events to SharedPanelOverlay, limited to the inventory screen: the same
 * hooks as the NeoForge platform, registered on each inventory screen as it opens. Fabric's screen
 * events carry no typed characters; those reach the panel through {@code ScreenCharTypedMixin}.
 */
public class FabricSharedPanelPlatform implements SharedPanelPlatform {

    @Override
    public void registerScreenHooks() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Other screens get no hooks, so the panel never sees their input.
            if (!(screen instanceof InventoryScreen inventory)) return;
            // These listeners are tied to this screen instance, so they reach this inventory only.
            ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, delta) ->
                    SharedPanelOverlay.renderForeground(graphics, inventory, mouseX, mouseY));
            // Returning false keeps the input from the inventory, as cancelling does on NeoForge.
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) ->
                    !SharedPanelOverlay.mouseClicked(inventory, event.x(), event.y(), event.button()));
            ScreenMouseEvents.allowMouseRelease(screen).register((s, event) ->
                    !SharedPanelOverlay.mouseReleased(inventory));
            ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, horizontal, vertical) ->
                    !SharedPanelOverlay.mouseScrolled(inventory, mouseX, mouseY, vertical));
            // Only the key code is passed on; the alt check reads the modifier from Minecraft
            // itself.
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) ->
                    !SharedPanelOverlay.keyPressed(inventory, event.key()));
        });
    }
}
