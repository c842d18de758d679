// Stand-in for Fabric's ServerTickEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;

/**
 * End-of-level-tick event calling each listener in registration order.
 */
public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }

    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(ls -> level -> ls.forEach(l -> l.onEndTick(level)));
}
