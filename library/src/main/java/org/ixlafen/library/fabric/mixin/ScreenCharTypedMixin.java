package org.ixlafen.library.fabric.mixin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.ixlafen.library.panel.SharedPanelOverlay;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fabric's screen events carry no typed characters, so the inventory's character input is handed to
 * the panel here first, as {@code NeoForgeSharedPanelPlatform} does with NeoForge's event.
 */
@Mixin(Screen.class)
public abstract class ScreenCharTypedMixin {

    /**
     * Injected at HEAD and cancellable, so the panel sees each character before the screen does.
     */
    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void cokLib$panelTakesTyping(char character, CallbackInfoReturnable<Boolean> cir) {
        // The (Object) cast lets instanceof test the mixin target. A true answer from the panel
        // returns true and skips the screen's own handling.
        if ((Object) this instanceof InventoryScreen screen && SharedPanelOverlay.charTyped(screen, character)) {
            cir.setReturnValue(true);
        }
    }
}
