/*
 * Render state for storage crystals, holding packed overlay and light coordinates.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class StorageCrystalRenderState extends BlockEntityRenderState {
    public int overlayCoords;
    public int lightCoords;
}
