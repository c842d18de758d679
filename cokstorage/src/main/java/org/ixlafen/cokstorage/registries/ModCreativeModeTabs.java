/*
 * Declares the mod's single creative tab through a deferred register under the "cokstorage"
 * namespace. The tab shows the cyan storage crystal as its icon and a translatable title. Its
 * contents come from the suppliers in CommonCreativeModeTabItems.storageTab().
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class ModCreativeModeTabs {

    /**
     * The deferred register holding the tab must itself be registered with the mod event bus
     * elsewhere, or COK_STORAGE_TAB never resolves.
     */
    public static final CoKDeferredRegister<CreativeModeTab> CREATIVE_TABS = CoKDeferredRegister.create("cokstorage", Registries.CREATIVE_MODE_TAB);

    public static final CoKRegistryObject<CreativeModeTab> COK_STORAGE_TAB = CREATIVE_TABS.register("cok_storage_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(CommonBlocks.CYAN_STORAGE_CRYSTAL.get()))
                    .title(Component.translatable("cokstorage.cok_storage_tab"))
                    .displayItems((itemDisplayParameters, output) -> {
                        // The item list is read and each supplier resolved only when the tab's
                        // display items are built, so registry objects are already populated by
                        // then.
                        for (var supplier : CommonCreativeModeTabItems.storageTab()) {
                            output.accept(supplier.get());
                        }
                    })
                    .build());
}
