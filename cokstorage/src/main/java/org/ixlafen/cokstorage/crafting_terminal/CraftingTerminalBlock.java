/*
 * Implements a 2x2 multiblock terminal, two wide and two high. The clicked position becomes the
 * LEFT_BOTTOM controller, with LEFT_TOP above it, RIGHT_BOTTOM one step to the facing's clockwise
 * side and RIGHT_TOP above that. Placement first checks that the three extra positions are
 * replaceable, then setPlacedBy fills them. Any part maps back to the controller through
 * getControllerPos. Using a part opens the controller's menu, and removing any part clears all
 * four positions and unregisters the controller from the LinkManager. Hit shapes are defined for
 * NORTH and rotated for the other facings.
 */
package org.ixlafen.cokstorage.crafting_terminal;

import java.util.Locale;

import com.mojang.serialization.MapCodec;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.util.MenuTypeService;
import org.jetbrains.annotations.Nullable;

public class CraftingTerminalBlock extends BaseEntityBlock {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Which of the four cells this block is, serialized as lowercase names such as "left_top".
     */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);
    /**
     * Linked flag kept in the block state; setLinked switches it and it starts false for newly
     * placed parts.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    public static final MapCodec<CraftingTerminalBlock> CODEC = simpleCodec(CraftingTerminalBlock::new);

    /**
     * Changes only a terminal block. Flag 3 updates neighbors and sends the new state to clients.
     */
    public static void setLinked(Level level, BlockPos pos, boolean linked) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CraftingTerminalBlock) {
            level.setBlock(pos, state.setValue(LINKED, linked), 3);
        }
    }

    /**
     * Walks from any part back to the LEFT_BOTTOM cell. Left is the facing's counter-clockwise
     * side, so for NORTH (left is WEST) a RIGHT_TOP at (1,1,0) maps to (0,0,0). Layouts here and
     * in setPlacedBy must stay in step with this.
     */
    public static BlockPos getControllerPos(BlockState state, BlockPos pos) {
        var facing = state.getValue(FACING);
        return switch (state.getValue(PART)) {
            case LEFT_TOP -> pos.below();
            case RIGHT_TOP -> pos.relative(facing.getCounterClockWise()).below();
            case RIGHT_BOTTOM -> pos.relative(facing.getCounterClockWise());
            default -> pos;
        };
    }

    /**
     * Turns a NORTH-based shape by 90 degrees once per step: EAST turns once, SOUTH twice and WEST
     * three times.
     */
    static private VoxelShape rotateShape(Direction direction, VoxelShape shape) {
        if(direction == Direction.NORTH) return shape;

        // Slot 0 holds the current shape and slot 1 collects the turned boxes. An array is used
        // because the lambda cannot reassign locals.
        var buffer = new VoxelShape[]{ shape, Shapes.empty() };

        var rotations = switch (direction) {
            case WEST -> 3;
            case SOUTH -> 2;
            case EAST -> 1;
            default -> 0;
        };

        for(int i = 0; i < rotations; ++i) {
            // Each box maps (x, z) to (1 - z, x). For example, x 0.2625..1 with z 0.2..0.875
            // becomes x 0.125..0.8 with z 0.2625..1.
            buffer[0].forAllBoxes((x1, y1, z1, x2, y2, z2) ->
                    buffer[1] = Shapes.or(buffer[1],
                            Shapes.box(1 - z2, y1, x1, 1 - z1, y2, x2))
            );

            buffer[0] = buffer[1];
            buffer[1] = Shapes.empty();
        }

        return buffer[0];
    }

    public enum Part implements StringRepresentable {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public CraftingTerminalBlock(BlockBehaviour.Properties p) {
        // Every state emits full light level 15.
        super(p.lightLevel(state -> 15));
        // A freshly created state is the NORTH-facing, unlinked controller cell.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, Part.LEFT_BOTTOM).setValue(LINKED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftingTerminalEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        var part = state.getValue(PART);
        // The bottom cells are near-full cubes inset by 0.001. The top cells are thin slabs
        // 0.01875 high that cover only part of the cell.
        VoxelShape base = switch (part) {
            case LEFT_TOP -> Shapes.box(0.262500, 0.000000, 0.200000, 1.000000, 0.018750, 0.875000);
            case LEFT_BOTTOM, RIGHT_BOTTOM -> Shapes.box(0.001, 0.001, 0.001, 0.999, 0.999, 0.999);
            case RIGHT_TOP -> Shapes.box(0.000000, 0.000000, 0.200000, 0.737500, 0.018750, 0.875000);
        };
        return rotateShape(state.getValue(FACING), base);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        var mainHand = player.getMainHandItem();
        var offHand = player.getOffhandItem();
        
        // Holding the crystal key in either hand returns PASS, so the block opens no menu and the
        // key's own use can proceed.
        if(mainHand.is(CommonItems.CRYSTAL_KEY.get()) || offHand.is(CommonItems.CRYSTAL_KEY.get())) {
            return InteractionResult.PASS;
        }

        // The client reports success without acting; only the server opens the menu.
        if(level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos controllerPos = getControllerPos(state, pos);
        if(controllerPos == null) {
            return InteractionResult.FAIL;
        }

        BlockEntity entity = level.getBlockEntity(controllerPos);
        // If the controller has no menu-providing entity, the click is still consumed but nothing
        // opens.
        if(!(entity instanceof MenuProvider provider)) {
            return InteractionResult.CONSUME;
        }

        // The controller position is written to the opening buffer so the client menu can find the
        // same block. The GUI update is then pushed for that position.
        MenuTypeService.INSTANCE.openMenu(serverPlayer, provider, buf -> buf.writeBlockPos(controllerPos));
        GuiUpdateSender.INSTANCE.sendGUIUpdate(serverPlayer, controllerPos);
        return InteractionResult.CONSUME;
    }

    /**
     * Removing any part unregisters the controller and sets all four cells to air. Flag 32
     * suppresses their drops, so breaking the structure yields no drop from each cell.
     */
    @Override
    public void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Reads PART and FACING from the removed state, so it must be this block's state.
        if (state.hasProperty(PART)) {
            var controllerPos = getControllerPos(state, pos);
            var facing = state.getValue(FACING);

            var manager = LinkManager.get(level);
            manager.removePeripheral(controllerPos);

            level.setBlock(controllerPos, Blocks.AIR.defaultBlockState(), 3 | 32);
            level.setBlock(controllerPos.relative(facing.getClockWise()), Blocks.AIR.defaultBlockState(), 3 | 32);
            level.setBlock(controllerPos.above(), Blocks.AIR.defaultBlockState(), 3 | 32);
            level.setBlock(controllerPos.relative(facing.getClockWise()).above(), Blocks.AIR.defaultBlockState(), 3 | 32);
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, LINKED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        var level = context.getLevel();
        var pos = context.getClickedPos();

        // The terminal faces the placing player.
        var facing = context.getHorizontalDirection().getOpposite();

        BlockPos leftTop, rightBottom, rightTop;

        // Same offsets as setPlacedBy. The clicked block is the controller, with rightward being
        // the facing's clockwise side.
        switch (facing) {
            case NORTH -> {
                leftTop = pos.above();
                rightBottom = pos.east();
                rightTop = pos.east().above();
            }
            case SOUTH -> {
                leftTop = pos.above();
                rightBottom = pos.west();
                rightTop = pos.west().above();
            }
            case EAST -> {
                leftTop = pos.above();
                rightBottom = pos.south();
                rightTop = pos.south().above();
            }
            case WEST -> {
                leftTop = pos.above();
                rightBottom = pos.north();
                rightTop = pos.north().above();
            }
            default -> {
                return null;
            }
        }

        var canPlace = isReplaceable(level, leftTop) && isReplaceable(level, rightBottom) && isReplaceable(level, rightTop);
        // Returning null cancels placement, and a placing player is told there is no room.
        if (!canPlace) {
            if(context.getPlayer() != null)
                context.getPlayer().sendSystemMessage(Component.literal("Not enough space for placement").withStyle(ChatFormatting.GOLD));
            return null;
        }

        // Only the controller is placed here; the other three parts are added in setPlacedBy.
        return defaultBlockState().setValue(FACING, facing).setValue(PART, Part.LEFT_BOTTOM);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs on the server only, and client copies come through the block updates.
        if(level.isClientSide()) return;

        var facing = state.getValue(FACING);

        BlockPos leftTop, rightBottom, rightTop;

        switch (facing) {
            case NORTH -> {
                leftTop = pos.above();
                rightBottom = pos.east();
                rightTop = pos.east().above();
            }
            case SOUTH -> {
                leftTop = pos.above();
                rightBottom = pos.west();
                rightTop = pos.west().above();
            }
            case EAST -> {
                leftTop = pos.above();
                rightBottom = pos.south();
                rightTop = pos.south().above();
            }
            case WEST -> {
                leftTop = pos.above();
                rightBottom = pos.north();
                rightTop = pos.north().above();
            }
            default -> {
                return;
            }
        }

        // Places the remaining parts with the same facing, each with flag 3 so clients see them.
        level.setBlock(leftTop, defaultBlockState().setValue(FACING, facing).setValue(PART, Part.LEFT_TOP), 3);
        level.setBlock(rightBottom, defaultBlockState().setValue(FACING, facing).setValue(PART, Part.RIGHT_BOTTOM), 3);
        level.setBlock(rightTop, defaultBlockState().setValue(FACING, facing).setValue(PART, Part.RIGHT_TOP), 3);
    }

    /**
     * Lets the terminal overwrite anything replaceable, such as air.
     */
    private boolean isReplaceable(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        return state.canBeReplaced();
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockState newState = super.playerWillDestroy(level, pos, state, player);
        // Players not in creative get exactly one terminal item at the broken part's position,
        // whichever part they broke.
        if (!level.isClientSide() && !player.isCreative()) {
            popResource(level, pos, new ItemStack(this));
        }
        return newState;
    }
}
