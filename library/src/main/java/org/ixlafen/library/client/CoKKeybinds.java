package org.ixlafen.library.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * The library's key mappings, registered by {@code CoKLibrary} on the client.
 */
public final class CoKKeybinds {

    /** GLFW key code of K, the default key of the skin model toggle. */
    private static final int KEY_K = 75;

    /**
     * Declared before TOGGLE_SKIN_MODEL because static fields initialise in order, and the mapping
     * below must get a non-null category.
     */
    public static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("cok_library", "main"));

    /** Switches the pending skin model between wide and slim. */
    public static final KeyMapping TOGGLE_SKIN_MODEL =
            new KeyMapping("key.cok_library.toggle_skin_model", KEY_K, KEY_CATEGORY);

    private CoKKeybinds() {}
}
