/*
 * Connects the shared panel overlay to NeoForge screen events. Once registerScreenHooks runs, each
 * handler acts only while an inventory screen is open and forwards render, mouse, scroll,
 * character and key input to the matching SharedPanelOverlay method. When that method returns
 * true, the handler cancels the Pre event so the screen does not also react to the input.
 */
package org.ixlafen.library.panel;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class NeoForgeSharedPanelPlatform implements SharedPanelPlatform {

    /**
     * Each call adds a full new set of listeners, so calling it twice would deliver every event to
     * the overlay twice.
     */
    @Override
    public void registerScreenHooks() {
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onRenderForeground);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseClicked);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseReleased);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseScrolled);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onCharTyped);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onKeyPressed);
    }

    /**
     * Foreground rendering draws on top of the screen's own contents, so the overlay appears above
     * the inventory.
     */
    private static void onRenderForeground(ScreenEvent.Render.Foreground event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            SharedPanelOverlay.renderForeground(
                    event.getGuiGraphics(), screen, event.getMouseX(), event.getMouseY());
        }
    }

    /**
     * Cancelling the Pre event stops the inventory from treating a click on the panel as a slot
     * click.
     */
    private static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            if (SharedPanelOverlay.mouseClicked(screen, event.getMouseX(), event.getMouseY(), event.getButton())) {
                event.setCanceled(true);
            }
        }
    }

    private static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // The release forwards only the screen, not the cursor position or button.
            if (SharedPanelOverlay.mouseReleased(screen)) {
                event.setCanceled(true);
            }
        }
    }

    private static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // Only the vertical scroll delta is forwarded; horizontal scrolling never reaches the
            // overlay.
            if (SharedPanelOverlay.mouseScrolled(screen, event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())) {
                event.setCanceled(true);
            }
        }
    }

    private static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // The cast keeps only the low 16 bits of the code point, so code point 0x1F600 reaches
            // the overlay as 0xF600.
            if (SharedPanelOverlay.charTyped(screen, (char) event.getCodePoint())) {
                event.setCanceled(true);
            }
        }
    }

    private static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // Only the key code is forwarded; scan code and modifier state are not passed on.
            if (SharedPanelOverlay.keyPressed(screen, event.getKeycode())) {
                event.setCanceled(true);
            }
        }
    }
}
