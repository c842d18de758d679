/*
 * Defines a directional block with an attached ExportBusEntity that does its work only on the
 * server through a ticker. The block state carries a facing plus two flags, and the facing alone
 * picks the outline shape. Sneak-using a crystal key asks the entity to link. Using it with an
 * empty hand opens the entity's menu, sending the block position as extra data. Breaking it
 * outside creative drops one copy of its own item.
 */
package org.ixlafen.cokstorage.export_bus;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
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

public class ExportBusBlock extends BaseEntityBlock {

    /**
     * Built from the properties constructor and handed back by codec() further down.
     */
    public static final MapCodec<ExportBusBlock> CODEC =
            simpleCodec(ExportBusBlock::new);

    /**
     * Starts as DOWN in the default state, and placement sets it opposite to the clicked face.
     */
    public static final Property<Direction> FACING = EnumProperty.create("facing", Direction.class);
    /**
     * This flag and ENABLED both start false, and this class never changes either one after
     * placement.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    /**
     * Units are pixels from 0 to 16. Each shape has a 5-pixel plate on the side named by FACING, a
     * 3x3 stem running to the opposite face, and a 0.8-pixel tip at the far end. For DOWN the
     * plate covers y 0 to 5 and the stem spans x and z 6.5 to 9.5. The five shapes below are the
     * same layout turned to face the other ways.
     */
    private static final VoxelShape SHAPE_DOWN = Shapes.or(
        Block.box(0, 0, 0, 16, 5, 16),
        Block.box(6.5, 5, 6.5, 9.5, 16, 9.5),
        Block.box(7.6, 15.2, 7.6, 8.4, 16, 8.4)
    );

    private static final VoxelShape SHAPE_UP = Shapes.or(
        Block.box(0, 11, 0, 16, 16, 16),
        Block.box(6.5, 0, 6.5, 9.5, 11, 9.5),
        Block.box(7.6, 0, 7.6, 8.4, 0.8, 8.4)
    );

    private static final VoxelShape SHAPE_NORTH = Shapes.or(
        Block.box(0, 0, 0, 16, 16, 5),
        Block.box(6.5, 6.5, 5, 9.5, 9.5, 16),
        Block.box(7.6, 7.6, 15.2, 8.4, 8.4, 16)
    );

    private static final VoxelShape SHAPE_SOUTH = Shapes.or(
        Block.box(0, 0, 11, 16, 16, 16),
        Block.box(6.5, 6.5, 0, 9.5, 9.5, 11),
        Block.box(7.6, 7.6, 0, 8.4, 8.4, 0.8)
    );

    private static final VoxelShape SHAPE_WEST = Shapes.or(
        Block.box(0, 0, 0, 5, 16, 16),
        Block.box(5, 6.5, 6.5, 16, 9.5, 9.5),
        Block.box(15.2, 7.6, 7.6, 16, 8.4, 8.4)
    );

    private static final VoxelShape SHAPE_EAST = Shapes.or(
        Block.box(11, 0, 0, 16, 16, 16),
        Block.box(0, 6.5, 6.5, 11, 9.5, 9.5),
        Block.box(0, 7.6, 7.6, 0.8, 8.4, 8.4)
    );

    public ExportBusBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.DOWN)
                .setValue(LINKED, false)
                .setValue(ENABLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LINKED, ENABLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: clicking the top face of a block gives UP, and its opposite is DOWN, so the
        // plate rests against the block it was placed on.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // The switch covers all six Direction values, so it needs no default branch.
        return switch (facing) {
            case DOWN -> SHAPE_DOWN;
            case UP -> SHAPE_UP;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
        };
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Draws the block from its block model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExportBusEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Only the server-side branch does anything; the client goes straight to the final return.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            BlockEntity be = level.getBlockEntity(pos);
            // A missing or different block entity at this position ends the interaction with FAIL.
            if (!(be instanceof ExportBusEntity bus)) {
                return InteractionResult.FAIL;
            }
            // All three checks must hold to link; a non-key item, or any item without sneaking,
            // falls through.
            if (!stack.isEmpty() && player.isShiftKeyDown() &&
                    stack.is(CommonItems.CRYSTAL_KEY.get())) {
                // The chat confirmation is sent only when the entity accepts the key; a rejected
                // key returns FAIL with no message.
                if (bus.tryLinkFromKey(stack, player)) {
                    player.sendSystemMessage(Component
                            .translatable("cokstorage.export_bus.linked"));
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }
            // If hand is empty, always open the menu regardless of link status
            if (stack.isEmpty()) {
                // The position is written to the buffer so the receiving side can find this
                // block's menu.
                MenuTypeService.INSTANCE.openMenu(serverPlayer, bus,
                        (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeBlockPos(pos));
                return InteractionResult.CONSUME;
            }
        }
        // Reached on the client, or on the server with a non-empty, non-linking item. An empty
        // hand reports SUCCESS, while any held item returns PASS.
        return stack.isEmpty() ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client returns at once; only the server opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ExportBusEntity bus && player instanceof ServerPlayer serverPlayer) {
            // Opens the same menu, with the same position data, as the empty-hand branch of
            // useItemOn.
            MenuTypeService.INSTANCE.openMenu(serverPlayer, bus,
                    (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeBlockPos(pos));
            return InteractionResult.CONSUME;
        }

        // CONSUME is returned even when no ExportBusEntity is found, so the click is still
        // reported as handled.
        return InteractionResult.CONSUME;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The client gets no ticker, so serverTick runs only on the server. The instanceof check
        // stands in for comparing the block entity type argument.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof ExportBusEntity bus) {
                bus.serverTick();
            }
        };
    }

    @Override
    public void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Does nothing beyond the inherited behaviour.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockState stateBefore = super.playerWillDestroy(level, pos, state, player);
        // The drop is skipped on the client and for creative players. Otherwise one item of this
        // block spawns at the broken position.
        if (!level.isClientSide() && !player.isCreative()) {
            ItemStack itemstack = new ItemStack(this);
            popResource(level, pos, itemstack);
        }
        return stateBefore;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
