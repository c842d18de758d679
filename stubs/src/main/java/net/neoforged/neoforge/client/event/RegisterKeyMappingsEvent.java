// Stand-in for NeoForge's RegisterKeyMappingsEvent, posted on each mod bus on the client.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public static final List<KeyMapping.Category> CATEGORIES = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        CATEGORIES.add(category);
    }

    public void register(KeyMapping mapping) {
        KeyMapping.ALL.add(mapping);
    }
}
