/*
 * Upgrades a crystal block to the next tier when this gem is used on the matching block, carrying
 * its items and core link across the block replacement. On the server, useOn copies every
 * non-empty stack out of the old block's storage and records the core and the old crystal UUID
 * before the old entity disappears. It then swaps in the upgraded block with the same facing,
 * drops the old virtual storage, inserts the copies into the new storage and re-registers the new
 * crystal's UUID at the same position. A non-creative player uses up one gem.
 */
package org.ixlafen.cokstorage.upgrade_gem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.IItemTransferTransaction;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalBlock;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.library.util.TooltipWrap;

public class StorageUpgradeItem extends Item {
    /**
     * Resolved on each use; only a block identical to its result is upgraded.
     */
    private final Supplier<? extends Block> targetBlock;
    /**
     * Its default state replaces the target, with facing copied over when both states have that
     * property.
     */
    private final Supplier<? extends Block> upgradeToBlock;
    private final ChatFormatting color;

    public StorageUpgradeItem(Properties props, Supplier<? extends Block> targetBlock, Supplier<? extends Block> upgradeToBlock, ChatFormatting color) {
        super(props);
        this.targetBlock = targetBlock;
        this.upgradeToBlock = upgradeToBlock;
        this.color = color;
    }

    /**
     * Returns SUCCESS on the client without changing anything and CONSUME after a server-side
     * upgrade. It returns FAIL when the block does not match, has no storage or refuses the swap.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState currentState = level.getBlockState(pos);
        Player player = context.getPlayer();

        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // This compares block identity, not type, so a different crystal tier falls through to the
        // tier message below.
        if (currentState.getBlock() == targetBlock.get()) {
            // 1. Extract original items via the platform interface
            IItemHandlerPlatform oldHandler = ItemHandlerPlatformService.INSTANCE.findBlockStorage(level, pos, null);
            // Nothing has been changed yet, so failing here leaves the block as it was.
            if (oldHandler == null) return InteractionResult.FAIL;

            // Copies are taken because the handler's stacks belong to the block that is about to
            // be replaced; for example, a crystal with two filled slots yields two copies.
            List<ItemStack> itemsToMove = new ArrayList<>();
            for (int i = 0; i < oldHandler.getSlotCount(); i++) {
                ItemStack stack = oldHandler.getStackInSlot(i);
                if (!stack.isEmpty()) itemsToMove.add(stack.copy());
            }

            // 2. Look up the old crystal; its virtual storage is cleared once the swap succeeds
            BlockEntity oldBlockEntity = level.getBlockEntity(pos);
            StorageCrystalEntity oldCrystal = oldBlockEntity instanceof StorageCrystalEntity ? (StorageCrystalEntity) oldBlockEntity : null;
            // Both must be present for the core lookup below; if either is null, unlinking and
            // relinking are skipped.
            ServerLevel serverLevel = level instanceof ServerLevel ? (ServerLevel) level : null;

            // Get core and crystal IDs before clearing
            BlockPos corePos = (oldCrystal != null && serverLevel != null) ? 
                LinkManager.get(serverLevel).getCoreForPeripheral(pos) : null;
            // This is read now because setBlock replaces this block entity.
            UUID oldCrystalId = oldCrystal != null ? oldCrystal.getCrystalId() : null;

            // 3. Perform Block Swap
            BlockState newState = upgradeToBlock.get().defaultBlockState();
            if (currentState.hasProperty(StorageCrystalBlock.FACING) && newState.hasProperty(StorageCrystalBlock.FACING)) {
                Direction facing = currentState.getValue(StorageCrystalBlock.FACING);
                newState = newState.setValue(StorageCrystalBlock.FACING, facing);
            }

            // Flag 3 notifies neighbours and sends the change to clients. If the swap is refused,
            // the old crystal keeps its items and its virtual storage, so nothing is copied out.
            if (!level.setBlock(pos, newState, 3)) {
                return InteractionResult.FAIL;
            }

            // Remove old storage
            if (corePos != null && oldCrystalId != null) {
                // Only a crystal linked to a core has its old virtual storage removed, keyed by
                // the id saved above.
                VirtualStorageManager.get(serverLevel).removeVirtualStorage(oldCrystalId);
            }
            
            // 4. Restore items via the platform interface
            IItemHandlerPlatform newHandler = ItemHandlerPlatformService.INSTANCE.findBlockStorage(level, pos, null);
            if (newHandler != null) {
                // Every insert shares one transaction, which is committed after the loop and
                // closed by try-with-resources.
                try (IItemTransferTransaction transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
                    for (ItemStack stack : itemsToMove) {
                        ItemStack remaining = stack.copy();
                        // Whatever the new storage does not accept is dropped as an item entity: a
                        // 64-stack with 40 accepted leaves 24 popped at the block.
                        int inserted = newHandler.insert(remaining, remaining.getCount(), transaction);
                        remaining.shrink(inserted);
                        if (!remaining.isEmpty()) Block.popResource(level, pos, remaining);
                    }
                    transaction.commit();
                }
            } else {
                // If the new block has no storage, every copied stack is dropped at the position
                // instead.
                for (ItemStack stack : itemsToMove) Block.popResource(level, pos, stack);
            }

            // 5. Restore crystal link by re-registering with the new crystal's UUID
            if (corePos != null && serverLevel != null) {
                // The position stays the same, but the LinkManager entry is re-registered with the
                // new entity's id, and then the entity is told it is linked.
                if (level.getBlockEntity(pos) instanceof StorageCrystalEntity newCrystal) {
                    LinkManager.get(serverLevel).registerCrystalUUID(pos, newCrystal.getCrystalId());
                    newCrystal.onLinked();
                }
            }

            // 6. Cleanup
            if (player != null && !player.isCreative()) {
                // Creative players, and uses with no player, keep the gem.
                context.getItemInHand().shrink(1);
            }

            if (player != null) {
                player.sendSystemMessage(Component.literal("Crystal upgraded successfully!").withStyle(ChatFormatting.GREEN));
            }
            return InteractionResult.CONSUME;
        }

        // Other crystal tiers get an explanation; any other block fails silently.
        if (currentState.getBlock() instanceof StorageCrystalBlock && player != null) {
            player.sendSystemMessage(Component.literal("This gem cannot be used on this crystal tier.").withStyle(ChatFormatting.GOLD));
        }
        return InteractionResult.FAIL;
    }

    /**
     * Adds the wrapped translatable gem description after the default tooltip lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, tooltipFlag);

        TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.upgrade_gem"));
    }
}
