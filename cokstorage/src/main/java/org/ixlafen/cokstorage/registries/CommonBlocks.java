/*
 * Declares the mod's blocks in a deferred register: six storage crystal colours, the storage core,
 * the crafting terminal and the import and export buses. Each supplier builds its block with
 * properties whose id key comes from id(), so the string passed to register and the one passed to
 * id() must stay equal. The crystals differ only in map colour and strength, which rises with
 * tier. The crystals and the core emit full light, while the terminal and the buses keep the
 * default.
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalBlock;
import org.ixlafen.cokstorage.export_bus.ExportBusBlock;
import org.ixlafen.cokstorage.import_bus.ImportBusBlock;
import org.ixlafen.cokstorage.storage_core.StorageCoreBlock;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalBlock;
import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class CommonBlocks {
    public static final CoKDeferredRegister<Block> BLOCKS = CoKDeferredRegister.create("cokstorage", Registries.BLOCK);

    /**
     * Builds the block resource key in the cokstorage namespace; for example, id("storage_core")
     * gives cokstorage:storage_core. Properties.setId needs this key before the block is
     * constructed.
     */
    private static ResourceKey<Block> id(String name) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("cokstorage", name));
    }

    /**
     * The crystal tiers rise by 0.3 in strength per tier: green 1.5, blue 1.8, purple 2.1, orange
     * 2.4, yellow 2.7 and cyan 3.0. strength sets both hardness and blast resistance to that
     * value.
     */
    public static final CoKRegistryObject<StorageCrystalBlock> GREEN_STORAGE_CRYSTAL = BLOCKS.register(
            "green_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("green_storage_crystal"))
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(1.5F)
                            .lightLevel(state -> 15)
            )
    );

    public static final CoKRegistryObject<StorageCrystalBlock> BLUE_STORAGE_CRYSTAL = BLOCKS.register(
            "blue_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("blue_storage_crystal"))
                            .mapColor(MapColor.COLOR_BLUE)
                            .strength(1.8F)
                            .lightLevel(state -> 15)
            )
    );
    public static final CoKRegistryObject<StorageCrystalBlock> PURPLE_STORAGE_CRYSTAL = BLOCKS.register(
            "purple_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("purple_storage_crystal"))
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(2.1F)
                            .lightLevel(state -> 15)
            )
    );
    public static final CoKRegistryObject<StorageCrystalBlock> ORANGE_STORAGE_CRYSTAL = BLOCKS.register(
            "orange_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("orange_storage_crystal"))
                            .mapColor(MapColor.COLOR_ORANGE)
                            .strength(2.4F)
                            .lightLevel(state -> 15)
            )
    );
    public static final CoKRegistryObject<StorageCrystalBlock> YELLOW_STORAGE_CRYSTAL = BLOCKS.register(
            "yellow_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("yellow_storage_crystal"))
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(2.7F)
                            .lightLevel(state -> 15)
            )
    );
    public static final CoKRegistryObject<StorageCrystalBlock> CYAN_STORAGE_CRYSTAL = BLOCKS.register(
            "cyan_storage_crystal",
            () -> new StorageCrystalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("cyan_storage_crystal"))
                            .mapColor(MapColor.COLOR_CYAN)
                            .strength(3.0F)
                            .lightLevel(state -> 15)
            )
    );

    /**
     * Light level 15 is the maximum, and the lambda ignores the block state, so the core glows in
     * every state.
     */
    public static final CoKRegistryObject<StorageCoreBlock> STORAGE_CORE = BLOCKS.register(
            "storage_core",
            () -> new StorageCoreBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("storage_core"))
                            .mapColor(MapColor.METAL)
                            .strength(1.0F)
                            .lightLevel(state -> 15)
                                     )
    );

    /**
     * There is no lightLevel call, so the terminal and both buses below emit no light.
     */
    public static final CoKRegistryObject<CraftingTerminalBlock> CRAFTING_TERMINAL = BLOCKS.register(
            "crafting_terminal",
            () -> new CraftingTerminalBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("crafting_terminal"))
                            .mapColor(MapColor.METAL)
                            .strength(1.0F)
            )
    );

    public static final CoKRegistryObject<ExportBusBlock> EXPORT_BUS = BLOCKS.register(
            "export_bus",
            () -> new ExportBusBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("export_bus"))
                            .mapColor(MapColor.METAL)
                            .strength(1.0F)
            )
    );
    /**
     * Same plain metal properties as the export bus; only the block class differs.
     */
    public static final CoKRegistryObject<ImportBusBlock> IMPORT_BUS = BLOCKS.register(
            "import_bus",
            () -> new ImportBusBlock(
                    BlockBehaviour.Properties.of()
                            .setId(id("import_bus"))
                            .mapColor(MapColor.METAL)
                            .strength(1.0F)
            )
    );

}
