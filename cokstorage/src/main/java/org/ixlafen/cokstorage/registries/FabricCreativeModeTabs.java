/*
 * Registers one creative inventory tab for the storage items, using the cyan storage crystal block
 * as its icon and a translatable title key.
 */
package org.ixlafen.cokstorage.registries;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class FabricCreativeModeTabs {
    public static final CoKDeferredRegister<CreativeModeTab> CREATIVE_TABS =
            CoKDeferredRegister.create(ModConstants.MOD_ID, Registries.CREATIVE_MODE_TAB);

    public static final CoKRegistryObject<CreativeModeTab> COK_STORAGE_TAB =
            CREATIVE_TABS.register("cok_storage_tab", () ->
                    FabricCreativeModeTab.builder()
                            .icon(() -> new ItemStack(CommonBlocks.CYAN_STORAGE_CRYSTAL.get()))
                            .title(Component.translatable("cokstorage.cok_storage_tab"))
                            .displayItems((itemDisplayParameters, output) -> {
                                // Each supplier from storageTab is called again every time the
                                // tab's contents are built, so a fresh stack is made each time,
                                // and the items appear in the list's order.
                                for (Supplier<ItemStack> item : CommonCreativeModeTabItems.storageTab()) {
                                    output.accept(item.get());
                                }
                            })
                            .build()
            );
}
