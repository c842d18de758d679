/*
 * Contract for per-crystal data that holds a linked core position and converts it to and from an
 * NBT compound.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public interface IStorageCrystalData {
    BlockPos getCorePos();
    void setCorePos(BlockPos pos);

    CompoundTag serializeNBT();
    void deserializeNBT(CompoundTag tag);
}
