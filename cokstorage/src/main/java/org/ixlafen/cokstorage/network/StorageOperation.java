/*
 * Records one storage change (an insert, an extract or a slot set) together with its slot, item
 * stack and creation time, and round-trips it through NBT. The public constructor copies the stack
 * and stamps the current time. fromNBT rebuilds an operation through the private constructor,
 * keeping the stored time, and returns null when the tag cannot be read.
 */
package org.ixlafen.cokstorage.network;

import com.mojang.logging.LogUtils;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

public class StorageOperation {

    public enum Type {
        INSERT,
        EXTRACT,
        SET_SLOT
    }

    private final Type type;
    private final int slot;
    private final ItemStack stack;
    private final long timestamp;

    public StorageOperation(Type type, int slot, ItemStack stack) {
        this.type = type;
        this.slot = slot;
        // Copying keeps later changes to the caller's stack out of the record; getStack copies
        // again on the way out for the same reason.
        this.stack = stack.copy();
        this.timestamp = System.currentTimeMillis();
    }

    private StorageOperation(Type type, int slot, ItemStack stack, long timestamp) {
        this.type = type;
        this.slot = slot;
        this.stack = stack;
        this.timestamp = timestamp;
    }

    public Type getType() {
        return type;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getStack() {
        return stack.copy();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        tag.putInt("slot", slot);
        tag.putLong("timestamp", timestamp);

        // An empty stack, or one the codec fails to encode, leaves no "stack" entry. Encoding
        // failures are only logged, so the rest of the tag is still written.
        if (!stack.isEmpty()) {
            try {
                CompoundTag stackTag = (CompoundTag) ItemStack.CODEC
                        .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                        .getOrThrow();
                tag.put("stack", stackTag);
            } catch (Exception e) {
                LogUtils.getLogger().error("Failed to serialize operation stack: {}", e.getMessage());
            }
        }

        return tag;
    }

    public static StorageOperation fromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            String typeStr = tag.getString("type").orElse("");
            // A tag without a type yields null rather than an operation.
            if (typeStr.isEmpty()) {
                return null;
            }

            // An unknown type name makes valueOf throw, and the catch below turns that into a
            // logged null.
            Type type = Type.valueOf(typeStr);
            // A missing slot reads as 0 and a missing timestamp as the load time; a stack that
            // fails to parse becomes EMPTY.
            int slot = tag.getInt("slot").orElse(0);
            long timestamp = tag.getLong("timestamp").orElse(System.currentTimeMillis());

            ItemStack stack = ItemStack.EMPTY;
            if (tag.contains("stack")) {
                CompoundTag stackTag = tag.getCompound("stack").orElse(new CompoundTag());
                stack = ItemStack.CODEC
                        .parse(registries.createSerializationContext(NbtOps.INSTANCE), stackTag)
                        .result().orElse(ItemStack.EMPTY);
            }

            return new StorageOperation(type, slot, stack, timestamp);
        } catch (Exception e) {
            LogUtils.getLogger().error("Failed to deserialize operation: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("StorageOperation{type=%s, slot=%d, stack=%s, time=%d}",
                type, slot, stack, timestamp);
    }
}
