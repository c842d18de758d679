/*
 * Makes storage crystals blocks with a horizontal FACING state set opposite the placer's view, and
 * a StorageCrystalEntity that holds the items. Using one on the server, unless a Crystal Key or
 * upgrade gem is in the main hand, opens the crystal menu with its position in the extra data and
 * sends a GUI update. Breaking it by a player first calls onCrystalBroken. Once it is gone,
 * LinkManager drops it as a peripheral, unless another crystal block took its place.
 */
package org.ixlafen.cokstorage.storage_crystal;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.upgrade_gem.StorageUpgradeItem;
import org.ixlafen.cokstorage.util.MenuTypeService;
import org.jetbrains.annotations.Nullable;

/**
 * Storage crystal of any tier; its items live in {@link StorageCrystalEntity}. Faces the player
 * who placed it.
 */
public class StorageCrystalBlock extends BaseEntityBlock {
    /**
     * Builds the block from its properties through the constructor.
     */
    public static final MapCodec<StorageCrystalBlock> CODEC = simpleCodec(StorageCrystalBlock::new);
    /**
     * Horizontal only: north, south, east or west.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public StorageCrystalBlock(Properties properties) {
        super(properties);
        // NORTH is used for any state not set by getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's view, so the front looks back at them. A player looking
        // north gives FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageCrystalEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Opens the crystal's menu and sends its contents; with a Crystal Key or an upgrade gem in hand
     * the use passes on, so the item's own use runs.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        ItemStack mainHand = player.getMainHandItem();
        // Only the main hand is checked; a key or gem in the off hand does not pass the use on.
        if (mainHand.is(CommonItems.CRYSTAL_KEY.get()) || mainHand.getItem() instanceof StorageUpgradeItem) {
            return InteractionResult.PASS;
        }
        // The client reports success and does nothing else; the menu is opened on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof StorageCrystalEntity crystal)) {
            // With no crystal entity, the use is consumed and no menu opens.
            return InteractionResult.CONSUME;
        }
        // The crystal's position goes into the menu's extra data for the client side.
        MenuTypeService.INSTANCE.openMenu(serverPlayer, crystal, buf -> buf.writeBlockPos(pos));
        // Sent right after opening, so the screen has the crystal's contents at once.
        GuiUpdateSender.INSTANCE.sendGUIUpdate(serverPlayer, pos);
        return InteractionResult.CONSUME;
    }

    /**
     * Breaking returns the virtual contents to the crystal before the block goes.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs before the block is removed, while the crystal's entity still exists.
        if (level.getBlockEntity(pos) instanceof StorageCrystalEntity crystal) {
            crystal.onCrystalBroken();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * A removed crystal leaves its core's network; one replaced by another crystal tier (the
     * upgrade gem) keeps its link.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // By now the position holds the new state. If it is still a StorageCrystalBlock, for
        // example a higher tier placed by the upgrade gem, the peripheral link is kept.
        if (!(level.getBlockState(pos).getBlock() instanceof StorageCrystalBlock)) {
            LinkManager.get(level).removePeripheral(pos);
        }
        // The parent removal step runs after the link is handled.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }
}
