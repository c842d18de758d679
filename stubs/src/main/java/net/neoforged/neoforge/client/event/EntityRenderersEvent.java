// Stand-in for NeoForge's EntityRenderersEvent (nothing is rendered here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /**
     * Offers no register methods here, unlike NeoForge's, through which entity and block entity
     * renderers are registered.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
    }
}
