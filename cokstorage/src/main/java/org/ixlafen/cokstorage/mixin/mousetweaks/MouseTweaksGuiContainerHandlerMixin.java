/*
 * Hooks four MouseTweaks handler methods and hands each one to StorageMouseTweaksBridge together
 * with the handler's screen. The getSlots and getSlotUnderMouse hooks first mark the bridge as
 * applied and then swap the return value only when the bridge hands back a different object.
 * Clicks on synthetic slots go to the bridge and MouseTweaks' own click is cancelled, and other
 * slots pass through untouched.
 */
package org.ixlafen.cokstorage.mixin.mousetweaks;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.ixlafen.cokstorage.compat.mousetweaks.StorageMouseTweaksBridge;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Optional Mixin into MouseTweaks GuiContainerHandler — runs only if MouseTweaks is present.
 * Inserts synthetic network-inventory slots into the slot list MouseTweaks iterates,
 * translates synthetic slots to network-driven clicks, and reports synthetic slots
 * as not being crafting outputs.
 */
@Pseudo
@Mixin(targets = "yalter.mousetweaks.handlers.GuiContainerHandler", remap = false)
public abstract class MouseTweaksGuiContainerHandlerMixin {

    /**
     * With remap off, this shadow binds by the field's name as it stands in MouseTweaks' own
     * class.
     */
    @Shadow
    @Final
    private AbstractContainerScreen screen;

    /**
     * require = 1 makes mixin application fail if this injection point cannot be found, unlike the
     * optional isCraftingOutput hook.
     */
    @Inject(method = "getSlots", at = @At("RETURN"), cancellable = true, require = 1)
    private void cok$getSlots(CallbackInfoReturnable<List<Slot>> cir) {
        StorageMouseTweaksBridge.markMixinApplied();
        List<Slot> original = cir.getReturnValue();
        List<Slot> rebuilt = StorageMouseTweaksBridge.rebuildSlots(this.screen, original);
        // Compared by identity: when the bridge returns the same list, the MouseTweaks result is
        // left as it was.
        if (rebuilt != original) {
            cir.setReturnValue(rebuilt);
        }
    }

    @Inject(method = "getSlotUnderMouse", at = @At("RETURN"), cancellable = true, require = 1)
    private void cok$getSlotUnderMouse(double mouseX, double mouseY, CallbackInfoReturnable<Slot> cir) {
        StorageMouseTweaksBridge.markMixinApplied();
        Slot originalSlot = cir.getReturnValue();
        Slot replacement = StorageMouseTweaksBridge.resolveHoveredSlot(this.screen, mouseX, mouseY, originalSlot);
        if (replacement != originalSlot) {
            cir.setReturnValue(replacement);
        }
    }

    @Inject(method = "clickSlot", at = @At("HEAD"), cancellable = true, require = 1)
    private void cok$clickSlot(Slot slot, @Coerce Object mouseButton, boolean shiftPressed, CallbackInfo ci) {
        if (slot instanceof StorageMouseTweaksBridge.SyntheticNetworkSlot syntheticSlot) {
            // @Coerce lets the parameter bind to MouseTweaks' own button type without compiling
            // against it; an enum's ordinal becomes the button number, for example the second
            // constant gives 1, and a non-enum value falls back to 0.
            int button = mouseButton instanceof Enum<?> enumValue ? enumValue.ordinal() : 0;
            StorageMouseTweaksBridge.executeClick(syntheticSlot, button, shiftPressed);
            // Cancelling at HEAD skips MouseTweaks' slot click entirely, so the bridge's network
            // click is the only action taken.
            ci.cancel();
        }
    }

    /**
     * require = 0 tolerates this method being absent from the target; slots the bridge did not
     * create keep the original answer.
     */
    @Inject(method = "isCraftingOutput", at = @At("RETURN"), cancellable = true, require = 0)
    private void cok$isCraftingOutput(Slot slot, CallbackInfoReturnable<Boolean> cir) {
        if (slot instanceof StorageMouseTweaksBridge.SyntheticNetworkSlot) {
            cir.setReturnValue(false);
        }
    }
}
