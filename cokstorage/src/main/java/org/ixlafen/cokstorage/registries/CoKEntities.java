/*
 * Registers the block entity types for storage crystals, the crafting terminal, the storage core
 * and the two buses, tying each type to its factory constructor and to the blocks it may sit on.
 * The deferred register is attached to the mod event bus in register, and each type is built
 * lazily inside its supplier so the referenced blocks are already registered when it is created.
 */
package org.ixlafen.cokstorage.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalEntity;
import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.storage_core.StorageCoreEntity;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;

public class CoKEntities {

    // Deferred Register
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "cokstorage");

    /**
     * All six crystal colours share this one type, so a StorageCrystalEntity may belong to any of
     * those blocks; a new crystal colour must be added to this array to count as a valid block for
     * the type.
     */
    public static final Supplier<BlockEntityType<StorageCrystalEntity>> STORAGE_CRYSTAL_ENTITY =
            BLOCK_ENTITIES.register("storage_crystal_entity", () -> new BlockEntityType<>(StorageCrystalEntity::new, false, new Block[]{(Block) CoKBlocks.GREEN_STORAGE_CRYSTAL.get(), (Block) CoKBlocks.YELLOW_STORAGE_CRYSTAL.get(), (Block) CoKBlocks.ORANGE_STORAGE_CRYSTAL.get(), (Block) CoKBlocks.CYAN_STORAGE_CRYSTAL.get(), (Block) CoKBlocks.PURPLE_STORAGE_CRYSTAL.get(), (Block) CoKBlocks.BLUE_STORAGE_CRYSTAL.get()}));

    public static final Supplier<BlockEntityType<CraftingTerminalEntity>> CRAFTING_TERMINAL_ENTITY =
            BLOCK_ENTITIES.register("crafting_terminal_entity", () -> new BlockEntityType<>(CraftingTerminalEntity::new, false, new Block[]{(Block) CoKBlocks.CRAFTING_TERMINAL.get()}));

    /**
     * Declared as a DeferredHolder rather than a plain Supplier, so callers also get the holder's
     * registry key and Holder methods while get still returns the type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageCoreEntity>> STORAGE_CORE_ENTITY =
            BLOCK_ENTITIES.register("storage_core_entity", () -> new BlockEntityType<>(StorageCoreEntity::new, false, new Block[]{(Block) CoKBlocks.STORAGE_CORE.get()})
    );
    public static final Supplier<BlockEntityType<ExportBusEntity>> EXPORT_BUS_ENTITY =
            BLOCK_ENTITIES.register("export_bus_entity", () -> new BlockEntityType<>(ExportBusEntity::new, false, new Block[]{(Block) CoKBlocks.EXPORT_BUS.get()}));

    public static final Supplier<BlockEntityType<ImportBusEntity>> IMPORT_BUS_ENTITY =
            BLOCK_ENTITIES.register("import_bus_entity", () -> new BlockEntityType<>(ImportBusEntity::new, false, new Block[]{(Block) CoKBlocks.IMPORT_BUS.get()}));

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
