// Stand-in for Fabric's KeyBindingHelper: a key mapping added to the game's mappings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        // Duplicates are added without a check; Fabric rejects a mapping registered twice or
        // sharing another's name.
        KeyMapping.ALL.add(mapping);
        return mapping;
    }
}
