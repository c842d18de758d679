package org.ixlafen.library.mixin;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.ixlafen.library.util.ModPlatform;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RecipeBookComponent.class)
public abstract class RecipeBookComponentXOffsetMixin {

    /**
     * Extra pixels added to the recipe book's horizontal position.
     */
    private static final int COK_EXTRA_X_OFFSET = 14;

    /**
     * Looked up once on first use and reused; null means not checked yet.
     */
    private static Boolean artifactsLoadedCache;

    private static boolean artifactsLoaded() {
        if (artifactsLoadedCache == null) {
            artifactsLoadedCache = ModPlatform.INSTANCE.isModLoaded("cok_artifacts");
        }
        return artifactsLoadedCache;
    }

    @Shadow private int xOffset;
    @Shadow private boolean widthTooNarrow;

    // Shifts the recipe book further right after xOffset is assigned, unless cok_artifacts is loaded.
    @Inject(method = "initVisuals", at = @At(value = "FIELD", target = "Lnet/minecraft/client/gui/screens/recipebook/RecipeBookComponent;xOffset:I", opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER))
    private void cokLib$shiftXOffset(CallbackInfo ci) {
        if (artifactsLoaded()) return;
        this.xOffset += COK_EXTRA_X_OFFSET;
    }

    // Treats the book as next to the main GUI whenever the screen isn't too narrow,
    // so the shifted xOffset doesn't break the check.
    @Inject(method = "isOffsetNextToMainGUI", at = @At("HEAD"), cancellable = true)
    private void cokLib$fixOffsetCheck(CallbackInfoReturnable<Boolean> cir) {
        if (artifactsLoaded()) return;
        cir.setReturnValue(!this.widthTooNarrow);
    }

}
