// Stand-in for Minecraft's server: the three dimensions of one world folder, the player list, the
// commands, ticks and saving, with the lifecycle events of both loaders (only one has listeners). There is no game loop; the caller
// drives it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("DIM-1")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldFolder.resolve("DIM1")));
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Runs the task on the server thread (the calling thread here). */
    public void execute(Runnable task) {
        task.run();
    }

    public RegistryAccess registryAccess() {
        // Always empty here, while Minecraft's server returns its loaded registries.
        return RegistryAccess.EMPTY;
    }

    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    /** The data packs' recipes, then the loader's start events around the levels' loading (after
     *  about-to-start, as the game loads them), and the commands' registration. */
    public MinecraftServer start() {
        recipeManager.loadRecipeFiles();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        for (ServerLevel level : levels.values()) level.load();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), registryAccess(), null);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        return this;
    }

    /** One server tick: each level (its block entities and entities), then each player. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(player));
        }
    }

    /** Each level's save event, then the saved data written. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
        for (ServerLevel level : levels.values()) {
            level.saveBlocks();
            level.getDataStorage().saveAndJoin();
        }
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        // The players leave (their logout events) before the world is saved, as in the game.
        for (ServerPlayer player : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveEverything();
    }
}
