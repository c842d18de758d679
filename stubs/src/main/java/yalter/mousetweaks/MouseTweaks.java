// Stand-in for Mouse Tweaks (launch code of the stand-in): when loaded it is in the mod list, and a
// drag with a button held over a container screen clicks each slot it crosses, as Mouse Tweaks'
// drag tweaks do (shift held: a shift-click).
package yalter.mousetweaks;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import yalter.mousetweaks.handlers.GuiContainerHandler;

public final class MouseTweaks {
    private MouseTweaks() {
    }

    public static void load() {
        StandInLoader.reportLoaded("mousetweaks");
        NeoForge.EVENT_BUS.addListener(MouseTweaks::onDrag);
    }

    private static void onDrag(ScreenEvent.MouseDragged.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        GuiContainerHandler handler = new GuiContainerHandler(screen);
        handler.getSlots();
        Slot slot = handler.getSlotUnderMouse(event.getMouseX(), event.getMouseY());
        if (slot == null || !slot.hasItem() || handler.isCraftingOutput(slot)) return;
        boolean shift = InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
        handler.clickSlot(slot, event.getMouseButton() == 1 ? MouseButton.RIGHT : MouseButton.LEFT, shift);
        event.setCanceled(true);
    }
}
