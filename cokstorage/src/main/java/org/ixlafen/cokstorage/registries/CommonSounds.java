/*
 * Registers the storage core's single sound event, whose identifier path matches its register
 * name.
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class CommonSounds {

    public static final CoKDeferredRegister<SoundEvent> SOUND_EVENTS = CoKDeferredRegister.create(ModConstants.MOD_ID, Registries.SOUND_EVENT);

    public static final CoKRegistryObject<SoundEvent> STORAGE_CORE_STATIC =
            SOUND_EVENTS.register("storage_core_static", () ->
                    SoundEvent.createFixedRangeEvent(
                                    Identifier.fromNamespaceAndPath(ModConstants.MOD_ID, "storage_core_static"),
                                    16.0f
                            )
            );
}
