// Stand-in for Fabric's CommandRegistrationCallback.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (d, r, e) -> ls.forEach(l -> l.register(d, r, e)));

    /**
     * The environment is a plain Object here, not the typed value Fabric passes.
     */
    void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registryAccess, Object environment);
}
