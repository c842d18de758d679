/*
 * Checks that the shared panel overlay does nothing when cok_artifacts is reported loaded. An
 * inventory screen is rendered and then clicked at a point relative to its left edge; the render
 * must draw no textures and the panel must stay closed.
 */
package org.ixlafen.library.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.fml.loading.StandInLoader;

import org.ixlafen.library.StandInWorld;
import org.ixlafen.library.mixin.ContainerScreenLeftPosAccessor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With cok_artifacts loaded the panel stays out of the way (this class runs in its own JVM). */
class PanelWithArtifactsTest {
    @TempDir Path world;

    @Test
    void nothingHappensWithCokArtifactsLoaded() {
        StandInWorld.boot();
        // cok_artifacts is reported loaded before the client joins and before the overlay
        // registers, so every later step runs with it present.
        StandInLoader.reportLoaded("cok_artifacts");
        Minecraft mc = Minecraft.getInstance();
        mc.joinAs(StandInWorld.join(StandInWorld.server(world), "Dana"));
        SharedPanelOverlay.registerOnce();
        InventoryScreen screen = new InventoryScreen(mc.player);
        mc.setScreenAndShow(screen);
        GuiGraphicsExtractor g = mc.render(0, 0);
        int leftPos = ((ContainerScreenLeftPosAccessor) screen).cokLib$getLeftPos();
        // The screen's left edge must stay at 125. A click at leftPos + 127, 21 above mid-height,
        // must not open the panel, and the frame rendered before the click must hold no textures.
        assertEquals(125, leftPos);
        mc.click(leftPos + 127, screen.height / 2 - 21, 0);
        assertFalse(SharedPanelState.isOpen());
        assertTrue(g.textures.isEmpty());
    }
}
