/*
 * An item that links to a storage core when the core is clicked, and later opens a crafting
 * terminal menu for that core from anywhere in the same dimension. The link is a global position
 * stored in the stack's CORE_POS component. useOn writes or clears it, use checks it and opens
 * WirelessCraftingTerminalMenu at that position, and the tooltip reports it.
 */
package org.ixlafen.cokstorage.wireless_crafting_terminal;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.ixlafen.cokstorage.platform.GuiUpdateSender;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.storage_core.StorageCoreEntity;
import org.ixlafen.cokstorage.util.MenuTypeService;
import org.ixlafen.library.util.TooltipWrap;
import org.jetbrains.annotations.NotNull;

public class WirelessCraftingTerminalItem extends Item {

    public WirelessCraftingTerminalItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResult use(@NotNull Level level, Player player, @NotNull InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);

        // All checks and menu opening happen on the server; the client just returns SUCCESS.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // A server-side player whose level is not a ServerLevel gets SUCCESS with nothing
            // opened.
            if (!(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.SUCCESS;
            }

            GlobalPos globalCorePos = stack.get(CommonComponents.CORE_POS.get());
            if (globalCorePos == null) {
                player.sendSystemMessage(Component.literal("Terminal is not linked to a core."));
                return InteractionResult.FAIL;
            }

            // The level is looked up by the core's own dimension, not the player's, so a vanished
            // core is detected even from another dimension.
            ServerLevel coreLevel = serverLevel.getServer().getLevel(globalCorePos.dimension());
            if (coreLevel == null || !(coreLevel.getBlockEntity(globalCorePos.pos()) instanceof StorageCoreEntity)) {
                // The stale link is removed from the stack, so the next use reports the terminal
                // as unlinked.
                stack.remove(CommonComponents.CORE_POS.get());
                player.sendSystemMessage(
                        Component.literal("Terminal's core no longer exists — unlinked.")
                                .withStyle(ChatFormatting.RED)
                );
                return InteractionResult.FAIL;
            }

            // Checked after the existence check, so a valid core in another dimension keeps its
            // link and the player only has to travel there.
            if (!globalCorePos.dimension().equals(level.dimension())) {
                player.sendSystemMessage(
                        Component.literal("Terminal's core is in a different dimension.")
                                .withStyle(ChatFormatting.RED)
                );
                return InteractionResult.FAIL;
            }

            BlockPos corePos = globalCorePos.pos();

            // Captures corePos so the server-side menu is created for the linked core.
            MenuProvider menuProvider = new MenuProvider() {
                @Override
                public @NotNull Component getDisplayName() {
                    return Component.literal("Wireless Crafting Terminal");
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, @NotNull Inventory playerInventory, @NotNull Player menuPlayer) {
                    return new WirelessCraftingTerminalMenu(containerId, playerInventory, corePos);
                }
            };

            // The callback writes the core position into the open request's buffer, so the
            // receiving side gets the same core position.
            MenuTypeService.INSTANCE.openMenu(serverPlayer, menuProvider, buf -> buf.writeBlockPos(corePos));
            // Sent after the menu has been opened, for the same core position.
            GuiUpdateSender.INSTANCE.sendGUIUpdate(serverPlayer, corePos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @NotNull InteractionResult useOn(UseOnContext context) {
        if (context == null) return InteractionResult.FAIL;

        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();

        BlockEntity blockEntity = level.getBlockEntity(clickedPos);

        // Only a core clicked by a known player is handled here; any other block falls through to
        // the default item behaviour.
        if (player != null && blockEntity instanceof StorageCoreEntity) {
            if (!level.isClientSide()) {
                if (level instanceof ServerLevel serverLevel) {
                    if (player.isShiftKeyDown()) {
                        // Sneak-clicking an unlinked terminal changes nothing and sends no
                        // message.
                        if (stack.has(CommonComponents.CORE_POS.get())) {
                            stack.remove(CommonComponents.CORE_POS.get());
                            player.sendSystemMessage(Component.literal("Wireless terminal unlinked").withStyle(ChatFormatting.RED));
                        }
                    } else {
                        // A plain click always overwrites any existing link, so relinking to a
                        // second core needs no unlink first.
                        stack.set(CommonComponents.CORE_POS.get(), GlobalPos.of(serverLevel.dimension(), clickedPos));
                        player.sendSystemMessage(Component.literal("Wireless terminal linked to core").withStyle(ChatFormatting.GREEN));
                    }
                }
            }

            // SUCCESS is returned on both sides, so clicking a core never falls through to super,
            // even when nothing changed.
            return InteractionResult.SUCCESS;
        }

        return super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, tooltipFlag);

        GlobalPos corePos = stack.get(CommonComponents.CORE_POS.get());

        // The general description line is added in both cases, ahead of the link status.
        TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.wireless_terminal"));

        // A linked terminal shows its status, the core's short coordinates and an unlink hint, but
        // not the dimension. An unlinked one shows its status and a link hint.
        if (corePos != null) {
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.wireless_terminal.linked").withStyle(ChatFormatting.GREEN));
            TooltipWrap.append(tooltipAdder, Component.literal("Core: " + corePos.pos().toShortString()).withStyle(ChatFormatting.GRAY));
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.wireless_terminal.unlink"));
        } else {
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.wireless_terminal.not_linked").withStyle(ChatFormatting.RED));
            TooltipWrap.append(tooltipAdder, Component.translatable("tooltip.cokstorage.wireless_terminal.link"));
        }
    }
}
