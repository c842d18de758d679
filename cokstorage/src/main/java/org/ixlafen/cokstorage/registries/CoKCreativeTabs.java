/*
 * Builds the mod's single creative-mode tab, whose icon is the cyan storage crystal and whose
 * contents are the mod's items followed by its blocks, and registers it through a deferred
 * register attached to the mod event bus in register. Every entry is read through a registry
 * supplier inside lambdas, so nothing is resolved until the game builds the tab.
 */
package org.ixlafen.cokstorage.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CoKCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cokstorage");

    public static final Supplier<CreativeModeTab> COK_STORAGE_TAB = CREATIVE_TABS.register("cok_storage_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack((ItemLike) CoKBlocks.CYAN_STORAGE_CRYSTAL.get()))
                    .title(Component.translatable("cokstorage.cok_storage_tab"))
                    .displayItems((parameters, output) -> {
                        // Items
                        output.accept(CoKItems.CRYSTAL_KEY.get());
                        output.accept(CoKItems.STORAGE_UPGRADE_TEMPLATE.get());
                        output.accept(CoKItems.BLUE_STORAGE_UPGRADE_GEM.get());
                        output.accept(CoKItems.PURPLE_STORAGE_UPGRADE_GEM.get());
                        output.accept(CoKItems.ORANGE_STORAGE_UPGRADE_GEM.get());
                        output.accept(CoKItems.YELLOW_STORAGE_UPGRADE_GEM.get());
                        output.accept(CoKItems.CYAN_STORAGE_UPGRADE_GEM.get());

                        // Blocks and terminals
                        output.accept((ItemLike) CoKBlocks.GREEN_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.BLUE_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.PURPLE_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.ORANGE_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.YELLOW_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.CYAN_STORAGE_CRYSTAL.get());
                        output.accept((ItemLike) CoKBlocks.STORAGE_CORE.get());
                        output.accept((ItemLike) CoKBlocks.CRAFTING_TERMINAL.get());
                        // The wireless terminal comes from the item registry, not the block
                        // registry, so it needs no ItemLike cast.
                        output.accept(CoKItems.WIRELESS_CRAFTING_TERMINAL.get());
                        output.accept((ItemLike) CoKBlocks.EXPORT_BUS.get());
                        output.accept((ItemLike) CoKBlocks.IMPORT_BUS.get());
                    })
                    .build());

    public static void register(IEventBus bus) {
        CREATIVE_TABS.register(bus);
    }
}
