package org.ixlafen.library.panel;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Bridges NeoForge screen events to SharedPanelOverlay, only for the player inventory screen; any
 * other screen is ignored.
 */
public class NeoForgeSharedPanelPlatform implements SharedPanelPlatform {

    @Override
    public void registerScreenHooks() {
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onRenderForeground);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseClicked);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseReleased);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onMouseScrolled);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onCharTyped);
        NeoForge.EVENT_BUS.addListener(NeoForgeSharedPanelPlatform::onKeyPressed);
    }

    private static void onRenderForeground(ScreenEvent.Render.Foreground event) {
        // Runs in the foreground pass so the panel draws above the inventory's own contents.
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        SharedPanelOverlay.renderForeground(event.getGuiGraphics(), inv, event.getMouseX(), event.getMouseY());
    }

    /**
     * Listens to the Pre phase so that cancelling stops the inventory screen from also handling a
     * click the panel consumed.
     */
    private static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        if (SharedPanelOverlay.mouseClicked(inv, event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    private static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        if (SharedPanelOverlay.mouseReleased(inv)) event.setCanceled(true);
    }

    private static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        if (SharedPanelOverlay.mouseScrolled(inv, event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    /**
     * The code point is narrowed to char, so characters beyond the Basic Multilingual Plane reach
     * the overlay truncated.
     */
    private static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        if (SharedPanelOverlay.charTyped(inv, (char) event.getCodePoint())) event.setCanceled(true);
    }

    private static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        if (SharedPanelOverlay.keyPressed(inv, event.getKeyCode())) event.setCanceled(true);
    }
}
