/*
 * Turns the item into a magnet tied to one storage core. Sneak-using it on a core block stores the
 * core's dimension and position on the stack. A plain use then switches an active flag on or off,
 * but only while a core still stands at the stored spot, and that flag also drives the glint. tick
 * pulls nearby dropped items toward the player. On the server it also pushes items right around
 * the player into the storage of the crystals that LinkManager lists for the core, all under one
 * transaction. tick does not read the active flag itself, so whether it runs at all is up to its
 * caller.
 */
package org.ixlafen.cokstorage;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.platform.ItemHandlerPlatformService;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.storage_core.StorageCoreEntity;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.library.util.TooltipWrap;

public class StorageMagnetItem extends Item {
    /**
     * Half-width in blocks of the cube searched for items to pull, so the cube is 16 blocks on
     * each axis and its corners reach about 13.9 blocks away (8 times the square root of 3).
     */
    private static final int MAGNET_RADIUS = 8;
    /**
     * Speed in blocks per tick given to each pulled item; it replaces the item's velocity rather
     * than adding to it.
     */
    private static final double PULL_SPEED = 0.3;

    public StorageMagnetItem(Properties properties) {
        super(properties);
    }

    /**
     * Linking only happens on a sneaking right-click on a core block; every other case returns
     * PASS so normal block use goes ahead.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockPos clickedPos = context.getClickedPos();
        BlockEntity clickedEntity = level.getBlockEntity(clickedPos);

        // A use with no player behind it can never link.
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }

        // The clicked block entity must be a core; anything else, including no block entity,
        // leaves the stack untouched.
        if (!(level instanceof ServerLevel serverLevel) || !(clickedEntity instanceof StorageCoreEntity)) {
            return InteractionResult.PASS;
        }

        // Overwrites any earlier link. The dimension is stored with the position so later checks
        // can reject a core in another dimension.
        stack.set(CommonComponents.CORE_POS.get(), GlobalPos.of(serverLevel.dimension(), clickedPos));
        player.sendSystemMessage(Component.translatable("cokstorage.magnet.linked"));
        return InteractionResult.SUCCESS;
    }

    /**
     * Sneaking right-click is kept for linking and passes here. Otherwise the server toggles the
     * flag, and both the client and a successful toggle return SUCCESS.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {
            GlobalPos corePos = stack.get(CommonComponents.CORE_POS.get());
            // A stored dimension the server can't resolve gives a null level, which counts as not
            // linked.
            ServerLevel coreLevel = corePos == null ? null : serverLevel.getServer().getLevel(corePos.dimension());
            // A link whose core block is gone fails with a message, but the stored position stays
            // on the stack.
            if (corePos == null || coreLevel == null || !(coreLevel.getBlockEntity(corePos.pos()) instanceof StorageCoreEntity)) {
                player.sendSystemMessage(Component.translatable("cokstorage.magnet.not_linked"));
                return InteractionResult.FAIL;
            }
            // The message shows the new state: green when it has just been switched on, red when
            // switched off.
            boolean wasActive = isActive(stack);
            setActive(stack, !wasActive);
            if (!wasActive) {
                player.sendSystemMessage(Component.translatable("cokstorage.magnet.activated").withStyle(ChatFormatting.GREEN));
            } else {
                player.sendSystemMessage(Component.translatable("cokstorage.magnet.deactivated").withStyle(ChatFormatting.RED));
            }
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Pulling runs on both sides on every call. Insertion runs only on the server and only at even
     * game times, so time 100 inserts and time 101 skips.
     */
    public void tick(ItemStack stack, Level level, Player player) {
        pullItemsTowardPlayer(level, player);

        if (!level.isClientSide() && level.getGameTime() % 2 == 0) {
            tryInsertNearbyItems(level, player, stack);
        }
    }

    /**
     * A stack that has never been toggled has no flag and reads as inactive.
     */
    public static boolean isActive(ItemStack stack) {
        return stack.getOrDefault(CommonComponents.MAGNET_ACTIVE.get(), false);
    }

    public static void setActive(ItemStack stack, boolean active) {
        stack.set(CommonComponents.MAGNET_ACTIVE.get(), active);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return isActive(stack);
    }

    /**
     * "Linked" only means a position is stored; unlike use, the tooltip does not check that the
     * core still exists, and it shows the position without its dimension.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, tooltipFlag);
        GlobalPos corePos = stack.get(CommonComponents.CORE_POS.get());
        TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.storage_magnet"));
        if (corePos != null) {
            TooltipWrap.append(tooltipAdder, Component.literal("Linked").withStyle(ChatFormatting.GREEN));
            TooltipWrap.append(tooltipAdder, Component.literal("Core: " + corePos.pos().toShortString()).withStyle(ChatFormatting.GRAY));
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.storage_magnet.toggle"));
        } else {
            TooltipWrap.append(tooltipAdder, Component.literal("Not Linked").withStyle(ChatFormatting.RED));
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.storage_magnet.link"));
        }
    }

    private void pullItemsTowardPlayer(Level level, Player player) {
        AABB searchArea = new AABB(
                player.getX() - MAGNET_RADIUS, player.getY() - MAGNET_RADIUS, player.getZ() - MAGNET_RADIUS,
                player.getX() + MAGNET_RADIUS, player.getY() + MAGNET_RADIUS, player.getZ() + MAGNET_RADIUS
        );

        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, searchArea)) {
            // Removed items and items still under pickup delay are left alone, so an item the
            // player just dropped is not pulled straight back.
            if (item.isRemoved() || item.hasPickUpDelay()) continue;

            double dx = player.getX() - item.getX();
            // The target is half a block above the player's feet, not the feet themselves.
            double dy = (player.getY() + 0.5) - item.getY();
            double dz = player.getZ() - item.getZ();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Items within 1.5 blocks keep their own motion, and this also keeps dist well above
            // zero for the division. For example, an item 4 blocks due east at target height gets
            // velocity (-0.3, 0, 0).
            if (dist > 1.5) {
                item.setDeltaMovement(dx / dist * PULL_SPEED, dy / dist * PULL_SPEED, dz / dist * PULL_SPEED);
            }
        }
    }

    /**
     * Tries to store every item entity near the player in the core's crystal network. An item that
     * is fully stored is removed, and an item that is partly stored keeps only the rest.
     */
    private void tryInsertNearbyItems(Level level, Player player, ItemStack magnetStack) {
        GlobalPos corePos = magnetStack.get(CommonComponents.CORE_POS.get());
        // The stored position is looked up in the player's current level, so a core in another
        // dimension turns insertion off.
        if (corePos == null || !corePos.dimension().equals(level.dimension())) return;

        List<IItemHandlerPlatform> networkHandlers = getLinkedCrystalHandlers(level, corePos.pos());
        if (networkHandlers.isEmpty()) return;

        // The player's block cell grown by 1.5 on each side, which makes a 4 by 4 by 4 block
        // region.
        AABB pickupArea = new AABB(player.blockPosition()).inflate(1.5);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, pickupArea);
        // A single transaction covers every item, and it is committed once after the loop.
        try (var transaction = ItemHandlerPlatformService.INSTANCE.openTransaction()) {
            for (ItemEntity itemEntity : items) {
                // Items still under pickup delay, such as ones the player just dropped, stay out.
                if (itemEntity.isRemoved() || itemEntity.hasPickUpDelay()) {
                    continue;
                }
                ItemStack itemStack = itemEntity.getItem();
                // Insertion works on a copy, so the entity's own stack changes only through
                // discard or setItem after all handlers have been tried.
                ItemStack remaining = itemStack.copy();

                for (IItemHandlerPlatform handler : networkHandlers) {
                    // Handlers are tried in list order, each offered everything still left. For
                    // example, with 64 items, 40 in the first and 24 in the second leaves nothing.
                    int inserted = handler.insert(remaining, remaining.getCount(), transaction);
                    remaining.shrink(inserted);
                    if (remaining.isEmpty()) break;
                }

                if (remaining.isEmpty()) {
                    itemEntity.discard();
                } else if (remaining.getCount() < itemStack.getCount()) {
                    itemEntity.setItem(remaining);
                }
            }
            transaction.commit();
        }
    }

    /**
     * Turns the core's linked crystal positions into item handlers. Positions whose block entity
     * is not currently a crystal, and crystals with no storage found, are dropped, so stale links
     * just yield fewer handlers.
     */
    private List<IItemHandlerPlatform> getLinkedCrystalHandlers(Level level, BlockPos corePos) {
        if (corePos == null || !(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        LinkManager linkManager = LinkManager.get(serverLevel);
        Set<BlockPos> crystalPositions = linkManager.getLinkedCrystals(corePos);
        if (crystalPositions.isEmpty()) {
            return List.of();
        }

        return crystalPositions.stream()
                .filter(pos -> level.getBlockEntity(pos) instanceof StorageCrystalEntity)
                .map(pos -> ItemHandlerPlatformService.INSTANCE.findBlockStorage(level, pos, null))
                .filter(Objects::nonNull)
                .toList();
    }
}
