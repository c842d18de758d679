/*
 * Registers the block entity types under the cokstorage namespace through a deferred register,
 * each pairing an entity constructor with the set of blocks allowed to carry it. Each supplier
 * reads blocks from CommonBlocks, so those block objects have to be registered before these
 * suppliers are resolved.
 */
package org.ixlafen.cokstorage.registries;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalEntity;
import org.ixlafen.cokstorage.export_bus.ExportBusEntity;
import org.ixlafen.cokstorage.import_bus.ImportBusEntity;
import org.ixlafen.cokstorage.storage_core.StorageCoreEntity;
import org.ixlafen.cokstorage.storage_crystal.StorageCrystalEntity;
import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class CommonBlockEntities {
   /**
    * Shared register for every type below, keyed by the name passed to each register call.
    */
   public static final CoKDeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = CoKDeferredRegister.create("cokstorage", Registries.BLOCK_ENTITY_TYPE);

   /**
    * One type serves all six crystal colours, so every colour's block gets a StorageCrystalEntity.
    * A new crystal colour needs its block added to this set, or the block cannot carry this
    * entity.
    */
   public static final CoKRegistryObject<BlockEntityType<StorageCrystalEntity>> STORAGE_CRYSTAL_ENTITY = BLOCK_ENTITIES.register(
           "storage_crystal_entity",
           () -> new BlockEntityType<>(
                   StorageCrystalEntity::new,
                   Set.of(
                           CommonBlocks.GREEN_STORAGE_CRYSTAL.get(),
                           CommonBlocks.YELLOW_STORAGE_CRYSTAL.get(),
                           CommonBlocks.ORANGE_STORAGE_CRYSTAL.get(),
                           CommonBlocks.CYAN_STORAGE_CRYSTAL.get(),
                           CommonBlocks.PURPLE_STORAGE_CRYSTAL.get(),
                           CommonBlocks.BLUE_STORAGE_CRYSTAL.get()
                   )
           )
   );

   /**
    * The remaining types each bind a single block to its own entity class, and the constructor
    * reference is the factory the type uses to create that entity.
    */
   public static final CoKRegistryObject<BlockEntityType<CraftingTerminalEntity>> CRAFTING_TERMINAL_ENTITY = BLOCK_ENTITIES.register(
           "crafting_terminal_entity",
           () -> new BlockEntityType<>(
                   CraftingTerminalEntity::new,
                   Set.of(CommonBlocks.CRAFTING_TERMINAL.get())
           )
   );

   public static final CoKRegistryObject<BlockEntityType<StorageCoreEntity>> STORAGE_CORE_ENTITY = BLOCK_ENTITIES.register(
           "storage_core_entity",
           () -> new BlockEntityType<>(
                   StorageCoreEntity::new,
                   Set.of(CommonBlocks.STORAGE_CORE.get())
           )
   );

   public static final CoKRegistryObject<BlockEntityType<ExportBusEntity>> EXPORT_BUS_ENTITY = BLOCK_ENTITIES.register(
           "export_bus_entity",
           () -> new BlockEntityType<>(
                   ExportBusEntity::new,
                   Set.of(CommonBlocks.EXPORT_BUS.get())
           )
   );
   public static final CoKRegistryObject<BlockEntityType<ImportBusEntity>> IMPORT_BUS_ENTITY = BLOCK_ENTITIES.register(
           "import_bus_entity",
           () -> new BlockEntityType<>(
                   ImportBusEntity::new,
                   Set.of(CommonBlocks.IMPORT_BUS.get())
           )
   );
}
