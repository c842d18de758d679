// Stand-in for Mouse Tweaks' GuiContainerHandler: how Mouse Tweaks sees a container screen (its
// slots, the slot under the mouse) and clicks a slot.
package yalter.mousetweaks.handlers;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import yalter.mousetweaks.MouseButton;

public class GuiContainerHandler {
    private final AbstractContainerScreen<?> screen;

    public GuiContainerHandler(AbstractContainerScreen<?> screen) {
        this.screen = screen;
    }

    public List<Slot> getSlots() {
        return screen.getMenu().slots;
    }

    public Slot getSlotUnderMouse(double mouseX, double mouseY) {
        return screen.findSlotAt(mouseX, mouseY);
    }

    public void clickSlot(Slot slot, MouseButton button, boolean shiftPressed) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryMouseClick(screen.getMenu().containerId, slot.index, button.ordinal(),
                shiftPressed ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
    }

    public boolean isCraftingOutput(Slot slot) {
        // Always false here, unlike Mouse Tweaks, whose handler reports crafting result slots, so
        // a drag clicks them too.
        return false;
    }
}
