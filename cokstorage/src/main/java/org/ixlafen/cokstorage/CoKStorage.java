/*
 * Entry point that wires the mod's registries, event listeners and capabilities when the loader
 * constructs it. The constructor registers the deferred registries, binds the platform
 * registration helper and then attaches game-bus listeners for server start and stop, level
 * saving, commands and ticking. Storage network state is reached through the overworld:
 * LinkManager and VirtualStorageManager are looked up there at start, and the virtual storage is
 * force-saved on each overworld save and on server stop. Each server level tick drives that
 * level's BusManager, and each player tick looks through the inventory for active storage magnets.
 * Client-only hooks are attached only on the client dist.
 */
package org.ixlafen.cokstorage;

import com.mojang.logging.LogUtils;

import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.ixlafen.cokstorage.network.BusManager;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.VirtualStorageManager;
import org.ixlafen.cokstorage.platform.NeoForgeExposedItemHandler;
import org.ixlafen.cokstorage.platform.NeoForgeRegistrationPlatform;
import org.ixlafen.cokstorage.registries.CoKNetwork;
import org.ixlafen.cokstorage.registries.CoKRecipeProvider;
import org.ixlafen.cokstorage.registries.CommonBlockEntities;
import org.ixlafen.cokstorage.registries.CommonBlocks;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.registries.CommonMenus;
import org.ixlafen.cokstorage.registries.CommonSounds;
import org.ixlafen.cokstorage.registries.ModCreativeModeTabs;
import org.ixlafen.cokstorage.util.DiagnosticCommand;
import org.ixlafen.cokstorage.util.WorldMigrationHandler;
import org.slf4j.Logger;

@Mod(CoKStorage.MOD_ID)
public class CoKStorage {
    public static final String MOD_ID = "cokstorage";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once with the mod's own event bus; it only attaches registrations and listeners and
     * reads no game state.
     */
    public CoKStorage(IEventBus modEventBus, ModContainer container) {
        CommonBlocks.BLOCKS.register();
        CommonItems.ITEMS.register();
        CommonBlockEntities.BLOCK_ENTITIES.register();
        CommonMenus.MENUS.register();
        CommonComponents.COMPONENTS.register();
        CommonSounds.SOUND_EVENTS.register();
        ModCreativeModeTabs.CREATIVE_TABS.register();

        // Called after the deferred registries are registered, so the helper is bound to the same
        // mod bus they use.
        NeoForgeRegistrationPlatform.bindEventBus(modEventBus);

        // Registering a class subscribes its static @SubscribeEvent methods, while registering
        // this instance subscribes instance methods such as gatherData.
        modEventBus.register(CoKNetwork.class);
        modEventBus.register(this);

        // These go on the game bus, not the mod bus; each listener's event type is taken from its
        // method parameter.
        NeoForge.EVENT_BUS.addListener(WorldMigrationHandler::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onLevelSave);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onEntityTick);
        NeoForge.EVENT_BUS.addListener(this::onLevelTick);

        // Exposes the same item handler on every side of each storage crystal block entity,
        // because the side argument is ignored. The block entity type is looked up inside the
        // lambda, when the event fires after registration, not in the constructor.
        modEventBus.addListener((RegisterCapabilitiesEvent event) -> {
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    CommonBlockEntities.STORAGE_CRYSTAL_ENTITY.get(),
                    (be, side) -> new NeoForgeExposedItemHandler(
                            be.getFastInsertHandler()));
        });

        // Client-only handlers are attached only on the client: adding a listener resolves its
        // event class, and a dedicated server has no client event classes.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(CoKStorageClient::onClientSetup);
            modEventBus.addListener(CoKStorageClient::registerMenuScreens);
            modEventBus.addListener(CoKStorageClient::registerRenderers);
            modEventBus.addListener(CoKStorageClient::addCreative);
        }
    }

    @SubscribeEvent
    public void gatherData(GatherDataEvent.Server event) {
        // Data generation only: adds the recipe provider through a registry bootstrap so recipes
        // are generated against reloadable registries.
        event.createReloadableRegistryObjects(
                new RegistrySetBuilder().add(
                        RecipeProvider.asBootstrap(CoKRecipeProvider::new)));
    }

    /**
     * Both managers are taken from the overworld, so the logged counts come from the
     * overworld-held data.
     */
    private void onServerStarting(ServerStartingEvent event) {
        ServerLevel overworld = event.getServer().overworld();
        LinkManager linkManager = LinkManager.get(overworld);
        VirtualStorageManager vsm = VirtualStorageManager.get(overworld);

        LOGGER.info("CoK_Storage initialized: {} cores, {} crystals, {} virtual inventories",
                linkManager.getCoreCount(),
                linkManager.getCrystalCount(),
                vsm.getInventoryCount());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        // Flushes virtual inventories once more on shutdown, in addition to the per-save flush
        // below.
        VirtualStorageManager vsm = VirtualStorageManager.get(event.getServer());
        vsm.forceSave();
        LOGGER.info("CoK_Storage: VirtualStorageManager saved on server stop");
    }

    private void onLevelSave(LevelEvent.Save event) {
        // Only the overworld save triggers a flush, matching where the manager is looked up; saves
        // of other dimensions do nothing here.
        if (event.getLevel() instanceof ServerLevel serverLevel
                && serverLevel.dimension() == Level.OVERWORLD) {
            VirtualStorageManager.get(serverLevel).forceSave();
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        DiagnosticCommand.register(event.getDispatcher());
        ForceLoadCrystalsCommand.register(event.getDispatcher());
    }

    private void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Player player) {
            // Walks every slot of the player inventory container, so a magnet is ticked from any
            // slot it sits in.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                // The instanceof test comes first so isActive and the cast only ever see a magnet
                // stack.
                if (stack.getItem() instanceof StorageMagnetItem
                        && StorageMagnetItem.isActive(stack)) {
                    ((StorageMagnetItem) stack.getItem()).tick(stack, player.level(), player);
                }
            }
        }
    }

    private void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped; each server dimension ticks its own BusManager once per level
        // tick.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            BusManager.get(serverLevel).serverTick();
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
