/*
 * An item that binds itself to a storage core block and then links or unlinks peripherals to that
 * core: crafting terminals, storage crystals, import buses and export buses. All work in useOn
 * happens on the server. Sneak-use unlinks whatever was clicked. Plain use either stores the
 * clicked core's dimension and position on the stack as a data component, or, when the stack
 * already holds one, checks it and links the clicked block. Terminals and crystals are linked
 * through the level's LinkManager, and buses link themselves. The stored position also decides the
 * enchantment glint and which tooltip lines appear.
 */
package org.ixlafen.cokstorage.crystal_key;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalBlock;
import org.ixlafen.cokstorage.export_bus.ExportBusBlock;
import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusBlock;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.storage_core.StorageCoreEntity;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.library.util.TooltipWrap;

public class CrystalKeyItem extends Item {

    public CrystalKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();

        // On the client this returns SUCCESS without changing anything, so link state and chat
        // messages are produced only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos clickedPos = context.getClickedPos();

        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        BlockState clickedState = level.getBlockState(clickedPos);
        BlockEntity clickedEntity = level.getBlockEntity(clickedPos);
        // A use with no player falls back to default Item behaviour before any link is read or
        // changed.
        if (player == null) {
            return super.useOn(context);
        }
        // Sneaking selects unlinking. Each recognised block returns FAIL when it has nothing to
        // unlink, so a sneak-click can never fall through into the linking code below.
        if (player.isShiftKeyDown()) {

            // The stored link is cleared only when it names this exact core in the current
            // dimension. A different core, a core in another dimension, or a key with no link all
            // give FAIL and leave the key unchanged.
            if (clickedEntity instanceof StorageCoreEntity) {
                if (stack.has(CommonComponents.CORE_POS.get())) {
                    GlobalPos keyCore = stack.get(CommonComponents.CORE_POS.get());
                    if (keyCore != null && keyCore.dimension().equals(serverLevel.dimension())) {

                        if (keyCore.pos().equals(clickedPos)) {
                            stack.remove(CommonComponents.CORE_POS.get());
                            player.sendSystemMessage(Component.literal("Key unlinked from core")
                                    .withStyle(ChatFormatting.RED));
                            return InteractionResult.SUCCESS;
                        }
                    }
                }
                return InteractionResult.FAIL;
            }
            if (clickedState.getBlock() instanceof CraftingTerminalBlock) {
                // The clicked position is mapped through getControllerPos using the block state.
                // That controller position is the key for the LinkManager lookup, the removal and
                // setLinked, so all three act on the same position whichever part was clicked.
                BlockPos controllerPos = CraftingTerminalBlock.getControllerPos(clickedState, clickedPos);
                BlockPos corePos = LinkManager.get(serverLevel).getCoreForPeripheral(controllerPos);
                if (corePos != null) {
                    LinkManager.get(serverLevel).removePeripheral(controllerPos);
                    CraftingTerminalBlock.setLinked(level, controllerPos, false);
                    player.sendSystemMessage(Component.literal("Terminal unlinked").withStyle(ChatFormatting.RED));
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }


            if (clickedEntity instanceof StorageCrystalEntity crystalEntity) {

                // The crystal is removed from LinkManager first and then told through onUnlinked.
                // Its registered UUID is not touched here.
                BlockPos corePos = LinkManager.get(serverLevel).getCoreForPeripheral(clickedPos);
                if (corePos != null) {
                    LinkManager.get(serverLevel).removePeripheral(clickedPos);
                    crystalEntity.onUnlinked();
                    player.sendSystemMessage(Component.literal("Crystal unlinked").withStyle(ChatFormatting.RED));
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }
            if (clickedEntity instanceof ExportBusEntity exportBus) {
                // Buses keep their own linked core position, so the test and clearLinkage go
                // through the bus entity rather than LinkManager.
                if (exportBus.getLinkedCorePos() != null) {
                    exportBus.clearLinkage();
                    player.sendSystemMessage(Component.literal("Export Bus unlinked").withStyle(ChatFormatting.RED));
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }
            if (clickedEntity instanceof ImportBusEntity importBus) {
                if (importBus.getLinkedCorePos() != null) {
                    importBus.clearLinkage();
                    player.sendSystemMessage(Component.literal("Import Bus unlinked").withStyle(ChatFormatting.RED));
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }
            // Sneak-use on any other block falls back to default Item behaviour.
            return super.useOn(context);
        }

        // --- Linking (no sneak) ---
        if (clickedEntity instanceof StorageCoreEntity) {
            // Clicking any core overwrites the key's link without further checks, so a key is
            // moved to another core just by clicking it. The dimension is stored as well so later
            // uses can compare it.
            stack.set(CommonComponents.CORE_POS.get(), GlobalPos.of(serverLevel.dimension(), clickedPos));
            player.sendSystemMessage(Component.literal("Key linked to core").withStyle(ChatFormatting.GREEN));
            return InteractionResult.SUCCESS;
        }
        // Every other target needs a linked key. A key with no stored core fails with a message.
        GlobalPos corePos = stack.get(CommonComponents.CORE_POS.get());
        if (corePos == null) {
            player.sendSystemMessage(Component.literal("Key is not linked to a core."));
            return InteractionResult.FAIL;
        }

        // The existence check runs before the dimension check. A key whose stored level is
        // missing, or whose position no longer holds a core entity, loses its link even when used
        // from another dimension.
        ServerLevel coreLevel = serverLevel.getServer().getLevel(corePos.dimension());
        if (coreLevel == null || !(coreLevel.getBlockEntity(corePos.pos()) instanceof StorageCoreEntity)) {
            stack.remove(CommonComponents.CORE_POS.get());
            player.sendSystemMessage(
                    Component.literal("Key's core no longer exists — unlinked.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // A core in another dimension is refused, but the key keeps its link because that core
        // still exists.
        if (!corePos.dimension().equals(serverLevel.dimension())) {
            player.sendSystemMessage(
                    Component.literal("Key's core is in a different dimension.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // Link crafting terminal
        if (clickedState.getBlock() instanceof CraftingTerminalBlock) {

            // Linking happens only when the terminal has no core yet. A terminal already linked,
            // even to this same core, is left alone and default behaviour applies, so re-linking
            // needs a sneak-unlink first.
            BlockPos controllerPos = CraftingTerminalBlock.getControllerPos(clickedState, clickedPos);
            BlockPos existingCore = LinkManager.get(serverLevel).getCoreForPeripheral(controllerPos);
            if (existingCore == null) {
                LinkManager.get(serverLevel).addLink(corePos.pos(), controllerPos);
                CraftingTerminalBlock.setLinked(level, controllerPos, true);
                player.sendSystemMessage(Component.literal("Terminal linked to core").withStyle(ChatFormatting.GREEN));
                return InteractionResult.CONSUME;
            }
            return super.useOn(context);
        }

        if (clickedEntity instanceof StorageCrystalEntity crystalEntity) {
            LinkManager linkManager = LinkManager.get(serverLevel);
            BlockPos existingCore = linkManager.getCoreForPeripheral(clickedPos);
            if (existingCore == null) {
                // Refuse if a neighbouring bus facing this crystal is already linked to the same core
                for (Direction direction : Direction.values()) {
                    // Only buses whose FACING points back at the crystal are checked. For example,
                    // a bus east of the crystal facing west gives adjacentPos.relative(WEST) equal
                    // to clickedPos, so it is checked; the same bus facing north is ignored.
                    BlockPos adjacentPos = clickedPos.relative(direction);
                    BlockEntity adjacentEntity = level.getBlockEntity(adjacentPos);

                    if (adjacentEntity instanceof ImportBusEntity importBus) {
                        BlockState adjacentState = level.getBlockState(adjacentPos);
                        Direction busFacing = adjacentState.getValue(ImportBusBlock.FACING);
                        if (adjacentPos.relative(busFacing).equals(clickedPos)) {
                            BlockPos busCore = importBus.getLinkedCorePos();
                            // Only a bus linked to this same core blocks the link. An unlinked
                            // bus, or one linked to a different core, does not.
                            if (busCore != null && busCore.equals(corePos.pos())) {
                                player.sendSystemMessage(Component.literal(
                                        "Crystal and Import Bus cannot be linked to the same core"));
                                return InteractionResult.FAIL;
                            }
                        }
                    }

                    else if (adjacentEntity instanceof ExportBusEntity exportBus) {
                        BlockState adjacentState = level.getBlockState(adjacentPos);
                        Direction busFacing = adjacentState.getValue(ExportBusBlock.FACING);
                        if (adjacentPos.relative(busFacing).equals(clickedPos)) {
                            BlockPos busCore = exportBus.getLinkedCorePos();
                            if (busCore != null && busCore.equals(corePos.pos())) {
                                player.sendSystemMessage(Component.literal(
                                        "Crystal and Export Bus cannot be linked to the same core"));
                                return InteractionResult.FAIL;
                            }
                        }
                    }
                }

                // If LinkManager already records this crystal's UUID at some other position, the
                // crystal gets a new random UUID before it is registered. This stops one id from
                // being held by two positions. An id already recorded at this same position is
                // kept.
                BlockPos existingIdOwner = linkManager.findPositionForCrystalUUID(crystalEntity.getCrystalId());
                if (existingIdOwner != null && !existingIdOwner.equals(clickedPos)) {
                    crystalEntity.setCrystalId(UUID.randomUUID());
                }
                // The link is added and the UUID registered before onLinked is called, so the
                // entity is notified only after LinkManager holds both.
                linkManager.addLink(corePos.pos(), clickedPos);
                linkManager.registerCrystalUUID(clickedPos, crystalEntity.getCrystalId());

                crystalEntity.onLinked();
                player.sendSystemMessage(Component.literal("Crystal linked to core").withStyle(ChatFormatting.GREEN));
                return InteractionResult.CONSUME;
            }
            return super.useOn(context);
        }

        if (clickedEntity instanceof ExportBusEntity exportBus) {
            // The bus reads the key stack itself and decides whether to link. A false result gives
            // FAIL, and this method sends no message of its own in that case.
            if (exportBus.tryLinkFromKey(stack, player)) {
                player.sendSystemMessage(Component.literal("Export Bus linked to core").withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        if (clickedEntity instanceof ImportBusEntity importBus) {
            if (importBus.tryLinkFromKey(stack, player)) {
                player.sendSystemMessage(Component.literal("Import Bus linked to core").withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        // Blocks that are not a core, terminal, crystal or bus get default Item behaviour once the
        // key's link has been validated.
        return super.useOn(context);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return stack.has(CommonComponents.CORE_POS.get());
    }

    @Override
    public void appendHoverText(ItemStack pStack, Item.TooltipContext pContext,
                                TooltipDisplay pTooltipDisplay, Consumer<Component> pTooltipAdder,
                                TooltipFlag pTooltipFlag) {
        super.appendHoverText(pStack, pContext, pTooltipDisplay, pTooltipAdder, pTooltipFlag);
        GlobalPos corePos = pStack.get(CommonComponents.CORE_POS.get());
        if (corePos != null) {
            TooltipWrap.append(pTooltipAdder, Component.literal("Linked").withStyle(ChatFormatting.GREEN));
            TooltipWrap.append(pTooltipAdder, Component.literal("Core: " + corePos.pos().toShortString()).withStyle(ChatFormatting.GRAY));
            TooltipWrap.append(pTooltipAdder, Component.translatable("tooltip.cokstorage.crystal_key.use"));
            TooltipWrap.append(pTooltipAdder, Component.translatable("tooltip.cokstorage.crystal_key.unlink"));
        } else {
            TooltipWrap.append(pTooltipAdder, Component.literal("Not Linked").withStyle(ChatFormatting.RED));
            TooltipWrap.append(pTooltipAdder, Component.translatable("tooltip.cokstorage.crystal_key.link"));
        }
    }
}
