package org.ixlafen.library.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code AbstractContainerScreen.leftPos}, {@code topPos}, and
 * {@code imageWidth} to code outside the target class.
 */
@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenLeftPosAccessor {

    /**
     * Read and write access to leftPos lets callers move a container screen horizontally.
     */
    @Accessor("leftPos")
    int cokLib$getLeftPos();

    @Accessor("leftPos")
    void cokLib$setLeftPos(int value);

    @Accessor("topPos")
    int cokLib$getTopPos();

    @Accessor("imageWidth")
    int cokLib$getImageWidth();
}
