/*
 * Supplies the ordered contents of the storage creative tab as stack suppliers: the items first,
 * then the crystal blocks, then the core, the terminals and the buses.
 */
package org.ixlafen.cokstorage.registries;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class CommonCreativeModeTabItems {
    /**
     * Each call returns a new immutable list. The suppliers put off the registry get() calls until
     * a stack is requested, so the list can be built before registration as long as no supplier is
     * invoked yet. Each stack holds one item.
     */
    public static List<Supplier<ItemStack>> storageTab(){
        return List.of(
                () -> new ItemStack(CommonItems.CRYSTAL_KEY.get()),
                () -> new ItemStack(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                () -> new ItemStack(CommonItems.BLUE_STORAGE_UPGRADE_GEM.get()),
                () -> new ItemStack(CommonItems.PURPLE_STORAGE_UPGRADE_GEM.get()),
                () -> new ItemStack(CommonItems.ORANGE_STORAGE_UPGRADE_GEM.get()),
                () -> new ItemStack(CommonItems.YELLOW_STORAGE_UPGRADE_GEM.get()),
                () -> new ItemStack(CommonItems.CYAN_STORAGE_UPGRADE_GEM.get()),
                () -> new ItemStack(CommonBlocks.GREEN_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.BLUE_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.PURPLE_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.ORANGE_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.YELLOW_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.CYAN_STORAGE_CRYSTAL.get()),
                () -> new ItemStack(CommonBlocks.STORAGE_CORE.get()),
                () -> new ItemStack(CommonBlocks.CRAFTING_TERMINAL.get()),
                () -> new ItemStack(CommonItems.WIRELESS_CRAFTING_TERMINAL.get()),
                () -> new ItemStack(CommonBlocks.EXPORT_BUS.get()),
                () -> new ItemStack(CommonBlocks.IMPORT_BUS.get())

        );
    }
}
