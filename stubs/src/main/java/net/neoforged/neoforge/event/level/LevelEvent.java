// Stand-in for NeoForge's LevelEvent.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** A level is being saved. */
    public static class Save extends LevelEvent {
        public Save(Level level) {
            super(level);
        }
    }
}
