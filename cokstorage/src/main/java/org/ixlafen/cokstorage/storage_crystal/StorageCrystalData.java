/*
 * Holds one optional core position and round-trips it through NBT under the key "linkedCore",
 * using the block position codec.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public class StorageCrystalData implements IStorageCrystalData {
    private BlockPos corePos;

    @Override
    public BlockPos getCorePos() {
        return corePos;
    }

    @Override
    public void setCorePos(BlockPos pos) {
        this.corePos = pos;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // A null position writes an empty compound, which deserializeNBT reads back as null.
        if (corePos != null) {
            // Encoding errors are discarded, so a failed encode also leaves the compound empty.
            BlockPos.CODEC.encodeStart(NbtOps.INSTANCE, corePos)
                    .resultOrPartial(error -> {})
                    .ifPresent(encodedPos -> tag.put("linkedCore", encodedPos));
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // A missing key, or a failed parse with no partial result, sets the position to null.
        if (tag.contains("linkedCore")) {
            this.corePos = BlockPos.CODEC.parse(NbtOps.INSTANCE, tag.get("linkedCore"))
                    .resultOrPartial(error -> {})
                    .orElse(null);
        } else {
            this.corePos = null;
        }
    }
}
