// Stand-in for Minecraft's ChestBlockEntity: 27 slots, saved with the level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // No stack size clamp or loot table unpacking here, unlike vanilla.
        items.set(slot, stack);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            ValueOutput entry = list.addChild();
            entry.putInt("Slot", i);
            entry.store("Item", ItemStack.CODEC, items.get(i));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Slots missing from the input keep their stacks, unlike vanilla, which empties every slot
        // before loading.
        for (ValueInput entry : input.childrenListOrEmpty("Items")) {
            int slot = entry.getIntOr("Slot", -1);
            if (slot >= 0 && slot < items.size()) entry.read("Item", ItemStack.CODEC).ifPresent(stack -> items.set(slot, stack));
        }
    }
}
