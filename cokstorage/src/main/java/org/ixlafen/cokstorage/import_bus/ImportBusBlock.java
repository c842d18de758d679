/*
 * Defines a directional bus block. Placement sets its facing to the opposite of the clicked face,
 * and its outline is one of six fixed shapes chosen by that facing. All interaction work happens
 * on the server. Sneaking with a crystal key asks the block entity to link from the key, and an
 * empty hand opens the bus menu with the block position as extra data. Server ticks are forwarded
 * to the entity's serverTick. A non-creative player who breaks the block gets one copy of its
 * item.
 */
package org.ixlafen.cokstorage.import_bus;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.util.MenuTypeService;

public class ImportBusBlock extends BaseEntityBlock {

    /**
     * Rebuilds the block from its properties alone and is returned by codec().
     */
    public static final MapCodec<ImportBusBlock> CODEC = simpleCodec(ImportBusBlock::new);

    /**
     * Side the bus points toward. For example, clicking the top face of a block below gives
     * clicked face UP, so FACING becomes DOWN and the bus faces that block.
     */
    public static final Property<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    /**
     * Sizes are in pixels, 0 to 16. The shape is a 5-pixel plate across the bottom, a 3 by 3 rod
     * up to the top, and a 0.8-wide tip at the top edge. Each of the five shapes below is the same
     * form turned so the plate lies on the facing side.
     */
    private static final VoxelShape SHAPE_DOWN =
            Shapes.or(
                    Block.box(0, 0, 0, 16, 5, 16),
                    Block.box(6.5, 5, 6.5, 9.5, 16, 9.5),
                    Block.box(8 - 0.4, 15.2, 8 - 0.4, 8 + 0.4, 16, 8 + 0.4)
            );

    private static final VoxelShape SHAPE_UP =
            Shapes.or(
                    Block.box(0, 11, 0, 16, 16, 16),
                    Block.box(6.5, 0, 6.5, 9.5, 11, 9.5),
                    Block.box(8 - 0.4, 0.0, 8 - 0.4, 8 + 0.4, 0.8, 8 + 0.4)
            );

    private static final VoxelShape SHAPE_NORTH =
            Shapes.or(
                    Block.box(0, 0, 0, 16, 16, 5),
                    Block.box(6.5, 6.5, 5, 9.5, 9.5, 16),
                    Block.box(8 - 0.4, 8 - 0.4, 15.2, 8 + 0.4, 8 + 0.4, 16)
            );

    private static final VoxelShape SHAPE_SOUTH =
            Shapes.or(
                    Block.box(0, 0, 11, 16, 16, 16),
                    Block.box(6.5, 6.5, 0, 9.5, 9.5, 11),
                    Block.box(8 - 0.4, 8 - 0.4, 0, 8 + 0.4, 8 + 0.4, 0.8)
            );

    private static final VoxelShape SHAPE_WEST =
            Shapes.or(
                    Block.box(0, 0, 0, 5, 16, 16),
                    Block.box(5, 6.5, 6.5, 16, 9.5, 9.5),
                    Block.box(15.2, 8 - 0.4, 8 - 0.4, 16, 8 + 0.4, 8 + 0.4)
            );

    private static final VoxelShape SHAPE_EAST =
            Shapes.or(
                    Block.box(11, 0, 0, 16, 16, 16),
                    Block.box(0, 6.5, 6.5, 11, 9.5, 9.5),
                    Block.box(0, 8 - 0.4, 8 - 0.4, 0.8, 8 + 0.4, 8 + 0.4)
            );

    public ImportBusBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is FACING DOWN with both flags false. getStateForPlacement changes only
        // FACING, so a newly placed bus always starts unlinked and disabled.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.DOWN)
                .setValue(LINKED, false)
                .setValue(ENABLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be added here, or the setValue calls in the constructor would
        // fail for an unknown property.
        builder.add(FACING, LINKED, ENABLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Covers all six Direction values, so the switch needs no default branch.
        return switch (state.getValue(FACING)) {
            case DOWN  -> SHAPE_DOWN;
            case UP    -> SHAPE_UP;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST  -> SHAPE_WEST;
            case EAST  -> SHAPE_EAST;
        };
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ImportBusEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {

        // The client, or a non-server player, skips this block and reaches the final return.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // FAIL when the block entity at this position is missing or is not a bus.
            if (!(blockEntity instanceof ImportBusEntity importBus)) {
                return InteractionResult.FAIL;
            }

            // Linking happens only when the player is sneaking and holding the crystal key. A
            // success message is sent only when tryLinkFromKey accepts the key; otherwise the
            // result is FAIL.
            if (!stack.isEmpty() && player.isShiftKeyDown() && stack.is(CommonItems.CRYSTAL_KEY.get())) {
                if (importBus.tryLinkFromKey(stack, player)) {
                    player.sendSystemMessage(
                            Component.translatable("cokstorage.import_bus.linked")
                    );
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }

            // An empty hand opens the menu. The block position is written to the buffer so the
            // receiving menu can locate this bus.
            if (stack.isEmpty()) {
                MenuTypeService.INSTANCE.openMenu(serverPlayer, importBus, buf -> buf.writeBlockPos(pos));
                return InteractionResult.CONSUME;
            }
        }

        // Reached on the client, or on the server with a non-key item in hand or a non-sneaking
        // key holder. An empty hand reports SUCCESS and any held item reports PASS.
        return stack.isEmpty() ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {

        // The client only reports success; the server opens the menu below.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(pos);

        if (be instanceof ImportBusEntity importBus) {

            if (player instanceof ServerPlayer serverPlayer) {
                MenuTypeService.INSTANCE.openMenu(serverPlayer, importBus, buf -> buf.writeBlockPos(pos));
                return InteractionResult.CONSUME;
            }
        }

        // Returns CONSUME even when no bus entity or server player is found, so the click is still
        // treated as handled.
        return InteractionResult.CONSUME;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {

        // No ticker runs on the client. On the server, the instanceof check ignores any other
        // block entity the ticker might be given.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof ImportBusEntity bus) {
                bus.serverTick();
            }
        };
    }

    @Override
    public void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The super result is kept and returned unchanged. The extra drop below is added on top of
        // it.
        BlockState newState = super.playerWillDestroy(level, pos, state, player);

        // Server only and never in creative mode. A single block item with no extra data is
        // spawned at the position.
        if (!level.isClientSide() && !player.isCreative()) {
            ItemStack itemstack = new ItemStack(this);
            popResource(level, pos, itemstack);
        }
        return newState;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Returns the shared CODEC declared above.
        return CODEC;
    }
}
