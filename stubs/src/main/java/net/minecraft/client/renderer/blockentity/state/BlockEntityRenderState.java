// Stand-in for Minecraft's BlockEntityRenderState (nothing is rendered here).
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
